/*
 * Enumerates the two reading orientations: portrait and landscape.
 */
package com.syteria.reader.ui.reading;

public enum ReadingOrientation {
	PORTRAIT(), LANDSCAPE()
}
