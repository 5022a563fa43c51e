/*
 * Bootstraps the reader app's process. The constructor picks a storage root, turns the relative
 * directory constants in Constant into absolute paths and creates those directories, and this all
 * happens before onCreate runs. onCreate then loads the cloud addresses from preferences and
 * builds the shared CEBX engine from bundled assets and screen metrics. It also registers screen
 * broadcasts for duration statistics, runs the versioned first-run setup, copies static images,
 * and starts crash reporting, image loading and QQ sharing. Results are kept in public static
 * fields, so they hold valid values only after construction and onCreate have both run.
 */
package com.galvovex.dps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.galvovex.cebx.api.CebxEngine;
import com.galvovex.cebx.api.Configuration;
import com.galvovex.cebx.api.ExcutionService;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.SdcardUtils;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.utils.image.ImageDownLoader;
import com.galvovex.dps.utils.share.QQShareUtil;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.mobile.study.data.xml.SysConfigParser;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.mobile.study.util.FileUtils;
import com.galvovex.mobile.study.util.IOUtils;
import com.galvovex.mobile.study.util.SDCard;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ebookdroid.EBookDroidApp;

/**
 * Extends EBookDroidApp, whose onCreate is called partway through this onCreate, after the
 * hidden-API flag and the activity logging are set up.
 */
public class DPSApplication extends EBookDroidApp{
	
	/**
	 * Created lazily by getThreadPool under the class lock; stays null until the first call.
	 */
	private static ExecutorService mExecutorService;

	/**已完成状态*/
	public static final int DPUB_FINISHED = 4132;
	/**
	 * 此数组记录正在下载中的教材的textBookId
	 */
	public static ArrayList<String> downloadingBooks = new ArrayList<String>();
	
	/** CEBX引擎 */
	public static CebxEngine engine;
	/** CEBX执行服务 */
	public static ExcutionService excutionService;


	/** 屏幕密度 */
	public static int densityDpi;
	/** 屏幕宽度 */
	public static int width;
	/** 屏幕高度 */
	public static int height;
	/** 状态栏高度*/
	public static int statusBarHeight;
	
	/** 保存正在解密的文件名*/
	public static ArrayList<String> decryptBooks = new ArrayList<String>();
	
	/** 用户类型*/
	
	public static String mUserType = "student";

	
	public static boolean hasWordList; 
	
	/** pad*/
	public static boolean isPad = false;
	
	/** pad*/
	public static boolean isPadTemp = false;

	/**
	 * 是否分享数据
	 */
	public static boolean share = false;
	
	/**
	 * Set to this application in the constructor, so it is already non-null when buildCEBXEngine
	 * and the screen receiver use it.
	 */
	public static Context mContext;
	
	//提供微信的API方法信息
	public static IWXAPI api;
	
	/** 云平台IP地址 */
	public static String cloudPlatformIPAddress = "";
	
	/** 云存储IP地址 */
	public static String cloudStorageIPAddress = "";
	
	/**
	 * Values for mStatus; the process starts as APP_STATUS_NOT_LANDED and nothing in this class
	 * changes it.
	 */
	public static final int APP_STATUS_NOT_LANDED = 301;
	
	public static final int APP_STATUS_LANDED = 302;
	
	public static int mStatus = APP_STATUS_NOT_LANDED;

	public static String passport = "";

	//Bugly的AppId
	private static String BUGLY_APPID = "YOUR_BUGLY_APP_ID";

	/**
	 * Order matters here: the reflection tweak and activity logging come before super.onCreate,
	 * and initApplication may block the main thread for 1200 ms when the SD card is not mounted.
	 */
	@Override
	public void onCreate() {
		//解决9.0以上安卓平台弹窗问题,通过反射设置mHiddenApiWarningShown
		closeAndroidPDialog();

		//每次打开界面的信息
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Logs each activity the process creates, using its toString; the other callbacks
				// do nothing.
				Log.i("activityName","打开页面："+activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {

			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}
		});

		super.onCreate();

		// Both addresses fall back to "cloud.example" when the "data" preferences hold no saved
		// value.
		SharedPreferences mSharedPreference = getSharedPreferences("data", MODE_PRIVATE);
		cloudPlatformIPAddress = mSharedPreference.getString("cloud_platform_ip_address", "cloud.example");
		cloudStorageIPAddress = mSharedPreference.getString("cloud_storage_ip_address", "cloud.example");
		DownloadFileManager.getInstance();
		DownloadFileManager.setContext(this);

		// Must run after the constructor has set mContext, because the engine reads its assets
		// through it; it also fills densityDpi, width, height and statusBarHeight.
		buildCEBXEngine();

		//注册屏幕广播,使用代码动态注册
		registerReceiver(screenReceiver,new IntentFilter(android.content.Intent.ACTION_SCREEN_ON));
		// The same receiver instance is registered once per action; ACTION_SCREEN_ON is delivered
		// too, but onReceive ignores it.
		registerReceiver(screenReceiver,new IntentFilter(android.content.Intent.ACTION_SCREEN_OFF));
		registerReceiver(screenReceiver,new IntentFilter(android.content.Intent.ACTION_USER_PRESENT));

		initApplication();
		// Only the isPadTemp field matters here; the boolean result is dropped.
		isPadTemp();

		//初始化Bugly崩溃上报
		CrashReport.initCrashReport(getApplicationContext(), BUGLY_APPID, false);
		//初始化Universal-Image-Loader
		ImageDownLoader.initImageLoader(this);
		//清除默认商品图片的缓存
		ImageDownLoader.clearResCache("/ossFront/images/common/goodsDefault.jpg");


		QQShareUtil.getInstantce().init(getApplicationContext());//qq分享功能
	}


	/**解决9.0以上安卓平台弹窗问题*/
	@SuppressLint("PrivateApi")
	private void closeAndroidPDialog() {
		// The two reflective steps sit in separate try blocks, so failing to find the
		// PackageParser class does not stop the ActivityThread flag from being set; each exception
		// is only printed.
		try {
			Class aClass = Class.forName("android.content.pm.PackageParser$Package");
			Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Class cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			// currentActivityThread is static, so invoke takes null as the receiver; the returned
			// object is the instance whose mHiddenApiWarningShown field is then set to true.
			Object activityThread = declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//屏幕关闭及解锁广播,用于时长统计
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen off reports false and user present (unlock) reports true to
			// DurationStatistisUtil.check; both calls pass the static mContext rather than the
			// context given to onReceive.
			if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			{
				DurationStatistisUtil.check(mContext, false);
			}
			if(Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
			{
				DurationStatistisUtil.check(mContext,true);
			}
		}
	};
	private void regToWx() {
	}

	private void myStrictMode()
	{
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectCustomSlowCalls()
				.detectDiskReads()
				.detectDiskWrites()
				.detectNetwork()
				.penaltyLog()
				.penaltyFlashScreen()
				.build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects()
				.detectLeakedClosableObjects()
				.detectActivityLeaks()
                        .detectAll()
						.penaltyLog()
						.penaltyDeath()
						.build());
	}

	/**
	 * synchronized makes the null check and creation atomic, so concurrent first callers share one
	 * pool of three threads; nothing here shuts it down.
	 */
	public static synchronized ExecutorService getThreadPool() {
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(3);
		}
		return mExecutorService;
	}

	/**
	 * Runs before onCreate, so paths are absolute by the time other startup code reads Constant.
	 * If creating directories fails, resetDataDir makes the paths relative again and the root
	 * switches to the first external path, or "/mnt/sdcard/" when that is empty. Prefixing and
	 * directory creation then run again, and the result of the second makeDirs is not checked.
	 */
	public DPSApplication() {
		initDir();
		if (!makeDirs()) {
			Log.i("", "make dirs fail  ");
			// initDataDir is not idempotent, so the prefix it added must be stripped before it is
			// applied again with the new root.
			resetDataDir();
			String defaultSdPath = SdcardUtils.getFirstExterPath();
			if (!"".equals(defaultSdPath)) {
				Constant.rootDir = defaultSdPath;
			} else {
				Constant.rootDir = "/mnt/sdcard/";
			}
			initDataDir();
			makeDirs();
		}
		mContext = this;
	}

	/**
	 * Creates each missing directory with mkdirs. flag is overwritten by every mkdirs that runs,
	 * so the result is the outcome of the last directory that had to be created, or true when all
	 * already existed. Paths that initDataDir prefixes but this method does not list, such as
	 * TMPZIPPATH or COURSE_PATH, are not created.
	 */
	private  boolean makeDirs() {
		boolean flag = true;
		// 判断文件夹是否存在，如果不存在则创建文件夹
		File file = new File(Constant.BASEPATH);
		if (!file.exists()) {
			flag = file.mkdirs();
		}

		file = new File(Constant.DOWNLOADSPATH);
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		// 在下载目录中创建.nomedia文件，避免其中的图片被扫描进相册
		try {
			// Runs even when the downloads directory already existed; an IOException is printed
			// and does not change flag.
			FileHelper.createNomediaFile(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		file = new File(Constant.CACHEPATH);
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		file = new File(Constant.DATAPATH);
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		file = new File(Constant.TEXTBOOK_DPUBPATH);
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		file = new File(Constant.TEXTBOOK_COVER);
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		file = new File(Constant.TEXTBOOK_DOWNLAOD_DPUBS);
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		file = new File(Constant.TEXTBOOK_PDFPATH);
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		file = new File(Constant.TEXTBOOK_EPUBPATH);
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		file = new File(Constant.TEXTBOOK_AR);
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		file = new File(Constants.PAPER_BASE_PATH);
		if (!file.exists()) {
			flag = file.mkdirs();
		}

		file = new File(Constant.TEXTBOOK_AUDIOPATH);
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		file = new File(Constant.TEXTBOOK_VIDEOPATH);
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		file = new File(Constant.TEXTBOOK_IMAGEPATH);
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		file = new File(Constant.TEXTBOOK_PPTPATH);
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		file = new File(Constant.TEXTBOOK_EXAM);
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		file = new File(Constant.TEXTBOOK_ZIP);
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		// Built from BASEPATH directly, so it has no Constant field and is untouched by
		// initDataDir and resetDataDir.
		file = new File(Constant.BASEPATH + "/Update/");
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		file = new File(Constant.EpubFont);
		if (!file.exists()) {
			flag = file.mkdirs();
		}
		return flag;

	}

	/**
	 * Screen metrics are read first because the engine configuration takes density, width, height
	 * and status bar height.
	 */
	private void buildCEBXEngine() {
		InputStream cfgInputStream = null;

		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		HashMap<String,Integer> map = AndroidUtils.getAndroidScreenInfos(this,wm);

		// Each get is unboxed into an int, so a key missing from the map throws
		// NullPointerException here.
		densityDpi = map.get("densityDpi");
		width = map.get("width");
		height = map.get("height");
		statusBarHeight = map.get("statusBarHeight");

		try {
			cfgInputStream = mContext.getAssets().open("cebx.cfg.xml");
			Configuration cfg = new Configuration().setResource(cfgInputStream,densityDpi,width,height,statusBarHeight);
			// gm.dls is opened as a second asset stream and passed to the audio MIDI configuration
			// after the resource configuration is set.
			cfg.buildAudioMIDIConfig(mContext.getAssets().open("gm.dls"));
			engine = cfg.buildCebxEngine();
		} catch (IOException e) {
			LogTag.e("创建CEBXEngine失败", e.getMessage());
		}
		try {
			cfgInputStream.close();
		} catch (IOException e) {
			LogTag.e("关闭cfgInputStream失败",e.getMessage());
		}
		// Read from engine after both try blocks, so it depends on the engine having been built
		// above.
		excutionService = engine.getExcutionService();
	}

	/**
	 * Changes only the in-memory values; nothing here writes them to the "data" preferences that
	 * onCreate reads them from.
	 */
	public static void updateSetting(String cloudPlatformIPAddress, String cloudStorageIPAddress) {
		DPSApplication.cloudPlatformIPAddress = cloudPlatformIPAddress;
		DPSApplication.cloudStorageIPAddress = cloudStorageIPAddress;
	}

	/**
	 * 初始化数据 
	 */
	private void initApplication() {
		// 判断版本是否做了初始化，若没有初始化则创建目录并建立数据库
		SharedPreferences preferences = getSharedPreferences("founder.mobilestudy", MODE_PRIVATE);
		// isInit and dataVersion together decide whether first-run setup runs. A stored
		// dataVersion below 5 forces it even when isInit is true, and that includes the default 0
		// on a fresh install.
		boolean isInit = preferences.getBoolean("isInit", false);
		// 如果数据版本比更新版本低，觉得需要重新初始化
		int currentVersion = preferences.getInt("dataVersion", 0);
		Log.v("mobile study", "currentVersion:" + currentVersion +";dataVersion:" + 5);
		if (currentVersion < 5) {
			isInit = false;
		}
		FileUtils fileUtils = new FileUtils();
		if (!isInit) {
			Log.v("mobile study", "进行系统初始化");
			// When the card is not mounted, the user is warned and the main thread sleeps 1200 ms;
			// setup then continues regardless.
			if (!SDCard.IS_MOUNTED) {
				Toast.makeText(this, R.string.sdcard_not_mounted,
					Toast.LENGTH_LONG).show();
				try {
					Thread.sleep(1200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// 创建基础SD卡文件夹
			fileUtils.creatSDDir(Constants.SDCardDiretory);
			fileUtils.creatSDDir(Constants.PAPER_BASE_PATH);
			// Each class named here needs a public no-argument constructor and a public
			// buildDbs(). Each builder has its own try, so one failing builder does not skip the
			// rest, and isInit is saved as true only when every builder succeeded.
			boolean dbsBuilt = true;
			for (String dbClassName : Constants.DATABASE_BUILDERS) {
				try {
					Class<?> dbBuilderClazz = Class.forName(dbClassName);
					Method initDbMethod = dbBuilderClazz.getMethod("buildDbs");
					if (initDbMethod != null) {
						Object builder = dbBuilderClazz.newInstance();
						initDbMethod.invoke(builder);
					}
				} catch (Exception e) {
					dbsBuilt = false;
					e.printStackTrace();
				}
			}
			if (dbsBuilt) {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putInt("dataVersion", 5);
				edit.putBoolean("isInit", true);
				edit.commit();
			}
		}
		// Runs on every start, not only on first run. The image copies and the system config share
		// one try, so an exception on any image stops the remaining copies and skips
		// SysConfigParser.initSysConfig.
		try {
			AssetManager assetManager = this.getAssets();
			for (String fileName : Constants.STATIC_FILES_IMG) {
				InputStream in = assetManager.open("image/" + fileName,
					AssetManager.ACCESS_BUFFER);
				// Each asset under image/ is written to SDCardDiretory + "/image" with the same
				// file name.
				fileUtils.write2SDFromInput(Constants.SDCardDiretory
					+ "/image", fileName, in);
				IOUtils.closeQuilty(in);
			}

			SysConfigParser.initSysConfig(this);

		} catch (Exception e) {
			Log.e("mobile study", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Estimates the diagonal in inches as the pixel diagonal divided by 160 times the logical
	 * density. For 1080x1920 at density 3.0: sqrt(1080² + 1920²) ≈ 2202.9, and 2202.9 / 480 ≈ 4.6,
	 * below 6, so the result is false. For 1200x1920 at density 1.5: ≈ 2264.1 / 240 ≈ 9.4, so the
	 * result is true. The field is only ever set to true here, never back to false.
	 */
	private boolean isPadTemp()
	{
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float xWidth = display.getWidth();
		float yHeight =display.getHeight();
		DisplayMetrics dm =new DisplayMetrics();
		display.getMetrics(dm);
		double x = Math.pow(dm.widthPixels, 2); 
		double y = Math.pow(dm.heightPixels, 2); 
		double screenInches = Math.sqrt(x + y)/(160*dm.density); 
		if(screenInches >= 6)
		{
			isPadTemp = true;
			return true;
		}
		else 
			return false;
	}


	/**
	 * Truncates to exactly maxLen characters, including the three-dot suffix: "abcdefghij" with
	 * maxLen 8 gives "abcde...". When maxLen is 3 or less, the name is returned unchanged and its
	 * length is never read.
	 */
	public static String getDisplayName(String name, int maxLen){
		if(maxLen > 3){
			if(name.length() > maxLen){
				return name.substring(0, maxLen -3) +"...";
			}
		}
		return name;
	}


	/**
	 * Prefers the second external path when it reports more than 500*1024*1024 (524,288,000) free,
	 * and otherwise falls back to the first external path. An empty string means a path is absent;
	 * when both are empty, rootDir keeps its existing value. Prefixing runs in every case.
	 */
	private void initDir() {

		String defaultSdPath = SdcardUtils.getFirstExterPath();
		String secondSdPath = SdcardUtils.getSecondExterPath();
		if (!"".equals(secondSdPath)) {
			long sdfreeSize = SdcardUtils.getSDFreeSize(secondSdPath);
			Log.i("","secondSdPath  size: " +sdfreeSize);
			if (sdfreeSize > 500 * 1024 * 1024 ) {
				Constant.rootDir = secondSdPath;
			} else if (!"".equals(defaultSdPath)) {
				Constant.rootDir = defaultSdPath;
			}
			Log.i("","secondSdPath  " +Constant.rootDir);
		} else if (!"".equals(defaultSdPath)) {
			Constant.rootDir = defaultSdPath;
			Log.i("","defaultSdPath  " +Constant.rootDir);
		}
		initDataDir();
	}

	private  void initDataDir() {

		// BASEPATH is prefixed first so every later path builds on the absolute base: with rootDir
		// "/r", BASEPATH "/b" and CACHEPATH "/c", the results are "/r/b" and "/r/b/c".
		Constant.BASEPATH = Constant.rootDir + Constant.BASEPATH;
		Constant.CACHEPATH = Constant.BASEPATH + Constant.CACHEPATH;
		Constant.DATAPATH = Constant.BASEPATH + Constant.DATAPATH;
		Constant.DOWNLOADSPATH = Constant.BASEPATH + Constant.DOWNLOADSPATH;
		Constant.TMPZIPPATH = Constant.BASEPATH + Constant.TMPZIPPATH;
		Constant.STATISTICPATH = Constant.BASEPATH + Constant.STATISTICPATH;
		Constant.BOOKMARKPATH = Constant.BASEPATH + Constant.BOOKMARKPATH;
		Constant.TEXTBOOK_COVER = Constant.BASEPATH + Constant.TEXTBOOK_COVER;
		Constant.TEXTBOOK_DPUBPATH = Constant.BASEPATH + Constant.TEXTBOOK_DPUBPATH;
		Constant.TEXTBOOK_PDFPATH = Constant.BASEPATH + Constant.TEXTBOOK_PDFPATH;
		Constant.TEXTBOOK_AR = Constant.BASEPATH + Constant.TEXTBOOK_AR;
		Constant.TEXTBOOK_EPUBPATH = Constant.BASEPATH + Constant.TEXTBOOK_EPUBPATH;
		Constant.TEXTBOOK_AUDIOPATH = Constant.BASEPATH + Constant.TEXTBOOK_AUDIOPATH;
		Constant.TEXTBOOK_VIDEOPATH = Constant.BASEPATH + Constant.TEXTBOOK_VIDEOPATH;
		Constant.TEXTBOOK_IMAGEPATH = Constant.BASEPATH + Constant.TEXTBOOK_IMAGEPATH;
		Constant.TEXTBOOK_PPTPATH = Constant.BASEPATH + Constant.TEXTBOOK_PPTPATH;
		Constant.TEXTBOOK_DOWNLAOD_DPUBS = Constant.BASEPATH + Constant.TEXTBOOK_DOWNLAOD_DPUBS;
		Constant.TEXTBOOK_EXAM = Constant.BASEPATH + Constant.TEXTBOOK_EXAM;
		Constant.TEXTBOOK_ZIP = Constant.BASEPATH + Constant.TEXTBOOK_ZIP;
		Constant.COURSE_PATH = Constant.BASEPATH + Constant.COURSE_PATH;
		Constant.USER_DATA = Constant.BASEPATH + Constant.USER_DATA;
		Constant.STUDENT_CENTER_BASE_PATH = Constant.BASEPATH + Constant.STUDENT_CENTER_BASE_PATH;
		Constant.STUDENT_CHART = Constant.BASEPATH + Constant.STUDENT_CHART;
		Constant.AUDIO_CONGIG_PATH = Constant.BASEPATH +Constant.AUDIO_CONGIG_PATH;
		Constant.AirPlay_ROOT = Constant.BASEPATH + Constant.AirPlay_ROOT;
		Constant.CLICK_PLAY_RECORD_DIR = Constant.BASEPATH + Constant.CLICK_PLAY_RECORD_DIR;
	}

	/**
	 * Reverses initDataDir. Each child path drops as many leading characters as the absolute
	 * BASEPATH has, and BASEPATH loses rootDir last, since its full length is needed first. With
	 * rootDir "/r", "/r/b/c" loses 4 characters to become "/c", then "/r/b" loses 2 to become
	 * "/b". This relies on rootDir still holding the root used when the paths were prefixed.
	 */
	private void resetDataDir() {
		Log.i("","resetDataDir");
		int lenBASEPATH = Constant.BASEPATH.length();
		Constant.CACHEPATH = Constant.CACHEPATH.substring(lenBASEPATH);
		Constant.DATAPATH = Constant.DATAPATH.substring(lenBASEPATH);
		Constant.DOWNLOADSPATH = Constant.DOWNLOADSPATH.substring(lenBASEPATH);
		Constant.TMPZIPPATH = Constant.TMPZIPPATH.substring(lenBASEPATH);
		Constant.STATISTICPATH = Constant.STATISTICPATH.substring(lenBASEPATH);
		Constant.BOOKMARKPATH = Constant.BOOKMARKPATH.substring(lenBASEPATH);
		Constant.TEXTBOOK_COVER = Constant.TEXTBOOK_COVER.substring(lenBASEPATH);
		Constant.TEXTBOOK_DPUBPATH = Constant.TEXTBOOK_DPUBPATH.substring(lenBASEPATH);
		Constant.TEXTBOOK_PDFPATH = Constant.TEXTBOOK_PDFPATH.substring(lenBASEPATH);
		Constant.TEXTBOOK_AR = Constant.TEXTBOOK_AR.substring(lenBASEPATH);
		Constant.TEXTBOOK_EPUBPATH = Constant.TEXTBOOK_EPUBPATH.substring(lenBASEPATH);
		Constant.TEXTBOOK_AUDIOPATH = Constant.TEXTBOOK_AUDIOPATH.substring(lenBASEPATH);
		Constant.TEXTBOOK_VIDEOPATH = Constant.TEXTBOOK_VIDEOPATH.substring(lenBASEPATH);
		Constant.TEXTBOOK_IMAGEPATH = Constant.TEXTBOOK_IMAGEPATH.substring(lenBASEPATH);
		Constant.TEXTBOOK_PPTPATH = Constant.TEXTBOOK_PPTPATH.substring(lenBASEPATH);
		Constant.TEXTBOOK_DOWNLAOD_DPUBS = Constant.TEXTBOOK_DOWNLAOD_DPUBS.substring(lenBASEPATH);
		Constant.TEXTBOOK_EXAM = Constant.TEXTBOOK_EXAM.substring(lenBASEPATH);
		Constant.TEXTBOOK_ZIP = Constant.TEXTBOOK_ZIP.substring(lenBASEPATH);
		Constant.COURSE_PATH = Constant.COURSE_PATH.substring(lenBASEPATH);
		Constant.USER_DATA = Constant.USER_DATA.substring(lenBASEPATH);
		Constant.STUDENT_CENTER_BASE_PATH = Constant.STUDENT_CENTER_BASE_PATH.substring(lenBASEPATH);
		Constant.STUDENT_CHART = Constant.STUDENT_CHART.substring(lenBASEPATH);
		Constant.AUDIO_CONGIG_PATH = Constant.AUDIO_CONGIG_PATH.substring(lenBASEPATH);
		Constant.AirPlay_ROOT = Constant.AirPlay_ROOT.substring(lenBASEPATH);
		Constant.CLICK_PLAY_RECORD_DIR = Constant.CLICK_PLAY_RECORD_DIR.substring(lenBASEPATH);

		int lengRootDir = Constant.rootDir.length();
		Constant.BASEPATH = Constant.BASEPATH.substring(lengRootDir);
	}
}
