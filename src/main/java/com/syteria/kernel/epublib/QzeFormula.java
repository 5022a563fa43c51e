/*
 * Wraps a native handle for one formula, fixed at construction, and exposes native rendering and
 * width and height queries.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzAtomRenderOption;

public class QzeFormula {
	
	private final long mDkeHandle;
	
	public QzeFormula(long atom){
		mDkeHandle = atom;
	}

	public native long render(QzAtomRenderOption renderOptions);

	public native float getWidth();
	
	public native float getHeight();
}
