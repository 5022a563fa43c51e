/*
 * Holds the scroll point and orientation of a fixed-layout page, converted to and from JSON with
 * the keys left, top and orientation.
 */
package com.syteria.reader.domain.bookshelf;

import android.graphics.PointF;

import com.syteria.reader.ui.reading.ReadingOrientation;

import org.json.JSONObject;

/**
 * Where a fixed-layout page was scrolled to (its left-top point) and the orientation it was read in.
 */
public class FixedInfo {
	private final PointF mLeftTop = new PointF();
	private ReadingOrientation mReadingOrientation = ReadingOrientation.PORTRAIT;

	public FixedInfo() {
	}

	public FixedInfo(JSONObject json) {
		// Null JSON leaves (0, 0) and portrait; missing keys give the same.
		if (json != null) {
			mLeftTop.set((float) json.optDouble("left", 0), (float) json.optDouble("top", 0));
			try {
				mReadingOrientation = ReadingOrientation.valueOf(json.optString("orientation", "PORTRAIT"));
			} catch (IllegalArgumentException e) {
				mReadingOrientation = ReadingOrientation.PORTRAIT;
			}
		}
	}

	public PointF getLeftTop() {
		// Returns the live point, so changing it changes this info.
		return mLeftTop;
	}

	public void setLeftTop(float left, float top) {
		mLeftTop.set(left, top);
	}

	public ReadingOrientation getReadingOrientation() {
		return mReadingOrientation;
	}

	public void setReadingOrientation(ReadingOrientation orientation) {
		mReadingOrientation = orientation;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("left", mLeftTop.x).put("top", mLeftTop.y).put("orientation", mReadingOrientation.name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
