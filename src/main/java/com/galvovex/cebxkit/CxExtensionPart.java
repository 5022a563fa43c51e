/*
 * Holds an extension part's descriptive strings and a byte buffer for its file data, which NewData
 * sizes for the caller to fill.
 */
package com.galvovex.cebxkit;

public class CxExtensionPart{
	public String partID = null; 
	public String name = null;
	public String version = null;
	public String author = null;
	public String company = null;
	public long filedatalength;
	public byte[] filedataBuf;

	public CxExtensionPart(){
		partID = null;
		name = null;
		version = null;
		author = null;
		company = null;
		filedatalength = 0;
		filedataBuf = null;
	}

	public void NewData(long newlen){
		filedatalength = newlen;
		// The long length is cast to int, so a length above Integer.MAX_VALUE wraps, and a
		// negative result throws NegativeArraySizeException.
		filedataBuf = new byte[(int)filedatalength];
	}

	public void NewpartID(char[] id){
		partID = new String(id);
	}

	public void Newname(char[] nam){
		name = new String(nam);
	}

	public void Newversion(char[] ver){
		version = new String(ver);
	}

	public void Newauthor(char[] auth){
		author = new String(auth);
	}

	public void Newcompany(char[] comp){
		company = new String(comp);
	}
}
