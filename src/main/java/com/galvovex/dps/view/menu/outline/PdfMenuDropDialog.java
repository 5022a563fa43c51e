/*
 * Builds a PopupWindow that lists a PDF's outline links, taken from the ViewerActivity context,
 * and jumps to a link's target page on a row tap. The constructor reads the outline and screen
 * size and then builds the whole view tree at once, so show can be called again on the same popup.
 * On a pad it is a fixed-size panel with a centred title, dropped below the PdfPageTopMenu. On a
 * phone it fills the screen under a title bar whose back image dismisses it.
 */
package com.galvovex.dps.view.menu.outline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.menu.PdfPageTopMenu;

import java.util.List;

import org.ebookdroid.core.codec.OutlineLink;

public class PdfMenuDropDialog  {
	private static final String TAG = "MenuDropDialog";
	private PopupWindow mPopupWindow;
	private PdfPageTopMenu mPageTopMenu;
	private Context mContext;
	private List<OutlineLink> outlineLinks;
	private int mScreenWidth;
	private int mScreenHeight;
	private ListView listview;
	private int catalogX;
	private int catalogY;

	private static final int MARGIN_Right = 350;

	public PdfMenuDropDialog(PdfPageTopMenu ptm, Context context,
			 int theme, int x,int y) {

		mPageTopMenu = ptm;
		mContext = context;
		// The context must be a ViewerActivity, and the outline is read once here, so the list
		// shows the outline as it was at construction.
		outlineLinks = ((ViewerActivity) context).getOutline();
		int[] wAh = AndroidUtils.getScreenWidthAndHeight(context);
		mScreenWidth = wAh[0];
		mScreenHeight = wAh[1];
		catalogX = x;
		catalogY = y;
		// Runs last, because it needs outlineLinks and the screen size set above.
		initliaze();
	}
	View.OnClickListener mImageClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			mPopupWindow.dismiss();
		}
	};
	
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View view, int i, long l) {
			// Row i maps to outlineLinks index i because the adapter is built from the same list.
			// A null link or a targetPage of -1 skips the jump, but the popup still closes.
			OutlineLink oll = outlineLinks.get(i);
			if(oll != null && oll.targetPage != -1) {
				((ViewerActivity)mContext).jumpToPage(oll.targetPage);
			}
			mPopupWindow.dismiss();
		}
	};

	private void initliaze() {

		listview = new ListView(mContext);
		PdfPageListViewAdapter pageListAdapter = new PdfPageListViewAdapter(mContext,
				outlineLinks);
		listview.setDividerHeight(1);
		listview.setDivider(mContext.getResources().getDrawable(R.drawable.listview_divider));
		listview.setAdapter(pageListAdapter);
		listview.setOnItemClickListener(listener);
		listview.setCacheColorHint(0);
		listview.setSelector(new ColorDrawable(0));
		listview.setScrollbarFadingEnabled(true);
		
		// The list goes into the frame first, so the title view or title bar added later draws on
		// top of it.
		FrameLayout layout = new FrameLayout(mContext);
		FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layout.addView(listview,parentParams);
		
		// Pad panel size, which the phone branch replaces with the full screen size.
		int width = AndroidUtils.transform(300);
		int height = AndroidUtils.transform(460);
		FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		listParams.leftMargin = AndroidUtils.transform(10);
		listParams.topMargin = AndroidUtils.transform(60);
		listParams.rightMargin = AndroidUtils.transform(10);
		listParams.bottomMargin = AndroidUtils.transform(55);
		// These params replace the ones given to addView, so the list is inset by transformed
		// values: 10 on each side, 60 at the top for the heading and 55 at the bottom.
		listview.setLayoutParams(listParams);
		
		TextView textView = new TextView(mContext);
		textView.setText("目  录");
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(25);
		textView.setGravity(Gravity.CENTER);
		
		FrameLayout.LayoutParams layoutp1;
		// On a pad the title goes straight into the frame, 50 high and 10 from the top, so it fits
		// inside the list's 60 top margin.
		if (DPSApplication.isPad)
		{
			layout.addView(textView);
			
			layoutp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			layoutp1.topMargin = AndroidUtils.transform(10);
			layoutp1.height = AndroidUtils.transform(50);
			textView.setLayoutParams(layoutp1);
		}
		
		// On a phone the same TextView is placed in a 50-high bar, centred and white, next to a
		// 40x40 back image that is vertically centred and dismisses the popup.
		if(!DPSApplication.isPad){
			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AndroidUtils.transform(50));
			
			RelativeLayout lLayout = new RelativeLayout(mContext);
			lLayout.setLayoutParams(lparams);
			lLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.kernel_bar_bg_h_new));
			
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundDrawable(mContext
					.getResources().getDrawable(R.drawable.topmenu_returnshelf_selector));
			lLayout.addView(imageView);
			
			RelativeLayout.LayoutParams lparams1 = new RelativeLayout.LayoutParams(AndroidUtils.transform(40),AndroidUtils.transform(40));
			lparams1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			imageView.setLayoutParams(lparams1);
			imageView.setOnClickListener(mImageClickListener);
			
			RelativeLayout.LayoutParams lparams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lparams2.addRule(RelativeLayout.CENTER_IN_PARENT);
			textView.setLayoutParams(lparams2);
			textView.setTextColor(Color.WHITE);
			
			lLayout.addView(textView);
			
			layout.addView(lLayout);
			
			width = mScreenWidth;
			height = mScreenHeight;
		}
		// The popup is built without focus, and show turns focus on before each display.
		mPopupWindow = new PopupWindow(layout, width, height, false);
		
		if (!DPSApplication.isPad) {
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		} else {
			mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dropmenu_bg_new));
		}
	}
	
	public void show(int x){
		boolean getFsc = listview.hasWindowFocus();
		// Screen size is read on each show, so the phone popup is resized to the current
		// dimensions rather than those stored at construction.
		int[] position =AndroidUtils.getScreenWidthAndHeight(mContext);
        // Outside touches and focus are set before showing, so they apply to this display.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        if(!DPSApplication.isPad){
        	// On a phone the popup is centred in the menu's window and then resized to the full
        	// screen.
        	mPopupWindow.showAtLocation(mPageTopMenu, Gravity.CENTER, 0, 0);
			mPopupWindow.update(position[0], position[1]);
        }
        else{
        	// On a pad it drops below the menu, shifted left by transform(130) from x: if that
        	// transform returns 130, an x of 900 gives an offset of 770.
        	mPopupWindow.showAsDropDown(mPageTopMenu,x-AndroidUtils.transform(130),0);
        	mPopupWindow.update();
        }
		// The dismiss listener is replaced on every show call.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				mPopupWindow.dismiss();
			}
		});

	}
}
