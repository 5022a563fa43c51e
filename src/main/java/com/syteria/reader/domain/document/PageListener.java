/*
 * Callbacks a document makes about one page: render succeeded, render failed, or typesetting done.
 */
package com.syteria.reader.domain.document;

public interface PageListener {

	void onPageRenderOk(Document document, PageDrawable curPage);

	void onPageRenderFailed(Document document, PageDrawable curPage);
	
	void onPageTypesetted(Document document, PageDrawable curPage);

}
