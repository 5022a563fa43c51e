/*
 * Callbacks for document events: open, open failure, close, page count changes, pagination
 * progress and finished text searches.
 */
package com.syteria.reader.domain.document;

public interface DocumentListener {
    public void onDocOpened(Document doc);

    public void onDocOpenFailed(Document doc);

    public void onDocClosed(Document doc);

    public void onPageCountChanged(Document doc, long pageCount);

    public void onPaginating(Document doc, float progress);

    public void onFindTextCompleted(Document doc, FindTextResult result);
}
