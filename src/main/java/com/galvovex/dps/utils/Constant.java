/*
 * Holds app-wide constants: string keys, broadcast action names, numeric type codes, storage path
 * fragments, default server settings and display labels. Static blocks run in textual order when
 * the class loads. They copy several arrays into public ArrayLists and fill a name-to-code map, so
 * each source array must be declared above the block that reads it. Many fields are static but not
 * final, so they act as process-wide mutable state that any caller can reassign. Final primitives
 * and string literals are inlined into callers at compile time, so changing them means recompiling
 * every user.
 */
package com.galvovex.dps.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Constant {
	
	public static final String APPID = "com.galvovex.dps.founderreader";
	public static final String PREFS_NAME = "user_info";
	
	/**
	 * Equals VERSION_SINGLE (101), not VERSION_NET (102), so as written APP_VERSION ==
	 * VERSION_SINGLE is true and APP_VERSION == VERSION_NET is false.
	 */
	public static final int APP_VERSION = 101;
	
	public static final String CHECK_UPDATE = "check_update";
	public static final int VERSION_SINGLE = 101;
	public static final int VERSION_NET = 102;
	
	public static final String LOGIN_NAME = "login_name";
	public static final String USER_PASSWORD = "user_password";
	public static final String USER_ROLE = "user_role";
	public static final String APP_CURRENT_VERSION = "app_current_version";
	public static final String VER_UPDATE = "ver_update";
	public static final String DEVICEID = "deviceid";
	public static final String DEVICEIDNAME = "deviceid_name";
	public static final String HASSETTED = "hasSetted";
	
	public static final String SCREEN_BLACK = "screen_black";	//blackscreen
	public static final String SCREEN_UNLOCK = "screen_unlock";	//unlockscreen
	
	/**book read state**/
	public static final String SHOW_REDAPROGRESS = "IS_READPROGRESS_SHOW";	//whether show read progress
	public static final String SHOW_PLUS = "IS_PLUS_SHOW";		//whether show plus
	/**
	 * This is a boolean value, while SHOW_PLUS above is a key string; no code links the two, so
	 * changing one does not affect the other.
	 */
	public static final boolean IS_PLUS_SHOW = true;
	public static final String IS_CLOUDSHELF_SHOW = "cloudshelf_show";
	
	public static final String IS_LOGINOUT = "is_loginout";		//the flag for whether user is loging out
	
	public static final String CLOUD_STORAGE_IP_ADDRESS = "cloud_storage_ip_address";
	public static final String CLOUD_PLATFORM_IP_ADDRESS = "cloud_platform_ip_address";
	
	public static final String SOURCE_PLATFORM = "source_platform";
	public static final String SOURCE_LOGINNAME = "source_loginname";
	public static final String SOURCE_ORGCODE = "source_orgcode";
	
	public static final String USER_NAME = "user_name";		//用户名
	
	public static final String LAST_USERNAME = "last_username";		//上次用户名
	public static final String LAST_USERPASSWORD = "last_password";		//上次用户密码
	
	/**
	 * USERID ("userid") and USER_ID ("user_id") below are different strings, so an entry written
	 * under one is not found under the other.
	 */
	public static final String USERID = "userid";
	
	public static final String USER_TYPE = "user_type";	//学生或者老师 teacher student
	
	public static final String USER_ICON = "userIcon";
	public static final String USER_PIC = "userPic";
	
	public static final String USER_ID = "user_id";
	
	public static final String DATABUSID =  "data_bus_id";
	public static final String DATABUS_NAME =  "databusidName";
	
	public static final String SERVER_IP = "serverIP";
	
	//training center
	public static final String QUESTION_ATTEMPT = "question_attempt";
	public static final String QUIZ_ATTEMPT = "quiz_attempt";
	public static final String QUIZ_ID = "quiz_id";
	
	public static final String NO_BIND = "没有找到该设备";
	/**
	 * Host and port defaults are strings, so any caller that needs a numeric port must parse them;
	 * the platform and storage defaults share a host but differ in port (80 versus 8084).
	 */
	public static final String DEFAULT_CLOUDPLATFORMS_URL = "cloud.example";
	public static final String DEFAULT_CLOUDPLATFORMS_PORT = "80";
	public static final String DEFAULT_CLOUD_STORAGE_IP = "cloud.example";
	public static final String DEFAULT_CLOUD_STORAGE_PORT = "8084";
	public static final String DEFAULT_VIRTUAL_MONEY_NAME = "云豆豆";
	public static final String DEFAULT_DATABUS_NAME = "示例平台";
	
	public static final String DEFAULT_BOOK_EPUB_NAME = "简明远程教材编写指南（样章）";
	/**
	 * Written out in full rather than derived from DEFAULT_BOOK_EPUB_NAME, so both must be edited
	 * together to keep this equal to the title plus ".epub".
	 */
	public static final String DEFAULT_BOOK_EPUB = "简明远程教材编写指南（样章）.epub";
	
	//the key in the preference for whether export the default book epub 
	public static final String HAS_EXPORT_DEFAULT_BOOK_EPUB = "has_export_default_book_epub";
	public static final String HAS_INSERT_DEFAULT_BOOK_GROUP = "has_insert_default_book_group";
	
	public static final String VIRTUAL_MONEY_NAME = "virtual_money_name";
	public static final String VIRTUAL_MONEY_AMOUNT = "virtual_money_amount";
	
	//studentcenter 
	public static final String STUDENT_EXAMINATION = "examination";
	public static final String STUDENT_HOMEWORK = "homework";
	
	/**
	 * Not final, unlike most keys here, so it can be reassigned at runtime and every reader sees
	 * the new value.
	 */
	public static String LOGINSERVERTIME = "serverTime";
	
	public static String LOGINPERSONALOFFLINETIME = "personalOfflineTime";
	
	//云盘资源分组
	public static final String BOOK_GROUP = "图书";
	public static final String BOOKS_GROUP = "多资源";
	public static final String FILES_GROUP = "多文件";
	public static final String PAPER_GROUP = "试题";
	public static final String DEFAULTGROUP = "全部";
	
	/**
	 * Rating codes are not in star order: STAR1=-1, STAR2=-2, STAR3=0, STAR4=3, STAR5=1 and
	 * NONE=2. Comparing codes numerically therefore does not rank ratings (STAR5 at 1 is less than
	 * STAR4 at 3), so each code must be mapped explicitly.
	 */
	public static final int COMMENTS_TYPE_STAR1 = -1;
	public static final int COMMENTS_TYPE_STAR2 = -2;
	public static final int COMMENTS_TYPE_NONE = 2;
	public static final int COMMENTS_TYPE_STAR3 = 0;
	public static final int COMMENTS_TYPE_STAR4 = 3;
	public static final int COMMENTS_TYPE_STAR5 = 1;
	
	//查询历史类型
	public static final String SEARCHHISTORY_TYPE1 = "hot";
	public static final String SEARCHHISTORY_TYPE2 = "recent";
	
	//购买的种类
	public static final int BUYGOODS_TYPE1 = 0;
	public static final int BUYGOODS_TYPE2 = 1;
	
	//云书城类型
	public static final int SALEBOOK_TYPE1 = 1;
	public static final int SALEBOOK_TYPE2 = 2;
	public static final int SALEBOOK_TYPE3 = 3;
	public static final int SALEBOOK_TYPE4 = 4;
	public static final int SALEBOOK_TYPE5 = 5;
	public static final int SALEBOOK_TYPE6 = 6;
	public static final int SALEBOOK_TYPE7 = 7;
	/**
	 * Eight entries, so codes SALEBOOK_TYPE1 to SALEBOOK_TYPE7 all stay in bounds when used as
	 * indexes; slot 0 and slot 7 hold empty strings.
	 */
	public static final String[] SALEBOOK_TYPES = {"", "图书", "新闻", "课程", "试卷", "外部资源", "应用", ""};
	
	//支付类型
	public static final int PAY_TYPE1 = 0;
	public static final int PAY_TYPE2 = 1;
	public static final int PAY_TYPE3 = 2;
	
	//一级页卡	
	public static final String[] TABS = {"index", "cat", "book", "catcar","my"};
	/**
	 * Filled once from TABS by the static block below. It is a public mutable list, so an add or
	 * remove by any caller changes it for the whole process, and later writes to TABS elements are
	 * not reflected here.
	 */
	public static final ArrayList<String> ARRAY_TABS = new ArrayList<String>();
	static {
		for (String string : TABS) {
			ARRAY_TABS.add(string);
		}
	}
	
	//二级通栏栏样式
	public static final String[] MODULE_STYLES = {"hr6", "vr3withnum", "l1r2", "vr3"};
	public static final ArrayList<String> ARRAY_MODULE_STYLES = new ArrayList<String>();
	static {
		for (String string : MODULE_STYLES) {
			ARRAY_MODULE_STYLES.add(string);
		}
	}
	/**
	 * These four repeat MODULE_STYLES in the same order, and DEFAULT_MODULE_STYLE repeats the
	 * first, so a style renamed in one place must be renamed in all of them.
	 */
	public static final String MODULE_STYLE1 = "hr6";//单行滚动横向排列
	public static final String MODULE_STYLE2 = "vr3withnum";//三列排列中间展示阅读排行状态
	public static final String MODULE_STYLE3 = "l1r2";//左图右文
	public static final String MODULE_STYLE4 = "vr3";//三列排列
	public static final String DEFAULT_MODULE_STYLE = "hr6";
	
	/**
	 * Item counts per module style, matched to the style number in the name; the _PAD set below
	 * differs only for style 1 (6 versus 8).
	 */
	public static final int MODULE_STYLE1_SHOW_NUM = 6;
	public static final int MODULE_STYLE2_SHOW_NUM = 5;
	public static final int MODULE_STYLE3_SHOW_NUM = 3;
	public static final int MODULE_STYLE4_SHOW_NUM = 6;
	
	public static final int MODULE_STYLE1_SHOW_NUM_PAD = 8;
	public static final int MODULE_STYLE2_SHOW_NUM_PAD = 5;
	public static final int MODULE_STYLE3_SHOW_NUM_PAD = 3;
	public static final int MODULE_STYLE4_SHOW_NUM_PAD = 6;
	
	//资源位置
	public static final String NAVTAB_IMAGE = "navtab";
	
	public static final String EMATERIAL_COVER = "ematerial";
	
	/**
	 * Codes run 0 to 13 without gaps and then jump to 20, 21 and 22, so they cannot index a
	 * 14-entry array directly; -1 is the invalid marker.
	 */
	public static final int BOOKTYPE_INVALID = -1;  /*Invalid Type*/
	public static final int BOOKTYPE_DPUB = 0;			/*dPublication Type*/
	public static final int BOOKTYPE_PDF = 1;				/*Pure pdf Type*/
	public static final int BOOKTYPE_EPUB = 2;			/*Pure epub Type*/
	public static final int BOOKTYPE_AUDIO = 3;				/*Pure Audio Type*/
	public static final int BOOKTYPE_VIDEO = 4;				/*Pure Video Type*/
	public static final int BOOKTYPE_IMAGE = 5;				/*Pure Image Type*/
	public static final int BOOKTYPE_PAPERS = 6;			/*Papers Type*/
	public static final int BOOKTYPE_FILES = 7;					/*FILES Type*/
	public static final int BOOKTYPE_BOOKS = 8;					/*BOOKS Type*/
	public static final int BOOKTYPE_PPT = 9;						/*PPT Type*/
	public static final int BOOKTYPE_PPTZ = 10;				/*PPT Type*/
	public static final int BOOKTYPE_AR = 11;               /*AR Type*/
	public static final int BOOKTYPE_EXAM = 12;             /*EXAM Type*/
	public static final int BOOKTYPE_ZIP = 13;             /*ZIP Type*/
	public static final int BOOKTYPE_EBOOK = 20;             /*zhilianbook Type*/
	public static final int BOOKTYPE_PPTS = 21;             /*pptsb Type*/
	public static final int BOOKTYPE_OTHERS = 22;             /*other file Type*/

	
	/**
	 * Goods and belong codes start at 1 while book types start at 0, so the same number means
	 * different things in each family (1 is BOOKTYPE_PDF but also GOODSTYPE_BOOK); the family must
	 * be known from context.
	 */
	public static final int GOODSTYPE_BOOK = 1;
	public static final int GOODSTYPE_PAPERS = 2;
	public static final int GOODSTYPE_BOOKS = 3;
	public static final int GOODSTYPE_FILES = 4;
	
	public static final String CARTGOODS_TYPE1 = "goods";
	public static final String CARTGOODS_TYPE2 = "testPaper";
	
	public static final int BELONGTYPE_BOOK = 1;
	public static final int BELONGTYPE_FILES = 2;
	public static final int BELONGTYPE_BOOKS = 3;
	public static final int BELONGTYPE_BOOKPLUS = 4;
	public static final int BELONGTYPE_RELATEDBOOK = 5;
	
	//广播action
	public static final String ACTION_BOOK_DOWNLOAD_FINISH = "com.galvovex.action.downloadfinish";
	public static final String ACTION_UPDATE_DOWNLOADCOUNT = "com.galvovex.action.downloadcount";
	public static final String ACTION_NEWMSG = "com.galvovex.action.newmsg";
	public static final String ACTION_CARTCOUNT = "com.galvovex.action.cartcount";
	
	public static final String CLOUDPLATFORMS_REG = "userCenter/sso/Reg.jsp";
	
	public static final String FILEPATH = "FILEDATA";
	
	public static final String DPUBNAME = ".dpub";
	public static final int DPUBNUM = 10;
	/**
	 * Equal to BASEPATH followed by UpdatePath but spelled out, so it does not follow a changed
	 * BASEPATH.
	 */
	public static final String FounderPath = "/kfysy/Update/";
	public static final String UpdatePath = "/Update/";
	public static final String BANNER_COLUMN_CODE1 = "index";
	public static final String BOOKCOVER = "/JournalSummary/CoverLow.jpg";
	public static final String defaultCloudCover = "/ossFront/images/common/goodsDefault.jpg";
	public static final String RESOURCES = "Resources";
	
	public static final String[] GROUPS = new String[] { "DPUB", "PDF",  
      "EPUB","音频" ,"视频","图片","试题","PPT"};
	
	/**
	 * This is a fraction, not a percent: 0.6 of a 1080-pixel dimension is 648 pixels.
	 */
	public static final float PERCENTAGE_OF_SCREEN = (float) 0.6;
	
	public static final int CONVER_FLOW_SPACING = -20;
	
	/**
	 * Each path fragment begins with a slash, so plain concatenation joins them; for example,
	 * rootDir + BASEPATH gives "/mnt/sdcard/kfysy". TMPZIPPATH and USER_DATA also end with a
	 * slash, so appending a name to them needs no extra separator.
	 */
	public static String rootDir = "/mnt/sdcard";
	
	public static String BASEPATH = "/kfysy";
	public static String CACHEPATH = "/Cache";
	public static String DATAPATH = "/data";
	public static String DOWNLOADSPATH = "/downloads";
	public static String TMPZIPPATH = "/tmpZip/";
	public static String STATISTICPATH ="/Statistic";
	
	public static String BOOKMARKPATH ="/Bookmark";
	/**
	 * Built from literal text when the class loads, not from rootDir and BASEPATH, so reassigning
	 * those later leaves ANSWER and EpubFont unchanged.
	 */
	public static String ANSWER = "/mnt/sdcard/kfysy" + "/answer/";
	public static String EpubFont = "/mnt/sdcard/kfysy" + "/font/";
	
	public static String TEXTBOOK_COVER = "/COVER";//放了书籍的cover图
	public static String TEXTBOOK_DPUBPATH = "/dpub";
	public static String TEXTBOOK_PDFPATH = "/pdf";
	public static String TEXTBOOK_EPUBPATH = "/epub";
	public static String TEXTBOOK_AUDIOPATH = "/audio";
	public static String TEXTBOOK_VIDEOPATH = "/video";
	public static String TEXTBOOK_IMAGEPATH = "/image";
	public static String TEXTBOOK_PPTPATH = "/ppt";
	public static String TEXTBOOK_AR = "/arbook";
	public static String TEXTBOOK_EXAM = "/exam";
	public static String TEXTBOOK_ZIP = "/zip";

	//已下载的小时版电子教材的路径
	public static String TEXTBOOK_DOWNLAOD_DPUBS = "/download_dpub";
		
	public static String COURSE_PATH = "/Course";
	
	public static String USER_DATA = "/UserInfos/";
	
	public static String STUDENT_CENTER_BASE_PATH = "/StudentCenter/";
		
	public static final String PAGE_INDEX_EXTRA = "pagerIndex";	
	public static final String SELECT_BOOK_ID = "booksID";
	
	public static final String TEXTBOOK_NAME = "book_name";  //教材名
	public static final String TEXTBOOK_ID = "bookID";
	
	public static final String COURSEITEM = "CourseItem"; 
	
	// 配置文件的名称
	public static final String SHAREDPREFERENCE_DATA = "data";
	
	// Constants for user type
	public static final String TYPE_TEACHER = "teacher";
	public static final String TYPE_STUDENT = "student";
	public static final String TYPE_OTHER = "other";
	
	//上次页面状态——Key
	public static final String PAGE_SCROLL_Y = "scrollY";
	public static String STUDENT_CHART = "/Chart/chart.html"; 
	
	public static final boolean DecodeRes = true; // true: 需要解密；  false: 不需要解密；
	public static final boolean DecodeExfc = true; // true: 需要解密；  false: 不需要解密；
	
	public final static String Default_Annotation_Name = "bak_annotation.png";   //默认批注图片名称
	/**
	 * Not final, but ARRAY_GROUPS is copied from it only once at class load, so a later
	 * reassignment of CLOUD_BOOKTYPES is not seen by ARRAY_GROUPS.
	 */
	public static String[] CLOUD_BOOKTYPES = { "全部" , "电子书", "视频",
		"PPT","其他"};
	public static final ArrayList<String> ARRAY_GROUPS = new ArrayList<String>();
	public static ArrayList<String> ARRAY_GROUPS_NEW = new ArrayList<String>();
	public static boolean ISNEW = true;
	
	static {
		for (String str : CLOUD_BOOKTYPES) {
			ARRAY_GROUPS.add(str);
		}
		
		// The new list starts with only the first label, the same text as DEFAULTGROUP; it is
		// public and non-final, so callers may add to it or replace it.
		ARRAY_GROUPS_NEW.add("全部");

	}	
	/***	是否它行云版本	***/
	public static final boolean isCloudVersion = true;
	
	public  static String AUDIO_CONGIG_PATH = "/data/audio/midi_config/gm.dls";
	/**
	 * Lowercase names map only to codes 0 to 10, and lookup is case sensitive. A get for a missing
	 * name such as "zip" or "PDF" therefore returns null, and unboxing that null into an int
	 * throws NullPointerException.
	 */
	public static final Map<String, Integer> BOOKTYPE_RELATIONSHIP = new HashMap<String, Integer>();
	static{
		BOOKTYPE_RELATIONSHIP.put("dpub", BOOKTYPE_DPUB);
		BOOKTYPE_RELATIONSHIP.put("pdf", BOOKTYPE_PDF);
		BOOKTYPE_RELATIONSHIP.put("epub", BOOKTYPE_EPUB);
		BOOKTYPE_RELATIONSHIP.put("audio", BOOKTYPE_AUDIO);
		BOOKTYPE_RELATIONSHIP.put("video", BOOKTYPE_VIDEO);
		BOOKTYPE_RELATIONSHIP.put("image", BOOKTYPE_IMAGE);
		BOOKTYPE_RELATIONSHIP.put("papers", BOOKTYPE_PAPERS);
		BOOKTYPE_RELATIONSHIP.put("files", BOOKTYPE_FILES);
		BOOKTYPE_RELATIONSHIP.put("books", BOOKTYPE_BOOKS);
		BOOKTYPE_RELATIONSHIP.put("ppt", BOOKTYPE_PPT);
		BOOKTYPE_RELATIONSHIP.put("pptz", BOOKTYPE_PPTZ);
	}
	
	/**
	 * A numbering separate from BOOKTYPE: AUDIO is 1 here but BOOKTYPE_AUDIO is 3, and PICTURE
	 * shares 0 with BOOKTYPE_DPUB, so values from the two sets must not be mixed.
	 */
	public static final int AUDIO = 1;
	public static final int VIDEO = 2;
	public static final int PICTURE = 0;
	public static final int PPT = 3;
	public static final int TEXT = 4;
	public static final int QUIZZIP =11;
	
	public static final boolean IS_STATISTIC_UPLOAD = true;	//是否上传统计日志信息
	
	public static final boolean isOpenShareState = true; 
	public static final boolean isOpenSyncState = true;
	public static final boolean isRefresh = true;
	
	public static String CLICK_PLAY_RECORD_DIR = "/data/record";
	
	//A mechanism to control whether to save decompressed dpub main.xml to sdcard.
	public final static boolean isSaveDpubMainxml = false;
	
	public final static boolean supportleakCanary = false;
	
	//是否需要支持bugly.
	public final static boolean IS_BUGLY_ON = true;
	
	public final static boolean loadMainTabFromNet = false;
	
	//Common alias of resource type.
	public final static int RES_TYPE1 = 0;
	public final static int RES_TYPE2 = 1;
	public final static int RES_TYPE3 = 2;
	public final static int RES_TYPE4 = 3;
	public final static int RES_TYPE5 = 4;
	
	public static String AirPlay_ROOT = "/data/airplay/";
	//Layout类型值
		public static int LAYOUT_ID = 0;
		
		public static boolean readMainxmlFromLocalFile = false;
		public static String currentMainxml = null;
		
		
	//新表搜索使用的排序字段
	public static final String[] SEARCH_SORT_TYPES = { "default",//默认排序
		"sales_count",//销量降序，高到低
		"gcommend_cnt",//推荐数降序，高到低
		"sales_date"};//最新上下架日期降序，如果相同日期的，再跟销量降序结合排列
	/**
	 * Copied in the same order as SEARCH_SORT_TYPES, so an index gives the same sort field in
	 * either; the direction lists below follow the same rule.
	 */
	public static final ArrayList<String> ARRAY_SEARCH_SORT_TYPES = new ArrayList<String>();
	static {
		for (String str : SEARCH_SORT_TYPES) {
			ARRAY_SEARCH_SORT_TYPES.add(str);
		}
	}
	
	//排序方向
	public static final String[] SEARCH_SORT_DIRS = { "asc",//升序
		"desc"};//降序
	public static final ArrayList<String> ARRAY_SEARCH_SORT_DIRS = new ArrayList<String>();
	static {
		for (String str : SEARCH_SORT_DIRS) {
			ARRAY_SEARCH_SORT_DIRS.add(str);
		}
	}
	
	//支持的资源类型（云服务器返回)
	public static ArrayList<String> RES_TYPE = new ArrayList<String>();  //资源类型组
	public static Map<String, String> RES_TYPE_MAP = new HashMap<String, String>();  //资源类型映射, RESTYPE=>RES_TYPE
	public static Map<String, String> RES_TYPE_ALIAS_MAP = new HashMap<String, String>(); //资源类型别名,资源类型别名用于主界面渲染
	
	//POPTYPE：判断itemProgress的菜单处理选项
			public static int[] POPTYPE = {0,1};  //0、显示“查看”和“查看介绍”  1、显示“下载”、“查看”和“查看介绍”
			/**
			 * These key strings are non-final, and POPTYPE above is a mutable array whose elements
			 * any caller can overwrite.
			 */
			public static  String MODE_LOCALLIST = "localisListMode";  //本地排序模式下的flag
			public static  String MODE_CLOUDLIST = "cloudisListMode";  //云端排序模式下的flag
			public static  String FUNCTION_UNDOWNLOAD = "isUnDownload";  //只展示未下载资源的flag
			public static  String ORDERTYPE_CLOUD  = "cloudordertype"; //展示资源的排序方式（云端)
			public static  String ORDERTYPE_LOCAL  = "localordertype"; //展示资源的排序方式（本地)
			
}
