/*
 * The caller sets the page, the index and the listeners, then calls initialize. initialize adds
 * the outline areas, the point-read spots and the plug-ins, then the bookmark tag, then the
 * annotation layer and the notes. Later children draw above earlier ones. onRender swaps in the
 * rendered image and tells every plug-in. onPause and onResume fan out to the page listeners and
 * the plug-ins. releaseResource and releaseAllResource undo the build. Touches pass through a
 * gesture detector only to report double taps. The auto-init flags are one-shot and are cleared
 * once used.
 */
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
import com.galvovex.cebx.internal.domain.plugin.audio.Audio;
import com.galvovex.cebx.internal.domain.plugin.clickPlay.ClickPlay;
import com.galvovex.cebx.internal.domain.plugin.dragdrop.DragAndDrop;
import com.galvovex.cebx.internal.domain.plugin.elf.Elfin;
import com.galvovex.cebx.internal.domain.plugin.frameseq.CircuitBrowseScroll;
import com.galvovex.cebx.internal.domain.plugin.hylnk.Hyperlink;
import com.galvovex.cebx.internal.domain.plugin.imcmp.ImageCompare;
import com.galvovex.cebx.internal.domain.plugin.label.TextLabel;
import com.galvovex.cebx.internal.domain.plugin.magicpic.MagicPicture;
import com.galvovex.cebx.internal.domain.plugin.map.Map;
import com.galvovex.cebx.internal.domain.plugin.obj3D.Obj3D;
import com.galvovex.cebx.internal.domain.plugin.panim.PanImage;
import com.galvovex.cebx.internal.domain.plugin.panor.Panorama;
import com.galvovex.cebx.internal.domain.plugin.popup.IconAnnotation;
import com.galvovex.cebx.internal.domain.plugin.ppt.PPT;
import com.galvovex.cebx.internal.domain.plugin.puzzle.PuzzleGame;
import com.galvovex.cebx.internal.domain.plugin.quiz.QUIZ;
import com.galvovex.cebx.internal.domain.plugin.recorder.Record;
import com.galvovex.cebx.internal.domain.plugin.repeater.Repeater;
import com.galvovex.cebx.internal.domain.plugin.slide.Slideshow;
import com.galvovex.cebx.internal.domain.plugin.slideline.SlideLine;
import com.galvovex.cebx.internal.domain.plugin.stats.GraphicStatistic;
import com.galvovex.cebx.internal.domain.plugin.textframe.TextFrame;
import com.galvovex.cebx.internal.domain.plugin.video.Video;
import com.galvovex.cebx.internal.domain.plugin.voting.VotingStatistic;
import com.galvovex.dps.view.plugins.audio.AudioView;
import com.galvovex.dps.view.plugins.clickplay.ClickPlayView;
import com.galvovex.dps.view.plugins.common.IPageViewEventListener;
import com.galvovex.dps.view.plugins.common.PluginView;
import com.galvovex.dps.view.plugins.elf.ElfinView;
import com.galvovex.dps.view.plugins.frameseq.FramesSequenceView;
import com.galvovex.dps.view.plugins.graphicstatistic.GraphicStatisticView;
import com.galvovex.dps.view.plugins.hylnk.WebPageView;
import com.galvovex.dps.view.plugins.imgcmp.ImageCompareView;
import com.galvovex.dps.view.plugins.label.TextLabelView;
import com.galvovex.dps.view.plugins.magicpic.MagicPicView;
import com.galvovex.dps.view.plugins.mapnew.TianDiTu;
import com.galvovex.dps.view.plugins.obj3d.Obj3DView;
import com.galvovex.dps.view.plugins.outline.OutlineView;
import com.galvovex.dps.view.plugins.panim.PanimView;
import com.galvovex.dps.view.plugins.panor.PanoramaView;
import com.galvovex.dps.view.plugins.picture.PictureView;
import com.galvovex.dps.view.plugins.pointread.PointReadView;
import com.galvovex.dps.view.plugins.popup.PopupContentView;
import com.galvovex.dps.view.plugins.ppt.PowerPointView;
import com.galvovex.dps.view.plugins.puzzlegame.PuzzleGameView;
import com.galvovex.dps.view.plugins.quiz.QuizView15;
import com.galvovex.dps.view.plugins.recoder.RecordView;
import com.galvovex.dps.view.plugins.repeater.RepeaterView;
import com.galvovex.dps.view.plugins.slide.SlideView;
import com.galvovex.dps.view.plugins.slideline.SlideLineView;
import com.galvovex.dps.view.plugins.textframe.NewTextFrameView;
import com.galvovex.dps.view.plugins.video.VideoPlayerView;
import com.galvovex.dps.view.plugins.voting.VotingView;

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
		/**
		 * pressTime is the event time minus the down time of the event that the detector hands to
		 * onDoubleTap.
		 */
		public void returnDoubleTapEvent(long pressTime);
	}

	private final Context mContext;
	private final String userID;
	private final String bookID;
	private Page page;
	private int pageIndex;
	private Cover cover;
	/**
	 * Set at the end of initialize and cleared by releaseResource.
	 */
	private boolean isInitlized;
	/**
	 * Set by onRender even when no page image could be loaded.
	 */
	private boolean isFinish;
	/**
	 * Null whenever no bookmark tag is shown.
	 */
	private ImageView markTag;
	/**
	 * Kept so that views built later in initialize, and the popup view of plug-in ID 10, get the
	 * same listener.
	 */
	private OutlineView.OutlineOnClickListener outlineListener;
	/**
	 * Only views built by initialize after this is set receive it; the setter does not touch views
	 * that already exist.
	 */
	private PointReadView.PointReadOnClickListener pointReadListener;
	private final List<OutlineView> outlineViews = new ArrayList<OutlineView>();
	private final List<PointReadView> pointReadViews = new ArrayList<PointReadView>();
	private final List<NoteWidgetElementView> listNoteWidget = new ArrayList<NoteWidgetElementView>();
	private final List<PluginView> pluginViews = new ArrayList<PluginView>();
	private final List<IPageViewEventListener> pageViewEventListeners = new ArrayList<IPageViewEventListener>();
	/**
	 * Created lazily by getmAViewHandler and set to null by releaseResource.
	 */
	private AnnotationViewHandler mAViewHandler;
	/**
	 * Filled only through setVideoPlayerView; newPluginView does not set it, even for a video
	 * plug-in.
	 */
	private VideoPlayerView videoPlayerView;
	/**
	 * Holds the last FramesSequenceView built by initialize when a page has several.
	 */
	private FramesSequenceView framesSequenceView;
	private DoubleTapListener doubleTapListener;
	/**
	 * Read and cleared by initDerivedData.
	 */
	private boolean isAutoInitAnnotation;
	/**
	 * Cleared by onLoadNotes once the matching note has been shown.
	 */
	private boolean isAutoInitNoteWidget;
	/**
	 * Cleared by onRender, and only when tempEducationRecord is set.
	 */
	private boolean isAutoInitRecordScreen;
	private EducationRecord autoInitAnnotationId;
	/**
	 * Used both to pick the note to show and to pick the record to play; it is never cleared here.
	 */
	private EducationRecord tempEducationRecord;

	/** Plug-in views that take over touches hand their double taps on to the page through this. */
	public GestureDetector.SimpleOnGestureListener onDoubleTapListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// With no listener set, the double tap is still reported as handled but goes nowhere.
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
		// Field initializers run before this body, so onDoubleTapListener already exists when the
		// detector is built.
		gestureDetector = new GestureDetector(context, onDoubleTapListener);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector watches every event bound for the children, and super's answer is returned
		// unchanged, so the plug-ins still receive their touches.
		gestureDetector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this view, so a tap on the bare
		// page reaches the detector.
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
		// A null bitmap keeps the current background, for example the thumbnail.
		if (bitmap != null) {
			setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		}
	}

	public void setOutlineOnClickListener(OutlineView.OutlineOnClickListener listener) {
		outlineListener = listener;
		// Views that already exist are updated here; outlineListener covers the ones built later.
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
		// Without a page nothing is built, and isInitlized stays false.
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
			// the page's plug-ins, each built by its ID and laid at its box
			for (AbsPlugin plugin : page.getPlugins()) {
				// Null entries, and IDs that newPluginView does not know, are skipped.
				PluginView v = plugin == null ? null : newPluginView(plugin);
				if (v != null) {
					pluginViews.add(v);
					addView(v.getView());
					if (v instanceof FramesSequenceView) {
						framesSequenceView = (FramesSequenceView) v;
					}
				}
			}
		}
		// The flag is set before the tag and the derived data are added, and those children come
		// last, so they draw over the plug-ins.
		isInitlized = true;
		initMarkTag();
		initDerivedData();
	}

	/**
	 * Makes the view of one of the page's plug-ins by its ID, as PopupInteract's table does for a
	 * popup, and also the voting plug-in (ID 14); null for unknown IDs.
	 */
	private PluginView newPluginView(AbsPlugin plugin) {
		PluginView view = null;
		// The ID picks the view and the cast, so a plug-in whose class does not match its ID fails
		// the cast.
		switch (plugin.ID) {
		case 1:
			view = new PanoramaView(mContext);
			view.initialize((Panorama) plugin);
			break;
		case 2:
			view = new VideoPlayerView(mContext);
			view.initialize((Video) plugin);
			break;
		case 3:
			view = new AudioView(mContext);
			view.initialize((Audio) plugin);
			break;
		case 4:
			view = new PanimView(mContext);
			view.initialize((PanImage) plugin);
			break;
		case 5:
			view = new SlideView(mContext);
			view.initialize((Slideshow) plugin);
			break;
		case 6:
			view = new FramesSequenceView(mContext);
			view.initialize((CircuitBrowseScroll) plugin);
			break;
		case 7:
			view = new ImageCompareView(mContext);
			view.initialize((ImageCompare) plugin);
			break;
		case 8:
			view = new TextLabelView(mContext);
			view.initialize((TextLabel) plugin);
			break;
		case 9:
			view = new WebPageView(mContext);
			view.initialize((Hyperlink) plugin);
			break;
		case 10:
			// A nested annotation popup is sized to the current page and passes on the outline
			// click listener.
			view = new PopupContentView(mContext, page.getWidth(), page.getHeight(), outlineListener);
			view.initialize((IconAnnotation) plugin);
			break;
		case 11:
			view = new GraphicStatisticView(mContext);
			view.initialize((GraphicStatistic) plugin);
			break;
		case 12:
			view = new MagicPicView(mContext);
			view.initialize((MagicPicture) plugin);
			break;
		case 13:
			view = new PuzzleGameView(mContext);
			view.initialize((PuzzleGame) plugin);
			break;
		case 14:
			view = new VotingView(mContext);
			view.initialize((VotingStatistic) plugin);
			break;
		case 15:
			// The drag-and-drop view is sized to the page, like the popup.
			view = new PictureView(mContext, page.getWidth(), page.getHeight());
			view.initialize((DragAndDrop) plugin);
			break;
		case 16:
			view = new TianDiTu(mContext);
			view.initialize((Map) plugin);
			break;
		case 17:
			view = new ClickPlayView(mContext);
			view.initialize((ClickPlay) plugin);
			break;
		case 18:
			view = new QuizView15(mContext);
			view.initialize((QUIZ) plugin);
			break;
		case 19:
			view = new RecordView(mContext);
			view.initialize((Record) plugin);
			break;
		case 20:
			view = new NewTextFrameView(mContext);
			view.initialize((TextFrame) plugin);
			break;
		case 21:
			view = new PowerPointView(mContext);
			view.initialize((PPT) plugin);
			break;
		case 22:
			view = new SlideLineView(mContext);
			view.initialize((SlideLine) plugin);
			break;
		case 23:
			view = new ElfinView(mContext);
			view.initialize((Elfin) plugin);
			break;
		case 24:
			view = new RepeaterView(mContext);
			view.initialize((Repeater) plugin);
			break;
		case 25:
			view = new Obj3DView(mContext);
			view.initialize((Obj3D) plugin);
			break;
		default:
			break;
		}
		// Null for any ID outside 1 to 25.
		return view;
	}

	/** Shows the page image the engine rendered in place of the thumbnail. */
	public void onRender() {
		if (page == null) {
			return;
		}
		// Without a path the thumbnail stays, but the page is still marked finished and the
		// plug-ins are still told.
		String path = page.getBackgroundBitmapPath();
		if (path != null) {
			// The sample size targets the laid-out size. Before layout, when getWidth() returns 0,
			// the page size is used instead: a page 768 wide asks for 768.
			Bitmap bitmap = com.galvovex.dps.utils.BitmapUtils.decodeSampledBitmapFromFile(path,
					getWidth() > 0 ? getWidth() : page.getWidth(), getHeight() > 0 ? getHeight() : page.getHeight());
			setThumbBackground(bitmap);
		}
		isFinish = true;
		for (PluginView v : pluginViews) {
			v.onRender();
		}
		if (isAutoInitRecordScreen && tempEducationRecord != null) {
			// The flag is cleared before playing, so a second render does not replay the record;
			// the handler exists here because page is non-null.
			isAutoInitRecordScreen = false;
			getmAViewHandler().onPlay(tempEducationRecord);
		}
	}

	/** Shows the bookmark tag when the page holds a bookmark. */
	public void initMarkTag() {
		// The bookmark manager counts pages from 1 and pageIndex counts from 0, so index 0 asks
		// about page 1.
		if (new DpubBookMarkManager(mContext).hasMark(pageIndex + 1)) {
			mark();
		} else {
			unmark();
		}
	}

	public void mark() {
		// Calling this again adds no second tag; the tag sits in the top-right corner.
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
		// The auto-init path opens the annotation with its buttons, for the given record or, when
		// none is given, for the page. Both values are then cleared so this happens once.
		if (isAutoInitAnnotation) {
			initAnnotationView(userID, bookID, true, autoInitAnnotationId);
			isAutoInitAnnotation = false;
			autoInitAnnotationId = null;
		} else {
			// The preference defaults to true when it has never been saved.
			boolean isShowAnnotation = mContext.getSharedPreferences("data", Context.MODE_PRIVATE)
					.getBoolean("show_annotation", true);
			// Whenever AndroidUtils.judgeTheORIENTATION returns true, the preview is off whatever
			// the preference says.
			if (AndroidUtils.judgeTheORIENTATION(mContext)) {
				isShowAnnotation = false;
			}
			if (isShowAnnotation) {
				initAnnotationView(userID, bookID, false);
			} else if (mAViewHandler != null) {
				// The handler is released but kept, so getmAViewHandler returns the same object
				// later.
				mAViewHandler.release();
			}
		}
		// Notes are loaded on both paths.
		onLoadNotes();
	}

	private void onLoadNotes() {
		// Old note views are removed first, so reloading does not stack duplicates.
		for (NoteWidgetElementView v : listNoteWidget) {
			removeView(v);
		}
		listNoteWidget.clear();
		// The record from getRecordInstance(99) serves only as a query holding the book, the user
		// and the 1-based page number.
		EducationRecord eRecord = EducationRecordManager.getRecordInstance(99);
		eRecord.setBookId(bookID);
		eRecord.setUserId(userID);
		eRecord.setPageNum(pageIndex + 1);
		List<EducationRecord> list = EducationRecordManager.getEducationRecordInPage(mContext, eRecord);
		// A null result leaves the page with no note views.
		if (list == null) {
			return;
		}
		for (EducationRecord note : list) {
			NoteWidgetElementView v = new NoteWidgetElementView(mContext, note, pageIndex, this);
			addView(v);
			// Notes are matched by ID, and only the first match is shown because the flag is
			// cleared right after.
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
			// Notes are matched by ID, so a note that is already on the page is shown rather than
			// added twice.
			if (v.getmNote().getId().equals(eRecord.getId())) {
				v.showNoteWidgetView();
				return;
			}
		}
		// A note not yet on the page is created, shown and remembered, so a later call finds it.
		NoteWidgetElementView v = new NoteWidgetElementView(mContext, eRecord, pageIndex, this);
		addView(v);
		v.showNoteWidgetView();
		listNoteWidget.add(v);
	}

	public synchronized void initAnnotationView(String userID, String bookId, boolean isNeedButtonView) {
		// A null record means that, when buttons are needed, the page's annotation is opened
		// rather than a particular record.
		initAnnotationView(userID, bookId, isNeedButtonView, null);
	}

	public synchronized void initAnnotationView(String userID, String bookId, boolean isNeedButtonView,
			EducationRecord educationRecord) {
		if (page == null) {
			return;
		}
		// Without buttons the annotations are only previewed; with buttons the given record is
		// opened, or the page's annotation when the record is null.
		if (!isNeedButtonView) {
			getmAViewHandler().previewAnnotation();
		} else if (educationRecord != null) {
			getmAViewHandler().openAnnotation(educationRecord);
		} else {
			getmAViewHandler().openAnnotation();
		}
	}

	public AnnotationViewHandler getmAViewHandler() {
		// This returns null while there is no page; otherwise one handler is made and reused until
		// releaseResource drops it.
		if (mAViewHandler == null && page != null) {
			mAViewHandler = new AnnotationViewHandler(mContext, this, page, userID, bookID);
		}
		return mAViewHandler;
	}

	public List<NoteWidgetElementView> getListNoteWidget() {
		// Returns the live list, so changes to it affect this layout.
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
		// The same listener is never added twice.
		if (!pageViewEventListeners.contains(l)) {
			pageViewEventListeners.add(l);
		}
	}

	public void removePageViewEventListener(IPageViewEventListener l) {
		pageViewEventListeners.remove(l);
	}

	public void onPause() {
		// Iterating over a copy lets a listener remove itself during its callback; listeners are
		// told before the plug-ins pause.
		for (IPageViewEventListener l : new ArrayList<IPageViewEventListener>(pageViewEventListeners)) {
			l.onPageSlideListener();
		}
		for (PluginView v : pluginViews) {
			v.onPause();
		}
	}

	public void onResume() {
		// Like onPause, this iterates over a copy and tells the listeners before the plug-ins.
		for (IPageViewEventListener l : new ArrayList<IPageViewEventListener>(pageViewEventListeners)) {
			l.onPageSelected();
		}
		for (PluginView v : pluginViews) {
			v.onResume();
		}
	}

	/** Leaves the page: the annotation layer is closed. */
	public void release() {
		// Only the annotation layer is closed; the plug-ins and notes are left in place.
		if (mAViewHandler != null) {
			mAViewHandler.release();
		}
	}

	public void releaseOutLineView() {
		// The views are released and forgotten but stay in the layout; releaseAllResource removes
		// them first.
		for (OutlineView v : outlineViews) {
			v.release();
		}
		outlineViews.clear();
	}

	public void releasePointReadView() {
		// Same as for the outline views: released and forgotten, but left in the layout.
		for (PointReadView v : pointReadViews) {
			v.release();
		}
		pointReadViews.clear();
	}

	public void releaseResource() {
		release();
		// Each plug-in is destroyed and then has its resources freed before the list is emptied.
		for (PluginView v : pluginViews) {
			v.destroy();
			v.releaseResources();
		}
		pluginViews.clear();
		mAViewHandler = null;
		// The note views stay attached here, and only the list that tracks them is cleared.
		listNoteWidget.clear();
		pageViewEventListeners.clear();
		videoPlayerView = null;
		framesSequenceView = null;
		// Clearing both flags lets initialize and onRender run again on this layout.
		isInitlized = false;
		isFinish = false;
	}

	public void releaseAllResource() {
		// Every child is detached first, including the tag, the notes and the plug-in views; after
		// that, dropping markTag lets mark build a fresh tag.
		removeAllViews();
		releaseOutLineView();
		releasePointReadView();
		releaseResource();
		markTag = null;
	}
}
