package com.galvovex.dps.core;

import android.app.Activity;

/**
 * Base of the activities that host a book or a plug-in (loading, cover flow, puzzle game).
 */
public abstract class AbstractActivity extends Activity {
}
