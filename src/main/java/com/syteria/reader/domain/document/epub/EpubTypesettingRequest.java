/*
 * Ties a page anchor, which is required, to an optional listener and a new result object that
 * records the request's progress while it sits in the context's queue.
 */
package com.syteria.reader.domain.document.epub;

/**
 * 页面排版请求
 */
class EpubTypesettingRequest {

    public final EpubSingleTypesettingResult        mResult         = new EpubSingleTypesettingResult();
    public final EpubSinglePageAnchor               mPageAnchor;
    public final EpubSingleTypesettingListener      mListener;


    public EpubTypesettingRequest(EpubSinglePageAnchor pageAnchor, EpubSingleTypesettingListener listener) {
        assert (pageAnchor != null);
        mPageAnchor = pageAnchor;
        mListener = listener;
    }

}
