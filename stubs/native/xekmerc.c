/* Stand-in for the native CEBX document engine library "xekmerc" (not available): each JNI function of CEBXActionOpWrapper, CEBXDocWrapper, CEBXFileWrapper, CEBXGraphicRefWrapper, CEBXOutlineElemWrapper, CEBXOutlineWrapper, CEBXPageWrapper, CEBXStructureDocWrapper
   answers zero, false, null or nothing. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_galvovex_cebxkit_CEBXActionOpWrapper_GetType(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_galvovex_cebxkit_CEBXActionOpWrapper_GetURI(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_galvovex_cebxkit_CEBXActionOpWrapper_GetBase(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXActionOpWrapper_GetGotoDest(JNIEnv *env, jobject self, jobject a0)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXActionOpWrapper_GetGotoRDest(JNIEnv *env, jobject self, jobject a0)
{
	return JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_GetXEKPage(JNIEnv *env, jobject self, jint a0)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_ReleaseXEKPage(JNIEnv *env, jobject self, jint a0)
{
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_GetXEKOutline(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_XEKFindTextInPage(JNIEnv *env, jobject self, jint a0, jobject a1)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_GetDocInfo(JNIEnv *env, jobject self, jobject a0)
{
}

JNIEXPORT jint JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_GetPageCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jfloat JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_GetDocUnit(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_GetPageBox(JNIEnv *env, jobject self, jlong a0, jint a1, jobject a2)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_RenderPage(JNIEnv *env, jobject self, jobject a0, jintArray a1, jint a2, jint a3, jobject a4, jdouble a5, jdouble a6, jdouble a7, jlong a8)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_RenderPageOnBitmap(JNIEnv *env, jobject self, jobject a0, jint a1, jint a2, jobject a3, jdouble a4, jdouble a5, jdouble a6, jlong a7)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_SetDefaultFontFaceName(JNIEnv *env, jobject self, jstring a0, jint a1)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_GetExtensionPart(JNIEnv *env, jobject self, jobject a0)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_SetExtensionPart(JNIEnv *env, jobject self, jobject a0)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_Save(JNIEnv *env, jobject self, jboolean a0)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_Init(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_Destroy(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_Open(JNIEnv *env, jobject self, jstring a0, jint a1)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_CloseXEKDoc(JNIEnv *env, jobject self, jlong a0)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_Close(JNIEnv *env, jobject self)
{
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_OpenXEKDoc__I(JNIEnv *env, jobject self, jint a0)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_OpenXEKDoc__I_3BI(JNIEnv *env, jobject self, jint a0, jbyteArray a1, jint a2)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_DRMOpenXEKDoc__ILjava_lang_String_2(JNIEnv *env, jobject self, jint a0, jstring a1)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_DRMOpenXEKDoc__ILjava_lang_String_2Ljava_lang_String_2(JNIEnv *env, jobject self, jint a0, jstring a1, jstring a2)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_DRMOpenXEKDoc__ILjava_lang_String_2_3BI(JNIEnv *env, jobject self, jint a0, jstring a1, jbyteArray a2, jint a3)
{
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_RegisterFontFaceName(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
	return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_GetDocumentCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_GetFileVersion(JNIEnv *env, jobject self, jobject a0)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_GetDocCoverData(JNIEnv *env, jobject self, jint a0, jobject a1)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_GetDocInfo(JNIEnv *env, jobject self, jint a0, jobject a1)
{
}

JNIEXPORT jint JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_GetCustomInfoCount(JNIEnv *env, jobject self, jint a0)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_GetCustomInfo(JNIEnv *env, jobject self, jint a0, jint a1, jobject a2)
{
}

JNIEXPORT jint JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_GetDocSecurityType(JNIEnv *env, jobject self, jint a0)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galvovex_cebxkit_CEBXGraphicRefWrapper_GetUnitType(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galvovex_cebxkit_CEBXGraphicRefWrapper_GetActionOpCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXGraphicRefWrapper_GetXEKActionOp(JNIEnv *env, jobject self, jint a0)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galvovex_cebxkit_CEBXGraphicRefWrapper_GetTextCodeCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXGraphicRefWrapper_GetTextCode(JNIEnv *env, jobject self, jint a0, jobject a1)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXGraphicRefWrapper_GetBoundary(JNIEnv *env, jobject self, jobject a0)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXGraphicRefWrapper_GetMatrix(JNIEnv *env, jobject self, jobject a0)
{
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXOutlineElemWrapper_GetXEKChildByIndex(JNIEnv *env, jobject self, jint a0)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galvovex_cebxkit_CEBXOutlineElemWrapper_GetChildCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXOutlineElemWrapper_GetGotoDest(JNIEnv *env, jobject self, jobject a0)
{
	return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_galvovex_cebxkit_CEBXOutlineElemWrapper_GetTitle(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXOutlineElemWrapper_GetExpand(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT jbyte JNICALL Java_com_galvovex_cebxkit_CEBXOutlineElemWrapper_GetTextStyle(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galvovex_cebxkit_CEBXOutlineElemWrapper_GetTextColor(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXOutlineWrapper_GetXEKChildByIndex(JNIEnv *env, jobject self, jint a0)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galvovex_cebxkit_CEBXOutlineWrapper_GetChildCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_GetFirstClickableActionOp(JNIEnv *env, jobject self, jdouble a0, jdouble a1, jint a2)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_End(JNIEnv *env, jobject self)
{
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_CheckPointOnClickable(JNIEnv *env, jobject self, jdouble a0, jdouble a1, jobject a2)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_Restart(JNIEnv *env, jobject self)
{
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_MoveNext(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_CheckPointOnText(JNIEnv *env, jobject self, jdouble a0, jdouble a1)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_GetSelectionEndpoint(JNIEnv *env, jobject self, jdouble a0, jdouble a1, jdouble a2, jdouble a3, jobject a4, jobject a5, jboolean a6)
{
	return JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_GetActionCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_GetActionOpCountByIndex(JNIEnv *env, jobject self, jlong a0)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_GetActionEventType(JNIEnv *env, jobject self, jlong a0)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_GetActionOpByIndex(JNIEnv *env, jobject self, jlong a0, jlong a1)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_XEKCurrent(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_XEKGetGraphicREFByID(JNIEnv *env, jobject self, jlong a0)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_XEKGetTextContentEx(JNIEnv *env, jobject self, jdouble a0, jdouble a1, jdouble a2, jdouble a3, jint a4, jboolean a5, jboolean a6)
{
	return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_XEKGetPageTextCodeContentStream(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_XEKGetRowElemInfo(JNIEnv *env, jobject self, jint a0, jobject a1, jobject a2)
{
	return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_XEKFindText(JNIEnv *env, jobject self, jobject a0, jobject a1)
{
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_XEKGetElemRects(JNIEnv *env, jobject self, jobject a0, jobject a1, jint a2)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_ResetStyles(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_GetFlowPosition__JLcom_galvovex_cebxkit_CxGRefElemPos_2Lcom_galvovex_cebxkit_CxFlowPosition_2(JNIEnv *env, jobject self, jlong a0, jobject a1, jobject a2)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_GetFlowPosition__Lcom_galvovex_cebxkit_CxFixedPosition_2Lcom_galvovex_cebxkit_CxFlowPosition_2(JNIEnv *env, jobject self, jobject a0, jobject a1)
{
	return JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_GetFixedPosition__Lcom_galvovex_cebxkit_CxFlowPosition_2Lcom_galvovex_cebxkit_CxGRefElemPos_2(JNIEnv *env, jobject self, jobject a0, jobject a1)
{
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_GetFixedPosition__Lcom_galvovex_cebxkit_CxFlowPosition_2Lcom_galvovex_cebxkit_CxFixedPosition_2(JNIEnv *env, jobject self, jobject a0, jobject a1)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_GetNextFlowPosition(JNIEnv *env, jobject self, jobject a0)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_GetPreviousFlowPosition(JNIEnv *env, jobject self, jobject a0)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_GetRowBounds(JNIEnv *env, jobject self, jint a0, jobject a1, jobject a2)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_GetSelectionPosition(JNIEnv *env, jobject self, jdouble a0, jdouble a1, jdouble a2, jdouble a3, jobject a4, jobject a5)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_IsEmpty(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_Render(JNIEnv *env, jobject self, jobject a0, jintArray a1, jobject a2, jobject a3)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_RenderOnBitmap(JNIEnv *env, jobject self, jobject a0, jobject a1, jobject a2)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_SetStyles(JNIEnv *env, jobject self, jstring a0, jdouble a1, jdouble a2, jdouble a3)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_SetTextColor(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jint a3)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_SetLineCap(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_SetParaSpacing(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_SetUseDocumentFont(JNIEnv *env, jobject self, jint a0)
{
}

JNIEXPORT jstring JNICALL Java_com_galvovex_cebxkit_CEBXStructureDocWrapper_GetTextContent(JNIEnv *env, jobject self, jobject a0, jobject a1)
{
	return NULL;
}
