// Stand-in for the map SDK's MapActivity (not served): a plain Activity base for screens holding a map.
package com.fenvalio.android.maps;

import android.app.Activity;

public class MapActivity extends Activity {
	/** Whether the map shows a route; subclasses answer. */
	protected boolean isRouteDisplayed() {
		return false;
	}
}
