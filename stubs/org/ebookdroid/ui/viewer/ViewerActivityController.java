// Stand-in for the PDF viewer library's viewer controller (not served): opens the PDF named by the
// activity's intent data when its view is made, keeps the current page, and tells the activity
// when the page changes.
package org.ebookdroid.ui.viewer;

import android.content.Intent;

import org.briledex.ui.AbstractActionActivity;
import org.ebookdroid.common.settings.books.BookSettings;
import org.ebookdroid.core.codec.CodecDocument;
import org.ebookdroid.core.codec.OutlineLink;
import org.ebookdroid.core.models.DocumentModel;
import org.ebookdroid.core.models.ZoomModel;
import org.ebookdroid.droids.mupdf.codec.PdfContext;

import java.util.List;

public class ViewerActivityController {
	private final AbstractActionActivity<?, ?> activity;
	private final BookSettings bookSettings = new BookSettings();
	private final ZoomModel zoomModel = new ZoomModel();
	private final DocumentModel documentModel = new DocumentModel();
	private BaseView view;

	public ViewerActivityController(AbstractActionActivity<?, ?> activity) {
		this.activity = activity;
	}

	public AbstractActionActivity<?, ?> getActivity() {
		return activity;
	}

	/** Opens the book when the view is made, after the activity has set its launch extras. */
	void attach(final BaseView view) {
		this.view = view;
		Intent intent = activity.getIntent();
		bookSettings.fileName = intent.getData() == null ? null : intent.getData().getPath();
		if (bookSettings.fileName != null)
			documentModel.setDocument(new PdfContext().openDocument(bookSettings.fileName, getPassport()));
		String pageIndex = intent.getStringExtra("pageIndex");
		int index = pageIndex == null ? 0 : Integer.parseInt(pageIndex);
		documentModel.setCurrentPageIndex(index >= 0 && index < documentModel.getPageCount() ? index : 0);
		// As with a decoding viewer, the first page is reported once the view is on screen.
		view.post(new Runnable() {
			@Override
			public void run() {
				jumpToPage(documentModel.getCurrentIndex().docIndex, 0, 0, false);
			}
		});
	}

	void close() {
		CodecDocument doc = documentModel.getDocument();
		if (doc != null)
			doc.recycle();
	}

	public BookSettings getBookSettings() {
		return bookSettings;
	}

	public String getPassport() {
		return activity.getIntent().getStringExtra("passport");
	}

	public ZoomModel getZoomModel() {
		return zoomModel;
	}

	public DocumentModel getDocumentModel() {
		return documentModel;
	}

	/** The open document's outline (empty when the renderer reads none). */
	public List<OutlineLink> getPDFoutLine() {
		return PdfContext.outline(documentModel.getDocument());
	}

	/** Shows the page at a zero-based index; an index outside the document is ignored. */
	public void jumpToPage(int index, float offsetX, float offsetY, boolean addToHistory) {
		if (index < 0 || (index > 0 && index >= documentModel.getPageCount()))
			return;
		documentModel.setCurrentPageIndex(index);
		if (view != null)
			view.pageChanged();
		activity.currentPageChanged(String.valueOf(index + 1), bookSettings.fileName, documentModel);
	}

	/** Goes to the next page ("true") or previous page holding the text. */
	public void doSearchText(String text, String forward) {
		CodecDocument doc = documentModel.getDocument();
		if (doc == null || text == null || text.length() == 0)
			return;
		int step = "true".equals(forward) ? 1 : -1;
		for (int i = documentModel.getCurrentIndex().docIndex + step; i >= 0 && i < doc.getPageCount(); i += step) {
			if (PdfContext.hasText(doc, i, text)) {
				jumpToPage(i, 0, 0, true);
				return;
			}
		}
	}

	/** The stand-in view shows one fitted page in every mode, so it is only redrawn. */
	public void setViewMode(String viewMode) {
		if (view != null)
			view.pageChanged();
	}
}
