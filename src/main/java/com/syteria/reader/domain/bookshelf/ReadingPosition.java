package com.syteria.reader.domain.bookshelf;

import com.syteria.reader.domain.document.PointAnchor;
import com.syteria.reader.domain.document.epub.EpubCharAnchor;

import org.json.JSONObject;

/**
 * Where a book was last read: the anchor of the page start, the comic frame shown (-1 none), the
 * percent read, and the fixed-layout scroll. It is stored as JSON in books.last_reading_position.
 */
public class ReadingPosition {
	public PointAnchor mAnchor = null;
	public int mSlideIndex = -1;
	public float mPercent = 0;
	private FixedInfo mFixedInfo = new FixedInfo();
	public String mChapterId = null;

	public ReadingPosition(PointAnchor anchor, int slideIndex, float percent, FixedInfo fixedInfo, String chapterId) {
		mAnchor = anchor;
		mSlideIndex = slideIndex;
		mPercent = percent;
		mFixedInfo = fixedInfo != null ? fixedInfo : new FixedInfo();
		mChapterId = chapterId;
	}

	/** Reads the JSON form; null or broken JSON gives the start of the book. */
	public ReadingPosition(BookFormat format, String json) {
		if (json == null || json.length() == 0) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject anchor = obj.optJSONObject("anchor");
			if (anchor != null && format != BookFormat.PDF) {
				mAnchor = EpubCharAnchor.valueOf(anchor);
			}
			mSlideIndex = obj.optInt("slide_index", -1);
			mPercent = (float) obj.optDouble("percent", 0);
			mFixedInfo = new FixedInfo(obj.optJSONObject("fixed_info"));
			mChapterId = obj.has("chapter_id") ? obj.getString("chapter_id") : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public FixedInfo getFixedInfo() {
		return mFixedInfo;
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			if (mAnchor != null) {
				obj.put("anchor", mAnchor.toJson());
			}
			obj.put("slide_index", mSlideIndex);
			obj.put("percent", mPercent);
			obj.put("fixed_info", mFixedInfo.toJson());
			if (mChapterId != null) {
				obj.put("chapter_id", mChapterId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
