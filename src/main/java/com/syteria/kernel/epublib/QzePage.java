/*
 * Wraps one page handle and exposes rendering, text extraction, hit testing and embedded-media
 * lookups as native methods. The only Java logic is isEnable, which reports whether the handle is
 * nonzero. The begin and end position getters return nothing and fill a QzFlowPosition the caller
 * has already allocated. Several lookups hand back further wrappers such as QzeSequential and
 * QzeInteractiveGifImage.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzAudioInfo;
import com.syteria.kernel.QzBox;
import com.syteria.kernel.QzChapterAudioInfo;
import com.syteria.kernel.QzFlowPosition;
import com.syteria.kernel.QzFlowRenderOption;
import com.syteria.kernel.QzFootnoteInfo;
import com.syteria.kernel.QzNative;
import com.syteria.kernel.QzParaInfo;
import com.syteria.kernel.QzParaReadingAloudInfo;
import com.syteria.kernel.QzPos;
import com.syteria.kernel.QzVideoInfo;

public class QzePage extends QzNative {
	/**
	 * Protected so that QzePageEx can test it; final, so a page stays bound to the handle it was
	 * built with.
	 */
	protected final long mDkeHandle;
	public QzePage(long handle) {
		mDkeHandle = handle;
	}
	
	/**
	 * A zero handle marks a page with nothing native behind it, the same condition QzePageEx calls
	 * stuffing.
	 */
	public boolean isEnable() {
        return mDkeHandle != 0;
    }

	public native long render(QzFlowRenderOption option);
	/**
	 * Out parameter: the result is written into pos rather than returned, so the caller allocates
	 * it first.
	 */
	public native void getBeginPosition(QzFlowPosition pos);
	public native void getEndPosition(QzFlowPosition pos);
	public native long getLayoutWidth();
	public native long getLayoutHeight();
	public native String getTextContent();
	public native String getTextContentOfRange(QzFlowPosition beginPos, QzFlowPosition endPos);
	public native QzParaInfo getParaInfo(int index);
	public native QzFlowPosition[] getSelectionRange(QzPos beginPoint, QzPos endPoint);
	public native QzBox[] getTextRects(QzFlowPosition beginPos, QzFlowPosition endPos);
	public native QzFlowPosition[] hitTestTextRange(QzPos pointHitTest);
	public native QzFlowPosition[] hitTestTextRangeByMode(QzPos pointHitTest, int type);
	public native QzeHitTestInfo hitTestObject(QzPos pointHitTest);
	public native QzFootnoteInfo getFootnoteContent(QzPos pointHitTest);
	public native QzVideoInfo hitTestVideo(QzPos pointHitTest);
	public native QzVideoInfo[] getPageVideoInfo();
	public native QzAudioInfo hitTestAudio(QzPos pointHitTest);
	public native QzAudioInfo[] getPageAudioInfo();
	public native QzeLinkInfo hitTestLink(QzPos pointHitTest);
	public native void setInvisible(int mask);
	public native QzeHitTestInfo[] getInteractiveImages();
	public native QzeInteractiveGifImage[] getInteractiveGifImages();
	public native QzeSequential[] getSequentials();
	public native QzeHitTestInfo getCodeBlockObject(int code);
	public native QzeGallery[] getGalleries();
	public native QzChapterAudioInfo[] getPageBgAudioInfo();
	public native int getCodeBlockCount();
	public native QzeHitTestInfo getGifImage(int gifImage);	
	public native QzeHitTestInfo getGifBackGroundImage();
	public native QzeHitTestInfo getBackGroundImage();
	public native QzeExternLinkInfo[] getAutoLoadImage();
	public native int getGifImageCount();
	public native QzeFootnoteInfo hitTestFootnote(QzPos pointHitTest);
	public native QzParaReadingAloudInfo getParaReadingAloudInfo(int globleParaIndex, int itemNumber);
	public native String getParaContent(int globleParaIndex);
}
