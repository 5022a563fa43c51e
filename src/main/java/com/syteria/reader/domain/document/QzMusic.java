/*
 * Playback settings and bounds for an audio object on a page, built from the kernel audio info,
 * which the constructor tags with object type 14. Playback starts muted, with looping and autoplay
 * off.
 */
package com.syteria.reader.domain.document;

import android.graphics.Rect;

import com.syteria.kernel.QzAudioInfo;
import com.syteria.kernel.QzStream;
import com.syteria.kernel.epublib.QzeHitTestInfo;

public class QzMusic {
	public int mObjType = 14;

	public QzAudioInfo mAudioInfo;

	public Rect mBoundingBox;

	public boolean mLoop;

	public boolean mAutoPlay;

	public boolean mControls;

	public boolean mMuted;

	public String mSrcUrl;

	public QzStream mStream;
	
	public QzMusic(QzAudioInfo audioInfo, QzeHitTestInfo hitTestInfo) {
		mAudioInfo = audioInfo;
		mAudioInfo.mObjType = 14;
		mBoundingBox = audioInfo.mRectBox.toRect();
		mLoop = false;
		mAutoPlay = false;
		mControls = false;
		mMuted = true;
		mSrcUrl = audioInfo.mAudioPath;
		// mObjType is 14 from its initializer, so controls always end up enabled.
		if(mObjType == 14){
			mControls = true;
		}
	}
}
