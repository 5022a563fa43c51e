/*
 * Receives a file's extension and data buffer, and QzeBook.getBookCover takes an instance of it.
 */
package com.syteria.kernel.epublib;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class QzFileInfo {
    
    private static final String LOG_TAG = "com.syteria.epublib.DKFileInfo";
    
    public String extension;
    public long dataLength = 0;
    public byte[] data;

    
    public void initExtension (byte[] _ext) {
	try {
	    // Decodes as UTF-32LE, four bytes per character; on failure it logs and extension keeps
	    // its previous value.
	    this.extension = new String(_ext, "UTF-32LE");
	} catch (UnsupportedEncodingException e) {
	    Log.e(LOG_TAG, "Unsupported encoding exception...", e);
	}
    }
    
    public void initData (long _length) {
	this.dataLength = _length;
	// dataLength keeps the long value while the array size is that value cast to int.
	this.data = new byte[(int) _length] ;
    }
}
