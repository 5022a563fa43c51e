/*
 * Keeps static timestamps and accumulated durations for three nested levels of activity (the
 * client, the open resource and the current page) and reports them through StatisticDataUtil. The
 * two check overloads handle screen on/off and foreground/background changes. Each one classifies
 * the top activity by its class name. On return it moves the update times to now; on leaving it
 * adds the elapsed gap to the durations and reports them. checkClientActiveTime sets the client
 * start and update times that these gaps are measured from. Page and resource reports are skipped
 * for local books.
 */
package com.galvovex.dps.utils.statistic;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/*
 * 对客户端持续时间统计功能。
 * */
public class DurationStatistisUtil {
	
	/*resource行为信息的开始时间*/
	public static long resourceStartTime;
	/*resource行为信息的上次的更新时间*/
	public static long resourceUpdateTime;
	/*resource行为信息的持续时间*/
	public static long resourceDureation;
	
	/*page行为信息的开始时间*/
	public static long pageStartTime;
	/*page行为信息的上次更新时间*/
	public static long pageUpdateTime;
	/*page行为信息的持续时间*/
	public static long pageDuration;
	
	/*client行为信息的上次的更新时间*/
	public static long clientUpdateTime;
	/*client行为信息的开始事件*/
	public static long clientActiveTime;
	/*client行为信息的持续时间*/
	public static long clientDureation;
	
	/*page行为信息的页码信息*/
	public static int pageNum;
	
	// 书籍id
	public static String bookId;

	// 书籍大类
	public static int bookType;

	// 父id
	public static String parentId;
	/* 在线运行状态监测 */
	public static boolean isbehind = false;
	/**
	 * Whether the last check saw the screen on; it starts true, so the first screen-off call is
	 * the one that counts time.
	 */
	public static boolean mScreenlight = true;
	/*是否是本地书, 用于区分是联网书还是本地书*/
	public static boolean isLocalBook = false;

	/*
	 * 客户端活动信息统计
	 */
	public static void clientActive(long clientActiveTime, long timeStamp,
			long logDuration) {
		// Always reports with 0 as the first argument, alongside the client start time, the report
		// time and the accumulated duration.
		StatisticDataUtil.activeClientInfo(0, clientActiveTime, timeStamp,
				logDuration);
	}
    
	/*
	 * 阅读资源信息统计
	 */
	public static void readResourceInfo(long startTime, long updateTime,
			long logDuration, final int bookType, int readProgress, int durationType, String chapterId, String parentId) {
		// Local books produce no resource report; only network books are counted.
		if (isLocalBook == false) {
			StatisticDataUtil.readResourceInfo(startTime, updateTime, logDuration,
					bookType, readProgress, durationType, chapterId, parentId);
		}
	}

	/*
	 * 阅读页信息统计
	 */
	public static void readPageInfo(long startTime, long updateTime,
			long logDuration, int pageNum) {
		if (isLocalBook == false) {
			StatisticDataUtil.readPageInfo(startTime, updateTime, logDuration, pageNum);
		}
	}

	/*
	 * 程序在切换到后台，或者息屏时，对客户端活动、Resource、Page，行为信息的统计数据的更新
	 * */
	public static void check(Context context, boolean isLight) {
		String topActName = "";
		String baseActName = "";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is read; if there is none, both names stay empty, readflag becomes 0
        // and neither branch below runs, because the empty base name fails the package test.
        List<ActivityManager.RunningTaskInfo> li=am.getRunningTasks(1);
        if(li != null && li.size()>0)        
        {
        	baseActName = am.getRunningTasks(1).get(0).baseActivity
            .getClassName(); // 首层activity名称

        	topActName = am.getRunningTasks(1).get(0).topActivity
                .getClassName(); // top activity 名称
        }
		
		// A login screen on top ends the check without touching any timestamp.
		if (topActName.contains("LoginActivity")) { // 登录界面的不处理
			return;
		}

		long time = System.currentTimeMillis();
		int readflag; // activity的读行为分类

		// The first matching name wins, so a class name containing two keys takes the flag of the
		// one tested earlier.
		if (topActName.contains("ReaderActivity")) {
			readflag = 2;
		} else if (topActName.contains("OpenFlowActivity")) {
			readflag = 1;
		} else if (topActName.contains("ViewerActivity")) {
			readflag = 3;
		} else if (topActName.contains("EpubActivity")) {
			readflag = 4;
		} else if (topActName.contains("AudioActivity")) {
			readflag = 5;
		} else if (topActName.contains("VideoActivity")) {
			readflag = 6;
		} else if (topActName.contains("ImageActivity")) {
			readflag = 7;
		} else if (topActName.contains("PaperExamActivity")) {
			readflag = 8;
		} else {
			readflag = 0;
		}

		/*
		 * 亮屏恢复：page -> resource -> client 依次更新
		 */
		if (!mScreenlight && baseActName.contains("com.galvovex.dps")&&isLight) {
			// The cases fall through on purpose: readflag 2 refreshes page, then resource, then
			// client; flags 1 and 3 to 8 refresh resource and client; 0 refreshes only client.
			// Moving the update times to now keeps the screen-off gap out of the next duration.
			switch (readflag) {
			case 2:
				pageUpdateTime = time;
				readPageInfo(pageStartTime, pageUpdateTime, pageDuration,
						pageNum);
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				resourceUpdateTime = time;
				readResourceInfo(resourceStartTime, resourceUpdateTime, 0,
						bookType, 0, 0, bookId, parentId);
			case 0:
				clientUpdateTime = time;
				clientActive(clientActiveTime, clientUpdateTime, clientDureation);
				break;
			}
			// Resetting the flag makes this branch run once per screen-on, and lets the next
			// screen-off call take the other branch.
			mScreenlight = true;
			/*
			 * 息屏情况处理
			 */
		} else if (mScreenlight && baseActName.contains("com.galvovex.dps")&&!isLight) {
			// Cleared before counting, so a repeated screen-off call skips this branch and cannot
			// add the same gap twice.
			mScreenlight = false;
			switch (readflag) {
			case 0:
				// Example: clientUpdateTime 10000 and time 70000 add 60000 ms, and moving the
				// update time to 70000 makes the next gap start there.
				clientDureation += time - clientUpdateTime;
				clientActive(clientActiveTime, time, clientDureation);
				clientUpdateTime = time;
				break;
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				resourceDureation += time - resourceUpdateTime;
				readResourceInfo(resourceStartTime, resourceUpdateTime,
						0, bookType, 0, 0, bookId, parentId);
				resourceUpdateTime = time;
				clientDureation += time - clientUpdateTime;
				clientActive(clientActiveTime, time, clientDureation);
				clientUpdateTime = time;
				break;
			case 2:
				pageDuration += time - pageUpdateTime;
				readPageInfo(pageStartTime, time, pageDuration, pageNum);
				pageUpdateTime = time;
				resourceDureation += time - resourceUpdateTime;
				readResourceInfo(resourceStartTime, resourceUpdateTime,
						0, bookType, 0, 0, bookId, parentId);
				resourceUpdateTime = time;
				clientDureation += time - clientUpdateTime;
				clientActive(clientActiveTime, time, clientDureation);
				clientUpdateTime = time;
				break;
			}
		}
	}

	/*
	 * 程序切到后台或从后台恢复时，对客户端活动、Resource、Page，行为信息的统计数据的更新
	 * */
	public static void check(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Unlike the overload above, the task list is read without a size check.
		String baseActName = am.getRunningTasks(1).get(0).baseActivity
				.getClassName(); // 首层activity名称
		String topActName = am.getRunningTasks(1).get(0).topActivity
				.getClassName(); // top activity 名称
		if (topActName.contains("LoginActivity")) {
			return;
		}
		long time = System.currentTimeMillis();
		int readflag; // activity的读行为分类

		if (topActName.contains("ReaderActivity")) {
			readflag = 2;
		} else if (topActName.contains("OpenFlowActivity")) {
			readflag = 1;
		} else if (topActName.contains("ViewerActivity")) {
			readflag = 3;
		} else if (topActName.contains("EpubActivity")) {
			readflag = 4;
		} else if (topActName.contains("AudioActivity")) {
			readflag = 5;
		} else if (topActName.contains("VideoActivity")) {
			readflag = 6;
		} else if (topActName.contains("ImageActivity")) {
			readflag = 7;
		} else if (topActName.contains("PaperExamActivity")) {
			readflag = 8;
		} else {
			readflag = 0;
		}

		/*
		 * 后台恢复：page -> resource -> client 依次更新
		 */
		if (isbehind && baseActName.contains("com.galvovex.dps")) {
			switch (readflag) {
			case 2:
				pageUpdateTime = time;
				readPageInfo(pageStartTime, pageUpdateTime, pageDuration,
						pageNum);
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				resourceUpdateTime = time;
				readResourceInfo(resourceStartTime, resourceUpdateTime, 0,
						bookType, 0, 0, bookId, parentId);
			case 0:
				clientUpdateTime = time;
				clientActive(clientActiveTime, clientUpdateTime, clientDureation);
				break;
			}
			isbehind = false;
			/*
			 * 前台切后台情况处理
			 */
		} else if (!baseActName.contains("com.galvovex.dps")) {
			isbehind = true;
			switch (readflag) {
			case 0:
				clientDureation += time - clientUpdateTime;
				clientActive(clientActiveTime, time, clientDureation);
				clientUpdateTime = time;
				break;
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				resourceDureation += time - resourceUpdateTime;
				readResourceInfo(resourceStartTime, resourceUpdateTime,
						0, bookType, 0, 0, bookId, parentId);
				resourceUpdateTime = time;
				clientDureation += time - clientUpdateTime;
				clientActive(clientActiveTime, time, clientDureation);
				clientUpdateTime = time;
				break;
			case 2:
				pageDuration += time - pageUpdateTime;
				readPageInfo(pageStartTime, time, pageDuration, pageNum);
				pageUpdateTime = time;
				resourceDureation += time - resourceUpdateTime;
				readResourceInfo(resourceStartTime, resourceUpdateTime,
						0, bookType, 0, 0, bookId, parentId);
				resourceUpdateTime = time;
				clientDureation += time - clientUpdateTime;
				clientActive(clientActiveTime, time, clientDureation);
				clientUpdateTime = time;
				break;
			}
		}
	}

	/*
	 * 客户端活动时间尚未初始化时，初始化统计数据及客户端活动的时间
	 * */
	public static void checkClientActiveTime() {
		// A zero start time means the client has not been initialised; after the first call it is
		// non-zero, so later calls do nothing.
		if (clientActiveTime == 0) {
			//客户端的初始化数据统一处理
			StatisticDataUtil.initCommonData();
			clientActiveTime = System.currentTimeMillis();
			clientUpdateTime = clientActiveTime;
			clientDureation = 0;
		}
	}

	/**
	 * 阅读资源更新
	 * */
	public static void updateStatData(int bookType, int readProgress,
			String parentId) {
		long updateTime = System.currentTimeMillis();
		// Duration is the time since the last resource update plus what was already accumulated:
		// with resourceUpdateTime 100000, now 160000 and resourceDureation 30000, it reports
		// 90000.
		readResourceInfo(resourceStartTime, updateTime, updateTime
				- resourceUpdateTime + resourceDureation, bookType,
				readProgress, 0, bookId, parentId);
		// Clearing the id means later resource reports carry an empty book id until it is set
		// again.
		bookId = "";
	}

}
