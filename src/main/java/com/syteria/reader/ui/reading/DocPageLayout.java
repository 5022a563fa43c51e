/*
 * The directions in which document pages can be arranged.
 */
package com.syteria.reader.ui.reading;

public enum DocPageLayout {
	LEFT_TO_RIGHT,
	RIGHT_TO_LEFT,
	TOP_TO_BOTTOM
}
