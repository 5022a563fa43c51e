/*
 * Wraps one opened book and exposes its parsing, layout settings, rendering, chapter, resource,
 * font and search operations, mostly as native methods. The constructor opens the book through the
 * shared EpubEngine library and stores the returned handle in a final field. It takes the
 * protected open when a SecretKey is given and the plain open otherwise. isValid reports whether
 * that handle is nonzero, and close passes the same handle back to the library.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzArgbColor;
import com.syteria.kernel.QzBox;
import com.syteria.kernel.QzChapterAudioInfo;
import com.syteria.kernel.QzFindTextSnippet;
import com.syteria.kernel.QzFlowPosition;
import com.syteria.kernel.QzFlowRenderOption;
import com.syteria.kernel.QzFontfaceInfo;
import com.syteria.kernel.QzNative;
import com.syteria.kernel.QzStream;
import com.syteria.kernel.SecretKey;
import com.syteria.reader.domain.document.epub.EpubEngine;

import java.util.UUID;

public class QzeBook extends QzNative{
	/**
	 * 章节查找时对应的模式：查找整本书
	 */
	public static final int DKE_PARSER_PAGETABLE_BOOK = 0;
	/**
	 * 章节查找时对应的模式：查找一个章节
	 */
	public static final int DKE_PARSER_PAGETABLE_CHAPTER = 1;
	/**
	 * 章节查找时对应的模式：查找排版引擎构建的内置章节
	 */
	public static final int DKE_PARSER_PAGETABLE_BUILTIN = 2;
	
	/**
	 * The handle is final and set once in the constructor, so the result of this check never
	 * changes for an instance, including after close.
	 */
	public boolean isValid(){
		return mDkeHandle!=0;
	}
	
	private final long mDkeHandle;
	
	public String getBookRevision(){
		return "";
	}

	/**
	 * Builds a name-based UUID from the username's bytes in the default charset with
	 * UUID.nameUUIDFromBytes and returns the bytes of its 36-character text form, so the same
	 * username always gives the same result.
	 */
	public static byte[] GeneratePriKey(String username){
		// A null username returns a zero-length array instead of throwing.
		if(username == null) {
			return "".getBytes();
		}
		UUID uuid = UUID.nameUUIDFromBytes(username.getBytes());
		return uuid.toString().getBytes();
	}
	
	/**
	 * With a SecretKey, Path goes in the privateKeyFileName position and hasMimetype is ignored;
	 * without one, Path goes in the decodeDir position and hasMimetype is passed on.
	 */
	private long open(String bookDir, String Path, SecretKey secretKey, boolean hasMimetype){
		QzEpubLib epublib = EpubEngine.get().getEpubLib();
		if(secretKey!=null)
			return epublib.openDrmDocument(bookDir, Path, secretKey);
		else
			return epublib.openDocument(bookDir, Path, hasMimetype, "");
	}
	
	/**
	 * The boolean from closeDocument is dropped and mDkeHandle is not reset, so isValid still
	 * returns true afterwards.
	 */
	public void close(){
		QzEpubLib epublib = EpubEngine.get().getEpubLib();
		epublib.closeDocument(mDkeHandle);
	}
	
	public QzeBook(String bookDir, String hostpath, SecretKey secretkey, boolean hasMimetype){
		// The book is opened right away; callers check isValid to see whether a nonzero handle
		// came back.
		mDkeHandle = open(bookDir, hostpath, secretkey, hasMimetype);
	}
	
	protected native long getPageOfChapter(long chapterIndex, long pageIndex);
	
	/**
	 * Wraps the raw handle from getPageOfChapter in a QzePageEx (which callers measuring stuffings
	 * cast to) without checking it.
	 */
	public QzePage getPageOfChapterEx(long chapterIndex, long pageIndex){
		return new QzePageEx(getPageOfChapter(chapterIndex, pageIndex));
	}
	
	public native long getPage(long pageIndex);
	
	public native long getPageCount();
	
	public native long getPageCountOfChapter(long chapterIndex);
	
	public native void setSimplifiedToComplex(boolean b);
	
	public native long parseContent(QzeParserOption parserOption);
	public native long prepareParseContent(long callBackManager);
	public long prepareParseContent2(long callBackManager){
		return prepareParseContent(0);
	}
	public native void setStopParsingFlag();
	public native void renderText(int pageIndex, int cursorIndex, QzFlowRenderOption renderOption, QzBox rect);
	
	public native void setDrawBackgroundStatus(boolean bNoDraw);
	public native void resetAllTextColor();
	public native void setTextColor(QzArgbColor color);
	
	public native void setGallerySpaceHeight(int dkeGallerySpaceHeight);
	
	public native void setBodyFontSize(double bodyFontSize);
	public native void setFirstLineIndent(double indentValue);
	public native void setPageRect(int width,int height);
	public native void setLineGap(double gapValue);
	public native void setParaSpacing(double spacingValue);
	public native void setTabStop(double tabStopValue);
	
	public native QzChapterAudioInfo getChapterAudioInfo(int chapterIndex);
	
	public native void getBookInfo(QZEBookInfo bookInfo);
	public native String getBookId();
	public native void getBookCover(QzFileInfo dest);
	
	public native long getTocRoot();
	
	public native QzFlowPosition getFlowPosition(long chapterIndex, String flowNodeId);
	
	public native QzFlowPosition getFlowPositionByLink(String linkFileUri, String linkNodeId);
	
	public native long getChapterCount();
	
	public native int getChapterType(long chapterIndex);
	
	public native long getChapterIndex(String bookSourceId);
	public native long getChapterIndexByUri(String chapterUri);
	public native void clearChapterData(long chapterIndex);
	public native void insertNewChapter(int position, String bookSourcePath);
	
	public native String getChapterId(long chapterIndex);
	
	// resource file access
	public native QzStream getBookFileStream(String bookSourcePath);
	public native byte[] getFileContent(String bookSourcePath);
	public native void freeBookFileStream(long fileStateHandle);
	
    public native void clearAllParsedPages();
	
	public native void clearParsedPagesForChapter(int chapterIndex);
	
	/**
	 * 获取书籍的字体信息
	 */
	public native QzFontfaceInfo[] getFontFaceInfo();
	
	public native long getLayoutPageHeight(int layoutType, QzFlowPosition first, QzFlowPosition last, long defaultFontSize);
	
	public native QzFlowPosition[] findTextInBook(QzFlowPosition iStartPos, String iText, int iType);
	
	public native QzFindTextSnippet getFindTextSnippet(QzFlowPosition iStartPos, String iText, int iType);
}
