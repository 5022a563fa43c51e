/*
 * Shows the reading seek panel: a seek bar over the document's pages or slide show frames, page
 * and chapter buttons, a back/forward toggle, a page number label, and a balloon tip with chapter
 * title and page position. User actions go out through the Listener, and the panel never moves
 * pages by itself. refresh() reads the page count and current index from the ReadingFeature. It
 * runs again on each ReadingListener and SlideShowListener callback that changes the page, the
 * frame or the page count. Until the document is paginated, a paginating progress bar replaces the
 * seek bar. The tip dialog is built on the first showTip call and dropped by hideTip.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syteria.core.app.ManagedContext;
import com.syteria.core.ui.BalloonView;
import com.syteria.core.ui.UiUtils;
import com.syteria.reader.ReaderEnv;
import com.syteria.reader.domain.document.ContentEntry;
import com.syteria.reader.domain.document.Document;
import com.syteria.reader.domain.document.PageAnchor;
import com.syteria.reader.domain.document.epub.EpubContentEntry;
import com.syteria.reader.domain.document.epub.EpubSinglePageDrawable;
import com.syteria.reader.ui.general.FullScreenDialog;
import com.syteria.reader.ui.general.QzLabelView;
import com.syteria.readercore.R;

class SeekPageView extends FrameLayout implements ReadingListener, SlideShowListener
{
	/**
	 * Created on the first showTip call and reused by later tips; hideTip empties its balloon and
	 * sets it back to null, so the next showTip builds a new one.
	 */
	private FullScreenDialog mTipDialog = null;
	
	private TextView mTipView = null;
	
    /**
     * Callbacks through which the panel asks its owner to move; onSeekToPage receives a zero-based
     * page index taken from the seek bar.
     */
    public interface Listener
    {
        void onDismiss();
        void onSeekToPage(long page);
        void onPageForward();
        void onPageBack();
        void onSeekToPrevPage();
        void onSeekToNextPage();
        void onGotoPrevPage();
        void onGotoNextPage();
        void onGotoPrevChapter();
        void onGotoNextChapter();
    }

    /**
     * Resolved from the view's context when the view is constructed; every count, index and
     * document lookup in this view goes through it.
     */
    protected final ReadingFeature mReadingFeature = ManagedContext.of(getContext()).queryFeature(ReadingFeature.class);
    protected final Listener mListener;

    protected final View mLine1View;
    protected final View mLine2View;
    
    protected final QzLabelView mPageNumView;
    protected final View mPrevChapterView;
    protected final View mNextChapterView;

    protected final View mPrevPageView;
    protected final View mNextPageView;

    protected final SeekBar mSeekBarView;

    protected final ProgressBar mPaginatingProgressView;

    protected final View mBackView; 

	/**
	 * Tip content, inflated without a parent by inflateContent. The constructor reads mBackView,
	 * mChapterInfo and mPageNumInfo from it, so it must already exist, and showTip later moves it
	 * into a balloon.
	 */
	private ViewGroup mNewTipView;
	private TextView mChapterInfo;
	private TextView mPageNumInfo;
    public SeekPageView(Context context, Listener listener)
    {
        super(context);

        mListener = listener;

        // Must run before the findViewById calls below, which look up children of the inflated
        // layouts.
        inflateContent();

        mLine1View = findViewById(R.id.reading__seek_page_view__line1);
        mLine2View = findViewById(R.id.reading__seek_page_view__line2);

        mPageNumView = (QzLabelView)findViewById(R.id.reading__seek_page_view__page_num);

        mPrevChapterView = findViewById(R.id.reading__seek_page_view__prev_chapter);
        mNextChapterView = findViewById(R.id.reading__seek_page_view__next_chapter);

        mPrevPageView = findViewById(R.id.reading__seek_page_view__prev_page);
        mNextPageView = findViewById(R.id.reading__seek_page_view__next_page);

        mSeekBarView = (SeekBar)findViewById(R.id.reading__seek_page_view__seek_bar);

        mPaginatingProgressView = (ProgressBar)findViewById(R.id.reading__seek_page_view__paginating_progress);

        // The back toggle lives in the tip layout, not in this view's own layout, so it is looked
        // up in mNewTipView.
        mBackView = mNewTipView.findViewById(R.id.reading__seek_page_view__page_back);
        mChapterInfo = (TextView) mNewTipView.findViewById(R.id.reading_menu_dig_zhangjieinfo);
        mPageNumInfo =(TextView)mNewTipView.findViewById(R.id.reading_menu_dig_yemainfo);
        mSeekBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // A seek is reported only when the drag ends. Progress equals the zero-based page
                // index because refresh sets the maximum to the count minus one.
                mListener.onSeekToPage(seekBar.getProgress());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Example: with 10 pages the maximum is 9, so progress 4 formats as page 5 of 10.
                String pageinfo = String.format(getContext().getString(R.string.reading__shared__page_num_with_total_pages),progress + 1, seekBar.getMax() + 1);
                // setProgress calls from refresh() also arrive here; only user drags look up the
                // chapter, so a refresh never pops up the tip. In slide show mode (flag 2) progress
                // counts frames, not pages, so no chapter is looked up there either.
                if(fromUser && !mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)){
	                Document doc = mReadingFeature.getDocument();
	                // Maps the seek position to a page anchor and finds the table-of-contents
	                // entry that holds it; no tip is shown when no entry is found.
	                ContentEntry entry = doc.getContentTable().findEntry(doc.getSinglePageAnchor(progress));
	                if(entry!=null){
	                	// The label is the chapter index placed between two fixed characters,
	                	// followed by a space and the entry title.
	                	String chapterindex = "\u7b2c"+((EpubContentEntry)entry).getChapterIndex()+"\u7ae0";
	                	String chapterinfo = chapterindex + " " +entry.getTitle();
	                	showTip(chapterinfo, pageinfo);
	                }
                }
                mPageNumView.setText(pageinfo);
            }
        });

        mBackView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { 
                // One button toggles direction: it goes back when it can, and otherwise forward.
                // refresh marks it selected while forward paging is possible.
                if (canPageBack())
                	mListener.onPageBack();
                else
                	mListener.onPageForward();
                // Read after the listener has moved, so the tip text shows the new page's chapter
                // and its one-based number out of the total.
                Document doc = mReadingFeature.getDocument();
                ContentEntry entry = doc.getContentTable().findEntry(mReadingFeature.getCurrentPageDrawable().getPageAnchor());
                
                if(entry!=null){
                	String chapterindex = "\u7b2c"+((EpubSinglePageDrawable)mReadingFeature.getCurrentPage().getDocPageDrawable()).getChapterIndex()+"\u7ae0";
                	String chapterinfo = chapterindex + " " +entry.getTitle();
                	mChapterInfo.setText(chapterinfo);
                	mPageNumInfo.setText(String.format("%d / %d", mReadingFeature.getCurrentPageIndex() + 1, mReadingFeature.getPageCount()));
                	
                }
                // Brings the seek bar and the toggle state in line with the page just reached.
                refresh();
            }
        });

        mPrevPageView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mListener.onGotoPrevPage();
            }
        });
        
        // Returning true consumes the long press, so no click follows it. The runnable posts
        // itself again every 100 ms and stops on the first run after the button is released.
        mPrevPageView.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Keep seeking while the button stays pressed
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mPrevPageView.isPressed())
                        {
                            mListener.onSeekToPrevPage();
                            postDelayed(this, 100);
                        }
                    }
                });
                return true;
            }
        });

        mNextPageView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mListener.onGotoNextPage();
            }
        });

        // Same repeating seek as the previous-page button, but moving forward.
        mNextPageView.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Keep seeking while the button stays pressed
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mNextPageView.isPressed())
                        {
                            mListener.onSeekToNextPage();
                            postDelayed(this, 100);
                        }
                    }
                });
                return true;
            }
        });

        mPrevChapterView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tip is built after the listener call, so it describes the page reached by
                // the chapter jump.
                mListener.onGotoPrevChapter();
                Document doc = mReadingFeature.getDocument();
                ContentEntry entry = doc.getContentTable().findEntry(mReadingFeature.getCurrentPageDrawable().getPageAnchor());
                if(entry!=null){
                	String chapterindex = "\u7b2c"+((EpubSinglePageDrawable)mReadingFeature.getCurrentPage().getDocPageDrawable()).getChapterIndex()+"\u7ae0";
                	String chapterinfo = chapterindex + " " +entry.getTitle();
                	showTip(chapterinfo, String.format("%d / %d", mReadingFeature.getCurrentPageIndex() + 1, mReadingFeature.getPageCount()));
                }
            }
        });

        mNextChapterView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Mirrors the previous-chapter handler: jump first, then show the tip for the page
                // reached.
                mListener.onGotoNextChapter();
                Document doc = mReadingFeature.getDocument();
                ContentEntry entry = doc.getContentTable().findEntry(mReadingFeature.getCurrentPageDrawable().getPageAnchor());
                
                if(entry!=null){
                	String chapterindex = "\u7b2c"+((EpubSinglePageDrawable)mReadingFeature.getCurrentPage().getDocPageDrawable()).getChapterIndex()+"\u7ae0";
                	String chapterinfo = chapterindex + " " +entry.getTitle();
                	showTip(chapterinfo, String.format("%d / %d", mReadingFeature.getCurrentPageIndex() + 1, mReadingFeature.getPageCount()));
                }
            }
        });
    }

    /**
     * Matches every control to the reading state. A paginated document gets the seek bar range and
     * position, the toggle state and the page label; otherwise the pretypesetting percentage is
     * shown. setProgress here fires onProgressChanged with fromUser false, which updates the label
     * without popping a tip.
     */
    public void refresh()
    {
        if (mReadingFeature.getDocument().isPaginated())
        {
            if (mSeekBarView.getVisibility() != View.VISIBLE)
                mSeekBarView.setVisibility(View.VISIBLE);
            // The maximum is the count minus one, so progress is a zero-based index; with a single
            // page the maximum is 0.
            mSeekBarView.setMax(getPageCount() - 1);
            mSeekBarView.setProgress(getCurrentPageIndex());
            if (mPaginatingProgressView.getVisibility() != View.GONE)
                mPaginatingProgressView.setVisibility(View.GONE);
            if (mBackView.getVisibility() != View.VISIBLE)
                mBackView.setVisibility(View.VISIBLE);
            // Selected while forward paging is possible; enabled when either direction is
            // possible.
            mBackView.setSelected(canPageForward());
            mBackView.setEnabled(canPageForward() || canPageBack());
            mPageNumView.setContentMode(QzLabelView.ContentMode.NUM);
            mPageNumView.setText(String.format(getContext().getString(R.string.reading__shared__page_num_with_total_pages), mSeekBarView.getProgress() + 1, mSeekBarView.getMax() + 1));
        }
        else
        {
            if (mSeekBarView.getVisibility() != View.GONE)
                mSeekBarView.setVisibility(View.GONE);
            if (mPaginatingProgressView.getVisibility() != View.VISIBLE)
                mPaginatingProgressView.setVisibility(View.VISIBLE);
            // The percentage is truncated to an int for the progress bar.
            mPaginatingProgressView.setProgress((int)mReadingFeature.getDocument().getPretypesettingProgress());
            if (mBackView.getVisibility() != View.GONE)
                mBackView.setVisibility(View.GONE);
            mPageNumView.setContentMode(QzLabelView.ContentMode.DEFAULT);
            mPageNumView.setText(R.string.reading__seek_page_view__paginating);
        }

        // The chapter buttons are hidden when the table of contents has no top-level entry.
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

    /**
     * Rearranges the two lines before each measure, so a rotation takes effect on the next layout
     * pass without rebuilding the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        LinearLayout linearView = (LinearLayout) getChildAt(0);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mLine1View.getLayoutParams();
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mLine2View.getLayoutParams();
        // On HD devices in landscape both lines sit side by side
        if (ReaderEnv.get().forHd() && dm.widthPixels > dm.heightPixels)
        {
            linearView.setOrientation(LinearLayout.HORIZONTAL);
            linearView.bringChildToFront(mLine1View);
            // The first line is 380 dp wide when the chapter buttons are shown and 260 dp when
            // they are hidden; the second line takes the rest of the width through width 0 and
            // weight 1.
            lp1.width = UiUtils.dip2px(getContext(), mPrevChapterView.getVisibility() == View.VISIBLE ? 380 : 260);
            lp2.width = 0;
            lp2.weight = 1.f;
        }
        else
        {
            // Everywhere else the lines stack vertically at full width and the weight is cleared.
            linearView.setOrientation(LinearLayout.VERTICAL);
            linearView.bringChildToFront(mLine2View);
            lp1.width = LayoutParams.MATCH_PARENT;
            lp2.width = LayoutParams.MATCH_PARENT;
            lp2.weight = .0f;
        }
        mLine1View.setLayoutParams(lp1);
        mLine2View.setLayoutParams(lp2);
        // The layout params are set before super.onMeasure, so the new sizes count in this same
        // pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onCurrentPageChanged(ReadingFeature readingFeature, PageAnchor oldAnchor, PageAnchor newAnchor)
    {
        refresh();
    }

    @Override
    public void onReadingModeChanged(ReadingFeature readingFeature, int oldFlags, int newFlags)
    {
    }

    @Override
    public void onPaginating(ReadingFeature readingFeature, float percentage)
    {
        // Updates only the paginating bar; the other controls wait for onPageCountChanged.
        mPaginatingProgressView.setProgress((int)percentage);
    }

    @Override
    public void onPageCountChanged(ReadingFeature readingFeature, long pageCount)
    {
        // A positive count means pagination has finished, so the bar is filled before refresh
        // hides it.
        mPaginatingProgressView.setProgress(pageCount > 0 ? 100 : 0);
        refresh();
    }

    @Override
    public void onShowingFrameChanged(int oldFrameIndex, int newFrameIndex)
    {
        refresh();
    }

    /**
     * Shows chapter and page text in a balloon anchored to this view. The first call moves
     * mNewTipView into a new BalloonView with a 5 dp margin on each side and creates the dialog.
     * Later calls only replace the text and show the existing dialog again.
     */
    protected void showTip(String tip,String yema)
    {
            if(mTipDialog == null){
            	BalloonView balloonView = new BalloonView(getContext());
            	 LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                 balloonView.addView(mNewTipView, lp);
                 balloonView.setGravity(Gravity.BOTTOM);
           	
        		mTipDialog = new FullScreenDialog(getContext(), true);
        		
        		MarginLayoutParams lp2 = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        		int dip2px = UiUtils.dip2px(getContext(), 5.0f);
        		lp2.bottomMargin = dip2px;
        		lp2.rightMargin = dip2px;
        		lp2.topMargin = dip2px;
        		lp2.leftMargin = dip2px;
        		mTipDialog.showBalloonView(balloonView,this,lp2);
        	}
            mChapterInfo.setText(tip);
            mPageNumInfo.setText(yema);
    		mTipDialog.show();
    }
    
    protected void hideTip()
    {
    	if(mTipDialog!=null){
    		// Empties the balloon so that mNewTipView has no parent and the next showTip can add
    		// it to a new balloon.
    		mTipDialog.getBalloonView(0).removeAllViews();
    		mTipDialog.dismiss();
    		mTipDialog = null;
    	}
    }

    
    /**
     * Inflates the panel layout into this view and the tip layout with no parent; a subclass may
     * override it to use a different layout.
     */
    protected void inflateContent()
    {
        inflate(getContext(), R.layout.reading__seek_page_view, this);
        mNewTipView = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.reading_menu_seekbar_diaglog, null);
    }

    // Reading mode flag 2 selects the slide show frames instead of pages
    protected int getPageCount()
    {
        return mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)
            ? mReadingFeature.getSlideShowContext().getFrameCount()
            : mReadingFeature.getPageCount();
    }

    protected int getCurrentPageIndex()
    {
        return mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)
            ? mReadingFeature.getSlideShowContext().getShowingFrameIndex()
            : mReadingFeature.getCurrentPageIndex();
    }

    /**
     * canPageBack and canPageForward choose between frames and pages with the same flag as the
     * helpers above, so the back toggle works in both modes.
     */
    protected boolean canPageBack()
    {
        return mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)
            ? mReadingFeature.getSlideShowContext().canFrameBack()
            : mReadingFeature.canPageBack();
    }

    protected boolean canPageForward()
    {
        return mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)
            ? mReadingFeature.getSlideShowContext().canFrameForward()
            : mReadingFeature.canPageForward();
    }
}
