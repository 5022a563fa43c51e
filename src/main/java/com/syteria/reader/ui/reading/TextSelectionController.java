/*
 * Runs text selection on the reading view. A long press starts a selection, and later touch events
 * extend it through the current TextSelectionAssistant. Hovering near a page edge turns the page
 * and adds an assistant for the neighbouring page. The selection is the union of all assistants'
 * anchors and is pushed to ReadingFeature after each hit test. On touch up, the selection style
 * decides the outcome: the annotation menu in drag-indicator mode, or an immediate comment in
 * rapid-slide mode. closeTextSelection resets the controller to one index-0 assistant, restores
 * the saved highlight drawable and unlocks page visibility.
 */
package com.syteria.reader.ui.reading;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.ui.HoverGesture;
import com.syteria.core.ui.LongPressGesture;
import com.syteria.core.ui.TranslateGesture;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.UmengManager;
import com.syteria.reader.domain.bookshelf.BookFormat;
import com.syteria.reader.domain.bookshelf.CommentColorManager;
import com.syteria.reader.domain.document.TextAnchor;
import com.syteria.reader.domain.document.WritingDirection;
import com.syteria.reader.ui.general.LineDrawable;
import com.syteria.reader.ui.general.ReaderUi;

import java.util.LinkedList;
import java.util.List;

public class TextSelectionController extends Controller {

	private final ReadingView mReadingView;
	private final ReadingFeature mReadingFeature;
	private final TextSelectionListener mTextSelectionListener;
	/**
	 * One assistant per page the selection covers: index 0 for the start page, 1 for the next
	 * page, -1 for the previous one. The last element receives new hit tests. The constructor and
	 * closeTextSelection each add an index-0 assistant, so the list is not empty when
	 * getCurrentAssistant or getSelectionAnchor reads it.
	 */
	private final List<TextSelectionAssistant> mAssistants;
	private final AnnotationPanelView.AnnotationPanelListener mAnnotationPanelListener;
	private final TextSelectionView mSelectionView;

	/**
	 * The selection drawable and indicator flag as they were before setPageSelectionDrawInfo
	 * overrode them; revertPageSelectionDrawInfo writes them back.
	 */
	private Drawable mDrawable;
	private boolean mShowSelectionIndicators;
	/**
	 * The action replayed by the page-turn callbacks. It is set to ACTION_MOVE when a turn starts,
	 * and is overwritten with any action dropped by hitTestText while locked, so an ACTION_UP
	 * during a turn is still handled when the turn ends.
	 */
	private int mLastAction;

	private boolean mLockedSelection = false;

	/**
	 * Set once the selection overlaps a gallery; it stops cross-page extension and the switch to
	 * rapid slide, and is cleared only by closeTextSelection.
	 */
	private boolean mHitTestGallery = false;

	private final static int SELECTION_ASSISTANT_COUNT = 3;

	/**
	 * Stays UNKNOW until the first touch up or the first translation after a long press decides
	 * the mode.
	 */
	private SelectionStyle mSelectionStyle = SelectionStyle.UNKNOW;

	public TextSelectionController(ManagedContextBase context, ReadingFeature readingFeature, ReadingView view, TextSelectionListener listener) {
		super(context);
		mReadingView = view;
		mReadingFeature = readingFeature;
		mTextSelectionListener = listener;
		mAssistants = new LinkedList<TextSelectionAssistant>();
		mAssistants.add(new TextSelectionAssistant(mReadingFeature, 0));
		mReadingView.pushReadingGesture(new TextSelectionGesture(getActivity(), readingFeature));

		// Each menu action reads the anchor and text before closeTextSelection, because closing
		// discards the assistants that hold the selection.
		mAnnotationPanelListener = new AnnotationPanelView.AnnotationPanelListener() {

			@Override
			public void onDismiss() {
				closeTextSelection();
			}

			@Override
			public void onDeleteAnnotation() {
			}

			@Override
			public void onAnnotationColorChanged() {
			}

			@Override
			public void onCorrectAnnotationText() {
				TextAnchor textAnchor = getSelectionAnchor();
				mTextSelectionListener.correctError(textAnchor.getStartAnchor(), getSelectionText());
				closeTextSelection();
			}

			@Override
			public void onCopyAnnotationText() {
				mTextSelectionListener.onCopyText(getSelectionText());
				closeTextSelection();
			}

			@Override
			public void onSearchAnnotationText() {
				mTextSelectionListener.onSearchText(getSelectionText());
				closeTextSelection();

			}

			@Override
			public void onShareAnnotation() {
				mTextSelectionListener.onShareText(getSelectionAnchor(), getSelectionText());
				closeTextSelection();
			}

			@Override
			public void onSummaryAnnotation() {
				mTextSelectionListener.addComment(getSelectionAnchor(), getSelectionText(), "");
				closeTextSelection();
			}

			@Override
			public void onNoteAnnotation() {
				mTextSelectionListener.addNote(getSelectionAnchor(), getSelectionText(), "");
				closeTextSelection();
			}

		};

		mSelectionView = new TextSelectionView(getActivity(), mAnnotationPanelListener);
	}

	@Override
	protected boolean onBack() {
		if (isAvailable()) {
			closeTextSelection();
			return true;
		}
		return false;
	}

	private void savePageSelectionDrawInfo() {
		mDrawable = mReadingFeature.getSelectionDrawable();
		mShowSelectionIndicators = mReadingFeature.isShowSelectionIndicators();
	}

	/**
	 * Rapid slide draws a coloured line instead of a highlight box. For example, font size 16
	 * gives a stroke of sqrt(16) * 0.618 = 2.472. Outside fixed mode the alpha follows night
	 * alpha, so 0.5 gives round(127.5) = 128.
	 */
	private void setPageSelectionDrawInfo() {
		savePageSelectionDrawInfo();
		if (mSelectionStyle == SelectionStyle.RAPID_SLIDE) {
			LineDrawable drawable = (LineDrawable) mReadingFeature.getDecorDrawable(DecorDrawableStyle.SELECTION_HIGHLIGHT_LINE);
			drawable.setStrokeWidth((float) Math.sqrt(mReadingFeature.getDocument().getLayoutParams().mFontSize) * 0.618f);
			drawable.setColor(CommentColorManager.get().getCurrentColor());
			drawable.setAlpha(mReadingFeature.inFixedMode() ? 0xff : Math.round(0xff * mReadingFeature.getDocument().getRenderParams().mNightAlpha));

			// Right-to-left lines put the line on the left, left-to-right lines put it on the
			// right, and any other direction puts it at the bottom.
			if (mReadingFeature.getDocument().getLineDirection() == WritingDirection.RIGHT_TO_LEFT) {
				drawable.setGravity(Gravity.LEFT);
			} else if (mReadingFeature.getDocument().getLineDirection() == WritingDirection.LEFT_TO_RIGHT) {
				drawable.setGravity(Gravity.RIGHT);
			} else {
				drawable.setGravity(Gravity.BOTTOM);
			}
			mReadingFeature.setSelectionDrawable(drawable);
			mReadingFeature.setShowSelectionIndicators(false);
		} else {
			mReadingFeature.setSelectionDrawable(mReadingFeature.getDecorDrawable(DecorDrawableStyle.SELECTION_HIGHLIGHT_RECT));
			mReadingFeature.setShowSelectionIndicators(true);
		}
	}

	private void revertPageSelectionDrawInfo() {
		mReadingFeature.setSelectionDrawable(mDrawable);
		mReadingFeature.setShowSelectionIndicators(mShowSelectionIndicators);
	}

	private boolean isAvailable() {
		return getCurrentAssistant().isAvailable();
	}

	private TextSelectionAssistant getCurrentAssistant() {
		return mAssistants.get(mAssistants.size() - 1);
	}

	private String getSelectionText() {
		return mReadingFeature.getDocument().getTextContent(getSelectionAnchor());
	}

	// True once a selection style has been chosen.
	private boolean isSelectionStyleClear() {
		return mSelectionStyle != SelectionStyle.UNKNOW;
	}

	/**
	 * Switching to rapid slide re-runs a hit test at the current end point with action 0 before
	 * the drawable is swapped.
	 */
	private void setSelectionStyle(SelectionStyle style, View host) {
		if (mSelectionStyle != style) {
			mSelectionStyle = style;

			if (style == SelectionStyle.RAPID_SLIDE) {
				Point endPoint = getCurrentAssistant().getEndPoint();
				hitTestText(endPoint.x, endPoint.y, 0, host);
				UmengManager.get().onEvent("V2_READING_FASTDIGEST");
			}
			setPageSelectionDrawInfo();

		}

	}

	private TextAnchor getSelectionAnchor() {
		// Merges every assistant's range, so a selection spanning pages becomes one anchor.
		TextAnchor anchor = mAssistants.get(0).getTextAnchor();
		for (int i = 1; i < mAssistants.size(); i++) {
			anchor = anchor.union(mAssistants.get(i).getTextAnchor());
		}
		return anchor;
	}

	/**
	 * Starts a selection from a long press. It returns false while locked or when nothing was hit,
	 * and the caller uses the result to decide whether to keep holding the gesture.
	 */
	private boolean activeHitTestText(int x, int y, int action, View host) {
		if (isSelectionLocked()) {
			return false;
		}

		if (!getCurrentAssistant().hitTestText(x, y, action, host)) {
			return false;
		}

		// A non-negative result means the selection overlaps a gallery, which changes the menu
		// tools offered.
		if (mReadingFeature.hitTestGallery(getSelectionAnchor()) >= 0) {
			mHitTestGallery = true;
		}
		mSelectionView.updateAnnotationMenuViewTools(mHitTestGallery);

		notifyHitTestChanged(x, y, action, host);
		return true;
	}

	/**
	 * Extends an existing selection. While locked, the action is only remembered in mLastAction
	 * for the pending page-turn callback.
	 */
	private boolean hitTestText(int x, int y, int action, View host) {
		if (isSelectionLocked()) {
			mLastAction = action;
			return false;
		}
		boolean ret = getCurrentAssistant().hitTestText(x, y, action, host);
		notifyHitTestChanged(x, y, action, host);
		return ret;
	}

	/**
	 * Extends the selection across pages when a hover lands near the previous or next visible
	 * text. The corners are inset by one pixel. For example, on a 1080x1920 host they are (1,1)
	 * and (1079,1919); a right-to-left layout instead uses (1080,0) and (0,1920).
	 */
	private void hitTestMore(Point point, Rect rect, View host) {
		TextSelectionAssistant assistant = getCurrentAssistant();
		if (isSelectionLocked() || assistant.isIdleStatus() || mHitTestGallery) {
			return;
		}

		Point startPoint = new Point(1, 1);
		Point endPoint = new Point(rect.width() - 1, rect.height() - 1);
		DocPageLayout pageLayout = mReadingFeature.getPageLayout();

		// The previous side is checked first, so a point near both is treated as near the previous
		// text.
		if (mReadingFeature.nearPrevVisiableText(point.x, point.y)) {
			if (pageLayout == DocPageLayout.LEFT_TO_RIGHT) {
				hitTestPrevPage(point, startPoint, endPoint, host);
			} else if (pageLayout == DocPageLayout.RIGHT_TO_LEFT) {
				startPoint.set(rect.width(), 0);
				endPoint.set(0, rect.height());
				hitTestPrevPage(point, startPoint, endPoint, host);
			} else if (pageLayout == DocPageLayout.TOP_TO_BOTTOM) {
				hitTestPrevPage(point, startPoint, endPoint, host);
			}
		} else if (mReadingFeature.nearNextVisiableText(point.x, point.y)) {
			if (pageLayout == DocPageLayout.LEFT_TO_RIGHT) {
				hitTestNextPage(point, startPoint, endPoint, host);
			} else if (pageLayout == DocPageLayout.RIGHT_TO_LEFT) {
				startPoint.set(rect.width(), 0);
				endPoint.set(0, rect.height());
				hitTestNextPage(point, startPoint, endPoint, host);
			} else if (pageLayout == DocPageLayout.TOP_TO_BOTTOM) {
				hitTestNextPage(point, startPoint, endPoint, host);
			}
		}
	}

	/**
	 * Common refresh after every hit test. The first time, it adds the selection view to the page
	 * frame and locks page visibility, which closeTextSelection undoes.
	 */
	private void notifyHitTestChanged(int x, int y, int action, View host) {
		mReadingFeature.setSelection(getSelectionAnchor());

		TextSelectionAssistant assistant = getCurrentAssistant();

		assistant.updateIndicatorStatus();
		if (!mSelectionView.isAvailable()) {
			mReadingFeature.lockVisible();
			mReadingView.getPageFrameView().addView(mSelectionView);
		}

		// On lift: an undecided style becomes drag-indicator and shows the menu. In drag-indicator
		// mode an idle assistant closes the selection, and otherwise the menu is shown. Rapid
		// slide adds a comment and closes.
		if (action == MotionEvent.ACTION_UP) {
			switch (mSelectionStyle) {
			case UNKNOW:
				setSelectionStyle(SelectionStyle.DRAG_INDICATOR, host);
				mSelectionView.showAnnotationMenuView(assistant.getHitTestInfectionRects());
				break;
			case DRAG_INDICATOR:
				if (assistant.isIdleStatus()) {
					closeTextSelection();
				} else {
					mSelectionView.showAnnotationMenuView(assistant.getHitTestInfectionRects());
				}
				break;
			case RAPID_SLIDE:
				mAnnotationPanelListener.onSummaryAnnotation();
				closeTextSelection();
				break;
			}
		} else {
			// While moving, an idle assistant in drag-indicator mode hides the view; every other
			// case shows the magnifier at the dragged indicator.
			if (mSelectionStyle == SelectionStyle.DRAG_INDICATOR && assistant.isIdleStatus()) {
				
				mSelectionView.hide();
			} else {
				mSelectionView.showMagnifierView(mReadingView.getShowingPagesView(), assistant.getDraggedIndicatorPoint(), new Point(x, y));
			}
		}
	}

	private void closeTextSelection() {
		// The assistants are cleared first, and a fresh index-0 assistant is added before
		// returning so that later getCurrentAssistant calls have an element.
		mAssistants.clear();
		setSelectionLocked(false);
		mHitTestGallery = false;
		mReadingFeature.setSelection(null);
		mSelectionStyle = SelectionStyle.UNKNOW;

		mAssistants.add(new TextSelectionAssistant(mReadingFeature, 0));
		mReadingView.getPageFrameView().removeView(mSelectionView);

		revertPageSelectionDrawInfo();

		mReadingFeature.unlockVisible();
	}

	/**
	 * Selects the text covered by the given rectangles, from the top-left of the first to the
	 * bottom-right of the last; an empty array does nothing. The style field is assigned directly,
	 * so setSelectionStyle's hit test and drawable swap are not run.
	 */
	public void menuToolClickShow(Rect[] rects) {
		TextSelectionAssistant assistant = getCurrentAssistant();
		if (rects.length >= 1) {
			assistant.HitTestText(new Point(rects[0].left, rects[0].top), new Point(rects[(rects.length - 1)].right, rects[(rects.length - 1)].bottom),
					TextSelectionAssistant.IndicatorStatus.IDLE);
			assistant.updateIndicatorStatus();
			if (!mSelectionView.isAvailable()) {

				mReadingView.getPageFrameView().addView(mSelectionView);
			}
			mSelectionStyle = SelectionStyle.RAPID_SLIDE;
			mSelectionView.showAnnotationMenuView(rects);
		}
	}

	/**
	 * PDF books may always extend forward. Other formats may extend only while no assistant has a
	 * positive index, which limits the selection to one page past its start.
	 */
	private boolean canHitTestNextPage() {
		if (mReadingFeature.getReadingBook().getBookFormat() == BookFormat.PDF) {
			return true;
		}

		int cnt = 0;
		for (TextSelectionAssistant a : mAssistants) {
			if (a.getAssistantIndex() > 0) {
				cnt += 1;
			}
		}

		return cnt < 1;
	}

	/**
	 * Mirror of canHitTestNextPage for earlier pages: non-PDF selections may reach at most one
	 * page back.
	 */
	private boolean canHitTestPrevPage() {
		if (mReadingFeature.getReadingBook().getBookFormat() == BookFormat.PDF) {
			return true;
		}

		int cnt = 0;
		for (TextSelectionAssistant a : mAssistants) {
			if (a.getAssistantIndex() < 0) {
				cnt += 1;
			}
		}

		return cnt < 1;
	}

	/**
	 * If the current assistant covers an earlier page, paging forward drops it and re-tests the
	 * remaining one at m. Otherwise the current assistant is stretched to endPoint, and after the
	 * page turns an index-1 assistant is added covering startPoint to m with its footer dragged.
	 * The second callback only refreshes and unlocks.
	 */
	private void hitTestNextPage(final Point m, final Point startPoint, final Point endPoint, final View host) {
		if (!canHitTestNextPage()) {
			return;
		}

		// Locked for the duration of the turn so touch hit tests are skipped; each callback path
		// clears the lock.
		setSelectionLocked(true);
		mLastAction = MotionEvent.ACTION_MOVE;

		TextSelectionAssistant assistant = getCurrentAssistant();
		if (assistant.getAssistantIndex() < 0) {
			mAssistants.remove(mAssistants.size() - 1);
			mReadingFeature.pageDownSmoothly(new Runnable() {
				@Override
				public void run() {
					mReadingFeature.runOnIdle(new Runnable() {
						@Override
						public void run() {
							TextSelectionAssistant assistant = getCurrentAssistant();
							assistant.hitTestTextWhenPointChanged(m);
							
							notifyHitTestChanged(m.x, m.y, mLastAction, host);
							
							setSelectionLocked(false);
						}
					});
				}
			}, null);
		} else {
			assistant.hitTestTextWhenPointChanged(endPoint);
			mReadingFeature.setSelection(getSelectionAnchor());
			assistant.updateIndicatorStatus();
			
			mReadingFeature.pageDownSmoothly(new Runnable() {
				@Override
				public void run() {
					mReadingFeature.runOnIdle(new Runnable() {
						@Override
						public void run() {
							TextSelectionAssistant assistant = new TextSelectionAssistant(mReadingFeature, 1);
							assistant.HitTestText(startPoint, m, TextSelectionAssistant.IndicatorStatus.FOOTER_DRAGGED);
							
							mAssistants.add(assistant);
							notifyHitTestChanged(m.x, m.y, mLastAction, host);
							setSelectionLocked(false);
						}
					});
				}
			}, new Runnable() {
				@Override
				public void run() {
					notifyHitTestChanged(m.x, m.y, mLastAction, host);
					setSelectionLocked(false);
				}
			});
		}
	}

	/**
	 * Mirror of hitTestNextPage: an assistant on a later page is dropped, otherwise the current
	 * one is stretched to startPoint and an index -1 assistant is added covering m to endPoint,
	 * dragging its header.
	 */
	private void hitTestPrevPage(final Point m, final Point startPoint, final Point endPoint, final View host) {
		if (!canHitTestPrevPage()) {
			return;
		}

		setSelectionLocked(true);
		mLastAction = MotionEvent.ACTION_MOVE;

		TextSelectionAssistant assistant = getCurrentAssistant();
		if (assistant.getAssistantIndex() > 0) {
			mAssistants.remove(mAssistants.size() - 1);
			mReadingFeature.pageUpSmoothly(new Runnable() {
				@Override
				public void run() {
					mReadingFeature.runOnIdle(new Runnable() {
						@Override
						public void run() {
							TextSelectionAssistant assistant = getCurrentAssistant();
							assistant.hitTestTextWhenPointChanged(m);
							
							notifyHitTestChanged(m.x, m.y, mLastAction, host);
								
							setSelectionLocked(false);
							
						}
					});
				}
			}, null);
		} else {
			assistant.hitTestTextWhenPointChanged(startPoint);
			mReadingFeature.setSelection(getSelectionAnchor());
			assistant.updateIndicatorStatus();
			mReadingFeature.pageUpSmoothly(new Runnable() {
				@Override
				public void run() {
					mReadingFeature.runOnIdle(new Runnable() {
						@Override
						public void run() {
							TextSelectionAssistant assistant = new TextSelectionAssistant(mReadingFeature, -1);
							assistant.HitTestText(m, endPoint, TextSelectionAssistant.IndicatorStatus.HEADER_DRAGGED);
							mAssistants.add(assistant);
							
							notifyHitTestChanged(m.x, m.y, mLastAction, host);
							setSelectionLocked(false);
						}
					});
				}
			}, new Runnable() {
				@Override
				public void run() {
					notifyHitTestChanged(m.x, m.y, mLastAction, host);
					setSelectionLocked(false);
				}
			});
		}
	}

	private boolean isSelectionLocked() {
		// Also treated as locked while the page is scrolling, so hit tests never run against a
		// moving page.
		return mLockedSelection || mReadingFeature.isPageScrolling();
	}

	private void setSelectionLocked(boolean locked) {
		mLockedSelection = locked;
	}

	private enum SelectionStyle {
		UNKNOW,
		DRAG_INDICATOR,
		RAPID_SLIDE
	}

	public enum PointPosition {
		LEFT, TOP, RIGHT, BOTTOM, CENTER
	}

	/**
	 * Routes touch events to the selection logic: long press before a selection exists, then
	 * direct hit tests, hover for cross-page extension, and translation for choosing rapid slide.
	 */
	public class TextSelectionGesture extends ViewGesture {

		private final LongPressGesture mLongPressGesture = new LongPressGesture();

		private final TranslateGesture mTranslateGesture = new TranslateGesture();

		private final HoverGesture mHoverGesture = new HoverGesture();

		public TextSelectionGesture(Activity activity, ReadingFeature feature) {
			mTranslateGesture.setTranslateSlop(ReaderUi.getScaledPagingTouchSlop(activity));
		}

		@Override
		protected void doRestart(View host, boolean initial) {
			mLongPressGesture.restart(host, initial);
			mTranslateGesture.restart(host, initial);
			mHoverGesture.restart(host, initial);
			mHoverGesture.setRepeatInterval(mHoverGesture.getTimeout() + 300);
			// A later restart keeps holding detection while a selection is active; an initial
			// restart re-enables the translate detection turned off at the last touch up.
			if (!initial) {
				holdDetecting(isAvailable());
			} else {
				mTranslateGesture.setIsEnabled(true);
			}
		}

		@Override
		protected void doDetect(final View host, final MotionEvent m, boolean detectLater, GestureListener listener) {

			if (!(listener instanceof GestureListener)) {
				keepDetecting(false);
				return;
			}
			if (!keepDetecting() || skipNextDetecting()) {
				return;
			}

			// Without a selection only a long press counts. With one, each event extends it, with
			// coordinates capped at the host size, so an x of 1200 on a 1080-wide host becomes
			// 1080.
			if (!isAvailable()) {
				mLongPressGesture.detect(host, m, detectLater, new LongPressGesture.GestureListener() {
					@Override
					public void onTouchDown(View host, PointF downPoint) {
						
					}

					@Override
					public void onTouchUp(View host, PointF upPoint) {
					}

					@Override
					public void onTouchCancel(View host, PointF cancelPoint) {

					}

					@Override
					public void onLongPress(View host, PointF pressPoint) {
						
						boolean available = activeHitTestText((int) pressPoint.x, (int) pressPoint.y, m.getAction(), host);
						holdDetecting(available);
					}
				});
			} else {
				Point testPoint = new Point((int) m.getX(), (int) m.getY());
				Rect rect = new Rect(0, 0, host.getWidth(), host.getHeight());
				hitTestText(Math.min(testPoint.x, rect.width()), Math.min(testPoint.y, rect.height()), m.getAction(), host);
				mHoverGesture.detect(host, m, detectLater, new HoverGesture.GestureListener() {
					@Override
					public void onTouchDown(View host, PointF downPoint) {

					}

					@Override
					public void onTouchUp(View host, PointF upPoint) {
						
					}

					@Override
					public void onTouchCancel(View host, PointF cancelPoint) {

					}

					@Override
					public void onHover(View host, PointF hoverPoint, int repeatCount) {
						Point testPoint = new Point((int) hoverPoint.x, (int) hoverPoint.y);
						Rect rect = new Rect(0, 0, host.getWidth(), host.getHeight());
						hitTestMore(testPoint, rect, host);
					}
				});
			}

			// Translation is watched only until a style is chosen; moving with an active selection
			// and no gallery switches to rapid slide.
			if (!isSelectionStyleClear()) {
				mTranslateGesture.detect(host, m, detectLater, new TranslateGesture.GestureListener() {

					@Override
					public void onTouchDown(View host, PointF downPoint) {

					}

					@Override
					public void onTouchUp(View host, PointF upPoint) {

					}

					@Override
					public void onTouchCancel(View host, PointF cancelPoint) {

					}

					@Override
					public void onTranslate(ViewGesture gesture, View host, PointF origin, PointF translation) {
						if (isSelectionStyleClear()) {
							return;
						}

						if (isAvailable() && !mHitTestGallery) {
							setSelectionStyle(SelectionStyle.RAPID_SLIDE, host);
						}
					}
				});
			}

			// After the first lift, translation stays off until an initial restart, so later drags
			// adjust indicators instead of switching to rapid slide.
			if (m.getAction() == MotionEvent.ACTION_UP) {
				mTranslateGesture.setIsEnabled(false);
			}
		}
	}

}
