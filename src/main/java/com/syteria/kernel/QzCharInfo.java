/*
 * Holds one character's text, bounding box and atom index.
 */
package com.syteria.kernel;

public class QzCharInfo {
	public String mText;
	public QzBox  mBoundingBox;
	public long        mAtomIndex = 0;  
}
