/*
 * Pairs an audio URL's time span with start and end text positions; new instances start with zero
 * times, null positions and an empty URL.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzFlowPosition;

public class QzeAudioText {

	public float mStartTime;
	public float mEndTime;
	public QzFlowPosition mStartPos;
	public QzFlowPosition mEndPos;
	public String mAudioUrl;
	
	public QzeAudioText(){
		mStartTime = 0;
		mEndTime = 0;
		mStartPos = null;
		mEndPos = null;
		mAudioUrl = "";	
	}
}
