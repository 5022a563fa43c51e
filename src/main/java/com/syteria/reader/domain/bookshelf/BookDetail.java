/*
 * Holds a book's intro, publisher, ISBN, translator, editor, advert settings and info-updated
 * flag, read from and written back as one JSON string. The constructor and toString use the same
 * keys, so a value survives the round trip.
 */
package com.syteria.reader.domain.bookshelf;

import org.json.JSONObject;

/**
 * The descriptive details of a book, kept in the books table as JSON.
 */
public class BookDetail {
	public boolean mHasAds = false;
	public int mAdDuration = 0;
	public String mIntro = "";
	public String mPublisher = "";
	public String mIsbn = "";
	public String mTranslator = "";
	public String mEditor = "";
	public boolean mMiCloudBookInfoUpdated = false;

	public BookDetail() {
	}

	/**
	 * Leaves the advert and info-updated fields at their defaults.
	 */
	public BookDetail(String intro, String publisher, String isbn, String translator, String editor) {
		mIntro = intro;
		mPublisher = publisher;
		mIsbn = isbn;
		mTranslator = translator;
		mEditor = editor;
	}

	public BookDetail(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			mIntro = obj.optString("intro");
			mPublisher = obj.optString("publisher");
			mIsbn = obj.optString("isbn");
			mTranslator = obj.optString("translator");
			mEditor = obj.optString("editor");
			// Missing keys read as false, 0 or "" rather than failing.
			mMiCloudBookInfoUpdated = obj.optBoolean("info_updated");
			mHasAds = obj.optBoolean("has_ads");
			mAdDuration = obj.optInt("ad_duration");
		} catch (Exception e) {
			// an empty or broken value leaves the defaults
		}
	}

	@Override
	public String toString() {
		// org.json drops a key whose value is null, so a null field is written as absent and reads
		// back as "".
		JSONObject obj = new JSONObject();
		try {
			obj.put("intro", mIntro).put("publisher", mPublisher).put("isbn", mIsbn)
					.put("translator", mTranslator).put("editor", mEditor)
					.put("info_updated", mMiCloudBookInfoUpdated)
					.put("has_ads", mHasAds).put("ad_duration", mAdDuration);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
