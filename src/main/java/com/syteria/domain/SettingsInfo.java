/*
 * Keeps the reader's settings for the whole process: values are written to a private
 * SharedPreferences file under decimal-string keys and mirrored as strings in an in-memory map
 * that every getter reads. createInstance builds the single instance, fills the map from the file
 * with a default per key, and only then builds the nested Common, Bookshelf and PageMargin
 * objects, which read that map back through getInstance. Each setter commits to the file first and
 * then updates the map, so later reads see the new value without reloading. Common turns the
 * typesetting mode into indent, line and paragraph spacing, and PageMargin picks page margins from
 * dimension resources and two display flags.
 */
package com.syteria.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.syteria.reader.ReaderEnv;
import com.syteria.readercore.R;
import com.syteria.util.PublicFunc;

import java.util.HashMap;

public final class SettingsInfo {
	
	public final static int 		KEY_PRIVITE_TYPE		 	= -1;
	
	public final static int 		KEY_PRIVITE_ONE				= 0x01;
	public final static int 		KEY_PRIVITE_TWO				= 0X02;
	public final static int 		KEY_PRIVITE_THREE			= 0X03;
	public final static int 		KEY_PRIVITE_FOUR			= 0X04;
	
	/**
	 * Values for mLastStateGotoSet; InitSettingsInfo sets it back to
	 * LAST_STATE_GOTO_SET_FROM_MAIN.
	 */
	public static final int			LAST_STATE_GOTO_SET_FROM_MAIN   = 1;
	public static final int			LAST_STATE_GOTO_SET_FROM_READ   = 2;

	//程序第一次进行设置的值
	public static final int			KEY_B_START_OPEN_LAST_READER_BOOK 	= 0x00;  //程序启动时是否自动打开刚刚看的这本书，true表示自动打开，false表示不自动打开
	public static final int			KEY_B_NEXT_PAGE_ANIM				= 0x01;   //页面翻页动画
	public final static int			KEY_B_TWO_FINGER_CHANGE_FONT_SIZE 	= 0x02;  //是否双指控制字体大小
	public final static int			KEY_B_FINGER_CHANGE_LIANGDU 		= 0x03;  //用户设置是否按住屏幕开启关闭亮度的调节
	public final static int			KEY_B_TOUCH_LEFT_SIDE_NEXT_PAGE		= 0x04;  //控制是否触击页面边际让页面向左翻页
	/**
	 * Keys become map and file keys through Integer.toString, so only the numeric value counts: 33
	 * is stored as "33", and any two key constants with the same value share one slot. None of
	 * these custom theme keys is read by getSettingInfoFromFile.
	 */
	public static final int			KEY_I_CUSTOM_THEME_COLOR	        = 33;  //自定义颜色
	public static final int			KEY_I_CUSTOM_THEME_TEXT_COLOR		= 34;  //自定义主题文字颜色
	public static final int			KEY_I_CUSTOM_THEME_ORIGINAL_COLOR	= 35;  //自定义颜色的原色渐变的当前颜色
	public static final int			KEY_I_CUSTOM_THEME_ORIGINAL_TEXT	= 37;  //自定义颜色的原色渐变的当前文字颜色
	public static final int			KEY_I_CUSTOM_THEME_SATURATION		= 36;  //自定义主题色的饱和度渐变值 
	public static final int			KEY_I_CUSTOM_THEME_SATURATION_TEXT	= 38;  //自定义主题文字色的饱和度渐变值
	
	/**
	 * Holds KEY_I_FULL_SCREEN_NO or KEY_I_FULL_SCREEN_YES as an int; a first launch loads NO.
	 */
	public final static int			KEY_I_FULL_SCREEN 				= 0x09; //是否采用全屏显示
	public final static int			KEY_I_FULL_SCREEN_NO 			= 0;
	public final static int			KEY_I_FULL_SCREEN_YES 			= 1;
	public final static int			KEY_S_FONT_NAME 				= 0x0e; //字体名称
	public final static int			KEY_S_ENGLISH_FONT_NAME 		= 0x0f; //英文字体名称
	/**
	 * Holds one of the VIEWTYPEMODE_* values; Common.init passes it to setCommonTypeMode, and a
	 * file without it loads VIEWTYPEMODE_NORMAL.
	 */
	public final static int			KEY_I_VIEWTYPEMODE 				= 0x0a; //typemode 对应原点，面向客户，自定义
	public final static int			KEY_I_FONT_SIZE 				= 0x14; //字号
	/**
	 * setCommonTheme moves the current KEY_I_THEME value here before saving the new one; both
	 * start at REFLOW_THEME_DEFALT.
	 */
	public final static int			KEY_I_NIGHTMODE 				= 0x0d; // 上一个背景主题
	public final static int			KEY_I_THEME 					= 0x0c; // 背景主题
	public final static int			KEY_I_FIRST_LINE_INDENT 		= 0x06; // 首行缩进 针对自定义typemode
	public static final int			KEY_I_LINE_SPACE 				= 0x07; //行间距 针对自定义typemode
	public static final int			KEY_I_PART_SPACE 				= 0x08; //段间距 针对自定义typemode
	/**
	 * Neither brightness key is read by getSettingInfoFromFile, so getReaderSettingInt returns -1
	 * for it until a setter stores a value in this process.
	 */
	public static final int			KEY_I_LIGHT_COUNT 				= 0x15; //屏幕亮度
	public static final int			KEY_I_LIGHT_COUNT_AT_NIGHT 		= 0x2b; //夜间屏幕亮度
	
	public static final int         KEY_B_NOTIFY_UPDATE_FONT        = 0x1b; // 弹出窗口,通知用户更新字体
	public static final int         KEY_B_USERDEFINE_TYPEMODE       = 0x0b; //是否使用用户定制的typemode true或者false
	/**
	 * Loaded with default 5, the same value as KEY_I_SCREENSAVE_TIME_2.
	 */
	public static final int         KEY_I_SCREENSAVE_TIME           = 0x05; // 休眠时间
	
	public static final int			KEY_I_FLIPPAGE_ANIMATE 			= 0x1a; //翻页动画种类
	public static final int			KEY_B_VOLUMEKEY_FLIPPAGE 		= 0x1c; //是否使用音量键翻页
	public static final int			KEY_B_FONT_STYLE_CHT 			= 0x2d;
		
	//主界面
	public static final int			KEY_I_LOCALBOOK_SORTTYPE    = 0x16; //主界面本地书架排列方式
	public static final int			KEY_I_LOCALBOOK_TAGID       = 0x17; //主界面本地排列标签id
	public static final int         KEY_B_NOTIFY_DOWNLOAD_ALL_FONT = 0x28; 
	public static final int         KEY_I_BOOKSHELF_VIEW_STYLE    = 0x29; //本地书架布局方式
	public static final int			KEY_B_STORE_BOOK              = 0x2F; //整书模式
	
	public static final int			KEY_S_LOCALFILEBROWSEPATH   = 0x19; //主界面本地书籍浏览目录
	
	public static final int         KEY_I_HIGHLIGHT_COLOR			= 46;
	
	public static final int         KEY_I_SERVER_ONLINE          = 0x2A; 
	
	//屏保
	public final static int			KEY_I_SCREENSAVE_TIME_1 = 2;
	public final static int			KEY_I_SCREENSAVE_TIME_2 = 5;
	public final static int			KEY_I_SCREENSAVE_TIME_3 = 10;
	public final static int			KEY_I_SCREENSAVE_TIME_4 = -1;
	
	//取值范围
	public final static int			KEY_I_LINE_SPACE_1 = 100;
	public final static int			KEY_I_LINE_SPACE_2 = 125;
	public final static int			KEY_I_LINE_SPACE_3 = 150;
	public final static int			KEY_I_LINE_SPACE_4 = 175;
	/**
	 * Paragraph spacing stored in tenths; the user-defined mode divides by 10, so the default
	 * KEY_I_PART_SPACE_3 (10) becomes 1.0 and 15 becomes 1.5.
	 */
	public final static int			KEY_I_PART_SPACE_1 = 0;
	public final static int			KEY_I_PART_SPACE_2 = 5;
	public final static int			KEY_I_PART_SPACE_3 = 10;
	public final static int			KEY_I_PART_SPACE_4 = 15;
	public final static int			KEY_I_PART_SPACE_5 = 20;
	/**
	 * First-line indent is used unscaled in the user-defined mode: the default
	 * KEY_I_FIRST_LINE_INDENT_3 (2) becomes 2.0.
	 */
	public final static int			KEY_I_FIRST_LINE_INDENT_1 = 0;
	public final static int			KEY_I_FIRST_LINE_INDENT_2 = 1;
	public final static int			KEY_I_FIRST_LINE_INDENT_3 = 2;
	
	//typemode singlechoice CATEGORY
	public final static int			VIEWTYPEMODE_NORMAL 		= 0x00;  //默认标准
	public final static int			VIEWTYPEMODE_COMPACT 		= 0x01;  //默认紧凑
	public final static int			VIEWTYPEMODE_MODERN 		= 0x02;  //默认中间
	public final static int			VIEWTYPEMODE_USERDEFINE 	= 0x03;  //默认自定义
	public final static int			VIEWTYPEMODE_ORIGINAL 		= 0x04;  //默认原点
	
	//书架上的排列方式 布局方式 
	public final static int			MY_BOOKSHELF_GRID_VIEW = 0x01; //排列方式是图片
	public final static int			MY_BOOKSHELF_LIST_VIEW = 0x02; //排列方式是布局
	
	/**
	 * These three flags load as false, true and true; the last two also choose the top and bottom
	 * margins in PageMargin.
	 */
	public static final int 		KEY_B_SHOW_SYSTEM_STATUS 	= 0x1e;
	public static final int 		KEY_B_SHOW_BOOK_NAME 		= 0x1f;
	public static final int 		KEY_B_SHOW_READ_STATUS 		= 0x20;
	
	//段间距
	public final static int			PARA_SPACEING_ZERO 			= 0x00;  //无间距
	public final static int			PARA_SPACEING_HALF 			= 50;    //0.5倍
	public final static int			PARA_SPACEING_ONE  			= 100;   //1倍
	public final static int			PARA_SPACEING_ONE_HALF  	= 150;   //1.5倍
	public final static int			PARA_SPACEING_DOUBLE  		= 200;   //2倍
	
	//行间距
	public final static int			LINE_GAP_ONE 			    = 100;  //1倍行距
	public final static int			LINE_GAP_ONE_QUARTER 	    = 125;  //1.25倍行距
	public final static int			LINE_GAP_ONE_HALF 	        = 150;  //1.5倍行距
	public final static int			LINE_GAP_DOUBLE 			= 200;  //2倍行距
	
	public static final int 		MIN_SCREEN_BRIGHTNESS_VALUE = 5;
	public static final int 		MAX_SCREEN_BRIGHTNESS_VALUE = 255;
	public static final int 		DEFAULT_SCREEN_BRIGHTNESS_VALUE = 179;
	//变量屏幕方向 1表示以传感器模式  2表示横屏模式 3表示竖屏模式(屏幕锁定该键值不起作用)
	public final static int            SCREEN_ORIENTATION_STATE_ON = 1;
	public final static int            SCREEN_ORIENTATION_STATE_LANDSCAPE = 2;
	public final static int            SCREEN_ORIENTATION_STATE_PORTRAIT = 3;
	public final static int            MIN_LINE_WIDTH                    = 1;
	
	//设置项缓存
	private  HashMap<String,String> mapSettingsInfo = new HashMap<String, String>();
	/**
	 * Name of the SharedPreferences file that every read and write in this class opens with
	 * MODE_PRIVATE.
	 */
	static String mReaderSettingXmlName = "ReaderSetting";
	

	/**
	 * Set to LAST_STATE_GOTO_SET_FROM_MAIN by InitSettingsInfo; nothing in this class changes it
	 * afterwards.
	 */
	public  int mLastStateGotoSet;
	//因为该类是单例，对象不会彻底销毁，所以静态变量。对象只会在整个进程结束的时候销毁
	private static  SettingsInfo mInstance = null;
     
	/**
	 * Null until InitSettingsInfo runs; each run replaces it with a fresh object built from the
	 * current map.
	 */
	public  Common mCommon;
	
	public  Bookshelf mBookshelf;
	
	public PageMargin mPageMargin;
	
	/**
	 * Private, so instances come from createInstance.
	 */
	private SettingsInfo() {}
	
	/**
	 * Needs the map already filled, since the Common and Bookshelf constructors read it;
	 * PageMargin also needs a Context whose resources define the page margin dimensions.
	 */
	public void InitSettingsInfo(Context context) {
		//设置启动的时候第一个界面是主界面
		mLastStateGotoSet = LAST_STATE_GOTO_SET_FROM_MAIN;

		mCommon = new Common();
		mBookshelf = new Bookshelf();
		mPageMargin = new PageMargin(context);
    }

	
	/**
	 * Builds the instance on the first call only; later calls ignore their Context and return the
	 * same object, so the file is not read again.
	 */
	public static SettingsInfo createInstance(Context context)
	{
		//防止重复进行初始化
		if (null == mInstance)
		{
			// Assigned before loading because Common and Bookshelf call getInstance while they are
			// built; without it those calls would get null.
			mInstance = new SettingsInfo();		
			// The file must be read before InitSettingsInfo, otherwise Common and Bookshelf would
			// see an empty map and get -1 for every int key.
			mInstance.getSettingInfoFromFile(context);
			mInstance.InitSettingsInfo(context);
		}
		return mInstance;
	}

	/**
	 * Returns null until createInstance has run once.
	 */
	public static SettingsInfo getInstance()
	{
		return mInstance;
	}
	
	
	/**
	 * Values for Bookshelf.mBooklistState; these are long while the view style constants are int.
	 */
	public static final long		MY_BOOKSHELF_BOOKLIST_STATE_SEARCH = 0x00;   //排列方式是搜索状态
	public static final long		MY_BOOKSHELF_BOOKLIST_STATE_LOCAL = 0x01;    //排列方式是本地列表
	public static final long		MY_BOOKSHELF_BOOKLIST_STATE_DOWNLOAD = 0x02; //排列方式是下载列表
	
	
	/**
	 * Bookshelf view state for the running process; only mBookshelfState is backed by the file.
	 */
	public  final class Bookshelf{
		/**
		 * Read once when built; later changes go through setisBookshelfListview or
		 * setisBookshelfGridview, which update both this field and the file.
		 */
		public int mBookshelfState = getInstance().getReaderSettingInt(KEY_I_BOOKSHELF_VIEW_STYLE);
		/**
		 * Starts on the local list; no method in this class changes it.
		 */
		public long mBooklistState = MY_BOOKSHELF_BOOKLIST_STATE_LOCAL;
		
		/**
		 * Page counters start at 1 and are not persisted; getBookshelfListCurPage chooses between
		 * them.
		 */
		public int mLocallistCurPage = 1;
		public int mDownloadlistCurPage = 1;
	}
	
	/**
	 * True only when the style is exactly MY_BOOKSHELF_LIST_VIEW (2).
	 */
	public boolean isBookshelfListview() {
		return mBookshelf.mBookshelfState == MY_BOOKSHELF_LIST_VIEW;
	}
	
	public boolean isBookshelfGridview() {
		return mBookshelf.mBookshelfState == MY_BOOKSHELF_GRID_VIEW;
	}
	
	/**
	 * Updates the field, then commits the file and the map, so the next process start restores
	 * list view.
	 */
	public void setisBookshelfListview(Context context) {
		mBookshelf.mBookshelfState = MY_BOOKSHELF_LIST_VIEW;
		setReaderSettingIntToFile(context, KEY_I_BOOKSHELF_VIEW_STYLE, MY_BOOKSHELF_LIST_VIEW);
	}
	
	public void setisBookshelfGridview(Context context) {
		mBookshelf.mBookshelfState = MY_BOOKSHELF_GRID_VIEW;
		setReaderSettingIntToFile(context, KEY_I_BOOKSHELF_VIEW_STYLE, MY_BOOKSHELF_GRID_VIEW);
	}
	
	public boolean isBooklistLocal() {
		return mBookshelf.mBooklistState == MY_BOOKSHELF_BOOKLIST_STATE_LOCAL;
	}
	
	public boolean isBooklistDownload() {
		return mBookshelf.mBooklistState == MY_BOOKSHELF_BOOKLIST_STATE_DOWNLOAD;
	}
	
	/**
	 * true returns the local list page, false the download list page.
	 */
	public int getBookshelfListCurPage(boolean isLocal) {
		return isLocal ? mBookshelf.mLocallistCurPage : mBookshelf.mDownloadlistCurPage;
	}
    
    /**
     * @category 阅读排版与主题设置，排版模式决定首行缩进、行间距和段间距的值
     */
	public final class Common{
		/**
		 * Theme, previous theme, font size and mode are copied from the map in init; the three
		 * spacing values are derived from the mode by setCommonTypeMode.
		 */
		private int  mOldTheme     ;
		private int  mTheme        ;
		private int  mFontSize     ;
		private int  mPlate        ;
		
		private double mParaSpac     ;
		private double mFirstLineIndent ;
		private double mLineSpace      ;
		
		public Common(){
			init();
		}
		/**
		 * Reloads the fields from the map; passing a null Context to setCommonTypeMode derives
		 * spacing without saving the mode again or reassigning mPlate.
		 */
		public void init(){
			mTheme      = SettingsInfo.getInstance().getReaderSettingInt(KEY_I_THEME);
			mOldTheme   = SettingsInfo.getInstance().getReaderSettingInt(KEY_I_NIGHTMODE);
			mPlate      = SettingsInfo.getInstance().getReaderSettingInt(KEY_I_VIEWTYPEMODE);
			mFontSize   = SettingsInfo.getInstance().getReaderSettingInt(KEY_I_FONT_SIZE);
			
			setCommonTypeMode(null, mPlate);
		}
		
		/**
		 * Sets indent, line spacing and paragraph spacing for the given mode; a non-null Context
		 * also records the mode in mPlate and persists it. For example NORMAL gives 2.0, 1.25 and
		 * 0.5, COMPACT gives 1.0, 1.1 and 0.25.
		 */
		public void setCommonTypeMode(Context context,int type) {
			switch(type){
				case VIEWTYPEMODE_COMPACT:
					mFirstLineIndent = 1.0;
					mLineSpace = 1.1;
					mParaSpac = 0.25;
					break;
				
				case VIEWTYPEMODE_MODERN:
					mFirstLineIndent = 0.0;
				    mLineSpace = 1.35;
				    mParaSpac = 0.90;
					break;
				
				// Reads the three user values from the map at call time, so they must be stored
				// before this mode is applied again; the defaults 2, 125 and 10 give 2.0, 1.25 and
				// 1.0.
				case VIEWTYPEMODE_USERDEFINE:
					//首行缩进
					mFirstLineIndent = (double) (1 * getInstance().getReaderSettingInt(SettingsInfo.KEY_I_FIRST_LINE_INDENT));
					//行间距
					mLineSpace =  (double) getInstance().getReaderSettingInt(SettingsInfo.KEY_I_LINE_SPACE)/100;
					//段间距
					mParaSpac = (double) getInstance().getReaderSettingInt(SettingsInfo.KEY_I_PART_SPACE)/10;
					break;
				
				// All three values become -1.0 in this mode, unlike the non-negative values of the
				// other branches.
				case VIEWTYPEMODE_ORIGINAL:
					mFirstLineIndent = -1.0;
					mLineSpace = -1.0;
					mParaSpac = -1.0;
					break;	
					
				// Any unknown type, including -1 from a missing key, falls through to the NORMAL
				// values.
				case VIEWTYPEMODE_NORMAL:
				default:
					mFirstLineIndent = 2.0;
					mLineSpace = 1.25;
					mParaSpac = 0.5;
					break;
			}
			//保存排版模式
			if (context != null)
			{
				// With a null Context the previous mPlate stays and nothing is written; only the
				// spacing values change.
				this.mPlate = type;
				SettingsInfo.getInstance().setReaderSettingIntToFile(context, 
						KEY_I_VIEWTYPEMODE, type);
			}
				
				
		}	
			
			
    	/**
    	 * The current theme becomes the old theme before the new one is stored, and both are
    	 * committed: with theme 3, calling with 1 leaves theme 1 and old theme 3; calling with 1
    	 * again leaves both at 1.
    	 */
    	public void setCommonTheme(Context context,int type) {
    		mOldTheme = mTheme;
    		mTheme = type;
    		SettingsInfo.getInstance().setReaderSettingIntToFile(context, 
					KEY_I_THEME, mTheme);
    		SettingsInfo.getInstance().setReaderSettingIntToFile(context, 
    				KEY_I_NIGHTMODE, mOldTheme);
    	}
    	
    	public int  getCommonTheme(){
    		return mTheme;
    	}
    	
    	
    	public int  getCommonOldTheme(){
    		return mOldTheme;
    	}
    	
    	
    	public double  getFirstLineIndent(){
    		return mFirstLineIndent;
    	}
    	
    	
    	public double  getLineSpace(){
    		return mLineSpace;
    	}
    	
    	
    	public double  getParaSpace(){
    		return mParaSpac;
    	}
    	
    	
    	public int getTypeMode(){
    		return mPlate;
    	}
    	
    	
    	public int getFontSize(){
    		return mFontSize;
    	}
    	

    	/**
    	 * Changes only the in-memory size, not the file or the map; zero or negative sizes are
    	 * ignored, so setFontSize(0) keeps the previous value.
    	 */
    	public void setFontSize(int fontSize) {
    	    if (fontSize > 0)
    	        mFontSize = fontSize;
    	}
	}
	
	/**
	 * Page margins in pixels, read once from dimension resources when InitSettingsInfo builds this
	 * object.
	 */
	public final class PageMargin {
		public int mHorizontalMargin = 0;
		public int mBottomMargin = 0;
		public int mTopMargin = 0;
		public int mFullScreenHorizontalMargin = 0;
		public int mFullScreenVerticalMargin = 0;

		public PageMargin(Context context) {
			mHorizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin);
			mBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.page_bottom_margin);
			mTopMargin = context.getResources().getDimensionPixelSize(R.dimen.page_top_margin);

			mFullScreenHorizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.fullscreen_page_horizontal_margin);
			mFullScreenVerticalMargin = context.getResources().getDimensionPixelSize(R.dimen.fullscreen_page_vertical_margin);
		}

		/**
		 * Left and right margins both return mHorizontalMargin.
		 */
		public int getLeftMargin() {
			return mHorizontalMargin;
		}
		public int getRightMargin() {
			return mHorizontalMargin;
		}

		/**
		 * Reads KEY_B_SHOW_BOOK_NAME on every call, so a changed flag takes effect at once: true
		 * gives the normal top margin, false the full-screen vertical margin.
		 */
		public int getTopMargin() {
			return SettingsInfo.getInstance().getReaderSettingBoolean(SettingsInfo.KEY_B_SHOW_BOOK_NAME)? mTopMargin:mFullScreenVerticalMargin;
		}

		public int getBottomMargin() {
			// When KEY_B_SHOW_READ_STATUS is false, half the full-screen vertical margin is used
			// with integer division, e.g. 25 px gives 12.
			return  SettingsInfo.getInstance().getReaderSettingBoolean(SettingsInfo.KEY_B_SHOW_READ_STATUS)?mBottomMargin:mFullScreenVerticalMargin/2;
		}
	}
	

	/**
	 * 
	 * @category 获得以String类型存储的在Map中的数据值
	 * @param strKey Map中的数据的Key值，不同的Key值代表不同的数据
	 * @return
	 */
	public String getReaderSettingString(int strKey){
		String str = "";
		try{
			// A missing key or a stored null returns "", never null; KEY_S_FONT_NAME (0x0e) is
			// looked up as "14".
			str = mapSettingsInfo.get(Integer.toString(strKey));
		   if (str == null)
		     str = "";
		}catch(Exception e){
		   System.out.println("error\n" + e.getMessage());
		}	
		return str;
	}
	
	/**
	 * 
	 * @category 获得以int类型存储的在Map中的数据值
	 * @param strKey Map中的数据的Key值，不同的Key值代表不同的数据
	 * @return
	 */
	public int getReaderSettingInt(int strKey){
		// -1 is returned for a missing key or text that does not parse as an int, such as a
		// boolean key stored as "true", so a stored -1 and a missing key look the same to callers.
		int value = -1;
		try{
			String setting = mapSettingsInfo.get(Integer.toString(strKey));
			if (setting != null)
				value = Integer.parseInt(setting);
		}catch(Exception e){
			Log.w("",e.getMessage());
		}	
		return value;
	}
	
	/**
	 * 
	 * @category 获得以bool类型存储的在Map中的数据值
	 * @param strKey Map中的数据的Key值，不同的Key值代表不同的数据
	 * @return
	 */
	public boolean getReaderSettingBoolean(int strKey){
		// Boolean.valueOf gives true only for "true" in any letter case; a missing key or any
		// other text gives false.
		boolean value = false;
		try{
			String setting = mapSettingsInfo.get(Integer.toString(strKey));
			if (setting != null)
				value = Boolean.valueOf(setting).booleanValue();
		}catch(Exception e){
		   System.out.println("error\n" + e.getMessage());
		}	
		return value;
	}
	
	/**
	 * 
	 * @category 得到以float类型存储的在Map中的数据值
	 * @param strKey Map中的数据的Key值，不同的Key值代表不同的数据
	 * @return
	 */
	public float getReaderSettingFloat(int strKey){
		// -1 on a missing or unparseable value; a stored "1.5" gives 1.5f.
		float value = -1;
		try{
			String setting = mapSettingsInfo.get(Integer.toString(strKey));
			if (setting != null)
				value = Float.parseFloat(setting);
		}catch(Exception e){
			Log.w("",e.getMessage());
		}	
		return value;
	}

	
	/**
	 * 
	 * @category 设置需要保存的setting数据,以String类型保存到SharedPreferences中,
	 * @category 并且存储到Map中
	 * @param context 获取SharedPreference时需要的环境变量
	 * @param strKey 需要设置的数据的Key值
	 * @param value
	 */
	public void setReaderSettingStringToFile(Context context,int strKey,String value) {
		// Commits the file synchronously first, then updates the map; a null value still reads
		// back as "" through getReaderSettingString.
		SharedPreferences preference = context.getSharedPreferences(mReaderSettingXmlName, 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(Integer.toString(strKey), value);
		editor.commit();
		
		mapSettingsInfo.put(Integer.toString(strKey), value);
	}
	
	/**
	 * 
	 * @category 从xml中获得以string类型存储的数据值
	 * @param context 获得SharedPreference文件需要的环境变量
	 * @param strKey 数据在Map中对应的Key值
	 * @param defaultvalue
	 * @return
	 */
	private String getReaderSettingStringFromFile(Context context,int strKey,String defaultvalue) {
		// Reads straight from the file, bypassing the map; in this class it is called only while
		// loading.
		SharedPreferences preference = context.getSharedPreferences(mReaderSettingXmlName, 
				Context.MODE_PRIVATE);
	    return preference.getString(Integer.toString(strKey), defaultvalue);
	}
	
	/**
	 * 
	 * @category 设置需要保存的setting数据,以int类型保存到SharedPreferences中,
	 * @category 并且存储到Map中
	 * @param context
	 * @param strKey
	 * @param value
	 */
	public void setReaderSettingIntToFile(Context context,int strKey,int value) {
		// Stores a real int in the file but its decimal text in the map, e.g. 2 as "2", which
		// getReaderSettingInt parses back.
		SharedPreferences preference = context.getSharedPreferences(mReaderSettingXmlName, 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(Integer.toString(strKey), value);
		editor.commit();

		
		mapSettingsInfo.put(Integer.toString(strKey), Integer.toString(value));
	}
	
    public boolean isUseSystemZhFont() {
    	// Compares the stored font name, with ".ttf" added when it has no extension, against
    	// "DroidSansFallback.ttf" case-sensitively: "DroidSansFallback" matches,
    	// "droidsansfallback.ttf" does not.
    	return getUsefulfontName(getReaderSettingString(SettingsInfo.KEY_S_FONT_NAME)).equals("DroidSansFallback.ttf");
    }
    
    public boolean isUseSystemEnFont() {
    	// Same check applied to the English font name key.
    	return getUsefulfontName(getReaderSettingString(SettingsInfo.KEY_S_ENGLISH_FONT_NAME)).equals("DroidSansFallback.ttf");
    }
    
    private String getUsefulfontName(String fontName) {
    	// Appends ".ttf" only when PublicFunc.getFileExt yields null or an empty string.
    	String externName = PublicFunc.getFileExt(fontName);
		if (externName == null || externName.length() == 0) {
			fontName += ".ttf";
    	}
		return fontName;
    }
    
    /**
     * Returns the stored KEY_S_FONT_NAME text unchanged; after a default load that is only the
     * file name from ReaderEnv, without a directory.
     */
    public String getCurFontFullPath() {
		return getReaderSettingString(SettingsInfo.KEY_S_FONT_NAME);
    }
    
    public String getCurEnglishFontFullPath() {
		return getCurFontFullPath();
    }
	
	/**
	 * 
	 * @category 获取所有能从文件中读取出来的数据值，并且拷贝到mapSettingInfo中
	 * @param context
	 */
	public void getSettingInfoFromFile(Context context) {
		// One try covers every key, so if a read throws, that key and every key after it stay out
		// of the map and their getters return their fallbacks.
		try {		
			 // Each entry reads the file with its own default and stores the result as text, so
			 // every key listed here has a value even on first launch; keys not listed here only
			 // enter the map when a setter runs.
			 mapSettingsInfo.put(Integer.toString(KEY_B_START_OPEN_LAST_READER_BOOK), 
					 Boolean.toString(getReaderSettingBooleanFromFile(context, 
							 KEY_B_START_OPEN_LAST_READER_BOOK, false)));
			 mapSettingsInfo.put(Integer.toString(KEY_B_NEXT_PAGE_ANIM), 
					 Boolean.toString(getReaderSettingBooleanFromFile(context, 
							 KEY_B_NEXT_PAGE_ANIM, false)));
			 // Two-finger font sizing and press-to-adjust brightness default to true.
			 mapSettingsInfo.put(Integer.toString(KEY_B_TWO_FINGER_CHANGE_FONT_SIZE), 
					 Boolean.toString(getReaderSettingBooleanFromFile(context, 
							 KEY_B_TWO_FINGER_CHANGE_FONT_SIZE, true)));
			 mapSettingsInfo.put(Integer.toString(KEY_B_FINGER_CHANGE_LIANGDU), 
					 Boolean.toString(getReaderSettingBooleanFromFile(context, 
							 KEY_B_FINGER_CHANGE_LIANGDU, true)));
			 mapSettingsInfo.put(Integer.toString(KEY_B_TOUCH_LEFT_SIDE_NEXT_PAGE), 
					 Boolean.toString(getReaderSettingBooleanFromFile(context, 
							 KEY_B_TOUCH_LEFT_SIDE_NEXT_PAGE,   false)));
			 mapSettingsInfo.put(Integer.toString(KEY_I_SCREENSAVE_TIME), 
					 Integer.toString(getReaderSettingIntFromFile(context, 
							 KEY_I_SCREENSAVE_TIME,  5)));
		     // The three user-defined layout values are loaded whatever the current mode, so
		     // switching to VIEWTYPEMODE_USERDEFINE finds them in the map.
		     mapSettingsInfo.put(Integer.toString(KEY_I_FIRST_LINE_INDENT), 
		    		 			 Integer.toString(getReaderSettingIntFromFile(context, 
		    		 					 KEY_I_FIRST_LINE_INDENT, KEY_I_FIRST_LINE_INDENT_3)));
		     mapSettingsInfo.put(Integer.toString(KEY_I_LINE_SPACE), 
		    		 			Integer.toString(getReaderSettingIntFromFile(context, KEY_I_LINE_SPACE, KEY_I_LINE_SPACE_2)));
		     mapSettingsInfo.put(Integer.toString(KEY_I_PART_SPACE), 
		    		 			Integer.toString(getReaderSettingIntFromFile(context, KEY_I_PART_SPACE, KEY_I_PART_SPACE_3)));
		     mapSettingsInfo.put(Integer.toString(KEY_I_FULL_SCREEN), 
		    		 			Integer.toString(getReaderSettingIntFromFile(context, KEY_I_FULL_SCREEN, KEY_I_FULL_SCREEN_NO)));
		     mapSettingsInfo.put(Integer.toString(SettingsInfo.KEY_B_SHOW_SYSTEM_STATUS), 
						 Boolean.toString(getReaderSettingBooleanFromFile(context, 
								 KEY_B_SHOW_SYSTEM_STATUS, false)));
			 mapSettingsInfo.put(Integer.toString(SettingsInfo.KEY_B_SHOW_BOOK_NAME), 
						 Boolean.toString(getReaderSettingBooleanFromFile(context, 
								 KEY_B_SHOW_BOOK_NAME, true)));
			 mapSettingsInfo.put(Integer.toString(SettingsInfo.KEY_B_SHOW_READ_STATUS), 
						 Boolean.toString(getReaderSettingBooleanFromFile(context, 
								 KEY_B_SHOW_READ_STATUS, true)));
		     // A missing mode loads as VIEWTYPEMODE_NORMAL (0).
		     mapSettingsInfo.put(Integer.toString(SettingsInfo.KEY_I_VIEWTYPEMODE), 
					 Integer.toString(getReaderSettingIntFromFile(context, KEY_I_VIEWTYPEMODE, SettingsInfo.VIEWTYPEMODE_NORMAL)));
		     mapSettingsInfo.put(Integer.toString(SettingsInfo.KEY_B_USERDEFINE_TYPEMODE), 
						 Boolean.toString(getReaderSettingBooleanFromFile(context, 
								 KEY_B_USERDEFINE_TYPEMODE, false)));
		     // Theme and previous theme both start at REFLOW_THEME_DEFALT (3).
		     mapSettingsInfo.put(Integer.toString(SettingsInfo.KEY_I_THEME), 
						 Integer.toString(getReaderSettingIntFromFile(context, 
								 KEY_I_THEME, REFLOW_THEME_DEFALT)));
		     mapSettingsInfo.put(Integer.toString(SettingsInfo.KEY_I_NIGHTMODE), 
						 Integer.toString(getReaderSettingIntFromFile(context, 
								 KEY_I_NIGHTMODE, REFLOW_THEME_DEFALT)));
		     // ReaderEnv.get() is called here, so a failure there leaves this key and every later
		     // key unloaded; only the default font file's name is kept.
		     mapSettingsInfo.put(Integer.toString(SettingsInfo.KEY_S_FONT_NAME), 
						 getReaderSettingStringFromFile(context, 
								 KEY_S_FONT_NAME, ReaderEnv.get().getDefaultReadingZhFontFile().getName()));
		     mapSettingsInfo.put(Integer.toString(SettingsInfo.KEY_S_ENGLISH_FONT_NAME), 
						 getReaderSettingStringFromFile(context, 
								 KEY_S_ENGLISH_FONT_NAME, ReaderEnv.get().getDefaultReadingEnFontFile().getName()));
		     // The default font size also comes from ReaderEnv and is stored as text like every
		     // int key.
		     mapSettingsInfo.put(Integer.toString(SettingsInfo.KEY_I_FONT_SIZE), 
						 Integer.toString(getReaderSettingIntFromFile(context, 
								 KEY_I_FONT_SIZE, ReaderEnv.get().getDefaultReadingFontSize())));
	         
	         mapSettingsInfo.put(Integer.toString(SettingsInfo.KEY_I_LOCALBOOK_SORTTYPE), 
		    		 			 Integer.toString(getReaderSettingIntFromFile(context, 
					    		 KEY_I_LOCALBOOK_SORTTYPE, 0)));
			
	         // Sort type 0 and tag id -1 when nothing is saved.
	         mapSettingsInfo.put(Integer.toString(SettingsInfo.KEY_I_LOCALBOOK_TAGID), 
		    		 			 Integer.toString(getReaderSettingIntFromFile(context, 
		    		 			 KEY_I_LOCALBOOK_TAGID, -1)));
	         
	         // Flip animation defaults to 1 on first launch.
	         mapSettingsInfo.put(Integer.toString(SettingsInfo.KEY_I_FLIPPAGE_ANIMATE), 
   		 			 Integer.toString(getReaderSettingIntFromFile(context, 
   		 			 KEY_I_FLIPPAGE_ANIMATE, 1)));
	                 
	         mapSettingsInfo.put(Integer.toString(SettingsInfo.KEY_B_NOTIFY_UPDATE_FONT), 
					 Boolean.toString(getReaderSettingBooleanFromFile(context, 
							 KEY_B_NOTIFY_UPDATE_FONT, false)));

		     mapSettingsInfo.put(Integer.toString(SettingsInfo.KEY_B_VOLUMEKEY_FLIPPAGE), 
					 Boolean.toString(getReaderSettingBooleanFromFile(context, 
							 KEY_B_VOLUMEKEY_FLIPPAGE, true)));

		     // -1 leaves the bookshelf style undecided until a setter runs; Bookshelf reads this
		     // value when built.
		     mapSettingsInfo.put(Integer.toString(SettingsInfo.KEY_I_BOOKSHELF_VIEW_STYLE), 
					 Integer.toString(getReaderSettingIntFromFile(context, 
							 KEY_I_BOOKSHELF_VIEW_STYLE, -1)));
		} catch (Exception e) {
			// Logged with an empty tag; the string concatenation turns a null message into "null".
			Log.w("","" +e.getMessage());
		}
	}

	/**
	 * Stores a real boolean in the file and "true" or "false" in the map, which
	 * getReaderSettingBoolean parses back.
	 */
	public void setReaderSettingBooleanToFile(Context context, int key, boolean value) {
	    SharedPreferences preference = context.getSharedPreferences(mReaderSettingXmlName, 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(Integer.toString(key), value);
		editor.commit();

		
		mapSettingsInfo.put(Integer.toString(key), Boolean.toString(value));
	}
	
	/**
	 * The default applies only when the key is absent from the file.
	 */
	private boolean getReaderSettingBooleanFromFile(Context context, int key, boolean defaultvalue) {
		SharedPreferences preference = context.getSharedPreferences(mReaderSettingXmlName, 
				Context.MODE_PRIVATE);
	    return preference.getBoolean(Integer.toString(key), defaultvalue);
	}
	
	/**
	 * 
	 * @category 设置需要保存的setting数据,以float类型保存到SharedPreferences中,
	 * @category 并且存储到Map中
	 * @param context
	 * @param strKey
	 * @param value
	 */
	public void setReadingSettingFloatToFile(Context context,int strKey,float value) {
		// The Float.toString form goes to the map, e.g. 0.5f as "0.5", so getReaderSettingFloat
		// can parse it back.
		SharedPreferences preference = context.getSharedPreferences(mReaderSettingXmlName, 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putFloat(Integer.toString(strKey), value);
		editor.commit();

		mapSettingsInfo.put(Integer.toString(strKey), Float.toString(value));
	}
	
	/**
	 * 
	 * @category 从xml中获得以float类型存储的数据值
	 * @param context 获得SharedPreferences对象所需要的环境变量
	 * @param strKey 数据在Map中对应的Key值
	 * @param defaultvalue
	 * @return
	 */
	private float getReaderSettingFloatFromFile(Context context,int strKey,float defaultvalue) {
		SharedPreferences preference = context.getSharedPreferences(mReaderSettingXmlName, 
				Context.MODE_PRIVATE);
	    return preference.getFloat(Integer.toString(strKey), defaultvalue);
	}
	
	/**
	 * Returns defaultvalue when the key is absent, e.g. KEY_I_FLIPPAGE_ANIMATE gives 1 on first
	 * launch.
	 */
	private int getReaderSettingIntFromFile(Context context,int strKey,int defaultvalue) {
		SharedPreferences preference = context.getSharedPreferences(mReaderSettingXmlName, 
				Context.MODE_PRIVATE);
	    return preference.getInt(Integer.toString(strKey), defaultvalue);
	}
	
	public final static int	 			REFLOW_FONT_NAME_SANS_SERIF	 	 	= 0x01;
	public final static int	 			REFLOW_FONT_NAME_SANS_CALL_BACK	 	= 0x02;
	public final static int				REFLOW_FONT_NAME_MONOSPACE		 	= 0x03;
	public final static int				REFLOW_FONT_NAME_SERIF 				= 0x04;
	
	public final static int	 			EVENT_NO_COPE	 	 				= 0x01;
	
	/**
	 * Values for KEY_I_THEME and KEY_I_NIGHTMODE; REFLOW_THEME_DEFALT is the loaded default for
	 * both.
	 */
	public final static int				REFLOW_THEME_NIGHTMODE				=0x01;
	public final static int				REFLOW_THEME_PAPERCOLOR				=0x02;
	public final static int				REFLOW_THEME_DEFALT					=0x03;
	public final static int				REFLOW_THEME_BLACKBOARD				=0x04;
	public final static int				REFLOW_THEME_CLOTH					=0x05;
	public final static int				REFLOW_THEME_COOLBLACK				=0x06;
	public final static int				REFLOW_THEME_EYEGREEN				=0x07;
	public final static int				REFLOW_THEME_TECHNOLOGYBLUE			=0x08;
	public final static int				REFLOW_THEME_WOMANPINK				=0x09;
	//自定义主题
	public final static int             REFLOW_THEME_CUSTOM                 =0x0A;
	
	//字体样式
	public final static int 				REFLOW_FONT_STYLE_NORMAL			=0x01;
	public final static int 				REFLOW_FONT_STYLE_BOLD				=0x02;
	public final static int 				REFLOW_FONT_STYLE_ITALIC			=0x03;
	
	public final static int				TURN_PAGE_LEFT_RIGHT				 = 0x01; //向左翻页
	public final static int				TURN_PAGE_RIGHT_LEFT				 = 0x02; //向右翻页
	public final static int				SLIDE_TURN_PAGE						   = 0x02; //滑动翻页
	
	public final static int				KEEP_RATIO_AFTER_PAGE				   = 0x01; //保持比例
	public final static int				FIT_SCREEN_AFTER_PAGE				   = 0x02; //适应屏幕
	
	/**
	 * These equal KEY_I_FIRST_LINE_INDENT_1 to _3 (0, 1, 2), the values the user-defined mode uses
	 * unscaled.
	 */
	public final static int				FIRSTLINE_INDENT_MODERN				= 0x00;//无缩进
	public final static int				FIRSTLINE_INDENT_COMPACT			= 0x01;//两个字符    最小的值是1
	public final static int				FIRSTLINE_INDENT_NORMAL				= 0x02;//四个字符
	
	public final static int				BLANKLINE_COPY						= 0x00;  //自然
	public final static int				BLANKLINE_SINGLE					= 0x01; 
	public final static int				BLANKLINE_IGNOREALL					= 0x02; 
	
}
