/*
 * Wraps a native page handle, where most methods are native calls that read text, offsets,
 * on-screen boxes and reading-aloud data from that page. isEnable is the only Java-side check and
 * only tests whether the handle is non-zero.
 */
package com.syteria.kernel.txtlib;

import com.syteria.kernel.QzBox;
import com.syteria.kernel.QzFlowPosition;
import com.syteria.kernel.QzFlowRenderOption;
import com.syteria.kernel.QzNative;
import com.syteria.kernel.QzParaReadingAloudInfo;
import com.syteria.kernel.QzPos;

public class QzTxtPage extends QzNative {

    protected final long mDkeHandle;
    public QzTxtPage(long handle) {
        mDkeHandle = handle;
    }

    public boolean isEnable() {
        // Zero counts as disabled, and any other value, negative included, counts as enabled.
        return mDkeHandle != 0;
    }
    
    public native long render(QzFlowRenderOption flowRenderOption);

    public native String getAllText();
    
    public native int getSizeInByte();

    public native int getSizeInChar();
    
    public native int getParaCount();

    public native String getParaContent(int paraIndex);

    public native int getOffsetInByte();

    public native int getOffsetInChar();

    public native String getTextContentOfRange(int start, int end);

    public native QzBox [] getTextRects(int start, int end);

    public native long getTextIterator();

    /**
     * Takes back a raw long like the one getTextIterator returns.
     */
    public native void freeTextIterator(long iterator);

    public native QzParaReadingAloudInfo getParaReadingAloudInfo(int indexInChar, int flags);

    public native QzFlowPosition [] hitTestTextRange(QzPos r1);
    
    public native long getChapterIndex();
}
