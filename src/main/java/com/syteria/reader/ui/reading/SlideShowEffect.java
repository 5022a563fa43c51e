/*
 * Choice of slide show transition effect: none, or a simple one.
 */
package com.syteria.reader.ui.reading;

public enum SlideShowEffect {
	NONE,
	SIMPLE
}
