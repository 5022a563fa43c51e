/*
 * Receives a confirmed book delete, with the file-removal choice, or its cancellation.
 */
package com.syteria.reader.domain.bookshelf;

public interface DeleteBookListener {
    public void onBookDeleteOK(boolean deleteFile);
    public void onBookDeleteCancel();
}
