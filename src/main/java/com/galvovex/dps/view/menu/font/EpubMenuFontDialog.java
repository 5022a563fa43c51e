/*
 * Builds the reader's font-settings popup, with buttons for font size, line height and page
 * background, and relays each tap to the hosting EpubActivity. The constructor inflates the
 * layout, wires one shared click listener to every button and builds the PopupWindow;
 * showPopupWindow must then be called to display it. Two fields, styleBtn and colorBtn, hold the
 * currently highlighted line-height and background buttons. The click handler and changeBackground
 * keep one "on" drawable per group by turning on the tapped view and turning off the previous one.
 * initLineHeight syncs the line-height group with MainActivity.mCurLineHeight when the popup is
 * built.
 */
package com.galvovex.dps.view.menu.font;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galvovex.dps.core.EpubActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.menu.EpubPageTopMenu;
import com.galvovex.dps.view.plugins.common.ButtonOnClickListener;

import org.oblefen.MainActivity;
import org.oblefen.ToastUtil;
import org.oblefen.db.BookSettings;
import org.oblefen.db.BookSettingsSQLiteDatabase;

public class EpubMenuFontDialog {

	/**
	 * Never assigned in this class; getDbBookSettings returns its result instead of storing it
	 * here.
	 */
	private BookSettings mBookSettings = null;
	/**
	 * Replaced with a new instance on each getDbBookSettings call.
	 */
	private BookSettingsSQLiteDatabase bookSettingsDb;
    private EpubPageTopMenu mPageTopMenu;
    private int mPosX, mPosY;
    private Context mContext;
    private PopupWindow mPopupWindow;
    // currently selected background color button
    private View colorBtn ;
    // currently selected line height button
    private View styleBtn ;
    /**
     * Copied from MainActivity.mCurLineHeight in initialize; expected range is 1 to 4, matching
     * the cases in initLineHeight.
     */
    private int mLineHeight = 1;
    
    /**
     * One listener serves every button in the popup; it dispatches on view id and relies on the
     * activity context being an EpubActivity for the casts.
     */
    ButtonOnClickListener onClickListener = new ButtonOnClickListener() {
		@Override
		public void onClick(View v) {
			// ignore clicks on the buttons that are already selected
			if(v.getId() == colorBtn.getId() || v.getId() == styleBtn.getId())
				return ;
			// Font-size buttons change no highlight state, so they never become styleBtn or
			// colorBtn.
			switch (v.getId()) {
			case R.id.btn_fontsize_dec:
				((EpubActivity)mContext).decreaseFontSize();
				break;
			case R.id.btn_fontsize_inc:
				((EpubActivity)mContext).increaseFontSize();
				break;
			case R.id.btn_one:
				// A line-height change is applied only when the activity reports isSettingUpdated;
				// otherwise the highlight stays as it was and the epub_msg toast is shown.
				if(((EpubActivity)mContext).isSettingUpdated()){
					((EpubActivity)mContext).setLineHeight(1);
					v.setBackgroundResource(R.drawable.btn_one_on);
					// The old button is switched off before styleBtn moves, so exactly one
					// line-height button stays highlighted.
					changeBackground(styleBtn);
					styleBtn = v;
				}
				else
					ToastUtil.showMessage(mContext, R.string.epub_msg);
				break;
			case R.id.btn_two:
				if(((EpubActivity)mContext).isSettingUpdated()){
					((EpubActivity)mContext).setLineHeight(2);
					v.setBackgroundResource(R.drawable.btn_two_on);
					changeBackground(styleBtn);
					styleBtn = v;
				}
				else
					ToastUtil.showMessage(mContext, R.string.epub_msg);
				break;
			case R.id.btn_three:
				if(((EpubActivity)mContext).isSettingUpdated()){		
					((EpubActivity)mContext).setLineHeight(3);
					v.setBackgroundResource(R.drawable.btn_three_on);
					changeBackground(styleBtn);
					styleBtn = v;
				}
				else
					ToastUtil.showMessage(mContext, R.string.epub_msg);	
				break;
			case R.id.btn_four:
				if(((EpubActivity)mContext).isSettingUpdated()){
					((EpubActivity)mContext).setLineHeight(4);
					v.setBackgroundResource(R.drawable.btn_four_on);
					changeBackground(styleBtn);
					styleBtn = v;
				}
				else
					ToastUtil.showMessage(mContext, R.string.epub_msg);	
				break;
			// Each background button passes a fixed string code to setBackground, then swaps
			// highlights within the colour group the same way the line-height buttons do.
			case R.id.btn_white:
				((EpubActivity)mContext).setBackground("1");
				v.setBackgroundResource(R.drawable.epub_white_on);
				changeBackground(colorBtn);
				colorBtn = v;
				break;
			case R.id.btn_gray:
				((EpubActivity)mContext).setBackground("2");
				v.setBackgroundResource(R.drawable.epub_gray_on);
				changeBackground(colorBtn);
				colorBtn = v;
				break;
			case R.id.btn_lightgray:
				((EpubActivity)mContext).setBackground("3");
				v.setBackgroundResource(R.drawable.epub_lightgray_on);
				changeBackground(colorBtn);
				colorBtn = v;
				break;
			case R.id.btn_brown:
				((EpubActivity)mContext).setBackground("8");
				v.setBackgroundResource(R.drawable.epub_brown_on);
				changeBackground(colorBtn);
				colorBtn = v;
				break;
			case com.syteria.readerx.R.id.btn_yellow:
				((EpubActivity)mContext).setBackground("4");
				v.setBackgroundResource(R.drawable.epub_yellow_on);
				changeBackground(colorBtn);
				colorBtn = v;
				break;
			case R.id.btn_black:
				((EpubActivity)mContext).setBackground("5");
				v.setBackgroundResource(R.drawable.epub_black_on);
				changeBackground(colorBtn);
				colorBtn = v;
				break;
			case com.syteria.readerx.R.id.btn_green:
				((EpubActivity)mContext).setBackground("7");
				v.setBackgroundResource(R.drawable.epub_green_on);
				changeBackground(colorBtn);
				colorBtn = v;
				break;
			case com.syteria.readerx.R.id.btn_blue:
				((EpubActivity)mContext).setBackground("6");
				v.setBackgroundResource(R.drawable.epub_blue_on);
				changeBackground(colorBtn);
				colorBtn = v;
				break;
			default:
				break;
			}
		}
	};


    
    /**
     * mPosX is used later to place the popup, and initialize runs here, so each instance builds
     * its view and window once.
     */
    public EpubMenuFontDialog(EpubPageTopMenu topMenu, int x, int y, Context context){
    	this.mPageTopMenu = topMenu;
    	this.mPosX = x;
    	this.mPosY = y;
    	this.mContext = context;
    	initialize();

    }
    
    /**
     * styleBtn must be pointed at the first line-height button before initLineHeight runs, because
     * initLineHeight treats styleBtn as that button.
     */
    protected void initialize(){
    	LayoutInflater mInflate = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View contentView= mInflate.inflate(R.layout.font_dialog, null);
        Button btnFontsizeInc = (Button)contentView.findViewById(R.id.btn_fontsize_inc);
        btnFontsizeInc.setOnClickListener(onClickListener);
        Button btnFontsizeDec = (Button)contentView.findViewById(R.id.btn_fontsize_dec);
        btnFontsizeDec.setOnClickListener(onClickListener);
    	// The colour highlight starts on the white button; the background currently applied is not
    	// read here.
    	colorBtn = contentView.findViewById(R.id.btn_white);
		styleBtn = contentView.findViewById(R.id.btn_one);
		lineHeightBtn2 = contentView.findViewById(R.id.btn_two);
		lineHeightBtn3 = contentView.findViewById(R.id.btn_three);
		lineHeightBtn4 = contentView.findViewById(R.id.btn_four);
    	LinearLayout btns1 = (LinearLayout)contentView.findViewById(R.id.epub_set_btns1);
    	// Three button rows get the shared listener; only their direct children are wired.
    	setBgListener(btns1);
    	LinearLayout btns2 = (LinearLayout)contentView.findViewById(R.id.epub_set_btns2);
    	setBgListener(btns2);
    	LinearLayout btns = (LinearLayout)contentView.findViewById(R.id.epub_set_btns);
    	setBgListener(btns);
    
        // The popup is built non-focusable here, and showPopupWindow makes it focusable and
        // outside-touchable.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A transparent drawable lets the content layout supply the whole look of the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        
        mLineHeight = MainActivity.mCurLineHeight;
        initLineHeight(mLineHeight);
    }
    /**
     * Looks up the per-user, per-book settings row using ids stored in the private "data"
     * preferences; either id is null when its key is absent, and that null is passed to the query
     * unchanged.
     */
    public BookSettings getDbBookSettings() {
		//获取用户ID--userID  书ID--bookid
		SharedPreferences sp = mContext.getSharedPreferences("data",
				android.content.Context.MODE_PRIVATE);
		String userID = sp.getString("user_id", null);
		String bookID = sp.getString("bookID", null);
		Log.i("", "mBookSettings: "+userID);
		Log.i("", "mBookSettings: "+bookID);
		bookSettingsDb = new BookSettingsSQLiteDatabase(mContext);
		return bookSettingsDb.getBookSettingsByTextBookId(userID,bookID);
	}

	/**
	 * Only direct children get the listener, so a button nested deeper inside a row would not
	 * respond.
	 */
	private void setBgListener(LinearLayout ll){
    	for(int i=0;i<ll.getChildCount();i++){
    		ll.getChildAt(i).setOnClickListener(onClickListener);
    	}
    }
	private View lineHeightBtn2;
	private View lineHeightBtn3;
	private View lineHeightBtn4;
    /**
     * The popup drops below the top menu, shifted left from mPosX by AndroidUtils.transform(70),
     * with no vertical offset.
     */
    public void showPopupWindow(){
    	mPopupWindow.showAsDropDown(mPageTopMenu, this.mPosX - AndroidUtils.transform(70), 0);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // update() applies the outside-touchable and focusable flags that were set after the
        // window was shown.
        mPopupWindow.update();
        
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			@Override
			public void onDismiss() {
				mPopupWindow.dismiss();
			}
		});
    }
    /**
     * Sets the "off" drawable for a known line-height or colour button; any other id leaves the
     * view untouched.
     */
    private void changeBackground(View v){

			switch (v.getId()) {
				case R.id.btn_one:
					v.setBackgroundResource(R.drawable.btn_one_off);
					break;
				case R.id.btn_two:
					v.setBackgroundResource(R.drawable.btn_two_off);
					break;
				case R.id.btn_three:
					v.setBackgroundResource(R.drawable.btn_three_off);
					break;
				case R.id.btn_four:
					v.setBackgroundResource(R.drawable.btn_four_off);
					break;
				case R.id.btn_white:
					v.setBackgroundResource(R.drawable.epub_white_off);
					break;
				case R.id.btn_gray:
					v.setBackgroundResource(R.drawable.epub_gray_off);
					break;
				case R.id.btn_lightgray:
					v.setBackgroundResource(R.drawable.epub_lightgray_off);
					break;
				case com.syteria.readerx.R.id.btn_yellow:
					v.setBackgroundResource(R.drawable.epub_yellow_off);
					break;
				case R.id.btn_black:
					v.setBackgroundResource(R.drawable.epub_black_off);
					break;
				case R.id.btn_brown:
					v.setBackgroundResource(R.drawable.epub_brown_off);
					break;
				case com.syteria.readerx.R.id.btn_green:
					v.setBackgroundResource(R.drawable.epub_green_off);
					break;
				case com.syteria.readerx.R.id.btn_blue:
					v.setBackgroundResource(R.drawable.epub_blue_off);
					break;
			}
    }
    /**
     * For example, with lineHeight 3, button one, two and four are set to off, three to on, and
     * styleBtn moves to lineHeightBtn3; a value outside 1 to 4 leaves every background alone and
     * styleBtn on button one.
     */
    private void initLineHeight(int lineHeight){
    	switch(lineHeight){
    		case 1:
    			styleBtn.setBackgroundResource(R.drawable.btn_one_on);
    			lineHeightBtn2.setBackgroundResource(R.drawable.btn_two_off);
    			lineHeightBtn3.setBackgroundResource(R.drawable.btn_three_off);
    			lineHeightBtn4.setBackgroundResource(R.drawable.btn_four_off);
    			break;
    		case 2:
    			styleBtn.setBackgroundResource(R.drawable.btn_one_off);
    			lineHeightBtn2.setBackgroundResource(R.drawable.btn_two_on);
    			lineHeightBtn3.setBackgroundResource(R.drawable.btn_three_off);
    			lineHeightBtn4.setBackgroundResource(R.drawable.btn_four_off);
    			styleBtn = lineHeightBtn2;
    			break;
    		case 3:
    			styleBtn.setBackgroundResource(R.drawable.btn_one_off);
    			lineHeightBtn2.setBackgroundResource(R.drawable.btn_two_off);
    			lineHeightBtn3.setBackgroundResource(R.drawable.btn_three_on);
    			lineHeightBtn4.setBackgroundResource(R.drawable.btn_four_off);
    			styleBtn = lineHeightBtn3;
    			break;
    		case 4:
    			styleBtn.setBackgroundResource(R.drawable.btn_one_off);
    			lineHeightBtn2.setBackgroundResource(R.drawable.btn_two_off);
    			lineHeightBtn3.setBackgroundResource(R.drawable.btn_three_off);
    			lineHeightBtn4.setBackgroundResource(R.drawable.btn_four_on);
    			styleBtn = lineHeightBtn4;
    			break;
    	}
    }
}
