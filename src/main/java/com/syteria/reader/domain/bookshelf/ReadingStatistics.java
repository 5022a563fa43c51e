/*
 * Holds the accumulated reading time and converts it to and from JSON, reading either the
 * "total_reading_time" or the "mTotalReadingTime" key and always writing the first one.
 */
package com.syteria.reader.domain.bookshelf;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读统计信息类
 */
public class ReadingStatistics {
	public long mTotalReadingTime;// 累计阅读时间
	
	public ReadingStatistics(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			// The first key wins; if it is absent the second is used, and if both are absent the
			// time is 0. Malformed JSON also leaves the field at 0.
			mTotalReadingTime = json.optLong("total_reading_time", json.optLong("mTotalReadingTime"));
		} catch (JSONException x) {
		}
	}
	
	public ReadingStatistics(long time) {
		mTotalReadingTime = time;
	}
	
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("total_reading_time", mTotalReadingTime);
		} catch (JSONException e) {
		}
		return json.toString();
	}

}
