/*
 * Declares two ways to set an empty view: an internal setter and the public setEmptyView.
 */
package com.galvovex.dps.main.shelf.refreshlib.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	void setEmptyViewInternal(View emptyView);

	void setEmptyView(View emptyView);
}
