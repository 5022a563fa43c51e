/*
 * Right-to-left version of the seek panel, using its own layout, where the seek position mirrors
 * the page index: progress p stands for page max minus p. It replaces the seek bar listener with
 * one that mirrors the value back before reporting a seek or writing the label. It also overrides
 * refresh to mirror the current index when setting progress; all other behavior comes from
 * SeekPageView.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.syteria.reader.ui.general.QzLabelView;
import com.syteria.readercore.R;

class SeekPageViewRtl extends SeekPageView
{
    public SeekPageViewRtl(Context context, Listener listener)
    {
        super(context, listener);

        // The seek bar runs right to left, so progress is mirrored against the maximum
        mSeekBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Example: with 10 pages the maximum is 9, so a drag ending at progress 2 seeks to
                // page index 7.
                mListener.onSeekToPage(seekBar.getMax() - seekBar.getProgress());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Mirrored label: progress 2 with maximum 9 reads as page 8 of 10. This listener
                // shows no chapter tip while dragging.
                mPageNumView.setText(String.format(getContext().getString(R.string.reading__shared__page_num_with_total_pages), seekBar.getMax() - progress + 1, seekBar.getMax() + 1));
            }
        });
    }

    @Override
    public void refresh()
    {
        if (mReadingFeature.getDocument().isPaginated())
        {
            if (mSeekBarView.getVisibility() != View.VISIBLE)
                mSeekBarView.setVisibility(View.VISIBLE);
            mSeekBarView.setMax(getPageCount() - 1);
            // Progress is the mirrored index, so page index 0 sits at the far end of the bar from
            // progress 0.
            mSeekBarView.setProgress(mSeekBarView.getMax() - getCurrentPageIndex());
            if (mPaginatingProgressView.getVisibility() != View.GONE)
                mPaginatingProgressView.setVisibility(View.GONE);
            if (mBackView.getVisibility() != View.VISIBLE)
                mBackView.setVisibility(View.VISIBLE);
            mBackView.setSelected(canPageForward());
            mBackView.setEnabled(canPageForward() || canPageBack());
            mPageNumView.setContentMode(QzLabelView.ContentMode.NUM);
            mPageNumView.setText(String.format(getContext().getString(R.string.reading__shared__page_num_with_total_pages), mSeekBarView.getMax() - mSeekBarView.getProgress() + 1, mSeekBarView.getMax() + 1));
        }
        else
        {
            if (mSeekBarView.getVisibility() != View.GONE)
                mSeekBarView.setVisibility(View.GONE);
            if (mPaginatingProgressView.getVisibility() != View.VISIBLE)
                mPaginatingProgressView.setVisibility(View.VISIBLE);
            mPaginatingProgressView.setProgress((int)mReadingFeature.getDocument().getPretypesettingProgress());
            if (mBackView.getVisibility() != View.GONE)
                mBackView.setVisibility(View.GONE);
            mPageNumView.setContentMode(QzLabelView.ContentMode.DEFAULT);
            mPageNumView.setText(R.string.reading__seek_page_view__paginating);
        }

        if (mReadingFeature.getDocument().getContentTable().getTopLevelEntries().length < 1)
        {
            mPrevChapterView.setVisibility(View.GONE);
            mNextChapterView.setVisibility(View.GONE);
        }
        else
        {
            mPrevChapterView.setVisibility(View.VISIBLE);
            mNextChapterView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void inflateContent()
    {
        // Uses the right-to-left panel layout in place of the base one.
        inflate(getContext(), R.layout.reading__seek_page_view_rtl, this);
    }
}
