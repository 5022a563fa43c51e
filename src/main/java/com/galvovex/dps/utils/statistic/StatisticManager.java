/*
 * Merges the logs that StatisticDataUtil wrote for the current user into one upload file and posts
 * it to a statistics server. run finds the directory named after StatisticDataUtil.userID, calls
 * combineData, then uploadFile, and does nothing for other users' directories. combineData drains
 * its source files in a fixed order. It appends the "#begin" common-data section first, then
 * "@"-prefixed sections for book, crash and activity data, and deletes each source after reading
 * it. readCommData is separate: StatisticDataUtil.initCommonData calls it to seed upload.log.
 */
package com.galvovex.dps.utils.statistic;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.eduactionrecord.sync.HttpRequestManager;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticManager implements Runnable {

	private Context mContext;

	private SharedPreferences sp;

	/**
	 * The merged file is one "#begin" common-data block followed by sections that each start with
	 * "@".
	 */
	private static final String PREFIX = "#begin";

	private static final String LINK_PREFIX = "@";

	/**
	 * 云端地址
	 */
	private String statisticCloudIp = "http://";

	private static String YES = "YES";
	private static String NO = "no";

	public StatisticManager(Context context) {
		mContext = context;
		sp = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // APP的私有属性
		// The URL joins the scheme prefix, the stored cloud_storage_ip_address (or a built-in
		// default host) and the fixed endpoint path.
		statisticCloudIp = statisticCloudIp + sp.getString("cloud_storage_ip_address", "stats.example");
		statisticCloudIp += "/userbehavior/ITUserBehavior";
	}

	@Override
	public void run() {

		// 遍历所有用户,
		File[] userFiles = FileHandlerUtil
				.getAllDirectory(Constant.STATISTICPATH);
		boolean userIDMaps = false;
		if (userFiles != null && userFiles.length > 0) {
			for (File f : userFiles) {
				// The flag is recomputed for each directory, so only an exact name match with the
				// current userID triggers a merge.
				if (f.getName().equals(StatisticDataUtil.userID)) {
					userIDMaps = true;
				}else {
					userIDMaps = false;
				}
				if (userIDMaps) {
					// 一个用户一个文件，行为数据合并，一起上传
					combineData(f.getAbsolutePath(),
							f.getAbsolutePath() + "/" + StatisticDataUtil.userID
									+ ".log");
					// 统计数据上传
					uploadFile(
							f.getAbsolutePath(),
							f.getAbsolutePath() + "/" + StatisticDataUtil.userID
									+ ".log");
					// Returns after the first match, so at most one user's data is sent per run.
					return;
				}
			}
		}

	}

	/**
	 * 行为数据合并到同一个上传文件
	 */
	public void combineData(String userPath, String uploadPath) {
		// Each reader deletes its source, so a later merge that follows a failed upload appends
		// only new data to the same upload file.
		this.readCommonData(userPath, uploadPath);
		this.readDpuData(userPath, uploadPath);
		this.readCrashData(userPath, uploadPath);
		this.readActiveData(userPath, uploadPath);
	}

	/**
	 * 统计数据上传
	 */
	public void uploadFile(String userPath, String uploadPath) {
		// Without WiFi nothing is sent, and the merged file stays for the next run.
		boolean isWifiConnected = HttpUtils.checkWiFiActive(mContext);
		if (isWifiConnected) {
			File file = new File(uploadPath);
			if (file.exists()) {
				HttpResponse response = null;
				try {
					response = HttpRequestManager.postFile(statisticCloudIp,
							uploadPath);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (response != null) {
					LogTag.i("",
							"response code: "
									+ response.getStatusLine().getStatusCode());
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity localEntity = response.getEntity();
						String resultValue = null;
						try {
							resultValue = EntityUtils.toString(localEntity);
							LogTag.i("", "response result: " + resultValue);
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Success requires both HTTP 200 and a body exactly equal to "YES",
						// compared case-sensitively. On any other result the file is kept and
						// posted again later.
						if (resultValue != null && resultValue.equals(YES)) {
							// 删除已上传的文件
							new File(uploadPath).delete();
							// This deletes StatisticDataUtil.userPath, not the userPath argument,
							// and so removes the whole current-user directory.
							FileHelper.deleteSDDir(StatisticDataUtil.userPath);
						}
					}
				}
			}
		}
	}

	/**
	 * 公共数据写入upload.log
	 */
	protected void readCommData() {
		String uploadFile = StatisticDataUtil.userPath + "/" + "upload.log";
		File file = new File(uploadFile);
		// Writing only when the file is absent keeps the common data from being duplicated. No
		// newline is appended.
		if(!file.exists()){
			String fileStr= StatisticDataUtil.commDataToJSON().toString();
			FileHelper.appendSDJSONFile(uploadFile,
					fileStr);
		}
	}

	/**
	 * 读取公共数据并写入上传文件
	 */
	private void readCommonData(String userPath, String uploadPath) {
		String activeFile = userPath + "/" + "upload.log";
		File file = new File(activeFile);
		if (file.exists()) {
			String content = FileHandlerUtil.readFile(activeFile);
			// The source is deleted before the content is checked, so empty or "[]" content is
			// discarded, not kept.
			file.delete();

			if (content == null || content.equals("") || content.equals("[]")) {
			} else {
				String fileStr= PREFIX + content.toString();
				FileHelper.appendSDJSONFile(uploadPath,
						fileStr);
			}
		}
	}

	/***
	 * DPU资源
	 */
	public void readDpuData(String userPath, String uploadPath) {
		// 读取介质
		String dpuFile = userPath + "/" + "book";
		// A missing or empty book directory adds no section at all.
		File[] files = FileHandlerUtil.getAllFiles(dpuFile);
		if (files == null || files.length == 0) {
			return;
		}
		JSONObject jsonbook = new JSONObject();

		try {
			JSONArray jsonArray = new JSONArray();
			if (files != null && files.length > 0) {
				for (File f : files) {
					JSONObject jsonObject = new JSONObject();
					JSONArray contentJsonArray = FileHandlerUtil
							.readJSONArrayFromFile(f);
					if (contentJsonArray != null) {
						JSONObject jsonObject1 = contentJsonArray
								.getJSONObject(0);
						String parentId = null;
						try {
							// getString throws when the key is absent, and the catch leaves
							// parentId null so the file-name key is used.
							parentId = jsonObject1.getString("parentId");
						} catch (JSONException e) {

						}
						String chapterId = jsonObject1.optString("chapterId");
						if (parentId != null && !parentId.trim().isEmpty()) {
							jsonObject.put(parentId, contentJsonArray);
						} else {
							// The key is the file name without its extension, so "42.log" becomes
							// "42".
							String c=f.getName().substring(0,f.getName().lastIndexOf("."));
							jsonObject.put(c,
									contentJsonArray);
						}

						jsonArray.put(jsonObject);
						// Only files that parsed are deleted. A null read leaves the file in place
						// for the next merge.
						f.delete();
					}
				}
			}
			jsonbook.put("dpubArr", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty first array makes getJSONObject(0) throw. The outer catch then stops the loop,
		// and this line still appends the object without dpubArr.
		String fileStr=LINK_PREFIX + jsonbook.toString();
		FileHelper.appendSDJSONFile(uploadPath,
				fileStr);
	}

	/**
	 * 读取崩溃信息
	 */
	private void readCrashData(String userPath, String uploadPath) {
		String activeFile = userPath + "/" + "exception.log";
		JSONObject jsonbook = new JSONObject();
		File file = new File(activeFile);
		if (file.exists()) {
			try {
				JSONArray contentJsonArray = FileHandlerUtil
						.readJSONArrayFromFile(file);
				// When the read returns null, the file is still deleted and an empty "@{}" section
				// is appended.
				if (contentJsonArray != null) {
					jsonbook.put("activityUserArr", contentJsonArray);
				}
				file.delete();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			String fileStr=LINK_PREFIX + jsonbook.toString();
			FileHelper.appendSDJSONFile(uploadPath,
					fileStr);
		}
	}

	/**
	 * 读取客户端使用情况
	 */
	private void readActiveData(String userPath, String uploadPath) {
		String activeFile = userPath + "/" + "activityUser.log";
		JSONObject jsonbook = new JSONObject();
		File file = new File(activeFile);
		if (file.exists()) {
			try {
				JSONArray contentJsonArray = FileHandlerUtil
						.readJSONArrayFromFile(file);
				if (contentJsonArray != null) {
					jsonbook.put("activityUserArr", contentJsonArray);
				}
				file.delete();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The section is appended whenever the source existed, even if it held no records.
			String fileStr=LINK_PREFIX + jsonbook.toString();
			FileHelper.appendSDJSONFile(uploadPath,
					fileStr);
		}
	}

}
