/*
 * Shows a book's page images as a cover flow over an orientation-specific background, with a
 * navigation strip and a shelf button, and opens the reader at a tapped page. onCreate fixes the
 * orientation from the journal service's page direction, loads the stored read progress from the
 * textbook database and may start a background record download. onStart either shows a rotate tip,
 * when the device orientation conflicts with the book's direction, or builds the Cover, adapter
 * and views. The two listeners translate between cover positions and navigation buttons through
 * the Cover's maps. Leaving by back or the shelf button saves "page,percent" progress, updates
 * statistics and records, then finishes; onDestroy releases views, bitmaps and the Cover's maps.
 */
package com.galvovex.dps.core.openflow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.api.CebxEngine;
import com.galvovex.cebx.api.Configuration;
import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.core.AbstractActivity;
import com.galvovex.dps.core.openflow.view.CoverFlowView;
import com.galvovex.dps.core.openflow.view.CoverImageAdapter;
import com.galvovex.dps.core.openflow.view.MyBookShelfView;
import com.galvovex.dps.core.openflow.view.NavigationView;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.utils.statistic.StatisticManager;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.sync.SynEpubEducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.sync.UploadHworkManager;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordNotifyDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CoverFlow的主界面。
 * <p>CoverFlow的图片序列来自CEBX数据包的封面信息
 * <p>参见 {@link ReaderActivity}
 */
public class OpenFlowActivity extends AbstractActivity {

	private static final String TAG = "OpenFlowActivity";

	private CoverFlowView mCoverFlowView;
	private FrameLayout mFrameLayout;
	private MyBookShelfView mBookShelfView;
	private NavigationView mNavigationView;
	private BitmapDrawable mBackGroundImage;
	private CoverImageAdapter mCoverImageAdapter;
	private JournalService mJournalService;

	/**
	 * Copied from the journal service in judgeWhetherRotateScreen; as the branches below treat it,
	 * 0 keeps the screen portrait, 1 landscape, and 2 follows the device.
	 */
	private int mPageDirection;
	/**
	 * Built in onStart and read by both listeners; it is null before the first successful onStart
	 * and after releaseResources.
	 */
	private Cover mCover;
	private String mTextBookId;// 当前书目的ID
	/**
	 * Page parsed from the stored read progress; onStart uses it once for the first selection and
	 * then sets it to -1, so later onStart calls keep the intent's index.
	 */
	private int mJumpPageIndex;
	private ProgressDialog mProgressIndicator;
	private static final int HANDLER_LOADING = 0;
	private static final int HANDLER_FINISHED = 1;
	/**
	 * Shows the progress dialog for HANDLER_LOADING and hides it for HANDLER_FINISHED; any other
	 * code only reaches the base handler.
	 */
	private Handler mLoadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_LOADING:
				mProgressIndicator.show();
				break;
			case HANDLER_FINISHED:
				mProgressIndicator.hide();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * <p>CoverFlow工具栏上导航按钮的点击事件
	 */
	NavigationView.NavigationListener navigationListener = new NavigationView.NavigationListener() {

		@Override
		public void onItemClick(int position) {
			// Button positions map to cover positions through keys of the form "KEY_<position>",
			// e.g. button 3 reads "KEY_3"; every button needs an entry, since a missing key
			// unboxes null into an int.
			HashMap<String, Integer> map = mCover.getImagePageNumMap();
			int item = map.get("KEY_" + position);
			// 将目标项置为中心
			mCoverFlowView.setSelection(item, true);
			mCoverImageAdapter.notifyDataSetChanged();
		}

	};
	/**
	 * <p> CoverFlow的图片选项卡改变事件。
	 * <p> 这里用于刷新下面工具栏上对应按钮的状态
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		// Follows a chain of three Cover maps: gallery position to page code, page code to index,
		// and index to the button number that gets highlighted.
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			//将选中索引转为按钮索引
			HashMap<Integer, String> pageNavNumMap = mCover.getPageNavNumMap();
			HashMap<String, Integer> navPageNumMap = mCover.getNavPageNumMap();
			HashMap<String, String> navPageNumItemMap = mCover.getNavPageNumItemMap();
			String pageCode = "";
			int index = 0;
			// pageNavNumMap is keyed from 1, so the 0-based position is shifted; e.g. position 4
			// reads key 5.
			if (null != pageNavNumMap && !pageNavNumMap.isEmpty()) {

				pageCode = pageNavNumMap.get(position+1);
			}
			if (null != navPageNumMap && !navPageNumMap.isEmpty()) {
				
				// When no page code is found, index stays 0 and the last lookup reads "PAGE_0".
				if(null != pageCode){
					index = navPageNumMap.get(pageCode);
				}
			}
			if (null != navPageNumItemMap && !navPageNumItemMap.isEmpty()) {
				String strItem = navPageNumItemMap.get("PAGE_"+index);
				// A button is only reselected when an entry exists; the stored string must hold an
				// integer or Integer.valueOf throws.
				if(!TextUtils.isEmpty(strItem)){
					mNavigationView.setSelectPosition(Integer.valueOf(strItem));
					
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	/**
	 * <p>CoverFlow的图片点击事件。这里用来跳转到{@link ReaderActivity}的某一页面。
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The gallery position is passed unchanged as the reader's page index.
			gotoReaderActivity(position);
		}

	};
	/**
	 * Set by judgeWhetherRotateScreen: true when a landscape book is held in portrait, which picks
	 * the vertical tip image; false for the opposite case.
	 */
	private boolean isRotateTip;
	private ImageView imageViewRotateTip;
	/**
	 * Read from the intent in onStart (48 if absent) and taken off the screen height in
	 * getRenderImageSize.
	 */
	private int statusBarHeight;
	private ImageView imageViewReturn;
	/**
	 * Mirrors the "auto_sync_when_into_or_out_textbook" preference; returnToShelf reads it again,
	 * so a change made while this screen is open is still honoured.
	 */
	private boolean isUpLoadProgress = false;
	private SharedPreferences mSp;
	/**
	 * Last "page,percent" string built by returnToShelf; upLoadProgress writes it into the
	 * record's JSON, so it stays null when no cover flow view exists.
	 */
	private String copyReadProgress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrameLayout = new FrameLayout(getApplicationContext());
		CebxEngine engine = Configuration.getCebxEngine();
		// Direction 2 requests no orientation here; onStart refines all three cases once the cover
		// has loaded.
		mJournalService = engine.getJournalService();
		
		// 根据阅读方向设置横竖屏
		if (mJournalService.getPageDirection() == 0) {
			
			// 竖屏
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
		} else if (1 == mJournalService.getPageDirection()) {
			
			// 横屏
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
		}
		
		setContentView(mFrameLayout);
		mSp = getSharedPreferences("data", MODE_PRIVATE);
		isUpLoadProgress = mSp.getBoolean("auto_sync_when_into_or_out_textbook", false);
		new Build();
		if (!Build.MODEL.equals(new String("Transformer Prime TF201"))&&
				!Build.MODEL.equals(new String("GT-N8000"))) {
			// 除这两种机型外开启硬件加速
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
        // May be null; then the sync thread is skipped, but the database lookup below still runs
        // with it.
        String bookID = getIntent().getStringExtra("bookID");
		// 初始化学习记录提醒对话框
		EducationRecordNotifyDialog.getInstance(getApplicationContext());
		EducationRecordNotifyDialog.setAlive(true);

		String userID = mSp.getString("user_id", null);
		// The download runs off the main thread only when auto sync is on and both IDs are known;
		// the book ID is URL-encoded before it is sent.
		if(isUpLoadProgress && userID != null&&bookID!=null){
			final String userID2 = userID;
			final String bookID2 = bookID;
			new Thread() {
				
				@Override
				public void run() {
					SynEpubEducationRecordManager.syncDownLoadEducationRecord(getApplicationContext(), userID2, URLEncoder.encode(bookID2));
					
				};
			}.start();
		}
		TextBookSQLiteDatabase sqLiteDatabase = new TextBookSQLiteDatabase(this);
		// The book must exist in the database, since its fields are read below without a null
		// check.
		TextBook textbook = sqLiteDatabase.getTextBookByTextBookID(bookID);
		sqLiteDatabase.close();
		LogTag.i("openflow", "getReadProgress: "+textbook.getReadProgress());
		if(textbook.getReadProgress()!=null&&textbook.getReadProgress().trim()!=""){
			String readProgress = textbook.getReadProgress();	
			// Progress is stored as "page,percent", the format returnToShelf writes, so e.g.
			// "12,46.43" yields page 12; a non-numeric first field makes parseInt throw.
			String pageIndex = readProgress.split(",")[0];
			LogTag.i("openflow", "pageIndex: "+pageIndex);
			if(pageIndex!=null&&!pageIndex.trim().equals("")){
				mJumpPageIndex = Integer.parseInt(pageIndex);
			}
		}
		ActivateInfos mActivateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(this);
		if(null != mActivateInfos){
			// The thread above already captured the original ID, so clearing it for download type
			// 0 only changes what the upload manager receives.
			if(textbook.getDownloadType()==0){
				bookID = "";
			}
			UploadHworkManager.getInstance().initData(mActivateInfos.getLoginName(),userID , bookID, textbook.getBookName());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		statusBarHeight = getIntent().getIntExtra("statusBarHeight", 48);
		// Must run first: it sets mPageDirection, which the getCover call below reads.
		boolean isNeedTip = judgeWhetherRotateScreen();

		if (isNeedTip) {
			initRotateTipView(isRotateTip);
		} else {
			// 获取CEBX目录和索引信息
			mCover = mJournalService.getCover(mPageDirection == 2 ? AndroidUtils
					.isOrientationPortrait(this)
					: mPageDirection == 0);
			// getCover was asked for a portrait layout when the direction is 0, the current device
			// orientation when it is 2, and landscape when it is 1; with a null cover nothing is
			// added to the layout.
			if (mCover != null) {
				// The sensor variants let the device flip within the orientation the book allows.
				if (mPageDirection == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else if (mPageDirection == 0) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				// The screen width sizes the navigation strip.
				int width = getResources().getDisplayMetrics().widthPixels;
				mNavigationView = new NavigationView(getApplicationContext(),
						width, mCover);
				mNavigationView.addListener(navigationListener);
				// CoverFlow的背景图
				InputStream inputStream = null;
				if (AndroidUtils.isOrientationPortrait(this)) {
					inputStream = getResources().openRawResource(
							R.drawable.scroll_page_bk_day_v);
				} else {
					inputStream = getResources().openRawResource(
							R.drawable.scroll_page_bk_day_h);
				}
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// inSampleSize 2 decodes half the width and half the height, a quarter of the
				// pixels.
				opt.inPurgeable = true;
				opt.inSampleSize = 2;
				bmp = BitmapFactory.decodeStream(inputStream, null, opt);
				mBackGroundImage = new BitmapDrawable(bmp);
				// Clearing the callback keeps the drawable from holding a reference to the view
				// that draws it.
				mBackGroundImage.setCallback(null);
				try {
					inputStream.close();
				} catch (IOException e) {
					LogTag.e(TAG, "读写CoverFlow的背景图片时异常" + e.getMessage());
				}
				mFrameLayout.setBackgroundDrawable(mBackGroundImage);
				mFrameLayout.getBackground().setCallback(null);
				mCoverFlowView = new CoverFlowView(getApplicationContext());
				// Computed before the spacing, which is derived from these sizes.
				int[] imageSize = getRenderImageSize(getApplicationContext());
				boolean isPortrait = AndroidUtils
						.isOrientationPortrait(getApplicationContext());

				// 按图片旋转30度后的宽度差计算间距
				int defalutImgaeID;
				if (isPortrait) {
					final double DEGREES = 30;
					// Example on an 800x1280 portrait screen with a 48 px status bar: imageSize is
					// {384, 640}; 640*4/5 = 512, times (1 - cos 30°) ≈ 0.134 gives 68, and 384
					// gives 51, so spacing is 17 - 20 = -3.
					int maxWidth = (int) (imageSize[1] * 4 / 5 * (1.0 - Math.cos(DEGREES
							* Math.PI / 180)));
					int minWidth = (int) (imageSize[0] * (1.0 - Math.cos(DEGREES
							* Math.PI / 180)));
					int spaceWidth = maxWidth - minWidth;
					mCoverFlowView.setSpacing(spaceWidth - 20);
					defalutImgaeID = R.drawable.defalut_page_v;
				} else {
					// Landscape uses a fixed spacing of -20 instead of the angle formula.
					mCoverFlowView.setSpacing(-20);
					defalutImgaeID = R.drawable.defalut_page_h;
				}
				// The intent's index wins unless it is 0 and the caller did not pass
				// isReadActivity "true"; e.g. index 0 with stored progress 12 selects 12, and
				// mJumpPageIndex then becomes -1.
				int selectedIndex = getIntent().getIntExtra("pagerIndex", 0);
				LogTag.i("openflow", "mJumpPageIndex: "+mJumpPageIndex);
				String isReadActivity = getIntent().getStringExtra("isReadActivity");
				if(mJumpPageIndex!=-1&&selectedIndex==0&&(isReadActivity==null||!isReadActivity.equals("true"))){
					selectedIndex = mJumpPageIndex;
					mJumpPageIndex = -1;
				}
				// The adapter gets the page count, the orientation's default drawable, the image
				// paths and the width and height computed above.
				mCoverImageAdapter = new CoverImageAdapter(getApplicationContext(),
						mCover.getPageNumber(), defalutImgaeID,
						mCover.getImagepaths(), imageSize[0], imageSize[1]);
				mCoverFlowView.setAdapter(mCoverImageAdapter);
				mCoverFlowView.setOnItemClickListener(onItemClickListener);
				mCoverFlowView.setOnItemSelectedListener(itemSelectedListener);
				mCoverFlowView.setSelection(selectedIndex, true);
				// The order of these addView calls sets the stacking: the cover flow is at the
				// bottom, then the navigation strip, and the shelf button is drawn on top.
				mFrameLayout.addView(mCoverFlowView);
				mFrameLayout.postInvalidate();
				mFrameLayout.addView(mNavigationView);
				initBookShelf();
				mFrameLayout.addView(mBookShelfView);
				HashMap<String, String> navPageNumItemMap = mCover.getNavPageNumItemMap();
				// Hidden with INVISIBLE rather than removed when the Cover has no navigation
				// entries, so the strip stays in the layout.
				if ((null != navPageNumItemMap && navPageNumItemMap.isEmpty())||(null == navPageNumItemMap)) {
					mNavigationView.setVisibility(View.INVISIBLE);
				}
			}

		}

	}

	private void initBookShelf() {
		mBookShelfView = new MyBookShelfView(getApplicationContext());
		mBookShelfView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnToShelf();
			}

		});

	}

	/**
	 * Returns {width, height} for each cover. Example on a 1280x800 landscape screen with a 48 px
	 * status bar: the height limit is 451, and 1024 * (451*4/5 = 360) / 768 gives a width of 480,
	 * so the result is {480, 451}. Integer division truncates at each step.
	 */
	private int[] getRenderImageSize(Context appContext) {
		int maxWidth = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.6f);
		int maxHeight = (int) ((this.getResources().getDisplayMetrics().heightPixels - statusBarHeight) * 0.6f);
		int[] SIZE_DEVIATION = { maxWidth, maxHeight };
		boolean isPortrait = AndroidUtils
				.isOrientationPortrait(getApplicationContext());

		if (isPortrait) {
			int[] vertial = mJournalService.getVerticalViewSize();
			// When the service reports no view size, the code falls back to a 768x1024 page in
			// portrait and 1024x768 in landscape.
			if (vertial == null) {
				vertial = new int[] { 768, 1024 };
			}
			SIZE_DEVIATION[0] = SIZE_DEVIATION[0] * 4 / 5;
			// The height follows the page's aspect ratio, enlarged by 5/4, e.g. 1024 * 384 / 768 *
			// 5 / 4 = 640.
			SIZE_DEVIATION[1] = vertial[1] * SIZE_DEVIATION[0] / vertial[0]
					* 5 / 4;
		} else {
			int[] horizontal = mJournalService.getHorizontalViewSize();
			if (horizontal == null) {
				horizontal = new int[] { 1024, 768 };
			}
			SIZE_DEVIATION[0] = horizontal[0] * (SIZE_DEVIATION[1] * 4 / 5)
					/ horizontal[1];
		}
		return SIZE_DEVIATION;
	}

	/**
	 * Returns true only when the book's direction conflicts with the current orientation, or when
	 * the journal service is null, in which case mPageDirection keeps its old value.
	 */
	private boolean judgeWhetherRotateScreen() {

		boolean isNeedRotate = true;
		if (mJournalService != null) {
			mPageDirection = mJournalService.getPageDirection();
			switch (mPageDirection) {
			case 0:
				if (AndroidUtils.isOrientationLandscape(this)) {
					isRotateTip = false;
					isNeedRotate = true;
				} else {
					isNeedRotate = false;
				}
				break;
			case 1:
				if (AndroidUtils.isOrientationPortrait(this)) {
					isRotateTip = true;
					isNeedRotate = true;
				} else {
					isNeedRotate = false;
				}
				break;
			case 2:
				isNeedRotate = false;
				break;
			default:
				isNeedRotate = false;
				break;
			}
		}
		return isNeedRotate;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Called on both pause and resume, so reading time is checked at each transition.
		DurationStatistisUtil.check(this);
		System.gc();
	}
	@Override
	protected void onResume() {
		super.onResume();
		DurationStatistisUtil.check(this);
	}

	/**
	 * Views are detached from the layout before their bitmaps are recycled, so the layout never
	 * draws a recycled bitmap.
	 */
	public void releaseResources() {
		LogTag.i(TAG, "释放OpenFlow的资源");
		// 1.释放Naviagtion资源
		mFrameLayout.removeView(mNavigationView);
		if (mNavigationView != null) {
			mNavigationView.destoryBitmap();
			mNavigationView = null;
		}
		// 2.释放CoverFlow的各边界或按钮

		mFrameLayout.removeView(mCoverFlowView);
		// The background is cleared from the layout before its bitmap is recycled below.
		mFrameLayout.setBackgroundDrawable(null);
		mFrameLayout.removeView(mBookShelfView);
		if (mBookShelfView != null) {
			mBookShelfView.destroyDrawingCache();
		}

		mBookShelfView = null;
		// 3.释放背景大图资源
		if (mBackGroundImage != null && !mBackGroundImage.getBitmap().isRecycled()) {
			mBackGroundImage.getBitmap().recycle();
		}
		mBackGroundImage = null;
		if (bmp != null && !bmp.isRecycled()) {
			bmp.isRecycled();
			bmp = null;
		}
		// 4.释放CoverFlow资源
		if (mCoverFlowView != null) {
			// The adapter is detached from the view before its items are removed.
			mCoverFlowView.setAdapter(null);
		}

		mCoverFlowView = null;

		// 5.移走CoverImageAdapter里面的项
		if (mCoverImageAdapter != null && !mCoverImageAdapter.isEmpty()) {
			mCoverImageAdapter.removeAllItems();
			mCoverImageAdapter = null;
		}
		// 6.释放Cover资源
		if (mCover != null) {
			mCover.getImagepaths().clear();
			mCover.setImagepaths(null);
			mCover.getImagePageNumMap().clear();
			mCover.setImagePageNumMap(null);
			mCover.getNavigationText().clear();
			mCover.setNavigationText(null);
			mCover.getNavPageNumItemMap().clear();
			mCover.setNavPageNumItemMap(null);
			mCover.getNavPageNumMap().clear();
			mCover.setNavPageNumMap(null);
			mCover = null;
		}
		mFrameLayout.destroyDrawingCache();
		System.gc();

	}

	@Override
	public void onStop() {
		super.onStop();
		// onStart builds and adds a fresh set of views on each start, so removing the old ones
		// here keeps a restart from stacking a second set.
		mFrameLayout.removeView(mNavigationView);
		mFrameLayout.removeView(mBookShelfView);
		mFrameLayout.removeView(mCoverFlowView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogTag.i("OpenFlowActivity", "onDestory()");
		try {
			// Any Throwable is caught so that a failed release cannot crash destruction.
			releaseResources();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * The dialog cannot be cancelled; its only button finishes the activity.
	 */
	public void showAlertDialog() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage("数据包错误，请您检查数据包无误后再使用，谢谢!");
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});

		dialogBuilder.create().show();
	}

	private Bitmap bmp;

	/**
	 * 
	 * @param pageIndex 要在阅读界面打开的页面索引
	 */
	private void gotoReaderActivity(int pageIndex) {
		// "pagerIndex" is the same extra key that onStart reads; finishing afterwards keeps this
		// screen off the back stack.
		Intent intent = new Intent(this, ReaderActivity.class);
		Bundle bundle = new Bundle();
		//阅读页面索引从0开始
		bundle.putInt("pagerIndex", pageIndex);
		String bookID = getIntent().getStringExtra("bookID");
		intent.putExtra("bookID", bookID);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	public Context getTheContext() {
		return this;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through returnToShelf so progress is saved; other keys return false
		// unhandled, without reaching the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToShelf();		
			return true;
		}
		return false;
	}
	/**
	 * Runs the statistics task on its own thread, saves progress while the cover flow exists,
	 * uploads records and then finishes.
	 */
	public void returnToShelf() {
		StatisticManager sm = new StatisticManager(OpenFlowActivity.this);
		new Thread(sm).start();
		if (mCoverFlowView != null) {
			int currentPage = mCoverFlowView.getSelectedItemPosition();
			int totalPage   = mCoverFlowView.getCount();
			// Example: position 4 of 10 gives (4+1)/10*100 = 50, stored as "4,50.00"; with no
			// selection (-1) the value is 0 and becomes 0.01.
			float percent = (float)(currentPage+1)/(totalPage)*100;
			if(percent>100){
				percent = 100;
			}else if(percent<=0){
				percent = (float)0.01;
			}
			LogTag.i("", "currentPage: "+currentPage);
			LogTag.i("", "totalPage: "+totalPage);
			DecimalFormat decimalFormat=new DecimalFormat("0.00");
			String perc = decimalFormat.format(percent);
			String readProgress = currentPage+","+perc;
			copyReadProgress = readProgress;
			String bookID = getIntent().getStringExtra("bookID");
			TextBookSQLiteDatabase sqLiteDatabase = new TextBookSQLiteDatabase(this);
			sqLiteDatabase.updateTextBookColumnItem("read_progress", readProgress, bookID);
			TextBook book = sqLiteDatabase.getTextBookById(bookID);
			if(book != null){
				String parentId = null;
				// A parent ID is passed on only when belong lists exactly one ID and that book's
				// type is 7.
				if(book.getBelong() != null) {
					String [] parentIds = book.getBelong().split(",");
					if(parentIds != null && parentIds.length == 1) {
						TextBook parentBook = sqLiteDatabase.getTextBookById(parentIds[0]);
						if(parentBook != null) {
							if (parentBook.getBookType() == 7) {
								parentId = parentIds[0];
							}
						}
					}
				}
				// The percentage is truncated to an int for the statistics, e.g. 46.43 becomes 46.
				DurationStatistisUtil.updateStatData(book.getBookType(), (int)percent, parentId);
			}
			sqLiteDatabase.close();
		}
		isUpLoadProgress = mSp.getBoolean("auto_sync_when_into_or_out_textbook", false);
		upLoadProgress();
		String userID = mSp.getString("user_id", null);
		// Record upload reads the book ID from preferences, not from the intent, unlike the
		// progress saved above.
		String bookID = mSp.getString("bookID", null);
		if (isUpLoadProgress) {
			SynEpubEducationRecordManager.SyncUpLoadEducationRecord(getApplicationContext(), userID, bookID);
		}
		// Homework upload runs even when auto sync is off.
		UploadHworkManager.getInstance().doUpload();
		finish();
	}

	
	/**
	 * Both views are created once and reused; each is detached from any current parent before
	 * being added, since adding a view that already has a parent throws.
	 */
	private void initRotateTipView(boolean isTipRotate) {
		if (imageViewRotateTip == null) {
			imageViewRotateTip = new ImageView(getApplicationContext());
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			imageViewRotateTip.setLayoutParams(layoutParams);
			imageViewRotateTip.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		if (isTipRotate) {
			imageViewRotateTip.setImageDrawable(getResources().getDrawable(
					R.drawable.kernel_vertical_rotate_tip));
		} else {
			imageViewRotateTip.setImageDrawable(getResources().getDrawable(
					R.drawable.kernel_horizontal_rotate_tip));
		}

		ViewGroup parent = (ViewGroup) imageViewRotateTip.getParent();

		if (parent != null) {
			parent.removeView(imageViewRotateTip);
		}

		if (imageViewReturn == null) {
			imageViewReturn = new ImageView(getApplicationContext());
			android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
					AndroidUtils.transform(60), AndroidUtils.transform(60));
			params.leftMargin = AndroidUtils.transform(10);
			params.topMargin = AndroidUtils.transform(10);
			imageViewReturn.setLayoutParams(params);
			imageViewReturn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageViewReturn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					returnToShelf();
				}
			});
		}

		imageViewReturn.setImageDrawable(getResources().getDrawable(
				R.drawable.topmenu_returnshelf));
		ViewGroup parent2 = (ViewGroup) imageViewReturn.getParent();

		if (parent2 != null) {
			parent2.removeView(imageViewReturn);
		}

		mFrameLayout.addView(imageViewRotateTip);
		mFrameLayout.addView(imageViewReturn);
		}

	/**
	 * For fixed-direction books the tip views are discarded, and onStart rebuilds them if the
	 * orientation still conflicts; for direction 2 the main views are removed because onStart
	 * builds new ones for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mPageDirection != 2) {
			if (imageViewRotateTip != null) {
				mFrameLayout.removeView(imageViewRotateTip);
				imageViewRotateTip.destroyDrawingCache();
				imageViewRotateTip = null;
			}
			if (imageViewReturn != null) {
				mFrameLayout.removeView(imageViewReturn);
				imageViewReturn.destroyDrawingCache();
				imageViewReturn = null;
			}

		} else {
			mFrameLayout.removeView(mCoverFlowView);
			mFrameLayout.removeView(mNavigationView);
			mFrameLayout.removeView(mBookShelfView);

		}
		onStart();
	}
	
	/**
	 * Finds the type-9 record for the user and book stored in preferences, creating one if none
	 * exists, stores the progress as URL-encoded JSON, then updates or saves it by whether an ID
	 * is present before handing it on for upload.
	 */
	public void upLoadProgress() {
		String id = null;
		String userID = mSp.getString("user_id", null);
		String bookID = mSp.getString("bookID",null);
		EducationRecordDao dao = new EducationRecordDao(this);
		EducationRecord eRecord = dao.getEducationRecordByType(userID,bookID,
				9);
		
		if (eRecord == null) {
			eRecord = new EducationRecord(bookID);
			eRecord.setRecordType(9);	
		} else {
			id = eRecord.getId();
		}
		
		eRecord.setUserId(userID);
		eRecord.setBookId(URLEncoder.encode(bookID));
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userName", "");
			jsonObject.put("chapter", "");
			jsonObject.put("readprocess", copyReadProgress);
			jsonObject.put("page", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String meta = jsonObject.toString();
		// Both the book ID and the JSON meta are URL-encoded before storage.
		eRecord.setMeta(URLEncoder.encode(meta));
		eRecord.setTimeCreated(System.currentTimeMillis());
		eRecord.setPageNum(-1);
		eRecord.setShareState(0);
		if (id != null && !id.equals("")) {
			dao.updateEducationRecordByID(eRecord);
		} else {
			dao.save(eRecord);
		}
		EducationRecordManager
				.prepareToUpdateOrSaveProgress(eRecord);
	}

}
