/*
 * Implements the pull-to-refresh event listener with a constructor and methods whose bodies are
 * empty, so registering it, adding sounds or clearing them changes no state; onPullEvent is final
 * and cannot be overridden.
 */
package com.galvovex.dps.main.shelf.refreshlib.library.extras;

import android.content.Context;
import android.view.View;

import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;

public class SoundPullEventListener<V extends View> implements PullToRefreshBase.OnPullEventListener<V> {

	public SoundPullEventListener(Context context) {
	}

	public void addSoundEvent(PullToRefreshBase.State state, int resId) {
	}

	@Override
	public final void onPullEvent(PullToRefreshBase<V> refreshView, PullToRefreshBase.State event,
			PullToRefreshBase.Mode direction) {
	}

	public void clearSounds() {
	}

}
