/*
 * Hosts a floating bubble bar of text-selection actions and passes each button tap to an
 * OnCommandListener after logging an event. The constructor builds the bubble, puts the bar layout
 * in its center and creates five buttons without attaching them. refresh clears the rows so that
 * subclasses can add the buttons they want. showOutside sizes the bar from the free screen space
 * around the selected regions and shows the bubble beside them, and hide makes it gone. This class
 * calls neither onDismiss nor onShare.
 */
package com.syteria.reader.ui.reading;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.ui.BoxView;
import com.syteria.core.ui.UiUtils;
import com.syteria.reader.UmengManager;
import com.syteria.reader.domain.bookshelf.Book;
import com.syteria.reader.domain.bookshelf.BookType;
import com.syteria.reader.ui.general.BubbleFloatingView;
import com.syteria.readerx.R;

public class SelectionBarController extends Controller {

    /**
     * The callbacks take no arguments, so an implementation must know the current selection on its
     * own.
     */
    public interface OnCommandListener {
        public void onDismiss();

        public void onCorrect();

        public void onSearch();

        public void onCopy();

        public void onExcerpt();

        public void onComment();

        public void onShare();
    }

    protected final BoxView mBarView;
    protected final LinearLayout mLineView1;
    protected final LinearLayout mLineView2;

    protected final BubbleFloatingView mFloatingView;

    protected final FrameLayout mTopPanelView;
    protected final FrameLayout mBottomPanelView;

    protected final TextView mCopyView;
    protected final TextView mExcerptView;
    protected final TextView mCommentView;
    protected final TextView mCorrectView;
    protected final TextView mSearchView;

    private final OnCommandListener mOnCommandListener;

    public SelectionBarController(ManagedContextBase context, OnCommandListener onCommandListener) {
        super(context);

        mOnCommandListener = onCommandListener;

        mFloatingView = new BubbleFloatingView(getActivity());
        // The bubble starts hidden, and only showOutside makes it visible.
        mFloatingView.setVisibility(View.GONE);
        setContentView(mFloatingView);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // This has to run before the findViewById calls below, which look up ids from this bar
        // layout.
        mFloatingView.setCenterViewResource(R.layout.reading__selection_bar_view);
        mFloatingView.setUpArrow(R.drawable.reading__shared__arrow_top);
        mFloatingView.setDownArrow(R.drawable.reading__shared__arrow_bottom);
        mFloatingView.setCenterViewShadow(UiUtils.dip2px(getActivity(), 15), 0,
                UiUtils.dip2px(getActivity(), 15), 0);

        mBarView = (BoxView) mFloatingView.getCenterView();
        // Caps the bar at 360dip but never wider than the screen; on a 720px-wide screen at
        // density 3, 360dip is 1080px, so the bar is 720px.
        mBarView.getLayoutParams().width = Math.min(getResources().getDisplayMetrics().widthPixels, UiUtils.dip2px(getActivity(), 360));

        mLineView1 = (LinearLayout) findViewById(R.id.reading__selection_bar_view__line1);
        mLineView2 = (LinearLayout) findViewById(R.id.reading__selection_bar_view__line2);

        mTopPanelView = (FrameLayout) findViewById(R.id.reading__selection_bar_view__top_panel);
        mBottomPanelView = (FrameLayout) findViewById(R.id.reading__selection_bar_view__bottom_panel);

        // mLineView1 is passed only for layout params with attachToRoot false, so the buttons stay
        // detached until a subclass adds them in refresh.
        mCopyView = (TextView) inflater.inflate(R.layout.reading__selection_bar_button_view, mLineView1, false);
        mExcerptView = (TextView) inflater.inflate(R.layout.reading__selection_bar_button_view, mLineView1, false);
        mCommentView = (TextView) inflater.inflate(R.layout.reading__selection_bar_button_view, mLineView1, false);
        mCorrectView = (TextView) inflater.inflate(R.layout.reading__selection_bar_button_view, mLineView1, false);
        // Search alone uses the borderless variant of the button layout.
        mSearchView = (TextView) inflater.inflate(R.layout.reading__selection_bar_button_view_noborder, mLineView1, false);

        // Set text
        mCorrectView.setText(getString(R.string.reading__selection_bar_view__correct));
        mSearchView.setText(getString(R.string.reading__selection_bar_view__search));
        mCopyView.setText(getString(R.string.reading__selection_bar_view__copy));
        mExcerptView.setText(getString(R.string.reading__selection_bar_view__excerpt));
        mCommentView.setText(getString(R.string.reading__selection_bar_view__comment));

        // Correct current text
        mCorrectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengManager.get().onEvent("V2_READING_POPMENU", "Correct");
                mOnCommandListener.onCorrect();
            }
        });

        // Search selected word
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengManager.get().onEvent("V2_READING_POPMENU", "Search");
                mOnCommandListener.onSearch();
            }
        });

        // Copy current text
        mCopyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengManager.get().onEvent("V2_READING_POPMENU", "Copy");
                mOnCommandListener.onCopy();
            }
        });

        mExcerptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengManager.get().onEvent("V2_READING_POPMENU", "Digest");
                mOnCommandListener.onExcerpt();
            }
        });

        mCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengManager.get().onEvent("V2_READING_POPMENU", "Note");
                mOnCommandListener.onComment();
            }
        });
    }

    public void refresh(String subject, boolean readOnly) {
        // Subclasses must call this before adding buttons, because adding a view that still has a
        // parent throws.
        mLineView1.setVisibility(View.GONE);
        mLineView2.setVisibility(View.GONE);

        mLineView1.removeAllViews();
        mLineView2.removeAllViews();

        mBottomPanelView.setVisibility(View.GONE);
    }

    public void showOutside(final Rect... outside) {
        final int cornerSize = UiUtils.dip2px(getActivity(), 15);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The bar may take at most half the screen height minus one corner; with a 1920px-high
        // screen and cornerSize 45 that is 915px.
        final int maxMultiRegionheight = metrics.heightPixels / 2 - cornerSize;

        // Borrowed from a shared pool of temp rects and released at the end. The loop relies on it
        // starting empty, so that the first rectangle is copied rather than unioned.
        Rect exclusive = UiUtils.tempRects.acquire();

        // Builds the bounding box of all selected regions; with no rectangles it stays as
        // acquired.
        for (Rect rect : outside) {
            if (exclusive.isEmpty()) {
                exclusive.set(rect);
            } else {
                exclusive.union(rect);
            }
        }

        // Three candidate spaces for the bar: above the selection, the selection's own height, and
        // below it, each less one corner. For example, a union from 345 to 590 on a 1920px screen
        // gives 300, 200 and 1285.
        final int exclusiveTopRoom = exclusive.top - cornerSize;
        final int exclusiveMiddleRoom = exclusive.height() - cornerSize;
        final int exclusiveBottomRoom = metrics.heightPixels - exclusive.bottom - cornerSize;

        // Takes the largest candidate and then applies the cap; the example above gives max(300,
        // 200, 1285) = 1285, capped to 915.
        final int roomForFloatingBarView = Math.min(Math.max(Math.max(exclusiveTopRoom, exclusiveMiddleRoom), exclusiveBottomRoom), maxMultiRegionheight);
        mBarView.setMaxHeight(roomForFloatingBarView);

        mFloatingView.setVisibility(View.VISIBLE);
        // The bubble is given the original rectangles, not their union.
        mFloatingView.show(outside, false, 300);

        UiUtils.tempRects.release(exclusive);
    }

    public void hide() {
        mFloatingView.setVisibility(View.GONE);
    }

    /**
     * True only for books where isDkStoreBook holds and whose type is not SERIAL; subclasses use
     * it to decide where the correct button goes.
     */
    protected boolean bookCorrectable() {
        Book book = getReadingFeature().getReadingBook();
        return book.isDkStoreBook() && book.getBookType() != BookType.SERIAL;
    }

    protected ReadingFeature getReadingFeature() {
        return getContext().queryFeature(ReadingFeature.class);
    }
}
