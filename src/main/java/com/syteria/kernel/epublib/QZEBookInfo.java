/*
 * Holds a book's metadata strings, and an instance is passed to QzeBook.getBookInfo; the
 * constructor starts every field at null.
 */
package com.syteria.kernel.epublib;

public class QZEBookInfo {
    public String mIdentifierId;
	public String mTitle;
	public String mLanguage;
	
	public String mSubject;
	public String mCreator;
	public String mAuthor;
	
	public QZEBookInfo() {
		mIdentifierId = null;
		mTitle = null;
		
		mLanguage = null;
		mSubject = null;
		
		mCreator = null;
		mAuthor = null;
	}
}
