package org.oblefen.epub;

import android.content.Intent;

import java.util.ArrayList;

/**
 * The book's table of contents in reading order, flattened (each entry keeps its level).
 */
public class TableOfContents {
    private ArrayList<NavPoint> mNavPoints = new ArrayList<NavPoint>();

    public TableOfContents() {
    }

    /** Reads the entries packed into the intent under the key. */
    @SuppressWarnings("unchecked")
    public TableOfContents(Intent intent, String key) {
        ArrayList<NavPoint> points = (ArrayList<NavPoint>) intent.getSerializableExtra(key);
        if (points != null) {
            mNavPoints = points;
        }
    }

    public void pack(Intent intent, String key) {
        intent.putExtra(key, mNavPoints);
    }

    public void add(NavPoint navPoint) {
        mNavPoints.add(navPoint);
    }

    public int size() {
        return mNavPoints.size();
    }

    public NavPoint get(int index) {
        return mNavPoints.get(index);
    }

    public ArrayList<NavPoint> getNavPoint() {
        return mNavPoints;
    }
}
