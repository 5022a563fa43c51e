/*
 * Records reading and usage events as one JSON object per line in per-user log files under
 * Constant.STATISTICPATH, for StatisticManager to merge and upload later. initCommonData must run
 * first: it loads the user and device fields from the "data" preferences and the system, builds
 * the STATISTICPATH/userID and userID/book directories, and stores their paths in userPath and
 * bookPath. The per-book record methods then append to bookPath/bookId.log, using the static book
 * id and local-book flag held by DurationStatistisUtil. Every record keeps timestamps as given and
 * stores durations in whole seconds.
 */
package com.galvovex.dps.utils.statistic;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.file.FileHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计数据记录：公共数据、客户端使用情况（ActivityUser.log）、
 * 书籍阅读行为（book/bookId.log）、崩溃信息（exception.log）
 */
public class StatisticDataUtil {

	/**
	 * 用户ID
	 */
	public static String userID = "";

	/**
	 * 用户角色
	 */
	private static String userRole = "1";

	/**
	 *客户端版本信息
	 */
	private static String clientVersion = "";
	

	//硬件类型
	private static String hardwareMode="Android";
	
	/**
	 *应用编号（设备号）
	 */
	private static String appID = "";
	/**
	 *操作系统版本
	 */
	private static String osVersion = "";
	/**
	 *原始应用编号
	 */
	private static String udid = "";
	
	/**
	 * 用户路径
	 */
	public static String userPath = "";

	/**
	 * Set by initCommonData to userPath + "/book"; every per-book record and crash record is
	 * appended inside this directory.
	 */
	public static String bookPath = "";

	String resourceFilePath = "";

	/**
	 * Order matters here: userPath must be assigned before StatisticManager.readCommData runs,
	 * because that method builds the upload.log path from this class's static userPath and
	 * serializes these static fields through commDataToJSON.
	 */
	public static void initCommonData() {
		SharedPreferences sp = DPSApplication.mContext.getSharedPreferences("data",
				DPSApplication.mContext.MODE_PRIVATE); // APP的私有属性
		udid=AndroidUtils.getUuid(DPSApplication.mContext);
		appID = AndroidUtils.getDeviceId(DPSApplication.mContext);
		userRole=sp.getString("user_type", "1");
		// If no user_id is stored, userID is null, and the string concatenation below yields a
		// directory named "null".
		userID = sp.getString("user_id", null);
		osVersion = String.valueOf(AndroidUtils.getAndroidSdkVersionCode());

		PackageManager pm = DPSApplication.mContext.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(DPSApplication.mContext.getPackageName(), 0);
			clientVersion=pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The fallback text is what gets reported as clientVersion when the package lookup
			// fails.
			clientVersion = "获取版本信息失败";
			e.printStackTrace();
		}

		// mkdirs also creates any missing parents, so the later checks only matter when the root
		// directory already exists.
		File file = new File(Constant.STATISTICPATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		userPath = Constant.STATISTICPATH + "/" + userID;
		file = new File(userPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		bookPath = userPath + "/" + "book";
		file = new File(bookPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		// readCommData writes upload.log only when it is absent, so the values captured on the
		// first call persist until the manager consumes that file.
		StatisticManager statisticManager=new StatisticManager(DPSApplication.mContext);
		statisticManager.readCommData();
	}

	
	/**
	 * 公共数据转JSON数据
	 * 
	 * @return
	 */
	public static JSONObject  commDataToJSON(){
		// Reads the static fields as they currently stand. Call it after initCommonData, or the
		// defaults are serialized. org.json drops a key whose value is null, so a null userID
		// leaves "userID" out of the output.
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("userID", userID);
			jsonObject.put("userRole", userRole);
			jsonObject.put("udid", udid);
			jsonObject.put("appID", appID);
			jsonObject.put("clientVersion", clientVersion);
			jsonObject.put("osVersion", osVersion);
			jsonObject.put("hardwareMode", hardwareMode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
	
	/**
	 * 1客户端使用情况统计 客户端使用情况（使用时长，时间戳）
	 * 
	 * @param behaviorType
	 * @param clientActiveTime
	 * @param duration
	 */
	public static void activeClientInfo(int behaviorType,
			Long clientActiveTime, Long updateTime, long duration) {

		SharedPreferences sp = DPSApplication.mContext.getSharedPreferences("data",
				DPSApplication.mContext.MODE_PRIVATE); // APP的私有属性
		// The user id and path are re-read here, so this record follows the currently stored user
		// even without a fresh initCommonData.
		userID = sp.getString("user_id", null);

		userPath = Constant.STATISTICPATH + "/" + userID;
		String filename = userPath + "/" + "ActivityUser.log";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("behaviorType", 1);
		map.put("timestamp", clientActiveTime);
		// The integer division truncates, so 2500 ms becomes 2 and anything under 1000 ms becomes
		// 0.
		map.put("duration", (duration / 1000));
		map.put("updateTimestamp", updateTime);

		JSONObject jsonObject = new JSONObject(map);
		LogTag.i("QQQQ", "activeClientInfo=" + jsonObject.toString());
		LogTag.i("QQQQ", "filename: " + filename.toString());
		FileHelper.appendSDJSONFile(filename.toString(), jsonObject.toString()
				+ "\n");

	}

	/**
	 * DPU资源使用情况统计
	 * 
	 * @param duration
	 * @param bookType
	 */
	public static void readResourceInfo(long resourceStartTime,
			long resourceUpdateTime, long duration, int bookType,int readProgress,int durationType,String chapterId,String parentId) {

		// Nothing here checks DurationStatistisUtil.isLocalBook, so resource records are written
		// for local books as well.
		String filename = bookPath + "/" + DurationStatistisUtil.bookId + ".log";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("behaviorType", 1);
		map.put("timestamp", resourceStartTime);
		map.put("updateTimestamp", resourceUpdateTime);
		map.put("duration", (duration / 1000));
		map.put("bookType", bookType);
		map.put("readProcess", readProgress);
		map.put("durationType", durationType);
		// A blank or null parentId drops parentId from the record and blanks chapterId.
		// StatisticManager.readDpuData reads parentId from a file's first record to choose that
		// book's key.
		if(parentId!=null&&!parentId.trim().isEmpty()){
			map.put("chapterId", chapterId);
			map.put("parentId", parentId);
		}else {
			map.put("chapterId", "");
		}
		
		JSONObject jsonObject = new JSONObject(map);
		LogTag.i("QQQQ", "readResourceInfo=" + jsonObject.toString());
		FileHelper.appendSDJSONFile(filename.toString(), jsonObject.toString()
				+ "\n");

	}

	/**
	 * 分页信息统计 包含页的时间统计
	 * 
	 * @param duration
	 * @param pageNum
	 */
	public static void readPageInfo(long pageStartTime, long pageUpdateTime,
			long duration, int pageNum) {

		// The page record takes behaviorType 2 and shares the book's log file with the resource
		// records.
		String filename = bookPath + "/" + DurationStatistisUtil.bookId + ".log";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("behaviorType", 2);
		map.put("timestamp", pageStartTime);
		map.put("updateTimestamp", pageUpdateTime);
		map.put("duration", (duration / 1000));
		map.put("pageNum", pageNum);
		JSONObject jsonObject = new JSONObject(map);
		LogTag.i("QQQQ", "readPageInfo=" + jsonObject.toString());
		FileHelper.appendSDJSONFile(filename.toString(), jsonObject.toString()
				+ "\n");
	}

	/**
	 * 按钮点击统计
	 * 
	 * @param btnType
	 * @param pageNum
	 */
	public static void readButtonInfo(int btnType, long currentTimeMillis,
			int pageNum) {
		// Button, plugin, crash and email records are all skipped for local books.
		if (!DurationStatistisUtil.isLocalBook) {
			String filename = bookPath + "/" + DurationStatistisUtil.bookId + ".log";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("behaviorType", 5);
			map.put("timestamp", currentTimeMillis);
			map.put("pageNum", pageNum);
			map.put("btnType", btnType);
			JSONObject jsonObject = new JSONObject(map);
			LogTag.i("QQQQ", "readButtonInfo=" + jsonObject.toString());
			FileHelper.appendSDJSONFile(filename.toString(),
					jsonObject.toString() + "\n");
		}
	}

	/**
	 * 插件的点击事件
	 * 
	 * @param pluginName
	 * @param currentTimeMillis
	 * @param behavior
	 * @param pluginId
	 * @param pageNum
	 */
public static void readPluginInfo(int pluginName, long currentTimeMillis,
			HashMap<String, Object> behavior, int pluginId,int pageNum) {
		if (!DurationStatistisUtil.isLocalBook) {
			String filename = bookPath + "/" + DurationStatistisUtil.bookId + ".log";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("behaviorType", 3);
			map.put("timestamp", currentTimeMillis);
			map.put("pageNum", pageNum);
			map.put("eID", pluginId);
			map.put("eType", pluginName);
			JSONObject jsonObject = new JSONObject(map);
			
			// The behavior map is copied into a nested object. A JSONException ends the copy
			// before the put, so the record is still written but carries no eBehavior.
			if(behavior!=null){
				JSONObject behaviorObject=new JSONObject();
				Set<Map.Entry<String, Object>> al=behavior.entrySet();
				Iterator<Map.Entry<String, Object>> iter=al.iterator();
				try {
					while(iter.hasNext()){
						Map.Entry<String, Object> entry =iter.next();
						behaviorObject.put(entry.getKey(), entry.getValue());
					}
					jsonObject.put("eBehavior", behaviorObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		
			LogTag.i("QQQQ", "readPluginInfo=" + jsonObject.toString());
			FileHelper.appendSDJSONFile(filename.toString(),
					jsonObject.toString() + "\n");
		}
	}
	/**
	 * 软件崩溃统计
	 * 
	 * @param cause
	 * @param currentTime
	 */
	public static void readCrashInfo(String cause, long currentTime) {
		if (!DurationStatistisUtil.isLocalBook) {
			// Crash records go to bookPath/exception.log rather than to a per-book log file.
			String filename = bookPath + "/" + "exception.log";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("behaviorType", 6);
			map.put("timestamp", currentTime);
			map.put("reason", cause);
			JSONObject jsonObject = new JSONObject(map);
			LogTag.i("QQQQ", "readCrashInfo=" + jsonObject.toString());
			FileHelper.appendSDJSONFile(filename.toString(),
					jsonObject.toString() + "\n");
		}
	}

	/**
	 * 发送邮件信息统计
	 * 
	 * @param pageNum
	 * @param currentTime
	 */
	public static void readEmailInfo(int pageNum, long currentTime) {
		// An email record stores only the time and page number, with behaviorType 4.
		if (!DurationStatistisUtil.isLocalBook) {
			String filename = bookPath + "/" + DurationStatistisUtil.bookId + ".log";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("behaviorType", 4);
			map.put("timestamp", currentTime);
			map.put("pageNum", pageNum);
			JSONObject jsonObject = new JSONObject(map);
			LogTag.i("QQQQ", "readEmailInfo=" + jsonObject.toString());
			FileHelper.appendSDJSONFile(filename.toString(),
					jsonObject.toString() + "\n");
		}
	}

}
