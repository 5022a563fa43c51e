/*
 * Describes one embedded document object: its path or stream, a placeholder image given as a path
 * or as bytes with a length, titles, target rectangle and flow position.
 */
package com.syteria.kernel;

public class QzDocumentInfo {
	public int        mAddShadow;        /*是否添加阴影*/
	public String     mDocumentPath;     /*文档文件路径*/
	public String     mPlaceImagePath;   /*相册页占位图片文件路径*/
	public byte[]     mPlaceImageContent; /*相册页占位图片文件内容*/
	public long        mPlaceLength;      /*相册页占位图片文件内容长度*/ 
	public String     mMainTitle;	

	public String     mSubTitle;         /*内容简述*/	
	public QzStream   mDocumentStream;    /*文档流*/
	public QzBox      mRectBox;          /*目标矩形*/
	public QzFlowPosition mFlowPos;
}
