/*
 * Builds a top overlay bar from the page_top_menu layout and sends every button through one click
 * listener that switches on the view ID. Depending on the button, it opens the glossary, search,
 * bookmark, outline, browse, screenshot-manager, education-record or question views, or passes the
 * return button to the owner's ButtonOnClick. The owner's Handler carries message 0 as the menu's
 * auto-hide timer. Most buttons remove that message before opening a popup, and the popups'
 * dismiss or cancel listeners re-post it three seconds later. A separate brightness dialog writes
 * both the system brightness setting and the window's brightness.
 */
package com.galvovex.dps.view.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.dialog.AskQuestionDialog;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog;
import com.galvovex.dps.view.glossary.GlossaryActivity;
import com.galvovex.dps.view.menu.bookmark.BookMarkView;
import com.galvovex.dps.view.menu.outline.MenuDropDialog;
import com.galvovex.dps.view.menu.preview.BrowseActivity;
import com.galvovex.dps.view.menu.search.MenuSearchDialog;
import com.galvovex.dps.view.plugins.common.ButtonOnClickListener;
import com.galvovex.dps.view.screenshot.ScreenShotManager;
import com.galvovex.dps.view.screenshot.ScreenShotSelectView;

/**
 * 描述:刊物阅读页面顶部菜单视图
 * 该菜单是一个用于显示阅读时前景视图的类，阅读时的TitleBar signBar menu都是在这里显示的
 * @remark
 */
public class PageTopMenu extends FrameLayout {

	/**本菜单视图View的Context*/
	private Context context;
	/**本菜单视图View的facotry*/
	private LayoutInflater layoutInflater;
	/**本菜单视图View的包含视图*/
	private RelativeLayout btnViews;
	/**
	 * Found in the inflated layout by the constructor, and each one is wired to onClickListener.
	 */
	private Button btnSetSliecne,btnSendBroadCast,btnQuestion,btnReturn,btSlidbar,btnBrowse,btnScrrenShot,btnScrrenShotManager,btnEducationRecord;

	private Button mBtnGlossary;
	/**handler for  button event.
	 */
	private ButtonOnClick allButtonOnClick;
	/**
	 * Supplied by the owner through setHandler. Message 0 on it is the auto-hide timer that the
	 * click cases remove and re-post.
	 */
	private Handler mHandler;
	
	/**是否设置广播标记*/
	private boolean hasSetSlience=false;
	
	private ScreenShotSelectView mScreenShot;
	
	/**
	 * Wall-clock time in milliseconds of the most recent touch on this view, set in onTouchEvent.
	 */
	public long touchTime;
	
	private boolean hasBroadcast;
	private BitmapDrawable bitmapDrawable;
	private EducationRecordDialog eRecordDialog; 
	
	/**
	 * Created on the first outline click and reused on later clicks.
	 */
	private MenuDropDialog muDropDialog=null;
	/**
	 * Created on the first bookmark click and reused on later clicks.
	 */
	private BookMarkView mBookmarkDialog = null;	
	/**刊物对象*/
	private Cover mCover;
	
	private ScreenShotManager mScreenShotManager;
	
	/**
	 * Created on the first question click and reused on later clicks.
	 */
	private AskQuestionDialog mAskQuestionDialog=null;
	
	public Cover getCover() {
		return mCover;
	}
	
	public void setCover(Cover cover){
		this.mCover = cover;
	}
	
	/**
	 * Returns the dialog created on the first education-record click, or null before that.
	 */
	public EducationRecordDialog getEducationRecordDialog(){
		if(eRecordDialog != null)
			return eRecordDialog;
		else
			return null;
	}
	
	/** 创建主菜单的构造方法
	 * @param context
	 * @param cover
	 */
	@SuppressLint("InflateParams")
	public PageTopMenu(Context context, Cover cover) {
		super(context);
		this.context=context;
		mCover = cover;
		layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		btnViews=(RelativeLayout) layoutInflater.inflate(R.layout.page_top_menu, null);
		btnQuestion = (Button)btnViews.findViewById(R.id.question);
		btnQuestion.setOnClickListener(onClickListener);
		
		//发送广播按钮
		btnSendBroadCast = (Button)btnViews.findViewById(R.id.sendbraodcast);
		btnSendBroadCast.setOnClickListener(onClickListener);
		
		//设置录音静音广播按钮
		btnSetSliecne = (Button)btnViews.findViewById(R.id.setSlienceBroadcast);
		
		//返回按钮
		btnReturn = (Button)btnViews.findViewById(R.id.return_page);
		btnReturn.setOnClickListener(onClickListener);
		
		btnSetSliecne.setOnClickListener(onClickListener);
		
		btSlidbar = (Button)btnViews.findViewById(R.id.slidbar);
		btSlidbar.setOnClickListener(onClickListener);
		
		btnBrowse = (Button)btnViews.findViewById(R.id.browseview);
		btnBrowse.setOnClickListener(onClickListener);
		
		btnScrrenShot= (Button)btnViews.findViewById(R.id.screenShot);
		btnScrrenShot.setOnClickListener(onClickListener);
		
		btnScrrenShotManager= (Button)btnViews.findViewById(R.id.screenShotManager);
		btnScrrenShotManager.setOnClickListener(onClickListener);
			
		btnEducationRecord = (Button)btnViews.findViewById(R.id.education_record);
		btnEducationRecord.setOnClickListener(onClickListener);
		
		mBookmark = (Button)btnViews.findViewById(R.id.mark);
		mBookmark.setOnClickListener(onClickListener);
		
		mBtnGlossary = (Button) btnViews.findViewById(R.id.btn_glossary);
		mBtnGlossary.setOnClickListener(onClickListener);
		search = (Button)btnViews.findViewById(R.id.search);
		search.setOnClickListener(onClickListener);
		
		// The glossary button shows only when the private "data" preferences hold
		// glossary_has_load as true. An absent key counts as false, so the button starts hidden.
		SharedPreferences mPreferences = context.getSharedPreferences(
				"data", Context.MODE_PRIVATE);
		/**从本地持久化当中读取加载词条的状态*/
		boolean glossaryHasLoad = mPreferences.getBoolean("glossary_has_load", false);
		if (glossaryHasLoad)
			mBtnGlossary.setVisibility(View.VISIBLE);
		else
			mBtnGlossary.setVisibility(View.GONE);
		
		initViews();
	}

	/**
	 * 初始化数据对象并构造页面视图，在该类初始化时被调用
	 */
	private void initViews(){
		// The bar starts INVISIBLE rather than GONE, so it keeps its layout size and showView()
		// only has to toggle visibility and animate.
		addView(btnViews,new  LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		setVisibility(View.INVISIBLE);
	}
	
	/** 显示菜单界面
	 * 
	 */
	public void showView(){
		setVisibility(View.VISIBLE);
		Animation startAnimation = AnimationUtils.loadAnimation(context,com.syteria.readerx.R.anim.push_top_in);
		this.startAnimation(startAnimation);
	}
	
	/** 关闭菜单界面
	 */
	public void clearView(){
		// The out animation is started before the view is hidden. A view with a running animation
		// is still drawn, so the slide-out plays even though the view is now INVISIBLE.
		Animation clearAnimation = AnimationUtils.loadAnimation(context,com.syteria.readerx.R.anim.push_top_out);
		this.startAnimation(clearAnimation);
		setVisibility(View.INVISIBLE);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Records the touch time for readers of touchTime. The event itself is still passed to
		// FrameLayout unchanged.
		touchTime = System.currentTimeMillis();
		LogTag.w("View", new StringBuilder(String.valueOf(touchTime)).toString());
		return super.onTouchEvent(event);
	}
	
	public void releaseResource(){
		if(bitmapDrawable != null)
			bitmapDrawable.getBitmap().recycle();
		if(btnViews != null){
			btnViews.destroyDrawingCache();
			btnViews.clearAnimation();
			btnViews=null;
		}
	}
	
	/**打开教育记录对话框*/
	private void showEducationRecordDialog(int page, int xRing, int yRing){
		
		mHandler.removeMessages(0);
		// The dialog is created once, using the first button position. Later calls reuse it, so
		// new xRing and yRing values are not applied.
		if(eRecordDialog == null){
			eRecordDialog = new EducationRecordDialog(context,xRing,yRing);
			eRecordDialog.registOnDismissListener(new EducationRecordDialog.onDialogDismissListener() {
				
				@Override
				public void onDialogDismiss() {
					// Dismissing the dialog re-arms the auto-hide timer, so the menu closes three
					// seconds later.
					mHandler.sendEmptyMessageDelayed(0, 3000);// 3秒
				}
			});
		}
		eRecordDialog.show(page);
		
	}
	
	/**各个按钮的事件处理函数接口。*/
	public void setAllButtonClick(ButtonOnClick btnButtonOnClick){
		this.allButtonOnClick=btnButtonOnClick;
	}
	
	/**
	 * 显示浏览列表
	 */
	public void showBrowseActivity(){
	            // Passes the reader's current pager index as the indexPage extra so the browse
	            // list can start there, then swaps activities with a fade.
	            Intent mIntent = new Intent((ReaderActivity)context,BrowseActivity.class);
	            mIntent.putExtra("indexPage",((ReaderActivity)context).getCurrentPagerIndex());
	           ((ReaderActivity)context).startActivity(mIntent);
	           ((ReaderActivity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	           
	}
	
	//********************************************************快录截图begin********************************************************
	protected void showScreenShot(int page) {
	}

	/**显示快录管理板块
	 * @param page
	 */
	protected void showScreenShotManager(int page) {
	
	
		// The first call builds the manager from the screenshotmanager_view layout and the given
		// page, full-screen over the reader content. Later calls only make it visible again,
		// switch it to the new page and reload its images.
		if (mScreenShotManager==null){
			mScreenShotManager = new ScreenShotManager(context,page);
			mScreenShotManager.setBackgroundColor(0xff00ff00);
			ReaderActivity readerActivity = (ReaderActivity)context;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			LinearLayout screenshot = (LinearLayout)layoutInflater.inflate(R.layout.screenshotmanager_view, null);
			   screenshot.setLayoutParams(new  LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mScreenShotManager.addView(screenshot);
			mScreenShotManager.InitScreenShotManager(screenshot);
			readerActivity.addContentView(mScreenShotManager, params);
		}
		else{
			mScreenShotManager.setVisibility(View.VISIBLE);
			mScreenShotManager.setPageNum(page);
			mScreenShotManager.reLoadImages_PageChange();
		}

		
	}
	//********************************************************快录截图end********************************************************

	//********************************************************搜索begin********************************************************
	private Button mBookmark;
	private MenuSearchDialog mSearchDialog = null;
	private Button search;
	/**
	 * One listener serves every button. btnType starts at -1 and is set to 19, 20, 21 or 22 only
	 * for the outline, browse, education-record and bookmark buttons. Whatever value it ends with
	 * goes to readButtonInfo after the switch, including -1 for all other buttons.
	 */
	ButtonOnClickListener onClickListener = new ButtonOnClickListener() {
		
		@Override
		public void onClick(View v) {
			int btnType = -1;
			switch (v.getId()) {
			case R.id.btn_glossary:
				mHandler.removeMessages(0);
				Intent i = new Intent(context, GlossaryActivity.class);
				context.startActivity(i);
				break;
	//**************************************************************************************************显示搜索界面**********
			case R.id.search:
				
				mHandler.removeMessages(0);
				// location receives the button's screen x and y. These reach the search dialog
				// only when it is first created.
				v.getLocationOnScreen(location);
				if(mSearchDialog == null){
					mSearchDialog = new MenuSearchDialog(PageTopMenu.this,location[0],location[1],context,mCover);
				}
				mSearchDialog.showPopupWindow();
				break;
				
			//**************************************************************************************************点击返回按钮**********
			case R.id.return_page:
				// The owner's callback handles the return button with isDismiss true, and its
				// boolean result is not used here. setAllButtonClick must have been called first.
				allButtonOnClick.buttonClick(v.getId(), true);
				break;
			case R.id.question: //点击答疑题
				// Unlike the other popups, the question dialog leaves the auto-hide timer running.
				if(null == mAskQuestionDialog){
					mAskQuestionDialog = new AskQuestionDialog(context);
				}
				mAskQuestionDialog.show();
				break;
			case R.id.mark: // 点击书签按钮
				btnType = 22;
				mHandler.removeMessages(0);
				if(mBookmarkDialog == null){
					mBookmarkDialog = new BookMarkView(context);
					mBookmarkDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {
							// Dismissing the bookmark view restarts the auto-hide countdown at
							// three seconds.
							mHandler.sendEmptyMessageDelayed(0, 3 * 1000);
						}
					});
				}
				// The bookmark view opens only when the reader layout and its current page exist.
				// Otherwise the click only cancels the timer.
				ReaderLayout rea = ((ReaderActivity) context).getReaderLayout();
				if (rea != null) {
					Page page = rea.getPage();
					if (rea != null && page != null)
						mBookmarkDialog.show(v, page.getIndex());
				}
				break;
			case R.id.browseview:
				btnType = 20;
				showBrowseActivity();
				break;
        case R.id.slidbar:
				
            	btnType = 19;
				mHandler.removeMessages(0);
				// An outline needs at least one title image. With none, a toast saying the table
				// of contents is empty appears and no dialog opens.
				if (mCover.getTitleImages().isEmpty()){
					Toast.makeText(context, "目录为空", Toast.LENGTH_SHORT).show();
				}else{
					if(muDropDialog == null){
						muDropDialog = new MenuDropDialog(PageTopMenu.this,context,mCover,com.galvovex.mobile.study.R.style.dialog);
						muDropDialog.setCanceledOnTouchOutside(true);
						// The timer is re-armed only through cancel, which includes a touch
						// outside the dialog.
						muDropDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
									mHandler.sendEmptyMessageDelayed(0, 3 * 1000);
							}
						});
					}
					muDropDialog.show();
				}
				
				break;
			
			case R.id.screenShotManager:
		
			// Chains through the reader layout to the current page index with no null checks, so a
			// page must already be loaded.
			PageTopMenu.this.showScreenShotManager(((ReaderActivity)PageTopMenu.this.context).getReaderLayout().getPage().getIndex());
				break;
				
			case R.id.screenShot:

				PageTopMenu.this.showScreenShot(((ReaderActivity)PageTopMenu.this.context).getReaderLayout().getPage().getIndex());
				break;
			case R.id.education_record:
				
				btnType = 21;
				
				// The button's screen position goes to the education record dialog, which uses it
				// only when the dialog is first created.
				v.getLocationOnScreen(location);
				
			   ReaderLayout r = ((ReaderActivity) context).getReaderLayout();
				if (r != null) {
					Page page = r.getPage();
					if (r != null && page != null)
						showEducationRecordDialog(page.getIndex(),location[0],location[1]);
				}
				
				break;
		
			default:
				break;
			}
			/**对菜单按钮进行日志打点记录*/
			readButtonInfo(btnType);
		}
	};
	
	//********************************************************搜索end********************************************************
	
	/**设置屏幕亮度dialog*/
	private int lightNum = 100;

	/**
	 * Reused buffer for getLocationOnScreen: index 0 holds x and index 1 holds y.
	 */
	private int[] location = new int[2];
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener () {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Only user drags write a brightness, so seeding the slider with setProgress has no
			// effect on the setting.
			if (fromUser) {
				Integer tmpInt = seekBar.getProgress();
				setLight(tmpInt);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {}

		public void onStopTrackingTouch(SeekBar seekBar) {}};
		

	// 调节亮度dialog
	@SuppressLint("InflateParams")
	public void addScreenLightAdjust() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		View view = LayoutInflater.from(context).inflate(R.layout.screenlight,
				null);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(400, 200, Gravity.CENTER);
		view.setLayoutParams(layoutParams);
		// 设置Dialog标题
		alertDialogBuilder.setTitle("亮度调节");

		// 确定按钮
		alertDialogBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
					}
				});

		// 取消按钮
		alertDialogBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Cancel restores lightNum, the brightness read when the dialog opened. OK
						// keeps the last slider value.
						setLight(lightNum);
						dialog.cancel();
					}
				});

		// 设置自定义界面
		alertDialogBuilder.setView(view);

		alertDialogBuilder.show();
		// 关闭系统自动调节亮度
		if (isAutoBrightness(context.getContentResolver())) {

			// Automatic brightness is switched to manual so the values written by the slider take
			// effect.
			stopAutoBrightness();
		}

		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);

		// The slider maximum of 255 matches the system brightness range. The current setting, or
		// 255 if unset, becomes both the slider position and lightNum.
		seekBar.setMax(255);

		lightNum = Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 255);

		seekBar.setProgress(lightNum);

		seekBar.setOnSeekBarChangeListener(seekListener);

	}

	public void setLight(int tmpInt) {

		// Writes the system setting, reads it back with a default of -1, and converts it to the
		// window's 0 to 1 scale. For example, 128 gives about 0.50, which is applied. 20 gives
		// about 0.08 and -1 gives a negative value, both outside (0.1, 1], so the window keeps its
		// previous brightness. Writing system settings needs the WRITE_SETTINGS permission.
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, tmpInt);

		int brightness = Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, -1);

		WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();

		Float tmpFloat = Float.valueOf(brightness / 255.0f);

		if (0.1 < tmpFloat && tmpFloat <= 1) {

			lp.screenBrightness = tmpFloat.floatValue();
		}

		((Activity)context).getWindow().setAttributes(lp);
	}

	
	/**
	 * 判断当前是否开启了自动亮度调节模式
	 * @param aContentResolver
	 * @return
	 */
	public  boolean isAutoBrightness(ContentResolver aContentResolver){
		
		boolean automicBrightness = false;
		
		try {

			// A missing brightness-mode setting throws SettingNotFoundException, which is printed
			// and reported as false.
			automicBrightness = Settings.System.getInt(aContentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {

			e.printStackTrace();
		}
		
		return automicBrightness;
	}
	
	/** 取消系统亮度调节 
	 * 
	 */
	public void stopAutoBrightness() {

		// Setting the mode to manual makes the SCREEN_BRIGHTNESS value written by setLight the one
		// the system uses.
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL); // 关闭系统调节光线
	}
	
	/**各个按钮的事件接口类。*/
	public static interface ButtonOnClick{
		/**
		 *<p>各个按钮的事件函数，函数回调。</p>
		 * @param <br>其中参数int ViewId表示各个按钮的ID。根据不同的ID，调用相关按钮的事件函数</br>
		 * <br> boolean isDismiss表示是否关闭此视图</br>
		 */
		public boolean buttonClick(int ViewId,boolean isDismiss);
	}
	/**
	 * Must be called before any button that removes or posts message 0 is clicked. Otherwise those
	 * click cases have no Handler to use.
	 */
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

}
