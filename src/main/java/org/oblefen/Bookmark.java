/*
 * Value holder for a reading position that round-trips through a Bundle: save writes every field
 * under fixed keys, and the Bundle constructor reads them back. The scroll constructor leaves the
 * page, orientation and font fields at their defaults, and the page constructor leaves the scroll
 * mark at 0, so both kinds share one Bundle layout.
 */
package org.oblefen;

import android.net.Uri;
import android.os.Bundle;

/**
 * A reading position: the book file, the chapter and either a scroll ratio in the chapter
 * (scrolling mode) or a page number with the orientation and font size it was counted in.
 */
public class Bookmark {
    /**
     * These keys are shared by save and the Bundle constructor; renaming one breaks restoring
     * state saved earlier.
     */
    private static final String KEY_FILE = "bookmark_file";
    private static final String KEY_URI = "bookmark_uri";
    private static final String KEY_SCROLL = "bookmark_scroll";
    private static final String KEY_PAGE = "bookmark_page";
    private static final String KEY_LAND = "bookmark_land";
    private static final String KEY_FONT = "bookmark_font";

    private String mFileName;
    private Uri mResourceUri;
    private float mScrollMark;
    private int mPageMark;
    private boolean mLandscape;
    private int mFontSize;

    public Bookmark(String fileName, Uri resourceUri, float scrollMark) {
        mFileName = fileName;
        mResourceUri = resourceUri;
        mScrollMark = scrollMark;
    }

    public Bookmark(String fileName, Uri resourceUri, int pageMark, boolean landscape, int fontSize) {
        mFileName = fileName;
        mResourceUri = resourceUri;
        mPageMark = pageMark;
        mLandscape = landscape;
        mFontSize = fontSize;
    }

    public Bookmark(Bundle bundle) {
        // A null bundle yields a null file and URI and zero marks; missing keys likewise read back
        // as null, 0, 0f or false.
        if (bundle != null) {
            mFileName = bundle.getString(KEY_FILE);
            String uri = bundle.getString(KEY_URI);
            mResourceUri = uri == null ? null : Uri.parse(uri);
            mScrollMark = bundle.getFloat(KEY_SCROLL);
            mPageMark = bundle.getInt(KEY_PAGE);
            mLandscape = bundle.getBoolean(KEY_LAND);
            mFontSize = bundle.getInt(KEY_FONT);
        }
    }

    public void save(Bundle bundle) {
        bundle.putString(KEY_FILE, mFileName);
        // The URI is stored as its string and parsed back on restore; a null URI stays null both
        // ways.
        bundle.putString(KEY_URI, mResourceUri == null ? null : mResourceUri.toString());
        bundle.putFloat(KEY_SCROLL, mScrollMark);
        bundle.putInt(KEY_PAGE, mPageMark);
        bundle.putBoolean(KEY_LAND, mLandscape);
        bundle.putInt(KEY_FONT, mFontSize);
    }

    public String getFileName() {
        return mFileName;
    }

    public Uri getResourceUri() {
        return mResourceUri;
    }

    public float getScrollMark() {
        return mScrollMark;
    }

    public int getPageMark() {
        return mPageMark;
    }
}
