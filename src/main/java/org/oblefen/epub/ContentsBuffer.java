/*
 * Caches per-resource HTML head markup and body chunks in two lists, keyed by resource Uri. A
 * caller may first register a Uri with no content, which creates a placeholder that reports as
 * still reading. A later add with content replaces that placeholder once; after that the entry is
 * never overwritten. Lookups scan linearly and return the first match, and the add methods keep at
 * most one findable entry per Uri.
 */
package org.oblefen.epub;

import android.net.Uri;

import java.util.ArrayList;

/**
 * The file contains some buffered content used to create WebView. They are
 * about HTML head and HTML body of resource page.
 * <p/>
 * 该文件包含几个缓冲内容，用来创建WebView。这些内容是有关资源页面的 HTML前部HTML正文
 */
public class ContentsBuffer {

    /**
     * Heads and bodies are tracked separately, so a Uri can have its head filled while its body is
     * still reading.
     */
    protected ArrayList<ContentHeadBuffer> mHeads = new ArrayList<ContentHeadBuffer>();
    protected ArrayList<ContentBodyBuffer> mBodys = new ArrayList<ContentBodyBuffer>();

    public void clear() {
        mHeads.clear();
        mBodys.clear();
    }


    public void addHead(Uri resourceUri) {
        int index = findHead(resourceUri);
        if (index < 0) {
            mHeads.add(new ContentHeadBuffer(resourceUri));
        }
    }

    /**
     * An existing entry is replaced only while it is still reading; a filled entry keeps its first
     * content and later calls are ignored.
     */
    public void addHead(Uri resourceUri, String innerHtml) {
        int index = findHead(resourceUri);
        if (index < 0) {
            mHeads.add(new ContentHeadBuffer(resourceUri, innerHtml));
        } else if (mHeads.get(index).isReading()) {
            mHeads.set(index, new ContentHeadBuffer(resourceUri, innerHtml));
        }
    }

    public void addBody(Uri resourceUri) {
        int index = findBody(resourceUri);
        if (index < 0) {
            mBodys.add(new ContentBodyBuffer(resourceUri));
        }
    }

    public void addBody(Uri resourceUri, ArrayList<String> innerChuncks) {
        int index = findBody(resourceUri);
        if (index < 0) {
            mBodys.add(new ContentBodyBuffer(resourceUri, innerChuncks));
        } else if (mBodys.get(index).isReading()) {
            mBodys.set(index, new ContentBodyBuffer(resourceUri, innerChuncks));
        }
    }

    /**
     * Returns the index of the first entry whose Uri equals resourceUri, or -1; entries built from
     * empty content never match.
     */
    public int findHead(Uri resourceUri) {
        for (int i = 0; i < mHeads.size(); i++) {
            if (mHeads.get(i).isResourceUri(resourceUri)) {
                return i;
            }
        }
        return -1;
    }


    public int findBody(Uri resourceUri) {
        for (int i = 0; i < mBodys.size(); i++) {
            if (mBodys.get(i).isResourceUri(resourceUri)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Returns null both for an unknown Uri and for a placeholder, since a placeholder holds no
     * HTML.
     */
    public String getHead(Uri resourceUri) {
        for (int i = 0; i < mHeads.size(); i++) {
            if (mHeads.get(i).isResourceUri(resourceUri)) {
                return mHeads.get(i).getInnerHtml();
            }
        }
        return null;
    }

    public ArrayList<String> getBody(Uri resourceUri) {
        for (int i = 0; i < mBodys.size(); i++) {
            if (mBodys.get(i).isResourceUri(resourceUri)) {
                return mBodys.get(i).getInnerChuncks();
            }
        }
        return null;
    }


    /**
     * An unknown Uri reports false, the same as a filled one.
     */
    public boolean isReadingHead(Uri resourceUri) {
        int index = findHead(resourceUri);
        if (index < 0) {
            return false;
        }

        return mHeads.get(index).isReading();
    }

    public boolean isReadingBody(Uri resourceUri) {
        int index = findBody(resourceUri);
        if (index < 0) {
            return false;
        }

        return mBodys.get(index).isReading();
    }

    /**
     * True while either the head or the body of the Uri is still a placeholder.
     */
    public boolean isReading(Uri resourceUri) {
        return isReadingHead(resourceUri) || isReadingBody(resourceUri);
    }


    /**
     * Shared state for both buffer kinds: mValid becomes true only when non-empty content is
     * supplied.
     */
    private class ContentBuffer {
        protected boolean mValid = false;
        protected Uri mResourceUri;

        public ContentBuffer() {
        }

        public ContentBuffer(Uri resourceUri) {
            mValid = false;
            mResourceUri = resourceUri;
        }

        public void clear() {
            mValid = false;
            mResourceUri = null;
        }

        public boolean isValid() {
            return mValid;
        }

        public boolean isResourceUri(Uri resourceUri) {
            // a buffer built from empty content has no resource uri
            return mResourceUri != null && mResourceUri.equals(resourceUri);
        }

        /**
         * A placeholder (a Uri but no content) counts as reading; an entry built from empty
         * content is also invalid, but it has no Uri, so no lookup ever reaches it.
         */
        public boolean isReading() {
            return !isValid();
        }

    }

    private class ContentHeadBuffer extends ContentBuffer {
        protected String mInnerHtml;

        public ContentHeadBuffer(Uri resourceUri) {
            super(resourceUri);
        }

        /**
         * Empty innerHtml leaves the buffer invalid with a null Uri, so if it replaces a
         * placeholder through addHead, findHead stops finding the Uri and isReadingHead turns
         * false; a null innerHtml throws NullPointerException from isEmpty.
         */
        public ContentHeadBuffer(Uri resourceUri, String innerHtml) {
            if (!innerHtml.isEmpty()) {
                mValid = true;
                mResourceUri = resourceUri;
                mInnerHtml = innerHtml;
            }
        }

        @Override
        public void clear() {
            super.clear();
            mInnerHtml = null;
        }


        public String getInnerHtml() {
            return mInnerHtml;
        }

    }

    private class ContentBodyBuffer extends ContentBuffer {
        private ArrayList<String> mInnerChuncks;

        public ContentBodyBuffer(Uri resourceUri) {
            super(resourceUri);
        }

        /**
         * Follows the same rule as the head buffer: an empty chunk list yields an entry no lookup
         * can find, and a non-empty list is kept by reference.
         */
        public ContentBodyBuffer(Uri resourceUri, ArrayList<String> innerChuncks) {
            if (!innerChuncks.isEmpty()) {
                mValid = true;
                mResourceUri = resourceUri;
                mInnerChuncks = innerChuncks;
            }
        }

        @Override
        public void clear() {
            super.clear();
            mInnerChuncks = null;
        }

        public ArrayList<String> getInnerChuncks() {
            return mInnerChuncks;
        }

    }

}
