/*
 * Pairs a footnote's box with its text; the no-argument constructor leaves both null for later
 * assignment.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzBox;

/**
 * 注释框的定义
 */
public class QzeFootnoteInfo {
	public QzBox mFootnoteBox;
	public String mFootInfo;
	
	public QzeFootnoteInfo(QzBox footnoteBox, String footInfo){
		this.mFootnoteBox = footnoteBox;
		this.mFootInfo = footInfo;
	}
	public QzeFootnoteInfo(){
		
	}
}
