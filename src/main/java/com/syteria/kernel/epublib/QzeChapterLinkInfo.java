/*
 * Holds a link target as a file name and an id; the no-argument constructor leaves both null.
 */
package com.syteria.kernel.epublib;

public class QzeChapterLinkInfo{
	public String mTarFileName;
	public String mTarId;
	public QzeChapterLinkInfo(String targetFileName , String targetId){
		mTarFileName = targetFileName;
		mTarId = targetId;
	}
	public QzeChapterLinkInfo(){
		
	}
}
