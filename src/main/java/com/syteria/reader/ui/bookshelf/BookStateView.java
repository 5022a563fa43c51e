/*
 * Shows a book's download progress as a ring drawn in the label's background.
 * updateDownloadingProgress records the book's UUID and passes the percentage and paused flag to a
 * ScheduleDrawable, which updateView creates and installs the first time. When the view leaves the
 * window, the registered BookStateDetachedListener is told once, with the last UUID, and the UUID
 * is then cleared.
 */
package com.syteria.reader.ui.bookshelf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.syteria.reader.domain.bookshelf.Book;
import com.syteria.reader.ui.general.QzLabelView;
import com.syteria.reader.ui.general.ReaderUi;
import com.syteria.reader.ui.general.ScheduleDrawable;
import com.syteria.readercore.R;

/**
 * 书架显示区中的书籍状态标识区域
 * <p>
 * {@link #updateDownloadingProgress} is called to update the download progress.
 * {@link #finish} is called to make the book state view detached from current
 * book
 * 
 * RequestDetached action will be performed if the BookStateView is detached
 * from the window
 * 
 * @see ScheduleDrawable
 */
public class BookStateView extends QzLabelView {

    /**
     * UUID of the book whose progress was last drawn. It stays null until
     * updateDownloadingProgress accepts a book, and is reset to null on detach.
     */
    private String mBookUuid = null;

    private String mFinishedText = null;
    private int mFinishedBgDrawable = 0;
    private int mFinishedTextColor = 0;

    private String mStartText = null;
    private int mStartBgDrawable = 0;
    private int mStartTextColor = 0;

    /**
     * Cleared after its first callback, so one registration is notified at most once.
     */
    private BookStateDetachedListener mListener = null;

    public BookStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookStateView(Context context) {
        this(context, null);
    }

    public void setFinishedText(String finishedText) {
        mFinishedText = finishedText;
    }

    public void setFinishedStyle(int bgDrawableId, int txtColor) {
        mFinishedBgDrawable = bgDrawableId;
        mFinishedTextColor = txtColor;
    }

    public void setStartText(String startText) {
        mStartText = startText;
    }

    public void setStartStyle(int bgDrawableId, int txtColor) {
        mStartBgDrawable = bgDrawableId;
        mStartTextColor = txtColor;
    }

    public void setDetachedListener(BookStateDetachedListener listener) {
        mListener = listener;
    }

    public String getBookUuid() {
        return mBookUuid;
    }

    /**
     * Update the downloading progress of the book.
     * 
     * @param book
     *            to update.
     */
    public void updateDownloadingProgress(Book book) {
        // Only paused downloads, or active downloads that have not failed, change the view. For
        // example, downloading=true, failed=true, paused=false is skipped, and the previous ring
        // and UUID stay as they were.
        if (book.isDownloadPaused() || (book.isDownloading() && !book.isDownloadFailed())) {
            mBookUuid = book.getBookUuid();
            updateView(book.getDownloadPercentage(), book.isDownloadPaused());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener gets mBookUuid before finish() clears it. A later detach calls nothing
        // unless setDetachedListener is called again.
        if (mListener != null) {
            mListener.requestDetached(mBookUuid, this);
            mListener = null;
        }
        finish();
        super.onDetachedFromWindow();
    }

    private void finish() {
        mBookUuid = null;
    }

    /**
     * Reuses the background if it is already a ScheduleDrawable. Otherwise it clears the label
     * text so no text is drawn over the ring, and builds a two-ring drawable on white with the
     * shared color resource for both ring and text.
     */
    private void updateView(float rate, boolean isDownloadPaused) {
        Drawable drawable = getBackground();
        ScheduleDrawable schDrawable = null;
        if (drawable != null && drawable instanceof ScheduleDrawable) {
            schDrawable = (ScheduleDrawable) drawable;
        } else {
            setText("");
            Resources res = getResources();
            int color = res.getColor(R.color.general__shared__ff6518);
            schDrawable = new ScheduleDrawable(getContext());
            schDrawable.setDrawStyle(ScheduleDrawable.DrawStyle.TWO_RINGS);
            schDrawable.setBackground(Color.WHITE, 0);
            schDrawable.setScheduleColor(color);
            schDrawable.setScheduleTextColor(color);
            ReaderUi.setBackgroundDrawable(this, schDrawable);
        }
        // invalidate() asks for a redraw so the new rate is painted.
        schDrawable.setRate(rate, isDownloadPaused);
        invalidate();
    }
}
