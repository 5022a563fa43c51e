/*
 * Carries the settings a document is typeset with and derives the page geometry from them:
 * getPagePadding adds outer and inner padding, and getTextRect cuts that padding from the page
 * size. The JSON form, equals and hashCode all cover the same fields. mIsFixed is in none of them,
 * so a value read from JSON has mIsFixed false.
 */
package com.syteria.reader.domain.document;

import android.graphics.Rect;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * How a document is laid out: page size and paddings, font size and fonts, line gap, paragraph
 * spacing and first-line indent (negative values keep the book's own).
 */
public class DocLayoutParams {
	public int mPageWidth = 0;
	public int mPageHeight = 0;
	public Rect mPageOuterPadding = new Rect();
	public Rect mPageInnerPadding = new Rect();
	public int mFontSize = 0;
	public double mLineGap = 1;
	public double mParaSpacing = 1;
	public double mFirstLineIndent = 2;
	/**
	 * Final, so the copy and JSON constructors fill this map rather than replace it.
	 */
	public final LinkedHashMap<String, String> mFontMap = new LinkedHashMap<String, String>();
	public String mDefaultFontName_zh = "";
	public String mDefaultFontName_en = "";
	/** True for a fixed-layout book (its pages keep their own size and colours). */
	public boolean mIsFixed = false;

	public DocLayoutParams() {
	}

	/**
	 * Makes new Rects and a new map, so changing the copy's paddings or fonts leaves the original
	 * alone.
	 */
	public DocLayoutParams(DocLayoutParams another) {
		mPageWidth = another.mPageWidth;
		mPageHeight = another.mPageHeight;
		mPageOuterPadding = new Rect(another.mPageOuterPadding);
		mPageInnerPadding = new Rect(another.mPageInnerPadding);
		mFontSize = another.mFontSize;
		mLineGap = another.mLineGap;
		mParaSpacing = another.mParaSpacing;
		mFirstLineIndent = another.mFirstLineIndent;
		mFontMap.putAll(another.mFontMap);
		mDefaultFontName_zh = another.mDefaultFontName_zh;
		mDefaultFontName_en = another.mDefaultFontName_en;
		mIsFixed = another.mIsFixed;
	}

	/**
	 * Every key except font_map, font_zh and font_en is required. A missing one throws
	 * JSONException and no object is made.
	 */
	public DocLayoutParams(JSONObject json) throws JSONException {
		mPageWidth = json.getInt("page_width");
		mPageHeight = json.getInt("page_height");
		mPageOuterPadding = rect(json.getJSONObject("outer_padding"));
		mPageInnerPadding = rect(json.getJSONObject("inner_padding"));
		mFontSize = json.getInt("font_size");
		mLineGap = json.getDouble("line_gap");
		mParaSpacing = json.getDouble("para_spacing");
		mFirstLineIndent = json.getDouble("first_line_indent");
		JSONObject fonts = json.optJSONObject("font_map");
		if (fonts != null) {
			for (Iterator<String> it = fonts.keys(); it.hasNext();) {
				String key = it.next();
				mFontMap.put(key, fonts.getString(key));
			}
		}
		mDefaultFontName_zh = json.optString("font_zh");
		mDefaultFontName_en = json.optString("font_en");
	}

	private static Rect rect(JSONObject json) throws JSONException {
		// The keys l, t, r and b match those json(Rect) writes.
		return new Rect(json.getInt("l"), json.getInt("t"), json.getInt("r"), json.getInt("b"));
	}

	private static JSONObject json(Rect rect) throws JSONException {
		return new JSONObject().put("l", rect.left).put("t", rect.top).put("r", rect.right).put("b", rect.bottom);
	}

	/**
	 * A JSONException stops the filling early, and the partly filled object is returned.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("page_width", mPageWidth);
			json.put("page_height", mPageHeight);
			json.put("outer_padding", json(mPageOuterPadding));
			json.put("inner_padding", json(mPageInnerPadding));
			json.put("font_size", mFontSize);
			json.put("line_gap", mLineGap);
			json.put("para_spacing", mParaSpacing);
			json.put("first_line_indent", mFirstLineIndent);
			json.put("font_map", new JSONObject(mFontMap));
			json.put("font_zh", mDefaultFontName_zh);
			json.put("font_en", mDefaultFontName_en);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public boolean isFixed() {
		return mIsFixed;
	}

	/** The whole padding of the text area: outer and inner padding added. */
	public Rect getPagePadding() {
		// Example: outer (10, 20, 10, 20) and inner (5, 5, 5, 5) give (15, 25, 15, 25).
		return new Rect(mPageOuterPadding.left + mPageInnerPadding.left, mPageOuterPadding.top + mPageInnerPadding.top,
				mPageOuterPadding.right + mPageInnerPadding.right, mPageOuterPadding.bottom + mPageInnerPadding.bottom);
	}

	/** The text area of a page, inside the whole padding. */
	public Rect getTextRect() {
		Rect padding = getPagePadding();
		// Right and bottom are edges, not widths. With that padding, a 1080 by 1920 page gives
		// (15, 25, 1065, 1895).
		return new Rect(padding.left, padding.top, mPageWidth - padding.right, mPageHeight - padding.bottom);
	}

	@Override
	public String toString() {
		return toJson().toString();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DocLayoutParams)) {
			return false;
		}
		DocLayoutParams another = (DocLayoutParams) o;
		// Doubles are compared exactly with ==, so a value that differs only by rounding counts as
		// different.
		return mPageWidth == another.mPageWidth && mPageHeight == another.mPageHeight
				&& mPageOuterPadding.equals(another.mPageOuterPadding)
				&& mPageInnerPadding.equals(another.mPageInnerPadding) && mFontSize == another.mFontSize
				&& mLineGap == another.mLineGap && mParaSpacing == another.mParaSpacing
				&& mFirstLineIndent == another.mFirstLineIndent && mFontMap.equals(another.mFontMap)
				&& mDefaultFontName_zh.equals(another.mDefaultFontName_zh)
				&& mDefaultFontName_en.equals(another.mDefaultFontName_en);
	}

	@Override
	public int hashCode() {
		// Hashes the JSON text built from the fields equals compares.
		return toString().hashCode();
	}
}
