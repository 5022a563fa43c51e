package com.syteria.reader.domain.bookshelf;

import org.json.JSONObject;

/**
 * Where a book is downloaded from and to, kept in the books table as JSON.
 */
public class BookDownloadInfo {
	public String mDownloadUrl = "";
	public String mLocalPath = "";

	public BookDownloadInfo(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			mDownloadUrl = obj.optString("url");
			mLocalPath = obj.optString("path");
		} catch (Exception e) {
			// an empty or broken value leaves the defaults
		}
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("url", mDownloadUrl).put("path", mLocalPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
