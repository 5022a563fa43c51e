/*
 * Directions in which lines of text can run across a page.
 */
package com.syteria.reader.domain.document;

public enum WritingDirection {
	LEFT_TO_RIGHT, 
	
	RIGHT_TO_LEFT, 
	
	TOP_TO_BOTTOM,
	
	BOTTOM_TO_TOP,
	;
}
