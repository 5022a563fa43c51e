/*
 * Holds document metadata as strings, all null until set. Each New* method replaces one field with
 * a new String built from the given char array, so a field never set stays null. A null array
 * throws from the String constructor.
 */
package com.galvovex.cebxkit;

public class CxDocInfo{
	public String docID = null;
	public String title = null;
	public String author = null;
	public String subject = null;
	public String keywords = null;
	public String creator = null;
	public String creationdate = null;
	public String version = null;
	public String creatorID = null;
	public String moddate = null;
	public String docyype = null;

	public void NewdocID(char[] id){
		docID = new String(id);
	}

	public void Newtitle(char[] tit){
		title = new String(tit);
	}

	public void Newauthor(char[] auth){
		author = new String(auth);
	}

	public void Newsubject(char[] sub){
		subject = new String(sub);
	}

	public void Newkeywords(char[] words){
		keywords = new String(words);
	}

	public void Newcreator(char[] create){
		creator = new String(create);
	}

	/**
	 * Stored as the given text; no date parsing happens here.
	 */
	public void Newcreationdate(char[] date){
		creationdate = new String(date);
	}

	public void Newversion(char[] ver){
		version = new String(ver);
	}

	public void NewcreatorID(char[] createid){
		creatorID = new String(createid);
	}

	public void Newmoddate(char[] mod){
		moddate = new String(mod);
	}

	public void Newdocyype(char[] type){
		docyype = new String(type);
	}
}
