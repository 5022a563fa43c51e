package org.oblefen.epub;

import android.net.Uri;

import java.io.Serializable;

/**
 * An entry of the table of contents (or a bookmark shown like one): its label, its target as a
 * resource name with an optional "#anchor" or query, and its level (1 for the top level).
 */
public class NavPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mId;
    private String mNavLabel;
    private String mContent;
    private int mGrade = 1;
    private String mPos;

    public NavPoint(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public String getNavLabel() {
        return mNavLabel;
    }

    public void setNavLabel(String navLabel) {
        mNavLabel = navLabel;
    }

    /** The target as a resource name, e.g. "OEBPS/Text/ch1.xhtml#sec2". */
    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    /** The target resource as served to the web view, without anchor or query. */
    public Uri getContentWithoutTag() {
        String name = mContent;
        int cut = indexOfTag(name);
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        return Book.resourceName2Url(name);
    }

    /** The anchor of the target ("sec2"), or null. */
    public String getContentTag() {
        int hash = mContent == null ? -1 : mContent.indexOf('#');
        return hash < 0 ? null : mContent.substring(hash + 1);
    }

    private static int indexOfTag(String s) {
        if (s == null) {
            return -1;
        }
        int hash = s.indexOf('#');
        int query = s.indexOf('?');
        return hash < 0 ? query : query < 0 ? hash : Math.min(hash, query);
    }

    public int getGrade() {
        return mGrade;
    }

    public void setGrade(int grade) {
        mGrade = grade;
    }

    /** Position of the target anchor in its page, as the page's script reports it. */
    public String getPos() {
        return mPos;
    }

    public void setPos(String pos) {
        mPos = pos;
    }
}
