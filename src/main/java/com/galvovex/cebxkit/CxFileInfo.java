/*
 * Holds a file extension string and a byte buffer that NewData allocates at the given length.
 */
package com.galvovex.cebxkit;

public class CxFileInfo{
	public String fileExt = null;
	public long filedatalength;
	public byte[] filedataBuf;

	public CxFileInfo(){
		fileExt = null;
		filedatalength = 0;
		filedataBuf = null;
	}

	public void NewfileExt(char[] ext){
		fileExt = new String(ext);
	}

	public void NewData(long newlen){
		filedatalength = newlen;
		filedataBuf = new byte[(int)filedatalength];
	}
}
