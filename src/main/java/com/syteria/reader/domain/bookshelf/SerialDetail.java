package com.syteria.reader.domain.bookshelf;

import org.json.JSONObject;

/**
 * The serial facts of a serialised book, kept in the books table as JSON.
 */
public class SerialDetail {
	public boolean mHasAds = false;
	public int mAdDuration = 0;
	public int mNewlyUpdates = 0;
	public long mUpdateTime = 0;
	public float mEntirePrice = 0;

	public SerialDetail(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			mUpdateTime = obj.optLong("update_time");
			mEntirePrice = (float) obj.optDouble("entire_price", 0);
			mHasAds = obj.optBoolean("has_ads");
			mAdDuration = obj.optInt("ad_duration");
			mNewlyUpdates = obj.optInt("newly_updates");
		} catch (Exception e) {
			// an empty or broken value leaves the defaults
		}
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("update_time", mUpdateTime).put("entire_price", mEntirePrice).put("has_ads", mHasAds).put("ad_duration", mAdDuration)
					.put("newly_updates", mNewlyUpdates);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
