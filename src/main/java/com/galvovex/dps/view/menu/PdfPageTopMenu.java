/*
 * Top toolbar of the PDF reader that inflates a row of buttons and dispatches their clicks through
 * one listener by view id. The return click goes to the ButtonOnClick callback, the bookmark click
 * toggles the current page's mark through the ViewerActivity, and the thumbnail click starts
 * PDFThumbActivity. The outline, search and education-record clicks open dialogs placed at the
 * button's screen position, each built on first use and reused after. The context must be a
 * ViewerActivity, and message 0 on the injected Handler is the auto-hide, which the bookmark and
 * dialog actions cancel. A separate group of helpers writes the system screen brightness and
 * mirrors it onto the activity window.
 */
package com.galvovex.dps.view.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.dialog.AskQuestionDialog;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog;
import com.galvovex.dps.view.menu.bookmark.BookMarkView;
import com.galvovex.dps.view.menu.outline.PdfMenuDropDialog;
import com.galvovex.dps.view.menu.search.PdfMenuSearchDialog;
import com.galvovex.dps.view.pdf.PDFThumbActivity;
import com.galvovex.dps.view.plugins.common.ButtonOnClickListener;
import com.galvovex.dps.view.screenshot.ScreenShotManager;
import com.galvovex.dps.view.screenshot.ScreenShotSelectView;

/**
 * 目录，阅读记录，书签
 */
public class PdfPageTopMenu extends FrameLayout {
	/**
	 * Callback for the return button; it must be set through setAllButtonClick before that button
	 * is pressed.
	 */
	private  ButtonOnClick allButtonOnClick;

	/**
	 * Callback from the menus to their owner: id is the clicked view's resource id and isUp the
	 * on/off state, with the menus in this package passing true for one-shot buttons and never
	 * reading the return value.
	 */
	public interface ButtonOnClick {
		public boolean buttonClick(int id, boolean isUp);
	}

	
	// 屏幕截屏
	private Button btnScrrenShot;
	private Button btnScrrenShotManager;

	private Button btnQuestion;
	private Button btnSendBroadCast;
	private Button btnSetSliecne;
	
	private Button btSlidbar;
	private Button btnBrowse;
	private Button mBookmark;
	private boolean hasBroadcast;
	private boolean hasSetSlience = false;

	private Button btnEducationRecord;
	private Button btnReturn;
	private Handler mHandler;

	// 索引
	private PdfMenuDropDialog muDropDialog = null;
	// 书签弹窗
	private BookMarkView mBookmarkDialog = null;
	// 在线提问弹窗
	private AskQuestionDialog mAskQuestionDialog = null;

	// 搜索
	private Button search;

	private Cover mCover;

	/**
	 * System brightness (0–255) saved when the brightness dialog opens, so Cancel can write it
	 * back.
	 */
	private int lightNum = 100;
	/**
	 * Shared buffer for getLocationOnScreen: [0] holds x and [1] holds y of the last clicked
	 * anchor button.
	 */
	private int[] location = new int[2];
	// 教育记录弹窗
	private EducationRecordDialog eRecordDialog;
	

	private PdfMenuSearchDialog mSearchDialog = null;

	public Cover getCover() {
		return mCover;
	}

	public void setCover(Cover mCover) {
		this.mCover = mCover;
	}

	private RelativeLayout btnViews;
	private BitmapDrawable bitmapDrawable;
	private LayoutInflater layoutInflater;

	private Context context;
	public long touchTime;
	private ScreenShotSelectView mScreenShot;
	private ScreenShotManager mScreenShotManager;

	private Button mBtnGlossary;// 词典

	ButtonOnClickListener onClickListener = new ButtonOnClickListener() {

		@Override
		public void onClick(View v) {

			// Read on every click, so every click needs the context to be a ViewerActivity even
			// when the case ignores the page.
			int pageNum =  ((ViewerActivity) context).getCurrentPageNum();

			switch (v.getId()) {
			case R.id.return_page:
				allButtonOnClick.buttonClick(v.getId(), true);
				break;

			// Cancels the pending auto-hide and queues no new one here, so the menu stays up after
			// a bookmark toggle.
			case R.id.mark:// 书签
				// 书签直接添加或删除，不弹出弹窗
				mHandler.removeMessages(0);
				((ViewerActivity) context).mBookmarkManager
						.addOrDeleteMark(pageNum);
				((ViewerActivity) context)
						.refreshMarkStatus();
				break;
			// 缩列图
			case R.id.browseview:
				showBrowseActivity();
				break;

			case R.id.slidbar: // 目录

				// The dialog is built with the first click's x and y; later clicks reuse it and
				// pass only the current x to show.
				v.getLocationOnScreen(location);
				mHandler.removeMessages(0);
				// An empty outline gets a toast instead of a dialog, with auto-hide already
				// cancelled above.
				if (((ViewerActivity) context).getOutline().isEmpty()) {
					Toast.makeText(context, "目录为空", Toast.LENGTH_SHORT).show();
				} else {
					if (muDropDialog == null) {
						muDropDialog = new PdfMenuDropDialog(PdfPageTopMenu.this, context,
								com.galvovex.mobile.study.R.style.dialog, location[0], location[1]);
					}

					muDropDialog.show(location[0]);
				}

				break;

						case R.id.education_record:// 教育记录
							
							mHandler.removeMessages(0);
							v.getLocationOnScreen(location);
							
							
							showEducationRecordDialog(pageNum,location[0], location[1]);
							break;
						
						case R.id.search:// 搜索
							mHandler.removeMessages(0);
							v.getLocationOnScreen(location);
							
							// Built once and reused like the outline dialog, so its y stays the
							// one from the first click.
							if(mSearchDialog == null){
								mSearchDialog = new PdfMenuSearchDialog(PdfPageTopMenu.this, location[0],location[1],context);
							
							}
							mSearchDialog.showPopupWindow(location[0]);
							break;

						default:
							break;
			}
		}
	};

	// ==========================背景光亮设置============================
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only changes made by the user's drag are applied to the brightness.
			if (fromUser) {
				Integer tmpInt = seekBar.getProgress();
				setLight(tmpInt);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	public PdfPageTopMenu(Context context) {

		super(context);
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; initViews supplies its layout params.
		btnViews = (RelativeLayout) layoutInflater.inflate(
				R.layout.page_top_menu_pdfreader, null);

		btnReturn = (Button) btnViews.findViewById(R.id.return_page);
		btnReturn.setOnClickListener(onClickListener);

		btSlidbar = (Button) btnViews.findViewById(R.id.slidbar);
		btSlidbar.setOnClickListener(onClickListener);
		
		btnBrowse = (Button) btnViews.findViewById(R.id.browseview);
		btnBrowse.setOnClickListener(onClickListener);

		btnEducationRecord = (Button) btnViews
				.findViewById(R.id.education_record);
		btnEducationRecord.setOnClickListener(onClickListener);

		mBookmark = (Button) btnViews.findViewById(R.id.mark);
		mBookmark.setOnClickListener(onClickListener);

		search = (Button) btnViews.findViewById(R.id.search);
		search.setOnClickListener(onClickListener);

		context.getSharedPreferences("data", Context.MODE_PRIVATE)
				.getBoolean("glossary_has_load", false);

		initViews();

	}

	/** 初始化页面控件 */
	private void initViews() {
		addView(btnViews, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				AndroidUtils.transform(48)));

		// Hidden until showView is called.
		setVisibility(View.INVISIBLE);

	}

	/**
	 * Measured height of the bar, which is 0 until the view has been laid out.
	 */
	public int getTopMenuHeight() {
		return btnViews.getHeight();
	}

	/** 显示页面 */
	public void showView() {

		Log.i("showview", "visible=====>>>>>");
		setVisibility(View.VISIBLE);
		Animation enterAnim = AnimationUtils.loadAnimation(context,
				com.syteria.readerx.R.anim.push_top_in);
		startAnimation(enterAnim);
	}

	/** 消除页面 */
	public void clearView() {

		Animation exitAnim = AnimationUtils.loadAnimation(context,
				com.syteria.readerx.R.anim.push_top_out);
		startAnimation(exitAnim);
		setVisibility(View.INVISIBLE);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each touch on the frame itself refreshes the timestamp before normal handling continues.
		touchTime = System.currentTimeMillis();
		LogTag.w("View", touchTime + "");

		return super.onTouchEvent(event);
	}

	/** 释放资源 */
	public void releaseResource() {
		if (bitmapDrawable != null) {
			bitmapDrawable.getBitmap().recycle();
		}
		if (btnViews != null) {
			btnViews.destroyDrawingCache();
			btnViews.clearAnimation();
			btnViews = null;
		}
	}

	/**
	 * The first call builds the dialog at x, y and hooks its dismissal to queue a 3000 ms hide;
	 * later calls reuse that dialog, so its position stays the first one and only pageNum changes.
	 */
	private void showEducationRecordDialog(int pageNum, int x, int y) {

		mHandler.removeMessages(0);

		if (eRecordDialog == null) {
			eRecordDialog = new EducationRecordDialog(context, x, y);

			eRecordDialog
					.registOnDismissListener(new EducationRecordDialog.onDialogDismissListener() {

						@Override
						public void onDialogDismiss() {
							mHandler.sendEmptyMessageDelayed(0, 3000);
						}
					});
		}

		eRecordDialog.show(pageNum);

	}

	/** 设置点击事件 */
	public void setAllButtonClick(ButtonOnClick btnButtonOnClick) {
		allButtonOnClick = btnButtonOnClick;
	}

	/**
	 * Passes the book id, current page, total page count, book name and passport as extras and
	 * opens the thumbnail screen with a fade; the auto-hide message is left as it was.
	 */
	public void showBrowseActivity() {
		Intent mIntent = new Intent((ViewerActivity) context,
				PDFThumbActivity.class);
		mIntent.putExtra("bookID", ((ViewerActivity) context).getBookID());
		mIntent.putExtra("pageNum", ((ViewerActivity) context).getCurrentPageNum());
		mIntent.putExtra("TotalPage", ((ViewerActivity) context).getTotalPageCount());
		mIntent.putExtra("bookName", ((ViewerActivity) context).getBookName());
		mIntent.putExtra("passport", ((ViewerActivity) context).getPassport());
		((ViewerActivity) context).startActivity(mIntent);
		((ViewerActivity) context).overridePendingTransition(
				android.R.anim.fade_in, android.R.anim.fade_out);
	}

	protected void showScreenShot(int currentPageNum) {

	}

	/**
	 * Builds the brightness dialog: automatic brightness is switched to manual so written levels
	 * take effect, the current system level (255 if unset) is saved in lightNum and shown on a
	 * 0–255 seek bar, and drags apply through seekListener. OK keeps the new level, while Cancel
	 * writes lightNum back.
	 */
	public void addScreenLightAdjust() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		View view = LayoutInflater.from(context).inflate(R.layout.screenlight,
				null);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				400, 200, Gravity.CENTER);
		view.setLayoutParams(layoutParams);
		alertDialogBuilder.setTitle("亮度调节");
		alertDialogBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		alertDialogBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						setLight(lightNum);
						dialog.cancel();
					}
				});
		alertDialogBuilder.setView(view);
		alertDialogBuilder.show();
		if (isAutoBrightness(context.getContentResolver())) {
			stopAutoBrightness();
		}
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		// 255 matches the divisor in setLight, so each progress step maps to one system brightness
		// level.
		seekBar.setMax(255);
		// 获取当前系统亮度，取消时用于恢复
		lightNum = Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 255);
		seekBar.setProgress(lightNum);

		// Attached after setProgress, so setting the starting value fires no change.
		seekBar.setOnSeekBarChangeListener(seekListener);
	}

	/** 调节亮度的方法 */
	public void setLight(int tmpInt) {
		// Writes the system setting, reads it back and scales it to the window's 0–1 range, e.g.
		// level 128 gives 128/255 ≈ 0.50.
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, tmpInt);
		int i = Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, -1);
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();

		Float tmpFloat = i / 255.0f;
		// Levels of 25 or less (25/255 ≈ 0.098) and the -1 read-back default are not applied, so
		// the window keeps its previous brightness override; 26 gives ≈ 0.102 and is applied.
		if ((0.1 < tmpFloat) && (tmpFloat <= 1.0)) {
			lp.screenBrightness = tmpFloat;
		}
		((Activity) context).getWindow().setAttributes(lp);
	}

	/** 判断是否开启了自动亮度调节 */
	public boolean isAutoBrightness(ContentResolver aContentResolver) {
		// Stays false when the mode setting cannot be found, since the catch leaves the default.
		boolean automicBrightness = false;
		try {
			automicBrightness = Settings.System.getInt(aContentResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return automicBrightness;
	}

	/** 停止自动亮度调节 */
	public void stopAutoBrightness() {
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/**
	 * Must be set before the bookmark, outline, education-record or search buttons are clicked,
	 * since those paths call the handler directly.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;

	}

	/** 刷新书签按钮状态 **/

	public void refreshBookmarkButtonState(boolean hasRecrod) {
		// Picks the marked or plain bookmark drawable from hasRecrod.
		if (hasRecrod) {
			mBookmark.setBackgroundResource(R.drawable.topmenu_bookmark_marked);
		} else {
			mBookmark.setBackgroundResource(R.drawable.topmenu_bookmark);
		}
	}

	/**
	 * Null until the education-record dialog is first opened.
	 */
	public EducationRecordDialog getEducationRecordDialog() {
		if (null != eRecordDialog)
			return eRecordDialog;
		return null;
	}

}
