/*
 * Incremental in-document text search. Each edit of the input view restarts the search: doSearch
 * discards the previous FindTextResult and asks the document for a first batch of at most five
 * matches. The document reports back asynchronously through onFindTextCompleted, which appends the
 * matches only when they belong to the current result. Scrolling the list to load more calls
 * searchMore, which chains findNext from the latest result. The flags mFinding and mMoreToFind,
 * together with mFindResult, drive refreshUi. Subclasses must set mTextColor and mDividerColor
 * before calling super.onAttachToStub.
 */
package com.syteria.reader.ui.reading;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.sys.CurrentThread;
import com.syteria.core.ui.BoxView;
import com.syteria.core.ui.HatGridView;
import com.syteria.core.ui.IdleRunnable;
import com.syteria.core.ui.ItemsView;
import com.syteria.core.ui.Scrollable;
import com.syteria.core.ui.UiUtils;
import com.syteria.reader.ReaderEnv;
import com.syteria.reader.domain.document.Document;
import com.syteria.reader.domain.document.DocumentListener;
import com.syteria.reader.domain.document.FindTextMatch;
import com.syteria.reader.domain.document.FindTextResult;
import com.syteria.reader.ui.general.HorzLineDrawable;
import com.syteria.reader.ui.general.QzLabelView;
import com.syteria.reader.ui.general.QzWebListView;
import com.syteria.reader.ui.general.ReaderUi;
import com.syteria.readercore.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 查找文本
 *
 */
abstract class SearchTextControllerBase extends Controller implements DocumentListener {

    /** 一次查找的最大匹配数量 */
    private static final int MAX_MATCH_COUNT = 5;

    /** 查找结果视图： 输入框 */
    protected final EditText mInputView;

    /** 查找结果视图： 方框 */
    protected final BoxView mResultBoxView;

    /** 查找结果视图： 列表 */
    protected final QzWebListView mResultListView;

    /**事件监听者 */
    protected final Listener mListener;

    /** 查找结果缓存 */
    private final ArrayList<FindTextMatch> mMatchList = new ArrayList<FindTextMatch>();

    /** 查找结果 */
    private FindTextResult mFindResult = null;

    /** 是否更多文本可供查找 */
    private boolean mMoreToFind = false;

    /** 是否正在进行查找 */
    private boolean mFinding = false;

    /** 字体颜色 */
    protected int mTextColor = Color.WHITE;

    /** 分隔线颜色 */
    protected int mDividerColor = Color.WHITE;

    /** 目标文档 */
    protected final Document mDocument;

    /**
     * 查找结果视图的事件监听者
     */
    public interface Listener {

        /** 点击了匹配项 */
        void onClickMatchItem(int index);
    }

    /** 构造器 */
    public SearchTextControllerBase(ManagedContextBase context, final Listener listener) {
        super(context, R.layout.reading__search_text_view);
        mListener = listener;
        mDocument = getContext().queryFeature(ReadingFeature.class).getDocument();
        // Completion callbacks arrive for every search on this document, including discarded ones,
        // so onFindTextCompleted filters them by identity.
        mDocument.addDocumentListener(this);

        mInputView = (EditText)findViewById(R.id.reading__search_text_view__input);
        mInputView.setTypeface(ReaderEnv.get().getAppZhFontFace());
        mInputView.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable arg0) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Any edit restarts from an empty match list, and a fresh adapter makes the list
                // forget its old paging state.
                doSearch(s.toString());
                mResultListView.setAdapter(new MatchAdapter());
                mResultListView.refresh();
                refreshUi();
            }
        });

        // resultView
        mResultBoxView = (BoxView)findViewById(R.id.reading__search_text_view__result_box);
        mResultListView = (QzWebListView)findViewById(R.id.reading__search_text_view__result_list);
        mResultListView.setPullRefreshEnabled(false);
        mResultListView.setBackgroundColor(Color.TRANSPARENT);
        mResultListView.setAdapter(new MatchAdapter());
        // The outline colour is read at draw time, so a divider colour set later by a subclass
        // still applies.
        mResultListView.setBackgroundDrawable(new Drawable(){
            @Override
            public void draw(Canvas canvas) {
                RectF rect = UiUtils.tempRectFs.acquire();
                Paint paint = UiUtils.tempPaints.acquire();
                rect.set(getBounds());
                // Pulling right and bottom in by one pixel and then insetting by half a pixel
                // centres the 1px stroke on pixel rows, so the edges are not clipped.
                rect.right -= 1;
                rect.bottom -= 1;
                rect.inset(0.5f, 0.5f);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(1f);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(mDividerColor);
                canvas.drawRoundRect(rect, UiUtils.dip2px(getContext(), 5f),
                        UiUtils.dip2px(getContext(), 5f), paint);
                // These objects are borrowed from shared pools, so every acquire above must be
                // matched by a release.
                UiUtils.tempRectFs.release(rect);
                UiUtils.tempPaints.release(paint);
            }

            @Override
            public int getOpacity() {
                return 0;
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
            }
            @Override
            public boolean getPadding(Rect padding) {
                // A 2px padding on every side keeps the rows inside the drawn outline.
                padding.set(2, 2, 2, 2);
                return true;
            }
        });

        mResultListView.setOnItemClickListener(new HatGridView.OnItemClickListener() {
            @Override
            public void onItemClick(HatGridView adapterView, View view, int position) {
                ReaderUi.hideVirtualKeyboard(getContext(), mInputView);
                // The position is an index into mMatchList and matches what getMatchItem accepts.
                mListener.onClickMatchItem(position);
            }
        });
        mResultListView.setOnScrollListener(new Scrollable.OnScrollListener() {
            @Override
            public void onScroll(Scrollable scrollable, boolean scrollToBottom) {
            }
            @Override
            public void onScrollStateChanged(Scrollable scrollable, Scrollable.ScrollState oldScrollState,
                    Scrollable.ScrollState newScrollState) {
                // Dragging the results hides the keyboard so that more rows become visible.
                if (newScrollState == Scrollable.ScrollState.DRAG)
                    ReaderUi.hideVirtualKeyboard(getContext(), mInputView);
            }
        });

        // The panel is 320dp wide and as tall as its content.
        getContentView().setLayoutParams(
                new ViewGroup.LayoutParams(UiUtils.dip2px(getContext(), 320f),
                        ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void requestFocus() {
        // The keyboard request is deferred until the current thread is idle instead of running
        // immediately.
        CurrentThread.runOnIdle(new IdleRunnable() {
            @Override
            public boolean idleRun() {
                ReaderUi.requestVirtualKeyboard(getContext(), mInputView);
                return false;
            }
        });
    }

    /**
     * This goes through the text watcher, so clear() fires one search with empty text, which
     * resets the state and hides the box. append() then fires the real search for key.
     */
    public void searchText(String key) {
        mInputView.getText().clear();
        mInputView.getText().append(key);
    }

    /**
     * Returns true while a batch is pending or has just been requested, and false once the last
     * batch came back short.
     */
    public boolean searchMore() {
        if (mFinding)
            return true;
        if (!mMoreToFind)
            return false;
        assert(mFindResult != null);
        Document doc = getContext().queryFeature(ReadingFeature.class).getDocument();
        // Each request replaces mFindResult, so only the newest batch's completion is accepted.
        mFindResult = doc.findNext(mFindResult, MAX_MATCH_COUNT);
        mFinding = true;
        return true;
    }

    public FindTextMatch getMatchItem(int pos){
        // An out-of-range position, such as one from a list that has since been cleared, yields
        // null instead of an exception.
        if (pos < 0 || pos >= mMatchList.size())
            return null;
        return mMatchList.get(pos);
    }

    @Override
    public void onDocOpened(Document doc) {
    }

    @Override
    public void onDocOpenFailed(Document doc) {
    }

    @Override
    public void onDocClosed(Document doc) {
    }

    @Override
    public void onPaginating(Document doc, float portion) {
    }

    @Override
    public void onPageCountChanged(Document doc, long newPageCount) {
    }

    @Override
    public void onFindTextCompleted(Document doc, FindTextResult findResult) {
        // This identity check drops late results from searches that were discarded or superseded.
        if (mFindResult == findResult) {
            mFinding = false;
            // Matches are appended, so later batches follow earlier ones in the list order.
            Collections.addAll(mMatchList, mFindResult.mMatches);
            // A full batch of 5 means more may follow, while a batch of 3 ends paging. A final
            // batch of exactly 5 costs one extra request that returns fewer.
            mMoreToFind = (mFindResult.mMatches.length >= MAX_MATCH_COUNT);
            refreshUi();
        }
    }

    @Override
    protected void onAttachToStub() {
        super.onAttachToStub();
        // The divider is created from the colour set at attach time, so it does not follow later
        // colour changes.
        mResultListView.setRowDivider(new HorzLineDrawable(mDividerColor));
        refreshUi();
    }

    private final void doSearch(final String text) {
        // The key is trimmed, so input of only spaces such as "   " leaves mFindResult null and
        // the result box hidden.
        final String key = text.trim();
        if (mFindResult != null) {
            mFindResult.discard();
            mFindResult = null;
        }
        mMatchList.clear();
        mFinding = false;
        mMoreToFind = false;
        if (!TextUtils.isEmpty(key)) {
            mFindResult = mDocument.findText(null, key, MAX_MATCH_COUNT);
            mFinding = true;
            // mMoreToFind starts as true, so the first completion decides whether paging
            // continues.
            mMoreToFind = true;
        }
    }

    protected void refreshUi() {
        // While a batch is pending, the list only redraws its current rows. Otherwise it is told
        // that loading has finished and whether more can be loaded.
        if (!mFinding) {
            mResultListView.getAdapter().notifyLoadingDone(mMoreToFind);
        } else {
            mResultListView.getAdapter().notifyItemsChanged();
        }
        // The box stays visible during and after any active search, even one with zero matches.
        if (mFindResult == null) {
            mResultBoxView.setVisibility(View.GONE);
        } else {
            mResultBoxView.setVisibility(View.VISIBLE);
        }
        mResultListView.requestLayout();
    }

    /**
     * Reads mMatchList directly, so item counts always reflect the latest appended batch.
     */
    private class MatchAdapter extends QzWebListView.ListAdapter {

        @Override
        public int getItemCount() {
            return mMatchList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMatchList.get(position);
        }

        @Override
        protected void onLoadMoreItems(int count) {
            // The requested count is ignored and a fixed batch is asked for. If nothing was
            // started, loading is marked done at once. Otherwise the completion callback's
            // refreshUi reports it.
            searchMore();
            if (!mFinding) {
                notifyLoadingDone(mMoreToFind);
            }
        }

        @Override
        protected void onClearAllItems() {
        }

        @Override
        public View getItemView(int position, View itemView, ViewGroup parent) {
            if (itemView == null) {
                itemView = LayoutInflater.from(getContext()).inflate(
                        R.layout.reading__search_result_item_view, parent, false);
            }

            TextView txtSnippetView = (TextView) itemView
                    .findViewById(R.id.reading__search_result_item__snippet);

            FindTextMatch match = mMatchList.get(position);
            String mTargetText = match.mSnippetText;
            // the search itself runs on the trimmed input
            String mKeyWord = mInputView.getText().toString().trim();
            // The highlight range is recomputed from the current input and written back into the
            // match. For the snippet "the cat sat" and the key "cat", the start is 4 and the end
            // is 7. indexOf is case-sensitive.
            int mStartPos = mTargetText.indexOf(mKeyWord);

            // If the key is not found, the highlight starts at 0 and spans the key's length. For
            // the snippet "ab" and the key "xyz", the end of 3 is clamped to 2.
            if(mStartPos < 0)
                mStartPos = 0;
            match.mStartPosInSnippet = mStartPos;

            int mEndPos = match.mEndPosInSnippet = mStartPos + mKeyWord.length();

            if(mEndPos > mTargetText.length()){
                mEndPos = mTargetText.length();
                match.mEndPosInSnippet = mEndPos;
            }

            String mKeyString = mTargetText.substring(mStartPos,mEndPos);
            // snippet text is escaped so it cannot inject markup into the highlight
            StringBuffer mStringBuffer = new StringBuffer();
            // Each segment is encoded on its own, and only the inserted font tag remains as live
            // markup for Html.fromHtml.
            mStringBuffer.append(TextUtils.htmlEncode(mTargetText.substring(0,mStartPos)));
            mStringBuffer.append("<font color=\"#ed6c00\">" + TextUtils.htmlEncode(mKeyString) + "</font>");
            mStringBuffer.append(TextUtils.htmlEncode(mTargetText.substring(mEndPos)));
            txtSnippetView.setText(Html.fromHtml(mStringBuffer.toString()));

            return itemView;
        }

        @Override
        public View getEmptyView(View emptyView, ViewGroup parent) {
            // With no active search the list shows nothing when empty; otherwise it shows a
            // centred "no result" label in the text colour.
            if (mFindResult == null)
                return null;
            emptyView = new QzLabelView(getContext());
            ((QzLabelView)emptyView).setText(getString(R.string.reading__search_text_view__nosearch_result));
            ((QzLabelView)emptyView).setTextColor(mTextColor);
            ((QzLabelView)emptyView).setGravity(Gravity.CENTER);
            ((QzLabelView)emptyView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            emptyView.setLayoutParams(new ItemsView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return emptyView;
        }
    }
}
