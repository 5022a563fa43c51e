/*
 * Declares native entry points of the EPUB library: setup and teardown, opening plain or protected
 * documents, closing one by its long handle, and default font and font registration. QzeBook
 * reaches this through EpubEngine and keeps the handle.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzNative;
import com.syteria.kernel.SecretKey;

public class QzEpubLib extends QzNative{
	    
	    public native boolean initialize(String path);
	    public native boolean destroy();
	    public native long openDocument(String ebookDir, String decodeDir, boolean hasMimetype, String bookType);
		public native boolean closeDocument(long bookHandle);
	    
		public native boolean setDefaultFont(String defaultfamily, int fontsize);
		public native boolean registerFont(String macroString, String filePath);	
	    public native long openDrmDocument(String bookPath, String privateKeyFileName, SecretKey secretKey);
}
