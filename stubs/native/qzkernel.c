/* Stand-in for the native EPUB/TXT reader kernel library "qzkernel" (not available): each JNI function of QzDictLib, QzEpubLib, QzStream, QzTxtPage, QzUtils, QzeBook, QzeComicsFrame, QzeFlexPage, QzeFormula, QzeGallery, QzeInteractiveGifImage, QzePage, QzeSequential, QzeTocPointWrapper, QztBook
   answers zero, false, null or nothing; the Chinese script conversions leave the text as it is. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_syteria_kernel_QzStream_close(JNIEnv *env, jobject self)
{
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_QzStream_clone(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_QzStream_createCopy(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_QzStream_destroy(JNIEnv *env, jobject self)
{
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_QzStream_open(JNIEnv *env, jobject self, jint a0)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_QzStream_reset(JNIEnv *env, jobject self)
{
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_QzStream_getLength(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_QzStream_getType(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_QzStream_openMode(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_syteria_kernel_QzStream_seek(JNIEnv *env, jobject self, jlong a0, jint a1)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_syteria_kernel_QzStream_isEOF(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_syteria_kernel_QzStream_canSeekBack(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_QzStream_tell(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_syteria_kernel_QzStream_readAll(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_QzStream_getByte(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_QzStream_peekByte(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_syteria_kernel_QzStream_skipByte(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_com_syteria_kernel_QzStream_read(JNIEnv *env, jobject self, jlong a0)
{
	return NULL;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeComicsFrame_getChapterIndexOfFrame(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeComicsFrame_renderFrame(JNIEnv *env, jobject self, jobject a0)
{
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeComicsFrame_getFrameBoundaryOnImage(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeComicsFrame_getFrameIndexInThread(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_epublib_QzeComicsFrame_getComicsImagePath(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeComicsFrame_getComicsImageBoundary(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_syteria_kernel_epublib_QzeTocPointWrapper_IsContentValid(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeTocPointWrapper_GetDepth(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeTocPointWrapper_GetChildCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeTocPointWrapper_GetChildByIndex(JNIEnv *env, jobject self, jint a0)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_epublib_QzeTocPointWrapper_GetTitle(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_epublib_QzeTocPointWrapper_GetDest(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_epublib_QzeTocPointWrapper_getDestPortionId(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeInteractiveGifImage_render(JNIEnv *env, jobject self, jlong a0, jobject a1)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeInteractiveGifImage_getFrameCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeInteractiveGifImage_getWidth(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeInteractiveGifImage_getHeight(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeFormula_render(JNIEnv *env, jobject self, jobject a0)
{
	return 0;
}

JNIEXPORT jfloat JNICALL Java_com_syteria_kernel_epublib_QzeFormula_getWidth(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jfloat JNICALL Java_com_syteria_kernel_epublib_QzeFormula_getHeight(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeFlexPage_setPageWidth(JNIEnv *env, jobject self, jfloat a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeFlexPage_setLineGap(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeFlexPage_setParaSpacing(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeFlexPage_setTabStop(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeFlexPage_setFirstLineIndent(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeFlexPage_setFontSize(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeFlexPage_measureSize(JNIEnv *env, jobject self)
{
}

JNIEXPORT jfloat JNICALL Java_com_syteria_kernel_epublib_QzeFlexPage_getLayoutWidth(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jfloat JNICALL Java_com_syteria_kernel_epublib_QzeFlexPage_getLayoutHeight(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeFlexPage_calcPageLayout(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeFlexPage_setPageTopLeft(JNIEnv *env, jobject self, jobject a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeFlexPage_renderArea(JNIEnv *env, jobject self, jobject a0, jobject a1)
{
}

JNIEXPORT jboolean JNICALL Java_com_syteria_kernel_epublib_QzEpubLib_initialize(JNIEnv *env, jobject self, jstring a0)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_syteria_kernel_epublib_QzEpubLib_destroy(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzEpubLib_openDocument(JNIEnv *env, jobject self, jstring a0, jstring a1, jboolean a2, jstring a3)
{
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_syteria_kernel_epublib_QzEpubLib_closeDocument(JNIEnv *env, jobject self, jlong a0)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_syteria_kernel_epublib_QzEpubLib_setDefaultFont(JNIEnv *env, jobject self, jstring a0, jint a1)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_syteria_kernel_epublib_QzEpubLib_registerFont(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
	return JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzEpubLib_openDrmDocument(JNIEnv *env, jobject self, jstring a0, jstring a1, jobject a2)
{
	return 0;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getImageBoundary(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getFirstTitleBoundary(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getSecondTitleBoundary(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getBoundary(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getImageBoundaryInSequential(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getFirstTitleBoundaryInSequential(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getSecondTitleBoundaryInSequential(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getTitleCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getCellCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getCellImageInfo(JNIEnv *env, jobject self, jint a0)
{
	return NULL;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeSequential_renderCellImage(JNIEnv *env, jobject self, jint a0, jobject a1)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeSequential_renderCellFirstTitle(JNIEnv *env, jobject self, jint a0, jobject a1)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeSequential_renderCellSecondTitle(JNIEnv *env, jobject self, jint a0, jobject a1)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeSequential_setCurActiveCell(JNIEnv *env, jobject self, jint a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeSequential_freeSequentialHandle(JNIEnv *env, jobject self)
{
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getCurActiveCell(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getSpeedTime(JNIEnv *env, jobject self, jint a0)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getBeginPosition(JNIEnv *env, jobject self, jobject a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getEndPosition(JNIEnv *env, jobject self, jobject a0)
{
}

JNIEXPORT jboolean JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getNeedAddShadow(JNIEnv *env, jobject self, jint a0)
{
	return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getPalyCount(JNIEnv *env, jobject self, jint a0)
{
	return 0;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getBoundary(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getImageBoundaryInGallery(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getImageListBoundaryInGallery(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getFirstTitleBoundaryInGallery(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getSecondTitleBoundaryInGallery(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getTextRects(JNIEnv *env, jobject self, jobject a0, jobject a1)
{
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getNeedAddShadow(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getSlideStatus(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getInteractiveImages(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getThumbnailCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getThumbnailImageInfo(JNIEnv *env, jobject self, jint a0)
{
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getThumbnailType(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getTitleCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getCellCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getCellType(JNIEnv *env, jobject self, jint a0)
{
	return 0;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getCellVideoInfo(JNIEnv *env, jobject self, jint a0)
{
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getCurActiveCell(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeGallery_setCurActiveCell(JNIEnv *env, jobject self, jint a0)
{
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getSelectionRange(JNIEnv *env, jobject self, jobject a0, jobject a1)
{
	return NULL;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeGallery_renderCellFirstTitle(JNIEnv *env, jobject self, jint a0, jobject a1)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeGallery_renderCellSecondTitle(JNIEnv *env, jobject self, jint a0, jobject a1)
{
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getBeginPosition(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeGallery_getEndPosition(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeBook_getPageOfChapter(JNIEnv *env, jobject self, jlong a0, jlong a1)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeBook_getPage(JNIEnv *env, jobject self, jlong a0)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeBook_getPageCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeBook_getPageCountOfChapter(JNIEnv *env, jobject self, jlong a0)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_setSimplifiedToComplex(JNIEnv *env, jobject self, jboolean a0)
{
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeBook_parseContent(JNIEnv *env, jobject self, jobject a0)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeBook_prepareParseContent(JNIEnv *env, jobject self, jlong a0)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_setStopParsingFlag(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_renderText(JNIEnv *env, jobject self, jint a0, jint a1, jobject a2, jobject a3)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_setDrawBackgroundStatus(JNIEnv *env, jobject self, jboolean a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_resetAllTextColor(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_setTextColor(JNIEnv *env, jobject self, jobject a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_setGallerySpaceHeight(JNIEnv *env, jobject self, jint a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_setBodyFontSize(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_setFirstLineIndent(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_setPageRect(JNIEnv *env, jobject self, jint a0, jint a1)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_setLineGap(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_setParaSpacing(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_setTabStop(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeBook_getChapterAudioInfo(JNIEnv *env, jobject self, jint a0)
{
	return NULL;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_getBookInfo(JNIEnv *env, jobject self, jobject a0)
{
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_epublib_QzeBook_getBookId(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_getBookCover(JNIEnv *env, jobject self, jobject a0)
{
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeBook_getTocRoot(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeBook_getFlowPosition(JNIEnv *env, jobject self, jlong a0, jstring a1)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeBook_getFlowPositionByLink(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
	return NULL;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeBook_getChapterCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeBook_getChapterType(JNIEnv *env, jobject self, jlong a0)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeBook_getChapterIndex(JNIEnv *env, jobject self, jstring a0)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeBook_getChapterIndexByUri(JNIEnv *env, jobject self, jstring a0)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_clearChapterData(JNIEnv *env, jobject self, jlong a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_insertNewChapter(JNIEnv *env, jobject self, jint a0, jstring a1)
{
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_epublib_QzeBook_getChapterId(JNIEnv *env, jobject self, jlong a0)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeBook_getBookFileStream(JNIEnv *env, jobject self, jstring a0)
{
	return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_syteria_kernel_epublib_QzeBook_getFileContent(JNIEnv *env, jobject self, jstring a0)
{
	return NULL;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_freeBookFileStream(JNIEnv *env, jobject self, jlong a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_clearAllParsedPages(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_clearParsedPagesForChapter(JNIEnv *env, jobject self, jint a0)
{
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzeBook_getFontFaceInfo(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeBook_getLayoutPageHeight(JNIEnv *env, jobject self, jint a0, jobject a1, jobject a2, jlong a3)
{
	return 0;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzeBook_findTextInBook(JNIEnv *env, jobject self, jobject a0, jstring a1, jint a2)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeBook_getFindTextSnippet(JNIEnv *env, jobject self, jobject a0, jstring a1, jint a2)
{
	return NULL;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzePage_render(JNIEnv *env, jobject self, jobject a0)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzePage_getBeginPosition(JNIEnv *env, jobject self, jobject a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzePage_getEndPosition(JNIEnv *env, jobject self, jobject a0)
{
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzePage_getLayoutWidth(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzePage_getLayoutHeight(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_epublib_QzePage_getTextContent(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_epublib_QzePage_getTextContentOfRange(JNIEnv *env, jobject self, jobject a0, jobject a1)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_getParaInfo(JNIEnv *env, jobject self, jint a0)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getSelectionRange(JNIEnv *env, jobject self, jobject a0, jobject a1)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getTextRects(JNIEnv *env, jobject self, jobject a0, jobject a1)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_hitTestTextRange(JNIEnv *env, jobject self, jobject a0)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_hitTestTextRangeByMode(JNIEnv *env, jobject self, jobject a0, jint a1)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_hitTestObject(JNIEnv *env, jobject self, jobject a0)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_getFootnoteContent(JNIEnv *env, jobject self, jobject a0)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_hitTestVideo(JNIEnv *env, jobject self, jobject a0)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getPageVideoInfo(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_hitTestAudio(JNIEnv *env, jobject self, jobject a0)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getPageAudioInfo(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_hitTestLink(JNIEnv *env, jobject self, jobject a0)
{
	return NULL;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzePage_setInvisible(JNIEnv *env, jobject self, jint a0)
{
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getInteractiveImages(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getInteractiveGifImages(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getSequentials(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_getCodeBlockObject(JNIEnv *env, jobject self, jint a0)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getGalleries(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getPageBgAudioInfo(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzePage_getCodeBlockCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_getGifImage(JNIEnv *env, jobject self, jint a0)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_getGifBackGroundImage(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_getBackGroundImage(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getAutoLoadImage(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzePage_getGifImageCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_hitTestFootnote(JNIEnv *env, jobject self, jobject a0)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_getParaReadingAloudInfo(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_epublib_QzePage_getParaContent(JNIEnv *env, jobject self, jint a0)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_QzUtils_getDeviceId(JNIEnv *env, jclass cls)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_QzUtils_calcUniversalBookId(JNIEnv *env, jclass cls, jstring a0)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_QzUtils_chs2chtText(JNIEnv *env, jclass cls, jstring a0)
{
	return a0; /* text is left as it is */
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_QzUtils_cht2chsText(JNIEnv *env, jclass cls, jstring a0)
{
	return a0; /* text is left as it is */
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_QzUtils_testTimeCert(JNIEnv *env, jclass cls, jobjectArray a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_QzUtils_testTimeCheck(JNIEnv *env, jclass cls, jobjectArray a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_QzUtils_blurBitmap(JNIEnv *env, jclass cls, jobject a0, jint a1)
{
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_txtlib_QzTxtPage_render(JNIEnv *env, jobject self, jobject a0)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_txtlib_QzTxtPage_getAllText(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_txtlib_QzTxtPage_getSizeInByte(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_txtlib_QzTxtPage_getSizeInChar(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_txtlib_QzTxtPage_getParaCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_txtlib_QzTxtPage_getParaContent(JNIEnv *env, jobject self, jint a0)
{
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_txtlib_QzTxtPage_getOffsetInByte(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_txtlib_QzTxtPage_getOffsetInChar(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_txtlib_QzTxtPage_getTextContentOfRange(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_txtlib_QzTxtPage_getTextRects(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return NULL;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_txtlib_QzTxtPage_getTextIterator(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_txtlib_QzTxtPage_freeTextIterator(JNIEnv *env, jobject self, jlong a0)
{
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_txtlib_QzTxtPage_getParaReadingAloudInfo(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_txtlib_QzTxtPage_hitTestTextRange(JNIEnv *env, jobject self, jobject a0)
{
	return NULL;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_txtlib_QzTxtPage_getChapterIndex(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_txtlib_QztBook_getChapterCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_txtlib_QztBook_getChapterIndex(JNIEnv *env, jobject self, jlong a0)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_txtlib_QztBook_getChapterOffset(JNIEnv *env, jobject self, jlong a0)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_txtlib_QztBook_getChapterPagebyOffset(JNIEnv *env, jobject self, jlong a0, jlong a1)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_txtlib_QztBook_getChapterTitle(JNIEnv *env, jobject self, jlong a0)
{
	return NULL;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_txtlib_QztBook_getPageCountOfChapter(JNIEnv *env, jobject self, jlong a0)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_txtlib_QztBook_getPageOfChapter(JNIEnv *env, jobject self, jlong a0, jlong a1)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_txtlib_QztBook_parseContent(JNIEnv *env, jobject self, jobject a0)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_txtlib_QztBook_prepareParseContent(JNIEnv *env, jobject self, jlong a0)
{
	return 0;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_txtlib_QztBook_findTextInBook(JNIEnv *env, jobject self, jobject a0, jstring a1, jint a2)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_txtlib_QztBook_getFindTextSnippet(JNIEnv *env, jobject self, jobject a0, jstring a1, jint a2)
{
	return NULL;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_txtlib_QztBook_setBlankLineStrategy(JNIEnv *env, jobject self, jint a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_txtlib_QztBook_setFirstLineIndent(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_txtlib_QztBook_setParaSpacing(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_txtlib_QztBook_setLineGap(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_txtlib_QztBook_setBodyFontSize(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_txtlib_QztBook_setTextColor(JNIEnv *env, jobject self, jobject a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_txtlib_QztBook_setTabStop(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_dictlib_QzDictLib_initDict(JNIEnv *env, jclass cls, jstring a0)
{
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_dictlib_QzDictLib_translateInMultiDict(JNIEnv *env, jclass cls, jstring a0)
{
	return NULL;
}
