/*
 * Plain holder for one media source: a stream, a URL string and an integer type code.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzStream;

public class QzeMediaSource {
	public QzStream mStream = null;
	public String mUrl = null;
	public int mMimeType = 0;
}
