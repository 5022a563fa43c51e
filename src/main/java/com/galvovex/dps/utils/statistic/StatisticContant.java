package com.galvovex.dps.utils.statistic;

/**
 * The String constants are field keys. The int codes repeat across groups, e.g. CLICK_PLAY,
 * INTER_SINGLE_TAP and PLUGIN_PANORAMA are all 0, so a code has meaning only within its group.
 */
public interface StatisticContant {
	// 行为类型
	public final String BEHAVIOR_TYPE = "behaviorType"; // 行为类型

	// 行为
	public final String BEHAVIOR = "eBehavior"; // 行为

	/*******************************************************
	 * common
	 ****************************************************/
	public final String USERID = "userID";// 用户ID

	public final String APPID = "appID";// 应用ID

	/**
	 * The key string is "timestamp", not the constant's name; UPDATE_TIME likewise uses
	 * "updateTimestamp".
	 */
	public final String START_TIME = "timestamp";// 数据上传时间

	public final String ACTIVITY_USER_ARR = "activityUserArr";// 活动用户数据集合

	public final String DPUB_ARR = "dpubArr";// 行为数据集合

	public final String CLIENTVERSION = "clientVersion";// 客户端版本

	public final String OSVERSION = "osVersion";// 操作系统版本

	public final String HARDWAREMODE = "hardwareMode";// 硬件型号

	public final String USERROLE = "userRole";// 用户角色

	public final String UDID = "udid";// 终端id

	public final String BOOK_TYPE = "bookType"; // 书籍类型
	
	public final String PARENTID = "parentId";// 父id

	public final String PAGE_NUM = "pageNum";// 页码
	/******************************************************/

	
	/**************************************************************************
	 * 动作
	 *************************************************************************/
	// 点击事件

	// 点击播放
	public final int CLICK_PLAY = 0;

	// 点击暂停
	public final int CLICK_PAUSE = 1;

	// 点击停止
	public final int CLICK_STOP = 2;

	// 点击录音
	public final int CLICK_RECORD = 3;

	// 点击回放
	public final int CLICK_BACKPLAY = 4;
	
	 //点击切换
	public final int CLICK_SWITCH = 5;
	
	 // 点击重复
	public final int CLICK_REPEATE = 6;
	
	 //点击取消重复
	public final int CLICK_CANCELREPEATE = 7;
	
	 //点击书签
	public final int CLICK_BOOKMARK = 8;
	
	 //点击单曲/多曲区域播放
	public final int CLICK_REGON_PLAY = 9;
	
	 //点击滑杆
	public final int CLICK_SLIDER = 10;
	
	 //点击打击
	public final int CLICK_PERCUSSION = 11;
	
	// 交互事件

	// 单点击
	public final int INTER_SINGLE_TAP = 0;

	// 双点击
	public final int INTER_DOUBLE_TAP = 1;

	// 双指捏合
	public final int INTER_PINCH = 2;

	// 双指旋转
	public final int INTER_ROTATION = 3;

	// 滑动
	public final int INTER_SLIDE = 4;

	// 拖动
	public final int INTER_DRAG = 5;

	// 长按
	public final int INTER_LONG_PRESS = 6;
	
	//插件统计类上添加ID
	public final String PLUGIN_ID ="eID";  // 插件id 

	/**
	 * The key is "eType". The PLUGIN_* codes below run from 0 to 26 with no gaps, so a new plugin
	 * takes 27.
	 */
	public final String PLUGIN_NAME = "eType";// 插件名称

	public final int PLUGIN_PANORAMA = 0;// 360度全景视图

	public final int PLUGIN_VEDIO = 1;// 视频插件

	public final int PLUGIN_AUDIO = 2;// 音频插件

	public final int PLUGIN_PANIMVIEW = 3;// 缩放移动

	public final int PLUGIN_COMBIN_BROWSE = 4;// 组合浏览

	public final int PLUGIN_FRAMESSEQUENCE = 5;// 序列帧

	public final int PLUGIN_IMAGECMP = 6;// 图片比较

	public final int PLUGIN_TEXT_LABEL = 7;// 文字标注

	public final int PLUGIN_WEBPAGE = 8;// 网页插件

	public final int PLUGIN_ICON_ANNOTATION = 9;// 图标注释

	public final int PLUGIN_POPUPCONTENT = 10;// 弹出内容

	public final int PLUGIN_STATISTICS = 11;// 统计图表
	
	public final int PLUGIN_MAGICPICTURE = 12; // 魔法图片

	public final int PLUGIN_PUZZLE_GAME = 13;// 拼图游戏

	public final int PLUGIN_PICTURE_DROP = 14;// 图片拖拽

	public final int PLUGIN_VOTEVIEW = 15;// 投票视图

	public final int PLUGIN_MAP = 16;// 地图

	public final int PLUGIN_3D = 17;// 3D模型

	public final int PLUGIN_WEIBO = 18;// 微博

	public final int PLUGIN_CLICKPLAY = 19;// 点播

	public final int PLUGIN_QUIZ = 20;// Quiz

	public final int PLUGIN_ELFIN = 21;// 精灵

	public final int PLUGIN_RECORD = 22;// 录制
	
	public final int PLUGIN_TEXTFRAME = 23; //文本框

	public final int PLUGIN_POWERPOINT = 24; //PPT

	public final int PLUGIN_SLIDEVIEW = 25; //滑动视图

	public final int PLUGIN_REPEATE = 26; //反复视图

	// 统计图表 直方图
	public final int STATISTICS_HISTOGRAM = 0;

	// 统计图表 圆饼图
	public final int STATISTICS_ROUND = 1;
	
	// 统计图表 曲线图
	public final int STATISTICS_LINE = 2;
	
	//交互按钮（播放，停止，暂停）
	
	public final String BUTTON_TYPE = "btnType";
	
	/**
	 * The key is spelled "readProcess", although the matching method parameters are named
	 * readProgress.
	 */
	public final String READ_PROCESS = "readProcess";
	
	public final int PLAYMODE_AUTO = 0;
	
	public final int PLAYMODE_MANUAL = 1;
	
	public final String REASON = "reason";
	
	public final String DURATION = "duration";
    
	public final String CHAPTERID = "chapterId";
	
	public final String DURATION_TYPE = "durationType";
	
	public final String UPDATE_TIME = "updateTimestamp";
	
	/**
	 * Every readResourceInfo call in DurationStatistisUtil passes the literal 0 as durationType.
	 */
	public final int DURATIONTYPE_0 = 0; //客户端运行时长，
	
	public final int DURATIONTYPE_1 = 1; //资源讲解短时长
	
	public final int DURATIONTYPE_2 = 2; //播放点读的时长
	
	public final int DURATIONTYPE_3 = 3; //阅读图书时长
	
}
