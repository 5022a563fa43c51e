/*
 * Opens a 3D preview of the file at a path, and closes it.
 */
package com.galvovex.dps.view.newannotation.interfaces;

/**
 * 3D预览相关接口
 */
public interface I3DViewHelper {
	public void open3DView(String filePath);

	public void close3DView();
}
