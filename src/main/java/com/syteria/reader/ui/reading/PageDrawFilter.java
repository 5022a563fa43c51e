/*
 * Collects drawing options for one page: a bit flag for preformatted-text icons, and two lists of
 * object indices, one for active pictures and one for galleries, each queried by a matching
 * contains method.
 */
package com.syteria.reader.ui.reading;

import android.graphics.DrawFilter;

import java.util.LinkedList;

/**
 * Drawing flags for a page
 */
public class PageDrawFilter extends DrawFilter {
    private static final int FILTER_PREFORMATTED_TEXT_ICONS = 1;
    /**
     * Entries may repeat and are never removed; contains compares boxed values by equality with a
     * linear scan.
     */
    private final LinkedList<Integer> mActivePicIndexList = new LinkedList<Integer>();
    private final LinkedList<Integer> mGalleryIndexList = new LinkedList<Integer>();
    private int mFlags = 0;


    public void addPreformattedTextIcons() {
        mFlags |= FILTER_PREFORMATTED_TEXT_ICONS;
    }


    public void addActivePicture(int objectIndex) {
        mActivePicIndexList.add(objectIndex);
    }


    public void addGallery(int objectIndex) {
        mGalleryIndexList.add(objectIndex);
    }


    public boolean containsActivePicture(int objectIndex) {
        return mActivePicIndexList.contains(objectIndex);
    }


    public boolean containsGallery(int objectIndex) {
        return mGalleryIndexList.contains(objectIndex);
    }


    public boolean containsPreformattedTextIcons() {
        return (mFlags & FILTER_PREFORMATTED_TEXT_ICONS) == FILTER_PREFORMATTED_TEXT_ICONS;
    }

}
