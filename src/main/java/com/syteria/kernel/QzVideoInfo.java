/*
 * Holds the data for one video object on a page: its type, a placeholder image given as a path and
 * optionally as bytes with a length, the video path or stream, its box, flow position, titles and
 * a download URL. Fields are public and are set by a constructor or directly, and discard drops
 * the two in-memory references.
 */
package com.syteria.kernel;

public class QzVideoInfo{
	
    /**
     * Video playback types, used to select how the player is opened.
     */
    public static final int QZE_PAGEOBJ_VIDEO_CLICK_FULLSCREEN = -1;
	public static final int QZE_PAGEOBJ_VIDEO_CTRL = 13;
	public static final int QZE_PAGEOBJ_VIDEO_NOCTRL = 14;
	public static final int QZE_PAGEOBJ_VIDEO_FULLSCREEN = 15;

	/**
	 * Copied as given by the constructors and never checked against the playback type constants
	 * above.
	 */
	public int mObjType;
	
	public String mPlaceImagePath;
	
	public String mVideoPath;
	
	public QzBox mRectBox;
	
	public QzFlowPosition mFlowPos;
	
	public int mAddShadow;
	
	public String mMainTitle;
	
	public String mSubTitle;
	
	public String mDownLoadUrl;

	public byte[] mPlaceImageContent;
	
	/**
	 * Length that comes in with the placeholder bytes; only the longer constructor sets it.
	 */
	public long mPlaceLength;
	
	public QzStream mVideoStream;
	
	public QzVideoInfo()
	{
		
	}
	
	public QzVideoInfo(int objType, String placeImagePath, String videoPath,QzBox rectBox,int isShadow){
		mObjType = objType;
		mPlaceImagePath = placeImagePath;
		mVideoPath = videoPath;
		mRectBox = rectBox;
		mAddShadow = isShadow;
	}
	
	public QzVideoInfo(int objType, String placeImagePath, String videoPath,QzBox rectBox,int isShadow,byte[] content, long len){
		mObjType = objType;
		mPlaceImagePath = placeImagePath;
		mVideoPath = videoPath;
		mRectBox = rectBox;
		mAddShadow = isShadow;
		mPlaceImageContent = content;
		mPlaceLength = len;
	}
	/**
	 * Releases the image content and the video stream references.
	 */
	public void discard() {
		// mPlaceLength is left unchanged, so after this call it can describe content that is now
		// null.
		mPlaceImageContent = null;
		mVideoStream = null;
	}
}
