package com.galvovex.dps.core.readerpage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.cebx.internal.domain.journal.model.OutlineRect;
import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.cebx.internal.domain.journal.model.PointReadRect;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.annotation.AnnotationViewHandler;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.menu.bookmark.DpubBookMarkManager;
import com.galvovex.dps.view.notewidget.NoteWidgetElementView;
import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;
import com.galvovex.dps.view.plugins.common.IPageViewEventListener;
import com.galvovex.dps.view.plugins.common.PluginView;
import com.galvovex.dps.view.plugins.frameseq.FramesSequenceView;
import com.galvovex.dps.view.plugins.outline.OutlineView;
import com.galvovex.dps.view.plugins.pointread.PointReadView;
import com.galvovex.dps.view.plugins.popup.PopupInteract;
import com.galvovex.dps.view.plugins.video.VideoPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The page host that ReaderPageView builds for each journal page: it shows the page's render
 * (first the thumbnail, then the page image from the engine), its outline areas and point-read
 * spots, its plug-ins, the bookmark tag, the page's sticky notes and the annotation layer.
 */
public class ReaderLayout extends FrameLayout {

	/** Double tap on the page: the reader toggles its menus. */
	public interface DoubleTapListener {
		public void returnDoubleTapEvent(long pressTime);
	}

	private final Context mContext;
	private final String userID;
	private final String bookID;
	private Page page;
	private int pageIndex;
	private Cover cover;
	private boolean isInitlized;
	private boolean isFinish;
	private ImageView markTag;
	private OutlineView.OutlineOnClickListener outlineListener;
	private PointReadView.PointReadOnClickListener pointReadListener;
	private final List<OutlineView> outlineViews = new ArrayList<OutlineView>();
	private final List<PointReadView> pointReadViews = new ArrayList<PointReadView>();
	private final List<NoteWidgetElementView> listNoteWidget = new ArrayList<NoteWidgetElementView>();
	private final List<PluginView> pluginViews = new ArrayList<PluginView>();
	private final List<IPageViewEventListener> pageViewEventListeners = new ArrayList<IPageViewEventListener>();
	private AnnotationViewHandler mAViewHandler;
	private VideoPlayerView videoPlayerView;
	private FramesSequenceView framesSequenceView;
	private DoubleTapListener doubleTapListener;
	private boolean isAutoInitAnnotation;
	private boolean isAutoInitNoteWidget;
	private boolean isAutoInitRecordScreen;
	private EducationRecord autoInitAnnotationId;
	private EducationRecord tempEducationRecord;

	/** Plug-in views that take over touches hand their double taps on to the page through this. */
	public GestureDetector.SimpleOnGestureListener onDoubleTapListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (doubleTapListener != null) {
				doubleTapListener.returnDoubleTapEvent(e.getEventTime() - e.getDownTime());
			}
			return true;
		}
	};
	private final GestureDetector gestureDetector;

	public ReaderLayout(Context context, String userID, String bookID) {
		super(context);
		mContext = context;
		this.userID = userID;
		this.bookID = bookID;
		gestureDetector = new GestureDetector(context, onDoubleTapListener);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setCover(Cover cover) {
		this.cover = cover;
	}

	public void setThumbBackground(Bitmap bitmap) {
		if (bitmap != null) {
			setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		}
	}

	public void setOutlineOnClickListener(OutlineView.OutlineOnClickListener listener) {
		outlineListener = listener;
		for (OutlineView v : outlineViews) {
			v.setOutlineOnClickListener(listener);
		}
	}

	public void setPointReadOnClickListener(PointReadView.PointReadOnClickListener listener) {
		pointReadListener = listener;
	}

	public void setDoubleTapListener(DoubleTapListener listener) {
		doubleTapListener = listener;
	}

	public boolean isInitlized() {
		return isInitlized;
	}

	public boolean isFinish() {
		return isFinish;
	}

	/** Lays out the page's outline areas and point-read spots, then its derived data. */
	public void initialize() {
		if (page == null) {
			return;
		}
		if (page.getOutlineRects() != null) {
			for (OutlineRect rect : page.getOutlineRects()) {
				OutlineView v = new OutlineView(mContext);
				v.initalize(rect);
				v.setOutlineOnClickListener(outlineListener);
				outlineViews.add(v);
				addView(v);
			}
		}
		if (page.getPointReadRects() != null) {
			for (PointReadRect rect : page.getPointReadRects()) {
				PointReadView v = new PointReadView(mContext);
				v.initalize(rect);
				v.setPointReadOnClickListener(pointReadListener);
				pointReadViews.add(v);
				addView(v);
			}
		}
		if (page.getPlugins() != null) {
			// the page's plug-ins, each built by the popup table's ID and laid at its box
			for (AbsPlugin plugin : page.getPlugins()) {
				PluginView v = plugin == null ? null : PopupInteract.newPluginView(mContext, plugin, page, outlineListener);
				if (v != null) {
					pluginViews.add(v);
					addView(v.getView());
					if (v instanceof FramesSequenceView) {
						framesSequenceView = (FramesSequenceView) v;
					}
				}
			}
		}
		isInitlized = true;
		initMarkTag();
		initDerivedData();
	}

	/** Shows the page image the engine rendered in place of the thumbnail. */
	public void onRender() {
		if (page == null) {
			return;
		}
		String path = page.getBackgroundBitmapPath();
		if (path != null) {
			Bitmap bitmap = com.galvovex.dps.utils.BitmapUtils.decodeSampledBitmapFromFile(path,
					getWidth() > 0 ? getWidth() : page.getWidth(), getHeight() > 0 ? getHeight() : page.getHeight());
			setThumbBackground(bitmap);
		}
		isFinish = true;
		for (PluginView v : pluginViews) {
			v.onRender();
		}
		if (isAutoInitRecordScreen && tempEducationRecord != null) {
			isAutoInitRecordScreen = false;
			getmAViewHandler().onPlay(tempEducationRecord);
		}
	}

	/** Shows the bookmark tag when the page holds a bookmark. */
	public void initMarkTag() {
		if (new DpubBookMarkManager(mContext).hasMark(pageIndex + 1)) {
			mark();
		} else {
			unmark();
		}
	}

	public void mark() {
		if (markTag == null) {
			markTag = new ImageView(mContext);
			markTag.setImageResource(R.drawable.dpub_mark);
			addView(markTag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
		}
	}

	public void unmark() {
		if (markTag != null) {
			removeView(markTag);
			markTag = null;
		}
	}

	/**
	 * Like the PDF viewer: the auto-init flags open the annotation once; otherwise annotations are
	 * previewed when "show_annotation" is on (landscape only), and the page's notes are loaded.
	 */
	public void initDerivedData() {
		if (page == null) {
			return;
		}
		if (isAutoInitAnnotation) {
			initAnnotationView(userID, bookID, true, autoInitAnnotationId);
			isAutoInitAnnotation = false;
			autoInitAnnotationId = null;
		} else {
			boolean isShowAnnotation = mContext.getSharedPreferences("data", Context.MODE_PRIVATE)
					.getBoolean("show_annotation", true);
			if (AndroidUtils.judgeTheORIENTATION(mContext)) {
				isShowAnnotation = false;
			}
			if (isShowAnnotation) {
				initAnnotationView(userID, bookID, false);
			} else if (mAViewHandler != null) {
				mAViewHandler.release();
			}
		}
		onLoadNotes();
	}

	private void onLoadNotes() {
		for (NoteWidgetElementView v : listNoteWidget) {
			removeView(v);
		}
		listNoteWidget.clear();
		EducationRecord eRecord = EducationRecordManager.getRecordInstance(99);
		eRecord.setBookId(bookID);
		eRecord.setUserId(userID);
		eRecord.setPageNum(pageIndex + 1);
		List<EducationRecord> list = EducationRecordManager.getEducationRecordInPage(mContext, eRecord);
		if (list == null) {
			return;
		}
		for (EducationRecord note : list) {
			NoteWidgetElementView v = new NoteWidgetElementView(mContext, note, pageIndex, this);
			addView(v);
			if (isAutoInitNoteWidget && tempEducationRecord != null
					&& tempEducationRecord.getId().equals(note.getId())) {
				v.showNoteWidgetView();
				isAutoInitNoteWidget = false;
			}
			listNoteWidget.add(v);
		}
	}

	/** Shows the note when the page already holds it, else adds it. */
	public void checkForShowNoteWidget(EducationRecord eRecord) {
		for (NoteWidgetElementView v : listNoteWidget) {
			if (v.getmNote().getId().equals(eRecord.getId())) {
				v.showNoteWidgetView();
				return;
			}
		}
		NoteWidgetElementView v = new NoteWidgetElementView(mContext, eRecord, pageIndex, this);
		addView(v);
		v.showNoteWidgetView();
		listNoteWidget.add(v);
	}

	public synchronized void initAnnotationView(String userID, String bookId, boolean isNeedButtonView) {
		initAnnotationView(userID, bookId, isNeedButtonView, null);
	}

	public synchronized void initAnnotationView(String userID, String bookId, boolean isNeedButtonView,
			EducationRecord educationRecord) {
		if (page == null) {
			return;
		}
		if (!isNeedButtonView) {
			getmAViewHandler().previewAnnotation();
		} else if (educationRecord != null) {
			getmAViewHandler().openAnnotation(educationRecord);
		} else {
			getmAViewHandler().openAnnotation();
		}
	}

	public AnnotationViewHandler getmAViewHandler() {
		if (mAViewHandler == null && page != null) {
			mAViewHandler = new AnnotationViewHandler(mContext, this, page, userID, bookID);
		}
		return mAViewHandler;
	}

	public List<NoteWidgetElementView> getListNoteWidget() {
		return listNoteWidget;
	}

	public void setAutoInitAnnotation(boolean b) {
		isAutoInitAnnotation = b;
	}

	public void setAutoInitAnnotationId(EducationRecord record) {
		autoInitAnnotationId = record;
	}

	public void setAutoInitNoteWidget(boolean b) {
		isAutoInitNoteWidget = b;
	}

	public void setAutoInitRecordScreen(boolean b) {
		isAutoInitRecordScreen = b;
	}

	public void setTempEducationRecord(EducationRecord record) {
		tempEducationRecord = record;
	}

	public VideoPlayerView getVideoPlayerView() {
		return videoPlayerView;
	}

	public void setVideoPlayerView(VideoPlayerView view) {
		videoPlayerView = view;
	}

	public FramesSequenceView getFramesSequenceView() {
		return framesSequenceView;
	}

	public List<IPageViewEventListener> getPageViewEventListeners() {
		return pageViewEventListeners;
	}

	public void addPageViewEventListener(IPageViewEventListener l) {
		if (!pageViewEventListeners.contains(l)) {
			pageViewEventListeners.add(l);
		}
	}

	public void removePageViewEventListener(IPageViewEventListener l) {
		pageViewEventListeners.remove(l);
	}

	public void onPause() {
		for (IPageViewEventListener l : new ArrayList<IPageViewEventListener>(pageViewEventListeners)) {
			l.onPageSlideListener();
		}
		for (PluginView v : pluginViews) {
			v.onPause();
		}
	}

	public void onResume() {
		for (IPageViewEventListener l : new ArrayList<IPageViewEventListener>(pageViewEventListeners)) {
			l.onPageSelected();
		}
		for (PluginView v : pluginViews) {
			v.onResume();
		}
	}

	/** Leaves the page: the annotation layer is closed. */
	public void release() {
		if (mAViewHandler != null) {
			mAViewHandler.release();
		}
	}

	public void releaseOutLineView() {
		for (OutlineView v : outlineViews) {
			v.release();
		}
		outlineViews.clear();
	}

	public void releasePointReadView() {
		for (PointReadView v : pointReadViews) {
			v.release();
		}
		pointReadViews.clear();
	}

	public void releaseResource() {
		release();
		for (PluginView v : pluginViews) {
			v.destroy();
			v.releaseResources();
		}
		pluginViews.clear();
		mAViewHandler = null;
		listNoteWidget.clear();
		pageViewEventListeners.clear();
		videoPlayerView = null;
		framesSequenceView = null;
		isInitlized = false;
		isFinish = false;
	}

	public void releaseAllResource() {
		removeAllViews();
		releaseOutLineView();
		releasePointReadView();
		releaseResource();
		markTag = null;
	}
}
