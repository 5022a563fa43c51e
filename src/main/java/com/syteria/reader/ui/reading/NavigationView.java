/*
 * Builds the reading navigation panel: a grid with three tabs for the table of contents, bookmarks
 * and comments, and an export button for comments under the grid. Selecting a tab swaps which
 * adapter the grid uses. init() must run before the panel is shown. It themes the view from the
 * document's render parameters, flattens the content table once, finds the entry for the current
 * reading position and loads the book's annotations. Item clicks move the reader to a page, anchor
 * or slide-show frame, and long presses and the export button are passed to the OnCommandListener.
 * setTheme derives body, divider and label colours that the adapters and divider drawables read
 * when they bind or draw.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteria.core.ui.HatGridView;
import com.syteria.core.ui.ItemsAdapterBase;
import com.syteria.core.ui.TabBarView;
import com.syteria.core.ui.UiUtils;
import com.syteria.core.ui.ViewGestureDetector;
import com.syteria.kernel.QzUtils;
import com.syteria.reader.ReaderEnv;
import com.syteria.reader.domain.bookshelf.Annotation;
import com.syteria.reader.domain.bookshelf.Bookmark;
import com.syteria.reader.domain.bookshelf.Comment;
import com.syteria.reader.domain.bookshelf.CommentColorManager;
import com.syteria.reader.domain.document.ContentEntry;
import com.syteria.reader.domain.document.ContentTable;
import com.syteria.reader.domain.document.DocRenderParams;
import com.syteria.reader.domain.document.Document;
import com.syteria.reader.domain.document.PageAnchor;
import com.syteria.reader.domain.document.epub.EpubDocument;
import com.syteria.reader.ui.general.QzLabelView;
import com.syteria.reader.ui.general.QzTextView;
import com.syteria.reader.ui.general.ReaderUi;
import com.syteria.reader.ui.general.VertLineDrawable;
import com.syteria.readercore.R;
import com.syteria.util.PublicFunc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Vertical layout: the grid fills the remaining height and the export button sits below it. All
 * state is touched from the UI thread.
 */
public class NavigationView extends LinearLayout {

	/**
	 * Callbacks for actions the panel does not carry out itself. Each annotation callback receives
	 * the adapter's whole sorted list together with the item acted on.
	 */
	public interface OnCommandListener {
		void onExportComments(List<? extends Annotation> annotations, List<ContentEntry> entries);

		void onBookmarkLongClick(List<? extends Annotation> annotations, Bookmark bookmark);

		void onCommentLongClikc(List<? extends Annotation> annotations, Comment comment);

		void onChapterPurchase(int chapterId);
	}

	/**
	 * Binds a sorted annotation list together with a parallel list of content entries.
	 * mEntries.get(i) is the table-of-contents entry holding mAnnotations.get(i), or null if none
	 * was found.
	 */
	private class AnnotationAdapter extends HatGridView.GridAdapter {

		protected List<? extends Annotation> mAnnotations = null;
		protected List<ContentEntry> mEntries = null;

		/**
		 * Both lists are kept by reference, and getItemView indexes mEntries by the same position
		 * as mAnnotations. Callers must pass lists of equal length in the same order.
		 */
		public void update(List<? extends Annotation> annotations, List<ContentEntry> entries) {
			mAnnotations = annotations;
			mEntries = entries;
			notifyItemsChanged();
		}

		@Override
		public int getItemCount() {
			return mAnnotations == null ? 0 : mAnnotations.size();
		}

		@Override
		public Object getItem(int position) {
			return mAnnotations == null ? null : mAnnotations.get(position);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup cellView) {
			View vItem = convertView;

			// A recycled row is reused only if it is a bare comment item. A non-null tag marks a
			// row that had a chapter header inserted at index 0; reusing it would carry a stale
			// header, so such rows are inflated fresh.
			if (vItem == null || vItem.getId() != R.id.reading__comment_item_view__root || vItem.getTag() != null)
				vItem = LayoutInflater.from(getContext()).inflate(R.layout.reading__comment_item_view, cellView, false);

			Annotation annot = (Annotation) getItem(position);

			ImageView horzDiv = (ImageView) vItem.findViewById(R.id.reading__comment_item_view__horz_divider);
			ImageView color = (ImageView) vItem.findViewById(R.id.reading__comment_item_view__color);
			TextView addTime = (TextView) vItem.findViewById(R.id.reading__comment_item_view__add_time);
			QzLabelView pageNum = (QzLabelView) vItem.findViewById(R.id.reading__comment_item_view__page_num);
			// The page number is filled in only once pagination has produced pages. Before that
			// the label keeps its inflated state.
			if (mReadingFeature.getPageCount() > 0) {
				pageNum.setContentMode(QzLabelView.ContentMode.NUM);
				pageNum.setTextColor(mLabelColor);
				pageNum.setText("" + mReadingFeature.pageNumOf(annot.getStartAnchor()));
			}
			QzTextView sample = (QzTextView) vItem.findViewById(R.id.reading__comment_item_view__sample);
			sample.setUseBitmapCache(true);
			View note = vItem.findViewById(R.id.reading__comment_item_view__note);
			QzTextView noteMark = (QzTextView) vItem.findViewById(R.id.reading__comment_item_view__note_mark);
			ImageView vertDiv = (ImageView) vItem.findViewById(R.id.reading__comment_item_view__vert_divider);
			QzTextView noteText = (QzTextView) vItem.findViewById(R.id.reading__comment_item_view__note_text);
			noteText.setUseBitmapCache(true);
			noteText.setUsePartialDraw(true);

			// A chapter header goes above the first annotation of each chapter: the row's entry
			// has a title and is a different object from the previous row's entry. For example,
			// entries [A, A, B] give headers on rows 0 and 2, because the lists are sorted by
			// position.
			if (mEntries.get(position) != null
					&& (position == 0 || mEntries.get(position) != mEntries.get(position - 1))
					&& !TextUtils.isEmpty(mEntries.get(position).getTitle())) {
				// The header is inflated without a parent and inserted as child 0 of the row root,
				// above the row's own content. The tag then marks the row so it is not recycled.
				View vSpliter = NavigationView.inflate(getContext(), R.layout.reading__comment_splitter_view, null);
				QzTextView chapterName = (QzTextView) vSpliter
						.findViewById(R.id.reading__comment_splitter_view__chapter_name);
				chapterName.setChsToChtChars(mReadingFeature.getChsToChtChars());
				ImageView leftDiv = (ImageView) vSpliter
						.findViewById(R.id.reading__comment_splitter_view__left_divider);
				ImageView rightDiv = (ImageView) vSpliter
						.findViewById(R.id.reading__comment_splitter_view__right_divider);
				chapterName.setText(mEntries.get(position).getTitle());
				chapterName.setTextColor(mLabelColor);
				leftDiv.setImageDrawable(new ThickDividerDrawable());
				rightDiv.setImageDrawable(new ThickDividerDrawable());
				ViewGroup vItemRoot = (ViewGroup) vItem;
				vItemRoot.addView(vSpliter, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				vItem.setTag(vSpliter);
			} else
				horzDiv.setImageDrawable(new ThinDividerDrawable());

			String time = ReaderUi.formatDate(getContext(), annot.getAddedDate());
			addTime.setText(time);
			addTime.setTextColor(mLabelColor);
			sample.setText(annot.getOriginalSample());
			sample.setTextColor(mBodyColor);
			sample.setChsToChtChars(mReadingFeature.getChsToChtChars());
			// Comments show a highlight swatch, with the colour passed through CommentColorManager
			// first, and an optional note block. Bookmarks hide both the swatch and the note.
			if (annot instanceof Comment) {
				Comment c = (Comment) annot;
				int highlightColor = CommentColorManager.get().getCorrectedColor(c.getHighlightColor());
				color.setImageDrawable(new ColorDrawable(highlightColor));

				if (!TextUtils.isEmpty(c.getNoteText())) {
					note.setVisibility(View.VISIBLE);
					vertDiv.setImageDrawable(new VertLineDrawable(mDividerColor));
					noteMark.setTextColor(mLabelColor);
					noteText.setText(c.getNoteText());
					noteText.setTextColor(mLabelColor);
				} else
					note.setVisibility(View.GONE);
			} else {
				color.setVisibility(View.GONE);
				note.setVisibility(View.GONE);
			}

			return vItem;
		}

	}

	/**
	 * Bookmark tab adapter. It adds only the placeholder shown when there are no bookmarks.
	 */
	private class BookmarkAdapter extends AnnotationAdapter {
		@Override
		public View getEmptyView(View convertView, ViewGroup parentView) {
			View vEmpty = LayoutInflater.from(getContext()).inflate(R.layout.reading__bookmark_empty_view, parentView,
					false);
			ImageView icon = (ImageView) vEmpty.findViewById(R.id.reading__bookmark_empty_view__icon);
			// The icon is tinted with the body colour at alpha round(255 × 0.1) = 26. SRC_IN keeps
			// only the icon's shape. The two text lines use alpha round(255 × 0.4) = 102.
			icon.setColorFilter(Color.argb((int) Math.round(255 * 0.1), Color.red(mBodyColor), Color.green(mBodyColor),
					Color.blue(mBodyColor)), PorterDuff.Mode.SRC_IN);
			TextView noBookmark = (TextView) vEmpty.findViewById(R.id.reading__bookmark_empty_view__no_bookmark);
			noBookmark.setTextColor(Color.argb((int) Math.round(255 * 0.4), Color.red(mBodyColor),
					Color.green(mBodyColor), Color.blue(mBodyColor)));
			TextView hint = (TextView) vEmpty.findViewById(R.id.reading__bookmark_empty_view__hint);
			hint.setTextColor(Color.argb((int) Math.round(255 * 0.4), Color.red(mBodyColor), Color.green(mBodyColor),
					Color.blue(mBodyColor)));
			return vEmpty;
		}
	}

	/**
	 * Comment tab adapter. It also keeps the export button in step with the item count.
	 */
	private class CommentAdapter extends AnnotationAdapter {
		@Override
		public void notifyItemsChanged() {
			super.notifyItemsChanged();
			// The button is toggled only while the comments tab (index 2) is selected. It shows
			// only when there is at least one comment, so export never starts from an empty list.
			if (mTabBarView.getSelectedTabIndex() == 2)
				mExportCommentsView.setVisibility(getItemCount() > 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public View getEmptyView(View convertView, ViewGroup parentView) {
			// Same tinting as the bookmark placeholder: alpha 26 on the icon and 102 on the text
			// lines.
			View vEmpty = LayoutInflater.from(getContext()).inflate(R.layout.reading__comment_empty_view, parentView,
					false);
			ImageView icon = (ImageView) vEmpty.findViewById(R.id.reading__comment_empty_view__icon);
			icon.setColorFilter(Color.argb((int) Math.round(255 * 0.1), Color.red(mBodyColor), Color.green(mBodyColor),
					Color.blue(mBodyColor)), PorterDuff.Mode.SRC_IN);
			TextView noComment = (TextView) vEmpty.findViewById(R.id.reading__comment_empty_view__no_comment);
			noComment.setTextColor(Color.argb((int) Math.round(255 * 0.4), Color.red(mBodyColor),
					Color.green(mBodyColor), Color.blue(mBodyColor)));
			TextView hint = (TextView) vEmpty.findViewById(R.id.reading__comment_empty_view__hint);
			hint.setTextColor(Color.argb((int) Math.round(255 * 0.4), Color.red(mBodyColor), Color.green(mBodyColor),
					Color.blue(mBodyColor)));
			return vEmpty;
		}
	}

	/**
	 * Lists mContentEntries, the depth-first flattened table of contents built by init(). The row
	 * at mHighlightEntryIndex is drawn in the highlight colour.
	 */
	private class TocAdapter extends HatGridView.GridAdapter {

		@Override
		public int getItemCount() {
			return mContentEntries != null ? mContentEntries.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mContentEntries.get(position);
		}

		@Override
		public View getItemView(final int position, View convertView, ViewGroup cellView) {
			View vItem = convertView;
			if (vItem == null || vItem.getId() != R.id.reading__toc_item_view__root)
				vItem = LayoutInflater.from(getContext()).inflate(R.layout.reading__toc_item_view, cellView, false);

			QzLabelView title = (QzLabelView) vItem.findViewById(R.id.reading__toc_item_view__title);
			String titleText;
			// The title is converted character by character when the reader shows converted text,
			// which keeps the TOC consistent with the page text.
			if (mReadingFeature.getChsToChtChars())
				titleText = QzUtils.chs2chtText(mContentEntries.get(position).getTitle());
			else
				titleText = mContentEntries.get(position).getTitle();
			title.setText(titleText);
			View divider = vItem.findViewById(R.id.reading__toc_item_view__divider);
			divider.setBackgroundColor(mDividerColor);

			// Page numbers are shown only for paginated documents whose page count is already
			// known. See the check further down.
			boolean reassign = getDocument().isPaginated();
			final Document document = getDocument();
			if (document instanceof EpubDocument) {
				// Indentation is depth times the title's text size in pixels. For example, depth 2
				// with 14 px text gives a 28 px left padding, and top-level entries are reset to 0
				// because rows are recycled.
				int depth = mContentEntries.get(position).getDepth();
				float letterW = title.getTextSize();
				if (depth > 0)
					title.setPadding((int) letterW * depth, 0, 0, 0);
				else
					title.setPadding(0, 0, 0, 0);

				// Valid entries use the body colour, or the fixed highlight colour on the current
				// row. Invalid entries are greyed. In night mode both use alpha 51.
				if (mContentEntries.get(position).isValid()) {
					if (position == mHighlightEntryIndex) {
						if (mReadingFeature.inNightMode())
							title.setTextColor(Color.argb(51, 0xed, 0x6c, 0x00));
						else
							title.setTextColor(Color.rgb(0xed, 0x6c, 0x00));
					} else
						title.setTextColor(mBodyColor);
				} else {
					if (mReadingFeature.inNightMode())
						title.setTextColor(Color.argb(51, 0x88, 0x88, 0x88));
					else
						title.setTextColor(Color.rgb(0x88, 0x88, 0x88));
				}
			} else {
				assert (false);
			}
			final Document doc = getDocument();
			QzLabelView pageNum = (QzLabelView) vItem.findViewById(R.id.reading__toc_item_view__page_num);
			if (mReadingFeature.getPageCount() > 0 && reassign) {
				pageNum.setContentMode(QzLabelView.ContentMode.NUM);
				pageNum.setTextColor(mLabelColor);
				if (document instanceof EpubDocument) {
					PageAnchor anchor = mContentEntries.get(position).getPageAnchor();

					// A strong anchor already maps to a page, so its number can be shown directly.
					if (anchor.getIsStrong())
						pageNum.setText("" + mReadingFeature.pageNumOf(anchor));
					else {
						// The anchor is not resolved yet: resolve it and refresh the list once the queue is idle.
						pageNum.setText("");
						doc.makeAnchorStrong(anchor);
						// mIdleRefresh lets only one refresh be pending, however many weak rows
						// are bound. After 500 ms an idle handler on this thread's looper rebinds
						// every row once. It returns false so it runs a single time, and clears
						// the flag so later weak anchors can schedule again.
						if (!mIdleRefresh) {
							postDelayed(new Runnable() {
								@Override
								public void run() {
									Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
										@Override
										public boolean queueIdle() {
											mIdleRefresh = false;
											mTocAdapter.notifyItemsModified(0, mTocAdapter.getItemCount());
											return false;
										}
									});
								}
							}, 500);
							mIdleRefresh = true;
						}
					}
				} else {
					// Other documents take the page number from the entry's content anchor.
					pageNum.setText("" + mReadingFeature.pageNumOf(mContentEntries.get(position).getContentAnchor()));
				}
				pageNum.setVisibility(View.VISIBLE);
			} else
				pageNum.setVisibility(View.GONE);

			return vItem;
		}

	}

	/**
	 * Supplies the document, the book, the page state and navigation. Every adapter and listener
	 * goes through it.
	 */
	private final ReadingFeature mReadingFeature;
	private final OnCommandListener mListener;
	private final HatGridView mGridView;
	private final NavigationTabBarView mTabBarView;

	private final TextView mBookNameView;
	private final TextView mAuthorView;
	private final TocAdapter mTocAdapter = new TocAdapter();
	private final BookmarkAdapter mBookmarkAdapter = new BookmarkAdapter();
	private final CommentAdapter mCommentAdapter = new CommentAdapter();
	private final TextView mExportCommentsView;
	/**
	 * Orders annotations by start anchor: 1 if lhs is after rhs, -1 if before, else 0.
	 * Collections.sort is stable, so annotations at the same anchor keep the book's order.
	 */
	private final Comparator<Annotation> comparator = new Comparator<Annotation>() {
		@Override
		public int compare(Annotation lhs, Annotation rhs) {
			return lhs.getStartAnchor().isAfter(rhs.getStartAnchor()) ? 1 : lhs.getStartAnchor().isBefore(
					rhs.getStartAnchor()) ? -1 : 0;
		}
	};

	private ViewGestureDetector mGestureDetector;
	/**
	 * Null until the first init(), then built once and reused, so row indices stay stable across
	 * calls.
	 */
	private ArrayList<ContentEntry> mContentEntries = null;
	/**
	 * Row of the entry holding the reading position. It is -1 when indexOf finds nothing, so
	 * callers range-check it before scrolling to it.
	 */
	private int mHighlightEntryIndex = 0;
	/**
	 * The three colours are set by setTheme and stay 0 until init() runs.
	 */
	private int mBodyColor = 0;
	private int mDividerColor = 0;
	private int mLabelColor = 0;

	/**
	 * A private copy of the latest gesture's down event, obtained on ACTION_DOWN and recycled on
	 * ACTION_UP or ACTION_CANCEL.
	 */
	private MotionEvent mFirstDownMotion = null;
	private boolean mInterceptTouchEvent = false;
	/**
	 * True while a deferred TOC refresh is scheduled; see TocAdapter.getItemView.
	 */
	private boolean mIdleRefresh = false;

	/**
	 * Builds the grid, tab bar and export button and wires their listeners. The reading feature
	 * must already have a reading book, because its name and author are read here.
	 */
	public NavigationView(Context context, final AttributeSet attrs, final ReadingFeature readingFeature,
			final OnCommandListener listener) {
		super(context, attrs);

		mReadingFeature = readingFeature;
		mListener = listener;

		setOrientation(LinearLayout.VERTICAL);

		mGridView = new HatGridView(context);
		mGridView.setSeekEnabled(true);
		mGridView.setHatTipView(R.layout.reading__navigation_tip_view);
		mGridView.setHatBodyView(R.layout.reading__navigation_title_view);
		mGridView.setAdapter(mTocAdapter);
		mTocAdapter.notifyItemsChanged();

		mGridView.setOnItemClickListener(new HatGridView.OnItemClickListener() {
			@Override
			public void onItemClick(HatGridView gridView, final View view, final int position) {
				// TOC click: in slide-show mode it jumps to the entry's frame, otherwise to its
				// page. Invalid entries go to the last frame or the last page.
				if (mGridView.getAdapter() == mTocAdapter) {
					mReadingFeature.getReadingBook();
					mReadingFeature.backToReading();
					if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)) {
						if (mContentEntries.get(position).isValid())
							mReadingFeature
									.getSlideShowContext()
									.showFrame(mContentEntries.get(position).getContentAnchor(), true);
						else
							mReadingFeature.getSlideShowContext().showFrame(
									mReadingFeature.getSlideShowContext().getFrameCount() - 1, true);
					} else {
						if (mContentEntries.get(position).isValid())
							mReadingFeature.gotoPage(mContentEntries.get(position));
						else
							mReadingFeature.gotoLastPage();
					}
				} else {
					// Bookmark and comment clicks jump to the annotation's start anchor.
					mReadingFeature.backToReading();
					Annotation annot = (Annotation) mGridView.getAdapter().getItem(position);
					mReadingFeature.gotoPage(annot.getStartAnchor());
				}
			}
		});
		mGridView.setOnItemLongPressListener(new HatGridView.OnItemLongPressListener() {
			@Override
			public void onItemLongPress(HatGridView gridView, View itemView, int index) {
				// The tab index picks the adapter and the item type. Long presses on the TOC tab
				// are ignored.
				switch (mTabBarView.getSelectedTabIndex()) {
				case 1:
					mListener.onBookmarkLongClick(mBookmarkAdapter.mAnnotations, (Bookmark) mBookmarkAdapter
							.getItem(index));
					break;
				case 2:
					mListener.onCommentLongClikc(mCommentAdapter.mAnnotations, (Comment) mCommentAdapter
							.getItem(index));
					break;
				default:
					break;
				}
			}
		});
		// These views sit inside the hat body view set above, so they can only be found after
		// setHatBodyView.
		mBookNameView = (TextView) mGridView.findViewById(R.id.reading__navigation_title_view__book_name);
		mAuthorView = (TextView) mGridView.findViewById(R.id.reading__navigation_title_view__author);

		mBookNameView.setText(mReadingFeature.getReadingBook().getItemName());
		String author = mReadingFeature.getReadingBook().getAuthor();
		mAuthorView.setText(author);

		// The tab bar is 48 dp tall. The order in which tabs are added below fixes the indices
		// used everywhere: 0 for the TOC, 1 for bookmarks and 2 for comments.
		mTabBarView = new NavigationTabBarView(context, null);
		mTabBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PublicFunc.dip2px(
				context, 48.0f)));
		mTabBarView.setSelectionChangeListener(new TabBarView.SelectionChangeListener() {
			@Override
			public void onTabSelectionChanging(int oldIndex, int newIndex, boolean clickOnTabView) {
			}

			@Override
			public void onTabSelectionChanged(int oldIndex, int newIndex, boolean clickOnTabView) {
				switch (newIndex) {
				case 0:
					mGridView.setAdapter(mTocAdapter);
					mTocAdapter.notifyItemsChanged();
					// The highlight index may be -1 or past the end, so it is checked before
					// scrolling to it.
					if (mHighlightEntryIndex >= 0 && mHighlightEntryIndex < mGridView.getItemCount())
						mGridView.requestItemVisible(mHighlightEntryIndex);
					mExportCommentsView.setVisibility(View.GONE);
					break;
				case 1:
					mGridView.setAdapter(mBookmarkAdapter);
					mBookmarkAdapter.notifyItemsChanged();
					mExportCommentsView.setVisibility(View.GONE);
					break;
				case 2:
					mGridView.setAdapter(mCommentAdapter);
					// The button is hidden first. The CommentAdapter's notifyItemsChanged then
					// shows it again if there are comments, so this order matters.
					mExportCommentsView.setVisibility(View.GONE);
					mCommentAdapter.notifyItemsChanged();
					break;
				default:
					break;
				}
			}
		});
		TextView tabView = (TextView) mTabBarView.addTabView(R.layout.reading__navigation_tab_view);
		tabView.setText(getResources().getString(R.string.reading__shared__toc));
		tabView = (TextView) mTabBarView.addTabView(R.layout.reading__navigation_tab_view);
		tabView.setText(getResources().getString(R.string.reading__shared__bookmarks));
		tabView = (TextView) mTabBarView.addTabView(R.layout.reading__navigation_tab_view);
		tabView.setText(getResources().getString(R.string.reading__shared__annotations));
		// The tab bar is handed to the grid as its brim view instead of being added to this
		// layout.
		mGridView.setBrimView(mTabBarView);

		mExportCommentsView = (TextView) LayoutInflater.from(context).inflate(R.layout.reading__export_comments_view,
				this, false);
		mExportCommentsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onExportComments(mCommentAdapter.mAnnotations, mCommentAdapter.mEntries);
			}
		});
		mExportCommentsView.setVisibility(View.GONE);

		// A height of 0 with weight 1 gives the grid all the height the export button leaves.
		addView(mGridView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mExportCommentsView);

		mReadingFeature.addReadingListener(new ReadingListener() {
			@Override
			public void onReadingModeChanged(ReadingFeature readingFeature, int oldFlags, int newFlags) {
			}

			@Override
			public void onPaginating(ReadingFeature readingFeature, float progress) {
			}

			// When pagination changes the page count, whichever adapter is showing rebinds, so
			// page numbers appear once they can be computed.
			@Override
			public void onPageCountChanged(ReadingFeature readingFeature, long pageCount) {
				((ItemsAdapterBase) mGridView.getAdapter()).notifyItemsChanged();
			}

			@Override
			public void onCurrentPageChanged(ReadingFeature readingFeature, PageAnchor oldAnchor, PageAnchor newAnchor) {
			}
		});

		// HD layouts get 40 dp side and 30 dp vertical padding on the grid. Other layouts get 15
		// dp on the sides and at the bottom and none at the top.
		if (ReaderEnv.get().forHd()) {
			int horzPadding = UiUtils.dip2px(context, 40);
			int vertPadding = UiUtils.dip2px(context, 30);
			mGridView.setGridPadding(horzPadding, vertPadding, horzPadding, vertPadding);
			mGridView.getHatBodyView().setPadding(horzPadding, 0, horzPadding, 0);
			mTabBarView.setPadding(horzPadding, 0, horzPadding, 0);
		} else {
			int horzPadding = UiUtils.dip2px(context, 15);
			mGridView.setGridPadding(horzPadding, 0, horzPadding, horzPadding);
			mGridView.getHatBodyView().setPadding(horzPadding, 0, horzPadding, 0);
			mTabBarView.setPadding(horzPadding, 0, horzPadding, 0);
		}
	}

	/**
	 * Refreshes the panel for the current document and position: theme, TOC list, highlight row,
	 * annotations and tab bar, in that order. It can be called again each time the panel is shown.
	 */
	public void init() {
		if (getDocument() instanceof EpubDocument) {
			DocRenderParams renderParams = getDocument().getRenderParams();

			// In slide-show mode the theme is fixed to white on black and ignores the render
			// parameters.
			if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW))
				setTheme(new ColorDrawable(Color.BLACK), Color.WHITE);
			else {
				// A text colour of 0 means none is set. Night mode then falls back to white with
				// alpha round(255 × mNightAlpha), for example 0.6 gives 153; otherwise black is
				// used.
				int bodyColor = renderParams.mTextColor;
				if (bodyColor == 0)
					if (renderParams.mOptimizeForNight)
						bodyColor = Color.argb(Math.round(255.0f * renderParams.mNightAlpha), 0xff, 0xff, 0xff);
					else
						bodyColor = Color.BLACK;
				setTheme(renderParams.mBackgroundDrawable, bodyColor);
			}
		} else {
			DocRenderParams renderParams = getDocument().getRenderParams();
			int bodyColor = renderParams.mTextColor;
			if (bodyColor == 0)
				if (renderParams.mOptimizeForNight)
					bodyColor = Color.argb(Math.round(255.0f * renderParams.mNightAlpha), 0xff, 0xff, 0xff);
				else
					bodyColor = Color.BLACK;
			setTheme(renderParams.mBackgroundDrawable, bodyColor);
		}

		// The table is flattened only once; later calls keep the same list.
		if (mContentEntries == null) {
			mContentEntries = new ArrayList<ContentEntry>();
			expandContentTable(mContentEntries);
		}

		ContentEntry entry;
		// In slide-show mode the reading position is the frame being shown; otherwise it is the
		// current page anchor.
		if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW))
			entry = getContentTable().findEntry(mReadingFeature.getSlideShowContext().getShowingFrameAnchor());
		else
			entry = getContentTable().findEntry(mReadingFeature.getCurrentPageAnchor());
		// indexOf gives -1 when findEntry returns no entry or the entry is not in the flattened
		// list.
		mHighlightEntryIndex = mContentEntries.indexOf(entry);

		if (mGridView.getAdapter() == mTocAdapter) {
			mTocAdapter.notifyItemsChanged();

			if (mHighlightEntryIndex >= 0 && mHighlightEntryIndex < mGridView.getItemCount())
				mGridView.requestItemVisible(mHighlightEntryIndex);
		}

		refreshBookAnnotations();

		// Slide-show mode hides the tab bar and forces the TOC tab, so bookmarks and comments
		// cannot be reached there.
		if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)) {
			mTabBarView.setVisibility(View.GONE);
			mTabBarView.selectTab(0);
		} else
			mTabBarView.setVisibility(View.VISIBLE);
	}

	/**
	 * Splits the book's annotations into bookmarks and comments, skipping other types. Each group
	 * is sorted by position and paired with a parallel list of content entries, which the adapters
	 * use for chapter headers.
	 */
	public void refreshBookAnnotations() {
		Annotation[] annotations = mReadingFeature.getReadingBook().getAnnotations();
		LinkedList<Bookmark> bookmarks = new LinkedList<Bookmark>();
		LinkedList<Comment> comments = new LinkedList<Comment>();
		for (Annotation annotation : annotations)
			if (annotation instanceof Bookmark)
				bookmarks.add((Bookmark) annotation);
			else if (annotation instanceof Comment)
				comments.add((Comment) annotation);

		Collections.sort(bookmarks, comparator);
		LinkedList<ContentEntry> markEntries = new LinkedList<ContentEntry>();
		for (int i = 0; i < bookmarks.size(); ++i) {
			// findEntry may return null. Such a row then gets no chapter header.
			ContentEntry entry = getContentTable().findEntry(bookmarks.get(i).getStartAnchor());
			markEntries.add(entry);
		}
		mBookmarkAdapter.update(bookmarks, markEntries);

		Collections.sort(comments, comparator);
		LinkedList<ContentEntry> commentEntries = new LinkedList<ContentEntry>();
		for (int i = 0; i < comments.size(); ++i) {
			ContentEntry entry = getContentTable().findEntry(comments.get(i).getStartAnchor());
			commentEntries.add(entry);
		}
		mCommentAdapter.update(comments, commentEntries);
	}

	public void refreshChapter() {
		mTocAdapter.notifyItemsChanged();
	}

	public void setViewGestureDetector(ViewGestureDetector gestureDetector) {
		mGestureDetector = gestureDetector;
	}

	/**
	 * The gesture detector sees every event before the children do. While it holds a gesture, each
	 * event is consumed, and a cancel built from the saved down event is sent to the children so
	 * they drop their pressed and long-press state. Without a detector, events are dispatched
	 * normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mGestureDetector != null) {
			mGestureDetector.onTouch(this, ev);

			// Only the first down of a gesture is copied; a copy that is still held is not
			// replaced.
			if (mFirstDownMotion == null && ev.getActionMasked() == MotionEvent.ACTION_DOWN)
				mFirstDownMotion = MotionEvent.obtain(ev);
			// The end of a gesture releases the saved copy.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				if (mFirstDownMotion != null)
					mFirstDownMotion.recycle();
				mFirstDownMotion = null;
				mInterceptTouchEvent = false;
			}
			mInterceptTouchEvent = mGestureDetector.getHoldDetectingGesture() != null ? true : false;

			if (mInterceptTouchEvent) {
				if (mFirstDownMotion != null) {
					MotionEvent cancel = MotionEvent.obtainNoHistory(mFirstDownMotion);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					// The cancel is a separate obtained event, so it is recycled here while the
					// saved down copy is kept.
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				return true;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void draw(Canvas canvas) {
		// The background's bounds are reset to the full view size before each draw, so the themed
		// drawable always covers the whole panel.
		Drawable drawable = getBackground();
		if (drawable != null)
			drawable.setBounds(0, 0, getWidth(), getHeight());
		super.draw(canvas);
	}

	/**
	 * Applies the background and derives the shared colours from the body colour's RGB. The
	 * divider colour uses alpha round(255 × 0.2) = 51 and the label colour round(255 × 0.3) = 77;
	 * for example, black text gives argb(51, 0, 0, 0) and argb(77, 0, 0, 0).
	 */
	private void setTheme(Drawable bkDrawable, int bodyColor) {
		Drawable mutedBkDrawable;
		// A null background falls back to white. mutate() gives this view its own drawable state,
		// so later bounds changes do not reach other users of the same drawable.
		if (bkDrawable == null)
			mutedBkDrawable = new ColorDrawable(Color.WHITE);
		else
			mutedBkDrawable = bkDrawable.mutate();
		setBackgroundDrawable(mutedBkDrawable);

		mBodyColor = bodyColor;
		mDividerColor = Color
				.argb(Math.round(255.0f * 0.2f), Color.red(bodyColor), Color.green(bodyColor), Color.blue(bodyColor));
		mLabelColor = Color
				.argb(Math.round(255.0f * 0.3f), Color.red(bodyColor), Color.green(bodyColor), Color.blue(bodyColor));

		mBookNameView.setTextColor(mBodyColor);
		mAuthorView.setTextColor(mBodyColor);
		mExportCommentsView.setTextColor(mLabelColor);

		mTabBarView.setBorderColor(mDividerColor);
		// Tab text is recoloured here because tabs are added in the constructor, before any theme
		// exists.
		for (int i = 0; i < mTabBarView.getTabCount(); ++i) {
			TextView tab = (TextView) mTabBarView.getTabView(i);
			tab.setTextColor(mBodyColor);
		}
	}

	/**
	 * Fills the adapter's list with every top-level entry, each followed by its subtree.
	 */
	private void expandContentTable(ArrayList<ContentEntry> entries) {
		for (ContentEntry topLevelEntry : getContentTable().getTopLevelEntries())
			expandContentEntry(mContentEntries, topLevelEntry);
	}

	/**
	 * Pre-order walk with the parent first, then its children in order. For example, chapter 1
	 * with sections 1.1 and 1.2, then chapter 2, gives [1, 1.1, 1.2, 2].
	 */
	private void expandContentEntry(ArrayList<ContentEntry> entries, ContentEntry entry) {
		entries.add(entry);
		for (ContentEntry childEntry : entry.getChildEntries())
			expandContentEntry(entries, childEntry);
	}

	/**
	 * Read through the reading feature on each call rather than cached.
	 */
	private Document getDocument() {
		return mReadingFeature.getDocument();
	}

	private ContentTable getContentTable() {
		return getDocument().getContentTable();
	}

	/**
	 * Chapter header rule: two dashed 2 px strokes, 2 on and 2 off, placed 3 px above and below
	 * the vertical centre and spanning the canvas width. The colour is read at draw time, so a
	 * later setTheme takes effect on the next draw.
	 */
	private class ThickDividerDrawable extends Drawable {
		private Paint mPaint = new Paint();

		public ThickDividerDrawable() {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2.0f);
			mPaint.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));
		}

		@Override
		public int getIntrinsicHeight() {
			// 6 px matches the gap between the two strokes.
			return 6;
		}

		@Override
		public int getMinimumHeight() {
			return 6;
		}

		@Override
		public int getMinimumWidth() {
			return 20;
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			mPaint.setColor(mDividerColor);
			canvas.drawLine(0, (bounds.top + bounds.bottom) / 2.0f - 3, canvas.getWidth(),
					(bounds.top + bounds.bottom) / 2.0f - 3, mPaint);
			canvas.drawLine(0, (bounds.top + bounds.bottom) / 2.0f + 3, canvas.getWidth(),
					(bounds.top + bounds.bottom) / 2.0f + 3, mPaint);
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
	}

	/**
	 * Row separator: one dashed 2 px stroke across the drawable's bounds at its vertical centre,
	 * using the current divider colour.
	 */
	private class ThinDividerDrawable extends Drawable {
		private Paint mPaint = new Paint();

		public ThinDividerDrawable() {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2.0f);
			mPaint.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));
		}

		@Override
		public int getIntrinsicHeight() {
			return 1;
		}

		@Override
		public int getMinimumHeight() {
			return 1;
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			mPaint.setColor(mDividerColor);
			canvas.drawLine(bounds.left, (bounds.top + bounds.bottom) / 2.0f, bounds.right,
					(bounds.top + bounds.bottom) / 2.0f, mPaint);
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
	}
}
