/*
 * Receives change notices from a ReadingFeature: reading-mode switches as old and new ints,
 * page-count changes, moves of the current page as old and new anchors, and pagination progress as
 * a ratio.
 */
package com.syteria.reader.ui.reading;

import com.syteria.reader.domain.document.PageAnchor;

public interface ReadingListener {
	void onReadingModeChanged(ReadingFeature readingFeature, int old_mode, int new_mode);

	void onPageCountChanged(ReadingFeature readingFeature, long pageCount);

	void onCurrentPageChanged(ReadingFeature readingFeature, PageAnchor oldPageAnchor, PageAnchor newPageAnchor);

	void onPaginating(ReadingFeature readingFeature, float progressRatio);
}
