package com.syteria.kernel;

/**
 * Audio object on a page, with titles, images, audio as a stream or path, a target box and a flow
 * position.
 */
public class QzAudioInfo {
	public int        mObjType;          //对象类型
	public String     mMainTitle;        //标题
	public String     mSubTitle;         //副标题
	
	public String     mPlaceImagePath;   //占位图片文件路径
	public String     mActiveImagePath;	 //激活图片文件路径
	public QzStream   mAudioStream;   //音频流
	public String     mAudioPath;    //音频文件路径 
	
	public String   mDownLoadUrl;       //下载链接
	public int        mAddShadow; 		 //是否添加
	
	public QzBox 	  mRectBox;         //目标矩形  
	
	public QzFlowPosition mFlowPos;
}
