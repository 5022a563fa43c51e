// Stand-in for the PDF viewer library's zoom state (not served): the stand-in viewer shows pages at 100%.
package org.ebookdroid.core.models;

public class ZoomModel {
	private float zoom = 1.0f;

	public float getZoom() {
		return zoom;
	}
}
