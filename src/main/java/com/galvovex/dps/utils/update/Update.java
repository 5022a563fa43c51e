/*
 * Parses a version-check JSON reply into read-only fields. Missing keys give state 0, a null
 * downloadUrl and an empty updateLog.
 */
package com.galvovex.dps.utils.update;

import org.json.JSONObject;

/**
 * 版本检查的结果：state 为 1 时有新版本，downloadUrl 为安装包地址，updateLog 为更新说明。
 */
public class Update {

	private int state;
	private String downloadUrl;
	private String updateLog;

	public static Update parse(JSONObject json) {
		Update update = new Update();
		update.state = json.optInt("state");
		update.downloadUrl = json.optString("downloadUrl", null);
		update.updateLog = json.optString("updateLog", "");
		return update;
	}

	public int getState() {
		return state;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}
}
