/*
 * Represents a plain-text book behind a native handle, with native methods for chapter and page
 * lookup, content parsing, text search and page layout settings. The handle is fixed once at
 * construction, from either a file path or a stream value, together with a working directory.
 * Blank-line handling is picked by passing one of the three TP_BLANKLINE constants to
 * setBlankLineStrategy before layout.
 */
package com.syteria.kernel.txtlib;

import com.syteria.kernel.QzArgbColor;
import com.syteria.kernel.QzFindTextSnippet;
import com.syteria.kernel.QzFlowPosition;
import com.syteria.kernel.QzNative;
import com.syteria.kernel.epublib.QzeParserOption;

public class QztBook extends QzNative {

    /**
     * Accepted values for setBlankLineStrategy, numbered 0 through 2.
     */
    public static final int TP_BLANKLINE_COPY       = 0;
    public static final int TP_BLANKLINE_SINGLE     = 1;
    public static final int TP_BLANKLINE_IGNOREALL  = 2;

    private final long  mDkeHandle; // == 0, open failed.

    /**
     * mDkeHandle is final, so each instance keeps the handle set here for its whole life, and a
     * failed open cannot be retried on the same object.
     */
    public QztBook(String bookPath, String workingDir) {
        mDkeHandle = open(bookPath, workingDir);
    }

    public QztBook(long stream, String workingDir) {
        mDkeHandle = openWithStream(stream, workingDir);
    }

    public void close() {
    }
    
    /**
     * Prepares parsing without a callback manager; the given manager is ignored.
     */
    public long prepareParseContent2(long manager) {
       return prepareParseContent(0);
    }


    private long open(String bookPath, String workingDir) {
        return 0L;
    }

    private long openWithStream(long stream, String workingDir) {
        return 0L;
    }

    /**
     * Chapter lookups identify a chapter by a long index, and getChapterIndex maps a start offset
     * back to that index.
     */
    public native long         getChapterCount();

    public native long         getChapterIndex(long startOffset);

    public native long         getChapterOffset(long chapterIndex);

    public native long         getChapterPagebyOffset(long chapterIndex, long offset);

    public native String       getChapterTitle(long chapterIndex);

    public native long         getPageCountOfChapter(long chapterIndex);

    public native long         getPageOfChapter(long chapterIndex, long offset);

    public native long         parseContent(QzeParserOption parserInfo);

    public native long         prepareParseContent(long manager);

    /**
     * Search results come back as an array of flow positions, with aFlags passed through unchanged
     * to the native side.
     */
    public native QzFlowPosition []      findTextInBook(QzFlowPosition sPos, String aText,
                                                                int aFlags);

    public native QzFindTextSnippet      getFindTextSnippet(QzFlowPosition sPos, String aText,
                                                                int aContextSize);

    /**
     * Expects one of TP_BLANKLINE_COPY, TP_BLANKLINE_SINGLE or TP_BLANKLINE_IGNOREALL.
     */
    public native void         setBlankLineStrategy(int aBlankLineStrategy);

    /* Page settings */
    public native void setFirstLineIndent(double aIndent);

    /**
     * Spacing, gap, font size and tab stop all take doubles and are passed to native code without
     * any range check here.
     */
    public native void setParaSpacing(double aSpacing);

    public native void setLineGap(double aGap);

    public native void setBodyFontSize(double aFontSize);

    /**
     * Colour is passed as a QzArgbColor object, not a packed int.
     */
    public native void setTextColor(QzArgbColor aTextColor);

    public native void setTabStop(double aTabStop);

}
