/*
 * Declares the setters a loading header or footer offers, so callers can change its drawable, its
 * pull, release and refreshing labels, its typeface and its last-updated text.
 */
package com.galvovex.dps.main.shelf.refreshlib.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	void setLoadingDrawable(Drawable drawable);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setTextTypeface(Typeface tf);

	void setLastUpdatedLabel(CharSequence label);

}
