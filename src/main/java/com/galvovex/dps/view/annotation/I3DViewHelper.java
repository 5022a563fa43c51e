/*
 * Contract for opening a 3D view from a JSON string and closing it.
 */
package com.galvovex.dps.view.annotation;

public interface I3DViewHelper {
	public void open3DView(String jsonStr);
	
	public void close();
}
