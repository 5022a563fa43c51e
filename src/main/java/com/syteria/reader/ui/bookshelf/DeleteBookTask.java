/*
 * Deletes the chosen books in the background and then tells a listener the work is done. The
 * constructor keeps only the Book entries. doInBackground first decides, for each book, whether to
 * remove it from the shelf and whether to delete its file. It then deletes covers, files, reading
 * history and catalog files, and updates the shelf in at most two batch calls. The static helpers
 * each delete one kind of per-book file and can be called on their own.
 */
package com.syteria.reader.ui.bookshelf;

import android.os.AsyncTask;

import com.syteria.common.ReaderDataEntry;
import com.syteria.domain.HistoryRecord;
import com.syteria.domain.SystemConfiguration;
import com.syteria.reader.common.Helper;
import com.syteria.reader.domain.bookshelf.Book;
import com.syteria.reader.domain.bookshelf.Bookshelf;
import com.syteria.reader.domain.bookshelf.BookshelfItem;
import com.syteria.reader.domain.bookshelf.DeleteBookListener;
import com.syteria.util.PublicFunc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteBookTask extends AsyncTask<Void, Void, Void> {
    /**
     * Only the Book entries of the list passed in; the same index is used in mIsMyCloudBook and in
     * the per-book lists of doInBackground.
     */
    private List<Book> mBooks;
    /**
     * One flag per entry of mBooks, in the same order; the constructor fills every entry with
     * false.
     */
    private List<Boolean> mIsMyCloudBook;
    private boolean mRemoveLocalFileOnDisk;
    private boolean mRemoveFromAllDevices;
    private DeleteBookListener mListener;

    /**
     * The two Boolean arguments are unboxed into primitive fields, so passing null for either
     * throws a NullPointerException here.
     */
    public DeleteBookTask(List<BookshelfItem> books, Boolean removeLocalFileOnDisk, Boolean removeFromAllDevices,
            DeleteBookListener listener) {
        mListener = listener;
        mBooks = new ArrayList<Book>();
        // 把BookshelfItem转成Book
        for (BookshelfItem item : books) {
            if (item instanceof Book) {
                mBooks.add((Book) item);
            }
        }
        mIsMyCloudBook = new ArrayList<Boolean>(mBooks.size());
        for (Book book : mBooks) {
            mIsMyCloudBook.add(false);
        }
        mRemoveLocalFileOnDisk = removeLocalFileOnDisk;
        mRemoveFromAllDevices = removeFromAllDevices;
    }

    @Override
    protected Void doInBackground(Void... params) {

        List<String> BooksPath = new ArrayList<String>();
        List<Boolean> deleteFile = new ArrayList<Boolean>();
        List<Boolean> deleteBook = new ArrayList<Boolean>();
        for (int i = 0; i < mBooks.size(); i++) {
            Book book = mBooks.get(i);
            BooksPath.add(book.getBookPath());
            // A source type of -1 always removes the book from the shelf, and deletes its file
            // only if the caller asked for that. Flagged cloud books are removed only when
            // deleting from all devices. Every other book loses both its shelf entry and its file.
            if (book.getBookSourceType() == -1) {
                deleteBook.add(true);
                deleteFile.add(mRemoveLocalFileOnDisk);
            } else if (mIsMyCloudBook.get(i)) {
                deleteBook.add(mRemoveFromAllDevices);
                deleteFile.add(mRemoveLocalFileOnDisk);
            } else {
            	deleteBook.add(true);
                deleteFile.add(true);
            }
        }
        ArrayList<Book> deletedBooks = new ArrayList<Book>();
        ArrayList<Book> exceptions = new ArrayList<Book>();
        for (int i = 0; i < mBooks.size(); i++) {
            Book book = mBooks.get(i);
            if(deleteBook.get(i)) {
                deleteCover(book);
                deletedBooks.add(book);
            } else {
                exceptions.add(book);
            }
            String path = BooksPath.get(i);
            if (deleteFile.get(i)) {
                PublicFunc.delFile(path);
            }
            // History and catalog files are deleted for every book, whether or not it stays on the
            // shelf.
            deleteProgress(path);
            deleteContent(path);
        }
        // The shelf is changed once per batch rather than once per book, and only when the batch
        // is non-empty.
        if (!deletedBooks.isEmpty()) {
            Bookshelf.get().removeBooks(deletedBooks);
        }
        if (!exceptions.isEmpty()) {
            Bookshelf.get().markBookFilesUnexisted(exceptions);
        }
        return null;
    }

    /**
     * 
     * 方法作用说明  : 删除后，走回调
     * 参数               : @param ret
     */
    @Override
    protected void onPostExecute(Void ret) {
        // Runs on the UI thread after doInBackground returns; a null listener is allowed and
        // simply skips the callback.
        if (mListener != null) {
            mListener.onBookDeleteOK(false);
        }
    }

    /**
     * 
     * 方法作用说明  : 删除封面
     * 参数               : @param book
     */
    public static void deleteCover(Book book) {
        // The cover is found under the cover root by the book's local cover name, and is deleted
        // only if that file exists.
        String coverPath = Helper.getBookCoverRoot() + File.separator + book.getLocalCoverName();
        if (PublicFunc.isFileExist(coverPath)) {
            PublicFunc.delFile(coverPath);
        }
    }

    /**
     * 
     * 方法作用说明  : 删除历史记录
     * 参数               : @param path
     */
    public static void deleteProgress(String path) {
        String tempProgressString = new HistoryRecord(path).getHistoryRecordPath();
         PublicFunc.delFile(tempProgressString);
    }

    /**
     * 
     * 方法作用说明  : 删除章节信息
     * 参数               : @param path
     */
    public static void deleteContent(String path) {
        // The catalog file is named from the unique file name of the book path plus ".xml", inside
        // the catalog folder under the reader cache root.
        String tempContentString = PublicFunc.getUniqueFileName(path) + ".xml";
        PublicFunc.delFile(ReaderDataEntry.getInstance().getReaderCacheRoot() + File.separator
                + SystemConfiguration.getInstance().getTxtCatalogFolderName() + File.separator + tempContentString);
    }
}
