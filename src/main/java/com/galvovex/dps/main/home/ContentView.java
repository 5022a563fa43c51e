/*
 * Contract for a panel that supplies a view and receives direction-change notifications.
 */
package com.galvovex.dps.main.home;

import android.view.View;

public interface ContentView {
	
	public View getView();
	public void onDirectionChanged(int lastPosition);
	
}
