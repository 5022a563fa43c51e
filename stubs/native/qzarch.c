/* Stand-in for the native archive extractor library "qzarch" (not available): each JNI function of QzarchLib
   answers zero, false, null or nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_syteria_lib_archive_QzarchLib_extract(JNIEnv *env, jclass cls, jstring a0, jstring a1)
{
}
