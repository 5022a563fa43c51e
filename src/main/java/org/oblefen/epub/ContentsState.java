/*
 * Keeps an ordered list of per-resource layout records keyed by Uri: measured width and height, a
 * position, and page counts cached by orientation, font size and line height. A record moves
 * through three stages: loading (no size yet), locating (size known, no position) and then
 * positioned. Each add or insert overload creates the record if it is missing, but overwrites an
 * existing record only in the stage that call completes. Getters fall back to -1 for an unknown
 * Uri (0 for page counts), and the totals sum the known sizes.
 */
package org.oblefen.epub;

import android.net.Uri;

import java.util.ArrayList;

public class ContentsState {

    /**
     * insertState places a record at a given index, while addState appends it.
     */
    protected ArrayList<ContentState> mStates = new ArrayList<ContentState>();

    public int size() {
        return mStates.size();
    }

    public void clear() {
        mStates.clear();
    }


    /**
     * Registers a Uri as loading, with width, height and position at -1; an existing record in any
     * stage is left untouched.
     */
    public void addState(Uri resourceUri) {
        int index = find(resourceUri);
        if (index < 0) {
            mStates.add(new ContentState(resourceUri));
        }
    }

    /**
     * Fills in the size only while the record is still loading; the replacement is a fresh record,
     * so any page counts stored on the old one reset to 0.
     */
    public void addState(Uri resourceUri, int width, int height) {
        int index = find(resourceUri);
        if (index < 0) {
            mStates.add(new ContentState(resourceUri, width, height));
        } else if (mStates.get(index).isLoading()) {
            mStates.set(index, new ContentState(resourceUri, width, height));
        }
    }

    /**
     * Replaces the record only while it is locating (both sizes positive, position negative); a
     * loading record at -1/-1 is not upgraded by this call.
     */
    public void addState(Uri resourceUri, int width, int height, int position) {
        int index = find(resourceUri);
        if (index < 0) {
            mStates.add(new ContentState(resourceUri, width, height, position));
        } else if (mStates.get(index).isLocating()) {
            mStates.set(index, new ContentState(resourceUri, width, height, position));
        }
    }

    /**
     * index must lie in 0..size(), or ArrayList.add throws IndexOutOfBoundsException; when the Uri
     * already exists, index is ignored and the record keeps its place.
     */
    public void insertState(int index, Uri resourceUri) {
        int i = find(resourceUri);
        if (i < 0) {
            mStates.add(index, new ContentState(resourceUri));
        }
    }

    public void insertState(int index, Uri resourceUri, int width, int height) {
        int i = find(resourceUri);
        if (i < 0) {
            mStates.add(index, new ContentState(resourceUri, width, height));
        } else if (mStates.get(i).isLoading()) {
            mStates.set(i, new ContentState(resourceUri, width, height));
        }
    }

    public void insertState(int index, Uri resourceUri, int width, int height, int position) {
        int i = find(resourceUri);
        if (i < 0) {
            mStates.add(index, new ContentState(resourceUri, width, height, position));
        } else if (mStates.get(i).isLocating()) {
            mStates.set(i, new ContentState(resourceUri, width, height, position));
        }
    }

    public int find(Uri resourceUri) {
        for (int i = 0; i < mStates.size(); i++) {
            if (mStates.get(i).isResouceUri(resourceUri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An unknown Uri returns the fallback record's -1, the same value a loading record reports.
     */
    public int getWidth(Uri resourceUri) {
        for (int i = 0; i < mStates.size(); i++) {
            if (mStates.get(i).isResouceUri(resourceUri)) {
                return mStates.get(i).getWidth();
            }
        }
        return (new ContentState()).getWidth();
    }

    /**
     * Updates the record in place with no stage check, so it can move a record out of loading; for
     * example, setWidth(uri, 800) then setHeight(uri, 1200) on a record at -1/-1 makes isLocating
     * true.
     */
    public void setWidth(Uri resourceUri, int width) {
        for (int i = 0; i < mStates.size(); i++) {
            if (mStates.get(i).isResouceUri(resourceUri)) {
                mStates.get(i).setWidth(width);
            }
        }
    }


    public int getHeight(Uri resourceUri) {
        for (int i = 0; i < mStates.size(); i++) {
            if (mStates.get(i).isResouceUri(resourceUri)) {
                return mStates.get(i).getHeight();
            }
        }
        return (new ContentState()).getHeight();
    }

    public void setHeight(Uri resourceUri, int height) {
        for (int i = 0; i < mStates.size(); i++) {
            if (mStates.get(i).isResouceUri(resourceUri)) {
                mStates.get(i).setHeight(height);
            }
        }
    }

    public int getPosition(Uri resourceUri) {
        for (int i = 0; i < mStates.size(); i++) {
            if (mStates.get(i).isResouceUri(resourceUri)) {
                return mStates.get(i).getPosition();
            }
        }
        return (new ContentState()).getPosition();
    }


    /**
     * Unknown sizes (-1) and zeros count as 0: heights 300, -1 and 450 give 750.
     */
    public int getHeightTotal() {
        int height = 0;
        for (int i = 0; i < mStates.size(); i++) {
            int h = mStates.get(i).getHeight();
            if (h <= 0) {
                h = 0;
            }
            height += h;
        }
        return height;
    }

    public int getWidthTotal() {
        int width = 0;
        for (int i = 0; i < mStates.size(); i++) {
            int h = mStates.get(i).getWidth();
            if (h <= 0) {
                h = 0;
            }
            width += h;
        }
        return width;
    }


    /**
     * True if any record still lacks both width and height.
     */
    public boolean isLoading() {
        for (int i = 0; i < mStates.size(); i++) {
            if (mStates.get(i).isLoading()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the Uri of the first loading record in list order, or null when no record is
     * loading.
     */
    public Uri getLoadingResourceUri() {
        for (int i = 0; i < mStates.size(); i++) {
            if (mStates.get(i).isLoading()) {
                return mStates.get(i).getResouceUri();
            }
        }
        return null;
    }


    public Uri firstResourceUri() {
        return size() > 0 ? mStates.get(0).getResouceUri() : null;
    }

    public Uri lastResourceUri() {
        return size() > 0 ? mStates.get(size() - 1).getResouceUri() : null;
    }

    /**
     * Out-of-range indexes return null instead of throwing.
     */
    public Uri getResourceUri(int index) {
        return (index >= 0 && index < size()) ?
                mStates.get(index).getResouceUri() : null;
    }


    public void setPageCount(boolean land, Uri resourceUri, int fontSize, int lineHeight, int pageCount) {
        for (int i = 0; i < mStates.size(); i++) {
            if (mStates.get(i).isResouceUri(resourceUri)) {
                mStates.get(i).setPageCount(land, fontSize, lineHeight, pageCount);
            }
        }
    }

    /**
     * Returns 0 for an unknown Uri, the same value as a count that was never stored.
     */
    public int getPageCount(boolean land, Uri resourceUri, int fontSize, int lineHeight) {
        for (int i = 0; i < mStates.size(); i++) {
            if (mStates.get(i).isResouceUri(resourceUri)) {
                return mStates.get(i).getPageCount(land, fontSize, lineHeight);
            }
        }
        return 0;
    }


    /**
     * mValid is false only in the no-argument record used as a fallback and after clear().
     */
    private class ContentState {

        protected boolean mValid = false;
        protected Uri mResourceUri;
        protected int mWidth, mHeight;
        protected int mPosition;

        // [landscape/portrait][font size][line height]
        protected int[][][] mPageCount = new int[2][5][4];

        /**
         * Gives the fallback values: every size getter returns -1 and getResouceUri returns null.
         */
        public ContentState() {
            mValid = false;
            mResourceUri = null;
            mWidth = -1;
            mHeight = -1;
            mPosition = -1;
        }

        public ContentState(Uri resourceUri) {
            mValid = true;
            mResourceUri = resourceUri;
            mWidth = -1;
            mHeight = -1;
            mPosition = -1;
        }

        public ContentState(Uri resourceUri, int width, int height) {
            mValid = true;
            mResourceUri = resourceUri;
            mWidth = width;
            mHeight = height;
            mPosition = -1;
        }

        public ContentState(Uri resourceUri, int width, int height, int position) {
            mValid = true;
            mResourceUri = resourceUri;
            mWidth = width;
            mHeight = height;
            mPosition = position;
        }

        public void clear() {
            mValid = false;
            mResourceUri = null;
            mWidth = -1;
            mHeight = -1;
            mPosition = -1;
        }

        public boolean isValid() {
            return mValid;
        }

        /**
         * Loading means both sizes are negative; a record with only one size set is neither
         * loading nor locating.
         */
        public boolean isLoading() {
            return mValid && (mWidth < 0) && (mHeight < 0);
        }

        public boolean isLocating() {
            return mValid && (mWidth > 0) && (mHeight > 0) && (mPosition < 0);
        }

        public boolean isResouceUri(Uri resourceUri) {
            return mValid && (mResourceUri.equals(resourceUri));
        }

        public Uri getResouceUri() {
            return mValid ? mResourceUri : null;
        }

        public int getWidth() {
            return mValid ? mWidth : -1;
        }

        public int getHeight() {
            return mValid ? mHeight : -1;
        }

        public int getPosition() {
            return mValid ? mPosition : -1;
        }


        /**
         * fontSize is clamped to 1..5 but lineHeight is not, so lineHeight must be 1..4; for
         * example, land=true, fontSize 7 and lineHeight 2 read mPageCount[0][4][1].
         */
        public int getPageCount(boolean land, int fontSize, int lineHeight) {
            if (fontSize > 5) {
                fontSize = 5;
            } else if (fontSize < 1) {
                fontSize = 1;
            }

            return (land) ?
                    (mValid ? mPageCount[0][fontSize - 1][lineHeight - 1] : 0) :
                    (mValid ? mPageCount[1][fontSize - 1][lineHeight - 1] : 0);
        }

        /**
         * Nothing is clamped here: fontSize must be 1..5 and lineHeight 1..4, or an
         * ArrayIndexOutOfBoundsException is thrown.
         */
        public void setPageCount(boolean land, int fontSize, int lineHeight, int pageCount) {
            if (land) {
                mPageCount[0][fontSize - 1][lineHeight - 1] = pageCount;
            } else {
                mPageCount[1][fontSize - 1][lineHeight - 1] = pageCount;
            }
        }


        public void setWidth(int width) {
            mWidth = width;
        }

        public void setHeight(int height) {
            mHeight = height;
        }


    }

}
