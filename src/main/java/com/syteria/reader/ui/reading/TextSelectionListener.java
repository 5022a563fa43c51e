/*
 * Callbacks through which selection results reach the host: share, search, copy, error correction,
 * comment and note for selected text, plus share, edit, recolour and delete for an existing
 * annotation.
 */
package com.syteria.reader.ui.reading;

import com.syteria.reader.domain.bookshelf.Annotation;
import com.syteria.reader.domain.document.PointAnchor;
import com.syteria.reader.domain.document.TextAnchor;

public interface TextSelectionListener {
	void onShareText(final TextAnchor textAnchor, final String text);

	void onSearchText(final String selectionText);

	void onCopyText(final String selectionText);

	/**
	 * Receives only the selection's start point together with its text.
	 */
	void correctError(PointAnchor start, final String articleText);

	void addComment(final TextAnchor textAnchor, final String selectionText, final String commentText);

	void addNote(final TextAnchor textAnchor, final String selectionText, final String noteText);
	
	void onShareAnnotation(final Annotation annotation);
	
	void editComment(final Annotation annotation);
	
	void changeCommentColor(final Annotation annotation);
	
	void deleteAnnotation(final Annotation annotation);
}
