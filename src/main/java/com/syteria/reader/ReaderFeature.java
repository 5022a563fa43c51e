/*
 * Contract that a top-frame feature offers to reader screens. It covers theme and night mode, and
 * opening a book with an optional anchor and picture view. It also covers screen and keyboard
 * brightness, screen timeout and system bars. Finally it handles page pushing, going home,
 * prompts, and listeners told when side pages change.
 */
package com.syteria.reader;

import android.graphics.drawable.Drawable;

import com.syteria.core.app.BrightnessMode;
import com.syteria.core.app.Controller;
import com.syteria.reader.domain.bookshelf.Book;
import com.syteria.reader.domain.document.Anchor;
import com.syteria.reader.ui.ReaderTheme;
import com.syteria.reader.ui.TopFrameFeatrue;
import com.syteria.reader.ui.general.PicView;

public interface ReaderFeature extends TopFrameFeatrue
{
	/**
	 * Interface fields are implicitly static and final, so these two reserved timeout values
	 * cannot be reassigned even though final is not written.
	 */
	public static int SCREEN_TIMEOUT_SYSTEM = 0;
	public static int SCREEN_TIMEOUT_NONE = Integer.MAX_VALUE;

	ReaderTheme getTheme();
	Drawable getHeaderBackground();
	void setNightMode(boolean isNightMode);

	Book getReadingBook();
	void openBook(Book book);
	void openBook(Book book, Anchor anchor);
	void openBook(Book book, Anchor anchor, PicView picView);
	
	BrightnessMode getScreenBrightnessMode();
    void setScreenBrightnessMode(BrightnessMode brightnessMode);
    float getScreenBrightness();
    void setScreenBrightness(float brightnessRatio);
    float[] getScreenBrightnessRange();
	int getScreenTimeout();
	void setScreenTimeout(int timeout);

	BrightnessMode getKeyboardBrightnessMode();
	void setKeyboardBrightnessMode(BrightnessMode brightnessMode);
	float getKeyboardBrightness();
	void setKeyboardBrightness(float brightnessRatio);
	
	void hideSystemBar();
	void showSystemBar();
	
	/**
	 * The callback runs after the transition; the boolean reports whether the push was accepted.
	 */
	boolean pushPageSmoothly(Controller controller, Runnable callback);
	void goHome(Runnable callback);
	boolean hasSidePageShowing();
	
	void prompt(String text);
	
	/**
	 * The callback carries no arguments; listeners query hasSidePageShowing themselves.
	 */
	static interface OnSidePagesChangedListener
	{
		void onSidePagesChanged();
	}
	
	void addSidePagesChangedListener(OnSidePagesChangedListener listener);
	void removeSidePagesChangedListener(OnSidePagesChangedListener listener);
}
