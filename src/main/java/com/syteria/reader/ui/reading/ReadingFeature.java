/*
 * Declares what a reading screen offers the rest of the reader: page navigation and counts,
 * typesetting and theme settings, conversion between screen, window and page coordinates,
 * interaction and visibility locks, gesture control, audio and video playback, and search and menu
 * actions. Listeners added through addReadingListener get ReadingListener callbacks, and each
 * callback passes this feature back. The menus in this package look it up with queryFeature. They
 * then call showSearchBar, showNavigation, toggleBookmark, clickToolBtn, closeFontMessage and
 * getBookmarksInCurrentPage on it. The reading-mode methods take the same int flag words as
 * ReadingMode.
 */
package com.syteria.reader.ui.reading;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.syteria.core.app.BrightnessMode;
import com.syteria.core.ui.ViewGesture;
import com.syteria.kernel.QzAudioInfo;
import com.syteria.kernel.QzAudioParaInfo;
import com.syteria.kernel.QzVideoInfo;
import com.syteria.reader.ReaderFeature;
import com.syteria.reader.domain.bookshelf.Annotation;
import com.syteria.reader.domain.bookshelf.Book;
import com.syteria.reader.domain.bookshelf.Comment;
import com.syteria.reader.domain.bookshelf.FixedInfo;
import com.syteria.reader.domain.document.Anchor;
import com.syteria.reader.domain.document.ContentEntry;
import com.syteria.reader.domain.document.Document;
import com.syteria.reader.domain.document.PageAnchor;
import com.syteria.reader.domain.document.PageDrawable;
import com.syteria.reader.domain.document.Picture;
import com.syteria.reader.domain.document.PointAnchor;
import com.syteria.reader.domain.document.RangeAnchor;
import com.syteria.reader.domain.document.TextAnchor;
import com.syteria.reader.ui.ThemeFeature;
import com.syteria.reader.ui.general.FixedPagesView;
import com.syteria.reader.ui.reading.multicallout.BGMCloseListener;

import java.util.LinkedList;

public interface ReadingFeature extends ThemeFeature,
		DocPresenter {
	/**
	 * Registers a listener for mode, page-count, current-page and pagination-progress callbacks;
	 * removeReadingListener undoes it.
	 */
	void addReadingListener(ReadingListener listener);

	void removeReadingListener(ReadingListener listener);

	ReadingPrefs getPrefs();

	void applyPrefs();

	boolean getReadingAudioSync();

	void setReadingAudioSync(boolean isSync);

	TextAnchor getLastPlayAudioAnchor();

	int getStatusColor();

	@Override
	Document getDocument();

	int getCurrentPageIndex();

	int getPageCount();

	int pageNumOf(Anchor anchor);

	void rememberCurrentPage();

	PageAnchor getCurrentPageAnchor();

	FixedInfo getCurrentFixedInfo();

	DocPage getCurrentPage();

	PageDrawable getCurrentPageDrawable();

	void gotoFirstPage();

	/**
	 * Takes a long index even though getCurrentPageIndex returns an int; the other gotoPage
	 * overloads find the target by anchor or content entry instead.
	 */
	void gotoPage(long pageIndex);

	void gotoLastPage();

	boolean reachesFirstPage();

	boolean reachesLastPage();

	boolean canPageBack();

	boolean canPageForward();

	void pageBack();

	void pageForward();

	@Override
	void pageUp();

	@Override
	void pageDown();

	boolean supportsChsToCht();

	boolean getChsToChtChars();

	void setChsToChtChars(boolean isChsToChtChars);

	int getFontSize();

	int getNoteFontSize();

	String getDefaultZhFont();

	void setDefaultZhFont(String defaultZhFont);

	String getDefaultEnFont();

	void setDefaultEnFont(String defaultEnFont);

	void applyTypesetting();

	void openWifiFontTranster();

	boolean supportsLandscapeReading();

	boolean isLandscapeOriented();

	ReadingTheme getReadingTheme();

	void setReadingTheme(ReadingTheme readingTheme);

	boolean inLeftHandMode();

	void setLeftHandMode(boolean isLeftHandMode);

	@Override
	boolean inCouplePageMode();

	boolean inNightMode();

	void setNightMode(boolean isNightMode);

	int getCustomPageTextColor();

	void setCustomPageTextColor(int color);

	int getCustomPageBackgroundColor();

	void setCustomPageBackgroundColor(int color);

	boolean supportsCouplePageMode();

	void setFixedMode(boolean isFixedMode);

	DocPageLayout getPageLayout();

	PageFlippingEffect getPageFlippingEffect();

	void setPageFlippingEffect(PageFlippingEffect pageFlippingEffect);

	SlideShowEffect getSlideShowEffect();

	void setSlideShowEffect(SlideShowEffect slideShowEffect);

	float getScreenBrightness();

	void setScreenBrightness(float brightness);

	float[] getScreenBrightnessRange();

	BrightnessMode getScreenBrightnessMode();

	void setScreenBrightnessMode(BrightnessMode mode);

	boolean getTurnPageByVolKeys();

	void setTurnPageByVolKeys(boolean isOn);

	void setPageScaleType(FixedPagesView.PageScaleType type);

	void setPageContentMargins(RectF[] margins);

    Rect getPageInnerPadding();

    Rect getPageOuterPadding();

	ReaderFeature getReaderContext();

	SlideShowContext getSlideShowContext();

	Book getReadingBook();

	int getReadingHeight();

	int getReadingWidth();

	/**
	 * The screen2page, page2screen, window2page and page2window overloads convert rectangles and
	 * points between coordinate spaces; float inputs on the page side (RectF, PointF) come back as
	 * integer Rect or Point.
	 */
	Rect screen2page(Rect rect);

	Point screen2page(Point p);

	Rect page2screen(Rect rect);

	Point page2screen(Point p);

	Rect page2screen(RectF rect);

	Rect window2page(Rect rect);

	Point window2page(Point p);

	Rect page2window(RectF rect);

	Point page2window(PointF p);

	Rect getPageBoundsInWindow();  //in window space

	Rect getPageBoundsOnScreen();

	GalleryView hitTestGalleryView(int x, int y);

	DocPageView hitTestPageView(int x, int y);

	/**
	 * Interaction, visibility and current-page scrolling each have a lock and an unlock call; the
	 * first two also have a query for the current state.
	 */
	void lockInteraction();

	void unlockInteraction();

	boolean isInteractionLocked();

	void lockVisible();

	void unlockVisible();

	boolean isVisibleLocked();

	void lockCurrentPageScroll();

	void unLockCurrentPageScroll();

	void hideReadingMenu();

	void pushReadingGesture(ViewGesture readingGesture);

	/**
	 * findReadingGestures filters by one or more classes given as varargs; the enable-all and
	 * disable-all variants take the gestures to leave alone, and both return ViewGesture arrays.
	 */
	ViewGesture[] findReadingGestures(Class<?>... clazzes);

	ViewGesture[] enableAllReadingGesturesExcept(ViewGesture... gestures);

	ViewGesture[] disableAllReadingGesturesExcept(ViewGesture... gestures);

	boolean onTrial();

	void pauseAudioText();

	void playAudioText(RangeAnchor range, boolean fullAudio);

	void pauseParaAudio();

	/**
	 * Names keep their own casing (playparaAudio, PlayBGM, StopPlayBGM), and implementations must
	 * match it exactly, because Java method names are case-sensitive.
	 */
	void playparaAudio(QzAudioParaInfo paraAudioInfo);

	void PlayBGM(QzAudioInfo audioInfo, int nPlayType);

	void StopPlayBGM(QzAudioInfo audioInfo);

	void setBGMCloseListener(BGMCloseListener listener);

	void removeBGMCloseListener(BGMCloseListener listener);

	void onPlayFullScreenVideo(QzVideoInfo videoInfo, Rect srcRc, int nWidth);

	void searchText(String text);

	boolean isSearchBarShowing();

	void closeFontMessage();

	void showNavigation();

	void showOptionMenu();

	void requestMenu();

	void addComment(Comment comment);

	void releaseQzStream(long nStream);

	void refreshPages();

	void gotoPage(PointAnchor pointAnchor);

	void dontRequestDatas();

	/**
	 * ReadingMenuBase.refreshUi marks its bookmark button as selected when this list is not empty.
	 */
	LinkedList<Annotation> getBookmarksInCurrentPage();

	@Override
	void gotoPage(Anchor anchor);

	void gotoPage(PageAnchor pageAnchor);

	void gotoPage(ContentEntry contentEntry);

	void showSearchBar();

	void showSearchBar(String str);

	void clickToolBtn();

	void toggleBookmark();

	void showComics(int index);

	void runOnIdle(Runnable runnable);

	void sharePicture(Picture picture, Rect rect);

    void buyFull();

	boolean zoomIn();

	boolean zoomOut();

	boolean inFixedMode();

    boolean isBottomStatusBarVisible();

    boolean isTopStatusBarVisible();

    boolean inRtlMode();

    boolean isCurrentPageHasAudioText();

    /**
     * ReadingMenuBase.onPreviewBack checks this on KitKat and newer devices that have no permanent
     * menu key. When it returns false, the back key hides the menu and goes to the bookshelf.
     */
    boolean isSystemBarVisible();

    /**
     * Takes the same parameters as ReadingMode.changeReadingMode (flags to set, then flags to
     * clear); checkReadingModeFlags matches ReadingMode.checkReadingModeFlags. Pass
     * ReadingMode.FLAG_* values.
     */
    boolean changeReadingMode(int openFlag,int closeFlag);

    boolean checkReadingModeFlags(int flag);

    void backToReading();

}
