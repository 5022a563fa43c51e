/*
 * Everything a reading screen asks of the view that shows a document: DocPagesView answers it with
 * screen points, rects and indicator bounds in its own coordinates.
 */
package com.syteria.reader.ui.reading;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.syteria.reader.domain.bookshelf.Annotation;
import com.syteria.reader.domain.document.Anchor;
import com.syteria.reader.domain.document.Document;
import com.syteria.reader.domain.document.Gallery;
import com.syteria.reader.domain.document.TextAnchor;

import java.util.List;
import java.util.Map;

/**
 * Shows a document's pages and what lies on them: the selection with its indicators, highlights,
 * annotations, the active (read-aloud) text; turns and finds pages; hit-tests text and galleries.
 */
public interface DocPresenter {
	Document getDocument();

	void setDocument(Document document, Anchor initialAnchor);

	void gotoPage(Anchor anchor);

	void pageUp();

	void pageDown();

	void pageUpSmoothly(Runnable onFinish, Runnable onCancel);

	void pageDownSmoothly(Runnable onFinish, Runnable onCancel);

	boolean isPageScrolling();

	boolean inCouplePageMode();

	void setCouplePageMode(boolean on);

	Annotation[] getAnnotations();

	void setAnnotations(Annotation[] annotations);

	TextAnchor getSelection();

	void setSelection(TextAnchor selection);

	Drawable getSelectionDrawable();

	void setSelectionDrawable(Drawable selectionDrawable);

	boolean isShowSelectionIndicators();

	void setShowSelectionIndicators(boolean shown);

	/**
	 * DocPagesView returns an empty Rect when no page shows the indicator.
	 */
	Rect getSelectionStartIndicatorBounds();

	Rect getSelectionEndIndicatorBounds();

	Drawable getDecorDrawable(DecorDrawableStyle style);

	void addHighlight(TextAnchor textAnchor, DecorDrawableStyle style);

	void removeHighlight(TextAnchor textAnchor, DecorDrawableStyle style);

	/**
	 * Each decor drawable maps to the text anchors drawn with it.
	 */
	Map<Drawable, List<TextAnchor>> getHighlights();

	TextAnchor getActiveColorText();

	void setActiveColorText(TextAnchor word);

	void requestTextVisiable(TextAnchor textAnchor);

	TextAnchor hitTestText(int x, int y);

	TextAnchor hitTestText(int x0, int y0, int x1, int y1);

	/**
	 * The result is the index type that getGallery takes; DocPagesView gives -1 when no ready page
	 * is current.
	 */
	int hitTestGallery(TextAnchor textAnchor);

	Gallery getGallery(int galleryIndex);

	/**
	 * True when the point lies before the first text of the current page; false when nothing is
	 * ready.
	 */
	boolean nearPrevVisiableText(int x, int y);

	boolean nearNextVisiableText(int x, int y);

	Rect[] getTextRects(TextAnchor textAnchor);
}
