/*
 * Coordinates touch, key and menu interaction for the reading screen. The constructor builds the
 * reading menu (supplied by a subclass), the text search controller and panel, and the
 * sub-controllers for text selection, navigation, background audio, media and background music. It
 * pushes a fixed set of reading gestures onto the reading view and routes all of their callbacks
 * through one inner listener, which opens dialogs, plays media and edits annotations. An
 * interaction lock count gates scrolling and key handling: the constructor takes one lock and each
 * onActive releases one, so the page cannot scroll before the controller is first activated. Back,
 * key and menu requests check the lock, the reading-mode flags, open popups and navigation in a
 * fixed order before acting.
 */
package com.syteria.reader.ui.reading;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syteria.core.app.BrightnessMode;
import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContext;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.sys.CurrentThread;
import com.syteria.core.sys.Optional;
import com.syteria.core.ui.IdleRunnable;
import com.syteria.core.ui.UiUtils;
import com.syteria.core.ui.ViewGesture;
import com.syteria.kernel.QzAudioInfo;
import com.syteria.kernel.QzAudioParaInfo;
import com.syteria.kernel.QzVideoInfo;
import com.syteria.reader.QzApp;
import com.syteria.reader.ReaderEnv;
import com.syteria.reader.ReaderFeature;
import com.syteria.reader.common.bitmap.BitmapUtils;
import com.syteria.reader.domain.bookshelf.Annotation;
import com.syteria.reader.domain.bookshelf.Book;
import com.syteria.reader.domain.bookshelf.BookType;
import com.syteria.reader.domain.bookshelf.Comment;
import com.syteria.reader.domain.bookshelf.CommentColorManager;
import com.syteria.reader.domain.document.BroswerController;
import com.syteria.reader.domain.document.ContentEntry;
import com.syteria.reader.domain.document.FindTextMatch;
import com.syteria.reader.domain.document.Footnote;
import com.syteria.reader.domain.document.Gallery;
import com.syteria.reader.domain.document.GifImage;
import com.syteria.reader.domain.document.Hyperlink;
import com.syteria.reader.domain.document.Picture;
import com.syteria.reader.domain.document.PointAnchor;
import com.syteria.reader.domain.document.QzMusic;
import com.syteria.reader.domain.document.TextAnchor;
import com.syteria.reader.ui.general.FullScreenDialog;
import com.syteria.reader.ui.general.PopupsController;
import com.syteria.reader.ui.reading.exam.base.MemoryCacheUtils;
import com.syteria.reader.ui.reading.gestures.BrightnessGesture;
import com.syteria.reader.ui.reading.gestures.ClickTurnPageGesture;
import com.syteria.reader.ui.reading.gestures.CodeBlockGesture;
import com.syteria.reader.ui.reading.gestures.CtrlAudioGesture;
import com.syteria.reader.ui.reading.gestures.FootnoteGesture;
import com.syteria.reader.ui.reading.gestures.GalleryGesture;
import com.syteria.reader.ui.reading.gestures.GalleryWatchingGesture;
import com.syteria.reader.ui.reading.gestures.HyperlinkGesture;
import com.syteria.reader.ui.reading.gestures.ImageSelectionGesture;
import com.syteria.reader.ui.reading.gestures.MarkPageGesture;
import com.syteria.reader.ui.reading.gestures.MediaWatchingGesture;
import com.syteria.reader.ui.reading.gestures.MenuGesture;
import com.syteria.reader.ui.reading.gestures.NavigationGesture;
import com.syteria.reader.ui.reading.gestures.PicWatchingGesture;
import com.syteria.reader.ui.reading.gestures.ShowAnnotationGesture;
import com.syteria.reader.ui.reading.multicallout.BGMCloseListener;
import com.syteria.readerx.R;
import com.syteria.util.PublicFunc;

import pl.droidsonroids.gif.GifImageView;

/**
 * Subclasses only supply the menu through newReadingMenu; all gesture, search and sub-controller
 * wiring lives here.
 */
abstract class ReadingInteractionController extends PopupsController
{
	protected final ReadingFeature mReadingFeature;
	protected final ReadingView mReadingView;

		/**
		 * Search result bar inside the reading view, with previous, next and reopen-search
		 * buttons; a tap anywhere else on it hides it.
		 */
		private final View mSearchPanelView;
	protected final ReadingMenuBase mReadingMenu;
	protected final SearchTextControllerBase mSearchController;
	
		/**
		 * Position in the search controller's match list of the match that is highlighted now; -1
		 * until a match item is clicked, then moved by exactly one per previous or next tap.
		 */
		private int mShowingMatchIndex = -1;

	/**
	 * Cleared when the menu's fade-out finishes in onRequestDetach.
	 */
	protected boolean mMenuShown = false;

	/**
	 * True from the moment onHideMenu starts a hide until the fade-out callback dismisses the
	 * menu, so repeated hide requests during the fade do nothing.
	 */
	protected boolean mMenuHidding = false;

	protected NavigationController mNavigationController = null;

	private TextSelectionController mTextSelectionController = null;
	
		private final MediaController mMediaController;
	
		/**
		 * Not final because getBGMController can create it again when it is null.
		 */
		private BGMController mBGMController;
	
		private BackGroundAudioController mBackGroundAudioController = null;
	
		/**
		 * One listener object serves every gesture, the text selection controller, sharePicture
		 * and onPlayFullScreenVideo.
		 */
		private final ReadingGestureListener mGestureListener;
	/**
	 * Nesting depth of lockInteraction calls; scrolling is off whenever it is above zero.
	 */
	private int mLockCount = 0;
	
	/**
	 * Created on the first footnote or note request and reused afterwards.
	 */
	private BookNote mBookNote = null;

	/**
	 * Overlay views for an in-page audio object: a frame holding an image and a progress spinner,
	 * built on the first onPlayAudio call and reused after that.
	 */
	private ProgressBar mBGMdialog;
	private FrameLayout mBGMcontentView;
	private ImageView mBGMimageView;

	/**
	 * Code-block viewer, inflated once and then added to and removed from the reading view each
	 * time it is shown and hidden.
	 */
	private View mScrollerCodeBlockView;
	private ImageView mCodeBlockView;

	public int mLastUserScore;
	
	public ReadingInteractionController(ManagedContextBase mumContext, ReadingFeature readingFeature, ReadingView readingView)
	{
		super(mumContext);	
		mReadingFeature = readingFeature;
		mReadingView = readingView;

		// The panel comes from the reading view's layout, so the button lookups below depend on
		// that layout having these ids.
		mSearchPanelView = mReadingView.findViewById(R.id.reading__reading_view__search_panel);
		
		// newReadingMenu is called from this superclass constructor, so a subclass implementation
		// runs before the subclass's own fields are assigned; the menu starts invisible and is
		// only faded in by show.
		mReadingMenu = newReadingMenu();
		mReadingMenu.getContentView().setVisibility(View.INVISIBLE);
		mReadingView.addView(mReadingMenu.getContentView());
		
		mSearchController = new SearchTextController(getContext(), new SearchTextControllerBase.Listener()
		{
			
			@Override
			public void onClickMatchItem(int index)
			{
				// On HD the search bar is a balloon tied to the menu, and hiding the menu makes
				// onRequestDetach dismiss it; otherwise the search popup is detached directly.
				if (ReaderEnv.get().forHd()) {
														mReadingMenu.hide();
				}
				else {
					mSearchController.requestDetach();
				}
				// The chosen index is stored before the panel is shown, because showSearchPanel
				// reads it to pick the match to highlight.
				mShowingMatchIndex = index;

								// Showing the panel is deferred to the next idle moment, so the
								// menu hide or popup detach requested above runs first; returning
								// false runs the task once.
								CurrentThread.runOnIdle(new IdleRunnable() {

					@Override
					public boolean idleRun()
					{
						showSearchPanel();
						return false;
					}
					
				});								
			}
		});

		// The listener must exist before TextSelectionController, which receives it.
		mGestureListener = new ReadingGestureListener();		
		mTextSelectionController = new TextSelectionController(mumContext, mReadingFeature, mReadingView, mGestureListener);
		mMediaController = new MediaController(getContext(), mReadingFeature, mReadingView);
				
		mBGMController = new BGMController(getContext(), mReadingFeature, mReadingView);
		
		mNavigationController  = new NavigationController(getContext(), mReadingView);
		mBackGroundAudioController = new BackGroundAudioController(mumContext, mReadingFeature, mReadingView);
						
		
				// Gestures are registered on the reading view in this order; what the order means
				// for dispatch is decided by ReadingView.pushReadingGesture.
				pushReadingGesture(new ClickTurnPageGesture(mReadingFeature));
		
				pushReadingGesture(new BrightnessGesture());
		
				pushReadingGesture(new NavigationGesture(mNavigationController));
		
				pushReadingGesture(new MarkPageGesture(mReadingFeature, new BookMarkAnimationHelper(getContext(), mReadingFeature, mReadingView)));
		
				pushReadingGesture(new MenuGesture());
		
				pushReadingGesture(new HyperlinkGesture(mReadingFeature));
		
				pushReadingGesture(new PicWatchingGesture(getActivity(), mReadingFeature));
		
				pushReadingGesture(new ShowAnnotationGesture(mReadingFeature));
		
				pushReadingGesture(new GalleryWatchingGesture(mReadingFeature));
		
				pushReadingGesture(new MediaWatchingGesture(mReadingFeature));
		
				pushReadingGesture(new FootnoteGesture(mReadingFeature));
		
				pushReadingGesture(new CodeBlockGesture(mReadingFeature));
		
				pushReadingGesture(new CtrlAudioGesture(mReadingFeature));

				pushReadingGesture(new ImageSelectionGesture(mReadingFeature));
				pushReadingGesture(new GalleryGesture(mReadingFeature));

		
				// The media player gesture comes from MediaController and is registered last.
				pushReadingGesture(mMediaController.getMediaPlayerGesture());
				
				mReadingView.setReadingGestureListener(mGestureListener);
		
		// Takes the first lock (count 0 to 1, scrolling off); onActive releases it (1 to 0,
		// scrolling on).
		lockInteraction();
		mSearchPanelView.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				hideSearchPanel();
			}
		});
		
		mSearchPanelView.findViewById(R.id.reading__reading_view__search_prev).setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Asks for the match before the shown one; at index 0 this requests index -1,
				// getMatchItem yields null and the first-match prompt appears instead of moving.
				FindTextMatch match = mSearchController.getMatchItem(mShowingMatchIndex - 1);
				if (match == null) {
					getContext().queryFeature(ReaderFeature.class).prompt(getString(R.string.reading__search_next_view__search_reach_first_match));
				}
				else {
					FindTextMatch showingMatch = mSearchController.getMatchItem(mShowingMatchIndex);
				// The highlight is moved from the current match to the new one and the new text is
				// scrolled into view before the index changes; for example, with index 3 shown,
				// match 2 is highlighted and the index becomes 2.
				mReadingFeature.removeHighlight(showingMatch.mTextAnchor, DecorDrawableStyle.SELECTION_HIGHLIGHT_RECT);
				mReadingFeature.addHighlight(match.mTextAnchor, DecorDrawableStyle.SELECTION_HIGHLIGHT_RECT);
				mReadingFeature.requestTextVisiable(match.mTextAnchor);
					mShowingMatchIndex--;
				}
			}
		});

		// Hides the panel (and its highlight) and brings the search bar back through the reading
		// feature.
		mSearchPanelView.findViewById(R.id.reading__reading_view__show_search_bar).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideSearchPanel();
				mReadingFeature.showSearchBar();
			}
		});

		mSearchPanelView.findViewById(R.id.reading__reading_view__search_next).setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Asks for the match after the shown one; null means the loaded results are used
				// up.
				FindTextMatch match = mSearchController.getMatchItem(mShowingMatchIndex + 1);
				if (match == null) {
					// searchMore reports whether more searching was started; only when it returns
					// false is the end reached, and the index is left unchanged either way, so a
					// later tap asks for the same next index again.
					boolean toSearchMore = mSearchController.searchMore();
					if (!toSearchMore) {
						getContext().queryFeature(ReaderFeature.class).prompt(getString(R.string.reading__search_next_view__search_reach_last_match));
					}
				}
				else {
					FindTextMatch showingMatch = mSearchController.getMatchItem(mShowingMatchIndex);
				mReadingFeature.removeHighlight(showingMatch.mTextAnchor, DecorDrawableStyle.SELECTION_HIGHLIGHT_RECT);
				mReadingFeature.addHighlight(match.mTextAnchor, DecorDrawableStyle.SELECTION_HIGHLIGHT_RECT);
				mReadingFeature.requestTextVisiable(match.mTextAnchor);
					mShowingMatchIndex++;
				}
			}
		});
	}
	
	/**
	 * Runs during construction of this class, so implementations must not rely on subclass fields
	 * being set.
	 */
	protected abstract ReadingMenuBase newReadingMenu();
	
	public void showNavigation() {
		mNavigationController.showNavigateView();
	}

	/**
	 * A non-empty text starts a search right away; null or empty text only focuses the search
	 * field.
	 */
	public void showSearchBar(String text)
	{
		if (!TextUtils.isEmpty(text)) {

			mSearchController.searchText(text);
		}
		else {
			mSearchController.requestFocus();
		}	
		// The menu is hidden first when it is showing; on HD the balloon is still anchored to the
		// menu's search button, 2 dp away, while on other devices the search controller opens as a
		// normal popup.
		if (ReaderEnv.get().forHd()) {			
			if (onCheckMenuShowing()) {
				mReadingMenu.hide();
			}
								showBalloonPopup(mSearchController, mReadingMenu.findViewById(R.id.reading__reading_menu_view__search), Gravity.BOTTOM, UiUtils.dip2px(getContext(), 2.0f));
		}
		else {
			if (onCheckMenuShowing()) {
				mReadingMenu.hide();
			}
						showPopup(mSearchController);
		}
	}
	
	public boolean isSearchBarShowing()
	{
		return isPopup(mSearchController);
	}

	public void pushReadingGesture(ViewGesture gesture)
	{
		mReadingView.pushReadingGesture(gesture);
	}

	public ViewGesture[] findReadingGestures(Class<?>... gestureTypes)
	{
		return mReadingView.findReadingGestures(gestureTypes);
	}

	public ViewGesture[] enableAllReadingGesturesExcept(ViewGesture... gesturePreserved)
	{
		return mReadingView.enableAllReadingGesturesExcept(gesturePreserved);
	}

	public ViewGesture[] disableAllReadingGesturesExcept(ViewGesture... gesturePreserved)
	{
		return mReadingView.disableAllReadingGesturesExcept(gesturePreserved);
	}

	/**
	 * Rotation is allowed only when no popup is open and the navigation view is closed.
	 */
	public boolean canChangeOrientation()
	{
		return getPopupCount() <= 0 && !mNavigationController.isNavigationShowing();
	}

	public void refreshAnnotations()
	{
		mNavigationController.getNavigationView().refreshBookAnnotations();
	}
	
	public void refreshChapter() {
		mNavigationController.getNavigationView().refreshChapter();
	}

	/**
	 * Closes the navigation view if it is showing; otherwise it closes every popup, including the
	 * menu and search bar.
	 */
	public void backToReading() {
		if(mNavigationController.isNavigationShowing()){
			mNavigationController.backToReadingView();
		}else{
				dismissAllPopups();
		}
	}
	
	// The first lock disables page scrolling; the last unlock re-enables it.
	public void lockInteraction()
	{
		// Calls must be paired with unlockInteraction: after two locks one unlock still leaves
		// scrolling off, because only the 0 to 1 and 1 to 0 steps switch the scroll detector.
		mLockCount++;
		if (mLockCount == 1) {
			mReadingView.getShowingPagesView().getScrollDetector().setIsEnabled(false);
		}
	}

	public void unlockInteraction()
	{
		mLockCount--;
		// Scrolling comes back only when the count reaches exactly zero.
		if (mLockCount == 0) {
			mReadingView.getShowingPagesView().getScrollDetector().setIsEnabled(true);
		}
	}

	public boolean isInteractionLocked()
	{
		return mLockCount > 0;
	}

	
	public void setLastUserScore(int lastScore)
	{
		mLastUserScore = lastScore;
	}
	
	/**
	 * Routes to the same handler the image-selection gesture uses, with bounds in page
	 * coordinates.
	 */
	public void sharePicture(Picture pic,Rect bounds) {
		mGestureListener.onImageSelected(pic, bounds);
	}

	private void showSearchPanel()
	{
		// With no valid match (for example, index -1) the panel still fades in, but nothing is
		// highlighted or scrolled to.
		FindTextMatch showingMatch = mSearchController.getMatchItem(mShowingMatchIndex);
		if (showingMatch != null) {
			mReadingFeature.addHighlight(showingMatch.mTextAnchor, DecorDrawableStyle.SELECTION_HIGHLIGHT_RECT);
			mReadingFeature.requestTextVisiable(showingMatch.mTextAnchor);
		}
		mSearchPanelView.setVisibility(View.VISIBLE);
		UiUtils.fadeViewIn(mSearchPanelView, null);
	}

	private void hideSearchPanel()
	{
		// Only the highlight is removed; mShowingMatchIndex is kept, so showing the panel again
		// highlights the same match.
		FindTextMatch showingMatch = mSearchController.getMatchItem(mShowingMatchIndex);
		if (showingMatch != null) {
			mReadingFeature.removeHighlight(showingMatch.mTextAnchor, DecorDrawableStyle.SELECTION_HIGHLIGHT_RECT);
		}
		mSearchPanelView.setVisibility(View.GONE);
		UiUtils.fadeViewOut(mSearchPanelView, null);
	}

	private boolean isSearchPanelShowing()
	{
		return mSearchPanelView.getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onActive(boolean justCreated)
	{
		// Sub-controllers are added and activated only on the first activation; each later
		// onActive just releases the lock.
		if (justCreated) {			addSubController(mTextSelectionController);
			activate(mTextSelectionController);
			addSubController(mNavigationController);
			activate(mNavigationController);
			addSubController(mBackGroundAudioController);
			activate(mBackGroundAudioController);
			addSubController(mMediaController);
			activate(mMediaController);
			addSubController(mBGMController);
			activate(mBGMController);
						}
		// Balances the constructor's lock on the first activation and the lock onDeactive takes on
		// later ones.
		unlockInteraction();
	}

	@Override
	protected void onDeactive()
	{
				// Relocks so scrolling and keys are ignored while inactive; paired with the unlock
				// in onActive.
				lockInteraction();
		if (mBGMController != null) {
			// Gives background music the same handling it gets when the back key is pressed.
			mBGMController.onBackKeyPressed();
		}
	}

	@Override
	protected boolean onBack()
	{
		// Priority for back: leave document-image playback first, then swallow the key while
		// locked, then close the search panel, then the menu, and only then fall back to the
		// parent's handling.
		if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_PLAY_DOC_IMAGE)) {
			mReadingFeature.changeReadingMode(0, ReadingMode.FLAG_PLAY_DOC_IMAGE);						return true;
		}
		
		if (isInteractionLocked()) {
			return true;
		}
		
		if (isSearchPanelShowing()) {
			hideSearchPanel();			return true;
		}
		
		if (mReadingMenu.isShowing()) {
			mReadingMenu.hide();			return true;
		}
	
		return super.onBack();
	}

	@Override
	protected boolean onKeyDown(int keyCode, KeyEvent event)
	{
				// Returning false while locked or in audio-text mode leaves the key to other
				// handlers instead of turning pages.
				if (isInteractionLocked()) {
			return false;
		}

		if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_PLAY_AUDIO_TEXT)) {
			return false;
		}

		boolean isHandled = false;
		// In normal mode the volume keys turn pages only when that preference is on, while the
		// D-pad always does: up/left go back, down/right go forward.
		if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_NORMAL)) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_VOLUME_UP:
					if (mReadingFeature.getTurnPageByVolKeys()) {
						mReadingFeature.pageUp();
						isHandled = true;
					}
					break;

				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if (mReadingFeature.getTurnPageByVolKeys()) {
						mReadingFeature.pageDown();
						isHandled = true;
					}
					break;

				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_LEFT:
					mReadingFeature.pageUp();
					isHandled = true;
					break;

				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					mReadingFeature.pageDown();
					isHandled = true;
					break;
			}
		}
		else if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_VOLUME_UP:
					if (mReadingFeature.getTurnPageByVolKeys()) {
						mReadingFeature.getSlideShowContext().showPrevFrame();
						isHandled = true;
					}
					break;

				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if (mReadingFeature.getTurnPageByVolKeys()) {
						mReadingFeature.getSlideShowContext().showNextFrame();
						isHandled = true;
					}
					break;

				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_LEFT:
					mReadingFeature.getSlideShowContext().showPrevFrame();
					isHandled = true;
					break;

				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					mReadingFeature.getSlideShowContext().showNextFrame();
					isHandled = true;
					break;
			}
		}

		return isHandled;
	}

	@Override
	@TargetApi(14)
	protected boolean onKeyUp(int keyCode, KeyEvent event)
	{
				if (isInteractionLocked()) {
			return false;
		}

		// Consumes the key-up of a volume key whenever volume paging is on, matching onKeyDown, so
		// the release of a key used for paging is not passed on.
		boolean isHandled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (mReadingFeature.getTurnPageByVolKeys()) {
					isHandled = true;
				}
				break;
		}

		return isHandled;
	}

	@Override
	protected boolean onShowMenu()
	{
				// The menu is refused while locked, while any popup or side page is open, or while
				// navigation is showing.
				if (isInteractionLocked()) {
			return false;
		}
				if (getPopupCount() > 0 || mReadingFeature.getReaderContext().hasSidePageShowing() || mNavigationController.isNavigationShowing()) {
			return false;
		}

		mReadingMenu.show();
		// Raises the menu above other children of the reading view, such as the code-block viewer
		// or audio overlay added later.
		mReadingView.bringChildToFront(mReadingMenu.getContentView());
		return true;
	}
	
	public boolean onShowOptionMenu()
	{
		if (isInteractionLocked()) {
			return false;
		}
		
		// Same refusal rules as onShowMenu; on success it opens the menu and then the
		// reading-options submenu inside it.
		if (getPopupCount() > 0 || mReadingFeature.getReaderContext().hasSidePageShowing() || mNavigationController.isNavigationShowing()) {
			return false;
		}
		
		mReadingMenu.show();		
		mReadingMenu.showSubMenu(new ReadingOptionsController(getContext()), null);
		
		return true;
	}
	
	public void onHideReadingMenu() {
		onHideMenu();
	}

	@Override
	protected boolean onHideMenu()
	{
		// The flag keeps a second hide from starting while the fade-out is still running; the
		// method always reports the request as handled.
		if (mReadingMenu.isShowing() && !mMenuHidding) {
			mMenuHidding = true;
			mReadingMenu.hide();
		}

		return true;
	}

	@Override
	protected boolean onCheckMenuShowing()
	{
		return mReadingMenu.isShowing();
	}
	
	@Override
	protected boolean onRequestDetach(final Controller sub)
	{
		// A detach of the menu is always handled here; when a fade is already running (animation
		// not null) nothing new starts.
		if (sub.contains(mReadingMenu)) {
			if (mReadingMenu.getContentView().getAnimation() == null) {
				// On HD the balloon search bar belongs to the menu, so it is dismissed together
				// with it.
				if (isSearchBarShowing() && ReaderEnv.get().forHd()) {															dismissPopup(mSearchController);
				}
				
				mReadingFeature.unlockVisible();
				mReadingMenu.dismissAllPopups();
				// The menu popup is dismissed and both flags are cleared only after the fade-out
				// ends, so isShowing stays true during the fade.
				UiUtils.fadeViewOut(mReadingMenu.getContentView(), new Runnable() {
					
					@Override
					public void run()
					{
						dismissPopup(mReadingMenu);
						mMenuShown = false;
						mMenuHidding = false;
					}
				});
			}
			return true;
		}
		
		return super.onRequestDetach(sub);
	}
	
	/**
	 * Shows a note for a point on the current page drawable, creating the shared BookNote the
	 * first time.
	 */
	private boolean showBookNotes(Point p) {
		if (mBookNote == null) {
			mBookNote = new BookNote(getActivity(), mReadingFeature);
		}
		return mBookNote.showNote(mReadingFeature.getCurrentPageDrawable(), p);
	}
	
	/**
	 * Makes the popup dialog fill the window with no window animation, full button brightness and
	 * the status bar visible.
	 */
	private void setupPopupDialog()
	{
		FullScreenDialog dialog = getPopupDialog();
		
		Window w = dialog.getWindow();
	    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();          lp.buttonBrightness = 1f;
	    lp.windowAnimations = 0;
		w.setAttributes(lp);
				w.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		dialog.setShowStatusBar(new Optional<Boolean>(true));	     
	}
	
	/**
	 * Implements every gesture callback interface in one object; its methods reach the outer
	 * controller's views and sub-controllers directly.
	 */
	private class ReadingGestureListener implements BrightnessGesture.GestureListener, TextSelectionListener,
			MenuGesture.GestureListener, ShowAnnotationGesture.GestureListener, HyperlinkGesture.GestureListener,
			MediaWatchingGesture.GestureListener, GalleryWatchingGesture.GestureListener, FootnoteGesture.GestureListener, 
			CodeBlockGesture.GestureListener, CtrlAudioGesture.GestureListener, ImageSelectionGesture.GestureListener, SelectedImageController.ShareBitmapListener
					{
		
		@Override
		public void onTouchDown(View v, PointF touchPos) {	
		}

		@Override
		public void onTouchUp(View v, PointF touchPos) { 
		}

		@Override
		public void onTouchCancel(View v, PointF touchPos) { 
		}

		@Override
		public void onAdjustBrightness(float deltaBrightness) {
			// Brightness is changed only in manual mode: 0.5 with a delta of 0.1 becomes 0.6; any
			// range limits are left to setScreenBrightness.
			if (mReadingFeature.getScreenBrightnessMode() == BrightnessMode.MANUAL) {
				float newBrightness = mReadingFeature.getScreenBrightness()+deltaBrightness;				mReadingFeature.setScreenBrightness(newBrightness);
			}
		}
		
		@Override
		public void onShowMenu() {
			ReadingInteractionController.this.onShowMenu();			
		}	

		@Override
		public void onShowFootnote(Footnote note, Rect triggleBounds, int linkType) {
			if (mBookNote == null) {
				mBookNote = new BookNote(getActivity(), mReadingFeature);
			}
			// Trigger bounds arrive in the pages view's coordinates and are converted to screen
			// coordinates for the note.
			mBookNote.showNote(note, PublicFunc.transViewCoord2ScreenCoord(mReadingView.getShowingPagesView(), triggleBounds));
		}

		@Override
		public void onPlayMedia(QzVideoInfo media, Rect mediaBounds, int key) {
			QzVideoInfo mediad = media;
			DocPageView showingPageView = (DocPageView) mReadingFeature.getCurrentPage().getPageView();
			final int index = key;
			// The page's decoration for this media index is saved and replaced with a transparent
			// drawable while the player covers it, then put back in onMediaClosed.
			final Drawable drawable = showingPageView.getMediaDecorDrawable(index);
			showingPageView.setMediaDecorDrawable(index, new ColorDrawable(Color.TRANSPARENT));
			
			// The top activity's sensor listener is unregistered during playback and registered
			// again on close.
			QzApp.get().getTopActivity().unRegistSensorListener();
			mMediaController.playMedia(mediad, mediaBounds, new MediaController.MediaListener()
			{			
				@Override
				public void onMediaClosed() {
					QzApp.get().getTopActivity().registSensorListener();
					showingPageView.setMediaDecorDrawable(index, drawable);
					// Resets the page's active media to -1; pause does the same, while resume
					// marks this index active again.
					showingPageView.setActiveMedia(-1);
					// Closing restores the preferred screen timeout, while playing and resuming
					// set it to Integer.MAX_VALUE so the screen stays on; pausing leaves it
					// unchanged.
					mReadingFeature.getReaderContext().setScreenTimeout(mReadingFeature.getPrefs().getScreenTimeout());
				}

				@Override
				public void onMediaPause() {
					showingPageView.setActiveMedia(-1);
				}

				@Override
				public void onMediaResume() {
					showingPageView.setActiveMedia(index);
					mReadingFeature.getReaderContext().setScreenTimeout(Integer.MAX_VALUE);
				}
			});
			mReadingFeature.getReaderContext().setScreenTimeout(Integer.MAX_VALUE);
		}

		@Override
		public void onShowHyperlink(ViewGesture gesture, View v, Hyperlink hyperlink) {	
			Log.e("reader", hyperlink.mLinkType == 16 ?"HTTP链接":"章节内部链接");
			Log.e("reader", "hyperlink.getTargetUri() == " + hyperlink.getTargetUri());
			Log.e("reader", "hyperlink.getTargetAnchor() == " + hyperlink.getTargetAnchor());
			// Audio or video targets play full screen over the whole reading view; other non-empty
			// URIs either open network URLs in a pushed browser page, are ignored when they end in
			// jpg or png, or are treated as in-book links.
			if (hyperlink.getTargetType().equals("audio") || hyperlink.getTargetType().equals("video")) {
				QzVideoInfo media = new QzVideoInfo();
				media.mObjType = QzVideoInfo.QZE_PAGEOBJ_VIDEO_CLICK_FULLSCREEN;
				media.mVideoPath = hyperlink.getTargetUri();
				onPlayFullScreenVideo(media, new Rect(0, 0, mReadingView.getWidth(), mReadingView.getHeight()), 0);
			}
			else if (!TextUtils.isEmpty(hyperlink.getTargetUri())) {
				Uri.parse(hyperlink.getTargetUri());
					if (URLUtil.isNetworkUrl(hyperlink.getTargetUri())) {
					BroswerController controller =  new BroswerController(ManagedContext.of(getContext()),(hyperlink.getTargetUri()));
					ManagedContext.of(getContext()).queryFeature(ReaderFeature.class).pushPageSmoothly(controller, null);
					    }
				else if (hyperlink.getTargetUri().endsWith("jpg") || hyperlink.getTargetUri().endsWith("png")) {
					// image links are not navigated to
						}
				else {
										// The current page is remembered before jumping to the
										// link's anchor.
										mReadingFeature.rememberCurrentPage();
					mReadingFeature.gotoPage(hyperlink.getTargetAnchor());
				}
			}

		}
		@Override
		public void onShowAnnotation(ViewGesture gesture, View v, Annotation annotation,
				Point screenCoord) {
			Log.e("reader","onShowAnnotationonShowAnnotation");
			// The dialog receives this listener, so its delete, edit and color actions come back
			// to the methods below.
			AnnotationOperatorDlg dlg = new AnnotationOperatorDlg(getActivity(),mReadingFeature,this);
			dlg.show(annotation, v);
		}
		
		@Override
		public void onShowUserAddNote(ViewGesture gesture, View v, Annotation annotation,
				Rect bounds)
		{
			Log.e("reader","onShowUserAddNoteonShowUserAddNote");
			// Visibility stays locked while the note window is open; the window's close runnable
			// unlocks it.
			mReadingFeature.lockVisible();
			NoteTextWindow dialog = new NoteTextWindow(getActivity(),mReadingFeature,new Runnable()
			{
				
				@Override
				public void run()
				{
					mReadingFeature.unlockVisible();
				}
			});
			dialog.show(annotation, new Rect(bounds.left, bounds.top,bounds.right, bounds.bottom),this);
		}

		@Override
		public void onCopyText(String text) {
			// Uses the older android.text.ClipboardManager API and confirms with a prompt.
			ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
			clipboardManager.setText(text);
			mReadingFeature.getReaderContext().prompt(getString(R.string.reading__copytext__success));
		}

		@Override
		public void onSearchText(String text)
		{
			mReadingFeature.searchText(text);
		}

		@Override
		public void onShareText(TextAnchor anchor, String text)
		{
		}

		@Override
		public void onShareAnnotation(Annotation annotation)
		{
		}

		@Override
		public void deleteAnnotation(Annotation annotation)
		{
			// Pages are redrawn after removal so the annotation's marks disappear.
			mReadingFeature.getReadingBook().removeAnnotation(annotation);
			mReadingFeature.refreshPages();		}
		@Override
		public void editComment(final Annotation annotation)
		{
			// Annotations that are not Comments start with empty note text; sharing is offered
			// only for store books that are not serial.
			String notetext = "";
			if(annotation instanceof Comment)
				notetext = ((Comment)annotation).getNoteText();
			mReadingFeature.lockVisible();
			Book book = mReadingFeature.getReadingBook();
			AddNoteDialog dlg = new AddNoteDialog(getActivity(),annotation.getSample(mReadingFeature.getPrefs().getChsToCht()),notetext,book.isDkStoreBook() && book.getBookType() != BookType.SERIAL,new AddNoteDialog.addNoteListener()
			{
				
				@Override
				public void addNote(String notetext, boolean isShare)
				{
					// A Comment is stored again only when the text actually changed, but
					// pages are refreshed either way.
					if(annotation instanceof Comment && !notetext.equals(((Comment)annotation).getNoteText())){
						Comment comment = (Comment)annotation;
						comment.setNoteText(notetext);	
						mReadingFeature.getReadingBook().updateAnnotation(comment);	
					}
					mReadingFeature.refreshPages();		
					mReadingFeature.unlockVisible();
				}
				
				@Override
				public void cancel()
				{
					mReadingFeature.unlockVisible();
				}
			});
			dlg.show();
		}

		/**
		 * Applies the color currently chosen in CommentColorManager; any other annotation type is
		 * ignored.
		 */
		@Override
		public void changeCommentColor(Annotation annotation)
		{
			if(annotation instanceof Comment){
				Comment comment = (Comment)annotation;
				comment.setHighlightColor(CommentColorManager.get().getCurrentColor());
				mReadingFeature.getReadingBook().updateAnnotation(annotation);	
				mReadingFeature.refreshPages();		
				}
		
		}

		@Override
		public void onPlayAudio(QzMusic audio) {
			final QzMusic mAudio = audio;
			final QzAudioInfo mAudioInfo = audio.mAudioInfo;
			// The audio stream and both image byte arrays are taken from the current page drawable
			// before playback starts.
			mAudioInfo.mAudioStream = mReadingFeature.getCurrentPageDrawable().prepareMediaStream(mAudioInfo.mAudioPath);
			final  byte[] placebytes = mReadingFeature.getCurrentPageDrawable().prepareByteResource(mAudioInfo.mPlaceImagePath);
			final  byte[] activebytes = mReadingFeature.getCurrentPageDrawable().prepareByteResource(mAudioInfo.mActiveImagePath);
			// The overlay is built once and then reused; the image fills the frame and the spinner
			// sits centered on it.
			if (mBGMcontentView == null) {
					mBGMcontentView = new FrameLayout(getContext());
					mReadingView.addView(mBGMcontentView);
					mBGMimageView = new ImageView(getContext());
					mBGMimageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));					mBGMcontentView.addView(mBGMimageView);
								mBGMdialog = new ProgressBar(getContext());		
					mBGMdialog.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER));
					mBGMcontentView.addView(mBGMdialog);			}
			
			mBGMcontentView.setVisibility(View.VISIBLE);
			mBGMdialog.setVisibility(View.VISIBLE);
			// The overlay is placed over the audio object's bounding box and shows black with the
			// spinner until the first callback.
			mBGMcontentView.setX(mAudio.mBoundingBox.left);
			mBGMcontentView.setY(mAudio.mBoundingBox.top);
			mBGMcontentView.setLayoutParams(new FrameLayout.LayoutParams(mAudio.mBoundingBox.width(), mAudio.mBoundingBox.height()));		    		    									mBGMimageView.setImageDrawable(new ColorDrawable(Color.BLACK));			
			mBGMController.playBGM(mAudioInfo, mAudio.mObjType, new BGMController.BGMListener() {
				
				@Override
				public void onBGMResume() {
					mBGMdialog.setVisibility(View.GONE);
					// On resume the spinner is hidden and the place image appears; on pause the
					// active image appears; both are decoded through the bitmap cache.
					mBGMimageView.setImageDrawable(new BitmapDrawable(getBitmapBybytes(placebytes, placebytes.length, mAudioInfo.mAudioPath)));

					}
				
				@Override
				public void onBGMPause() {
					mBGMdialog.setVisibility(View.GONE);
					mBGMimageView.setImageDrawable(new BitmapDrawable(getBitmapBybytes(activebytes, activebytes.length, mAudioInfo.mAudioPath)));
									}
				
				@Override
				public void onBGMClosed() {
					// Closing hides the whole overlay; it stays attached to the reading view for
					// the next audio.
					mBGMdialog.setVisibility(View.GONE);	
					mBGMcontentView.setVisibility(View.GONE);
				}
			});			}

		@Override
		public void onGallery(Gallery gallery ,Rect cellRect,int cellType , int index) {
			final int currentCellType = cellType;
			final Gallery mGallery = gallery;
			final Rect mCellRect = cellRect;
			final int mIndex = index;
			// cell type 2: video
			if (currentCellType == 2) {
				QzApp.get().getTopActivity().unRegistSensorListener();
				// The video in the gallery at this index plays full screen in the cell's
				// rectangle, with the same sensor and screen-timeout handling as onPlayMedia.
				QzVideoInfo mediad = (QzVideoInfo) mGallery.getVideoArray().get(mIndex);
				mediad.mObjType = QzVideoInfo.QZE_PAGEOBJ_VIDEO_CLICK_FULLSCREEN;
				mMediaController.playMedia(mediad, mCellRect, new MediaController.MediaListener()
				{
					
					@Override
					public void onMediaResume()
					{
									
					}
					
					@Override
					public void onMediaPause()
					{
					}
					
					@Override
					public void onMediaClosed()
					{
						QzApp.get().getTopActivity().registSensorListener();
						                    				mReadingFeature.getReaderContext().setScreenTimeout(mReadingFeature.getPrefs().getScreenTimeout());				
					}
				});
				// The gallery listener's full-screen enter and exit callbacks do nothing.
				mMediaController.setOnGalleryListener(new MediaController.GalleryListener()
				{
					
					public void onFullIn() {
											}
					public void onFullexit() {
					}
				});
				mReadingFeature.getReaderContext().setScreenTimeout(Integer.MAX_VALUE);
			}			
							// cell type 1: animated gif
							if (currentCellType == 1) {
				// The GIF is shown in a full-screen dialog on black that cannot be cancelled by
				// default; it closes on back key release or on a tap on the image.
				final GifImage gifdata = (GifImage) mGallery.getGifArray().get(mIndex);
				final GifImageView mAnimationView = new GifImageView(getContext());		
				final FullScreenDialog mAnimationDialog = new FullScreenDialog(getActivity(), true);			
				mAnimationDialog.setCancelable(false);						mAnimationDialog.setContentView(mAnimationView);
				mAnimationDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override 
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(event.getAction()==KeyEvent.ACTION_UP
								 && keyCode == KeyEvent.KEYCODE_BACK){
								mAnimationDialog.dismiss();																		
							return true;
						}
						return false;
					}
				});
				mAnimationView.setBackgroundColor(Color.BLACK);
				mAnimationView.setImageDrawable(gifdata.getGifDrawable());				mAnimationView.setOnClickListener(new View.OnClickListener() {					@Override
					public void onClick(View arg0)
					{
						mAnimationDialog.dismiss();					}
				});
				mAnimationDialog.show();
							}
		}
		
		@Override
		public void onShowCodeBlock(Bitmap codePic)
		{
			// Views and their click listeners are created only the first time; a tap on the image
			// or the background disables both and starts the fade-out.
			if (mScrollerCodeBlockView == null) {
				mScrollerCodeBlockView = View.inflate(getContext(), R.layout.reading_code_block_view, null);
				mCodeBlockView = (ImageView)mScrollerCodeBlockView.findViewById(R.id.code_block_view);
				mScrollerCodeBlockView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				
				mCodeBlockView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
						mCodeBlockView.setEnabled(false);
						mScrollerCodeBlockView.setEnabled(false);
						hideCodeBlockAnimation(mScrollerCodeBlockView);
					}
				});
				
				mScrollerCodeBlockView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
						mCodeBlockView.setEnabled(false);
						mScrollerCodeBlockView.setEnabled(false);
						hideCodeBlockAnimation(mScrollerCodeBlockView);
					}
				});
			}
			
			// The view is added again on each show, since the fade-out removes it; both parts stay
			// disabled until the fade-in ends, so taps during the animation are ignored.
			mReadingView.addView(mScrollerCodeBlockView);
			mCodeBlockView.setEnabled(false);
			mScrollerCodeBlockView.setEnabled(false);
			showCodeBlockAnimation(mScrollerCodeBlockView);
			mCodeBlockView.setImageBitmap(codePic);
		}
		
		@Override
		public void onImageSelected(Picture pic,Rect pagebounds) {
			SelectedImageController selectedImageController = new SelectedImageController(getContext(), mReadingFeature.getReadingBook(),pic, this);
			// Page bounds are converted to screen coordinates before the selected-image view is
			// shown.
			selectedImageController.showView(mReadingFeature.page2screen(pagebounds));
		}


		@Override
		public void addNote(TextAnchor textAnchor, String sample,
				String notetext)
		{
			mReadingFeature.lockVisible();
			Book book = mReadingFeature.getReadingBook();
			// The comment is created only when the dialog confirms; both confirm and cancel
			// release the visibility lock.
			AddNoteDialog dlg = new AddNoteDialog(getActivity(),sample,notetext,book.isDkStoreBook() && book.getBookType() != BookType.SERIAL,new AddNoteDialog.addNoteListener()
			{
				
				@Override
				public void addNote(String notetext, boolean isShare)
				{
					ReadingGestureListener.this.addComment(textAnchor, sample, notetext);
					mReadingFeature.refreshPages();
					mReadingFeature.unlockVisible();
				}
				
				@Override
				public void cancel()
				{
					mReadingFeature.unlockVisible();

				}
			});
			dlg.show();		}

		@Override
		public void correctError(PointAnchor startAnchor, String sample)
		{
									// The chapter title comes from the content entry for the
									// current page's anchor; with no entry, the literal text
									// "null" is sent to the correction page.
									String chapterstring = "null";
			ContentEntry entry = mReadingFeature.getDocument().getContentTable().findEntry(mReadingFeature.getCurrentPageDrawable().getPageAnchor());
			if(entry != null){
				chapterstring = entry.getTitle();
			}
			getContext().queryFeature(ReaderFeature.class).pushHalfPageSmoothly(new ReadingCorrectErrorController(getContext(), sample,chapterstring), null);
									
		}

		@Override
		public void addComment(TextAnchor textAnchor, String sample,
				String notetext)
		{
			// A new comment gets the book id, sample, note text, the current highlight color and
			// the start and end anchors of the selection before being handed to the reading
			// feature.
			Comment comment = (Comment)Annotation.newComment(null);
			comment.setBookId(mReadingFeature.getReadingBook().getItemId());
			comment.setSample(sample);
	        comment.setNoteText(notetext);
	        comment.setHighlightColor(CommentColorManager.get().getCurrentColor());	
			comment.setStartAnchor(textAnchor.getStartAnchor());
			comment.setEndAnchor(textAnchor.getEndAnchor());
			mReadingFeature.addComment(comment);
			

		}

		@Override
		public void onShareBitmap(Book book,Picture pic)
		{
		}
		
	}
	
		/**
		 * Fades over 500 ms from opaque to clear, then removes the stored code-block view from the
		 * reading view.
		 */
		private void hideCodeBlockAnimation(View view)
	{
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mReadingView.removeView(mScrollerCodeBlockView);
			}
		});
		view.startAnimation(animation);
	}

		/**
		 * Fades in over 500 ms, and only at the end re-enables the image and its container so a
		 * tap can close them.
		 */
		private void showCodeBlockAnimation(View view)
	{
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mCodeBlockView.setEnabled(true);
				mScrollerCodeBlockView.setEnabled(true);
			}
		});
		view.startAnimation(animation);
	}

	public void onPlayBGM(QzAudioInfo audioInfo,int BGMCtrlType) {
								// Plays through the shared BGM controller with a listener whose
								// callbacks all do nothing.
								mBGMController.playBGM(audioInfo, BGMCtrlType, new BGMController.BGMListener() {
			
			@Override
			public void onBGMResume() {													}
			
			@Override
			public void onBGMPause() {										  							}
			
			@Override
			public void onBGMClosed() {																															} 
		});			}
	public BGMController getBGMController(){
		// Creates the controller again if it is null, with the same arguments as in the
		// constructor.
		if(mBGMController == null)
			mBGMController = new BGMController(getContext(), mReadingFeature, mReadingView);
		return mBGMController;
	}	
	public void stopBGM(QzAudioInfo mAudioInfo){
		mBGMController.stopBGMbyAudioPath(mAudioInfo);		}
	
	public void setBGMCloseListener(BGMCloseListener bgmCloseListener){
		mBGMController.setBGMCloseListener(bgmCloseListener);
	}
	
	public void removeBGMCloseListener(BGMCloseListener bGMCloseListener) {
		mBGMController.removeBGMCloseListener(bGMCloseListener);
		
	}
	
	
	private Bitmap getBitmapBybytes(byte[] mBytes,long mLength,String mUrl){
		Bitmap mBitmap = null;
		// The cache key joins path, byte length and "audio": path a.mp3 with 1200 bytes gives
		// a.mp31200audio.
		String mRealUrl = mUrl+mLength+"audio";
		MemoryCacheUtils memoryCacheUtils = MemoryCacheUtils.get();
		mBitmap = memoryCacheUtils.getBitmapFromMemory(mRealUrl);
		// On a cache miss the bytes are decoded and the result is stored under that key; later
		// calls with the same path and length skip decoding.
		if (mBitmap == null) {
			mBitmap = BitmapUtils.decodeByteArray(getContext(), mBytes, 0, (int)mLength);
			memoryCacheUtils.setBitmap2Memory(mRealUrl, mBitmap);
		}
		return mBitmap;
	}

	public void onPlayFullScreenVideo(QzVideoInfo media, Rect bounds, int index)
	{
		// Goes through the gesture listener so callers get the same decoration swap, sensor and
		// screen-timeout handling as a tapped media object.
		mGestureListener.onPlayMedia(media, bounds, index);
	}
	
	/**
	 * Toggles the menu: hides it when showing, otherwise asks to show it under the usual refusal
	 * rules.
	 */
	public void onRequestMenu() {
		if (onCheckMenuShowing()) {
			onHideReadingMenu();
		}
		else {
			onShowMenu();
		}
	}
	public void playparaAudio(QzAudioParaInfo mAudioParaInfo) {
		mBackGroundAudioController.play(mAudioParaInfo);
	}
	
	public void clickToolBtn(Rect[] ToolBtnArray) {
		// Passes the tool-button rectangles to the text selection controller, which shows its tool
		// menu.
		mTextSelectionController.menuToolClickShow(ToolBtnArray);
	}


}
