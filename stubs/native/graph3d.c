/* Stand-in for the native 3-D model viewer library "graph3d" (not available): each JNI function of Graph3dLib
   answers zero, false, null or nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_galvovex_graph3d_Graph3dLib_zoom(JNIEnv *env, jobject self, jstring a0, jfloat a1)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_graph3d_Graph3dLib_translate(JNIEnv *env, jobject self, jstring a0, jfloat a1, jfloat a2)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_graph3d_Graph3dLib_rotation(JNIEnv *env, jobject self, jstring a0, jfloat a1, jfloat a2)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_graph3d_Graph3dLib_onsize(JNIEnv *env, jobject self, jstring a0, jint a1, jint a2)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_graph3d_Graph3dLib_frame(JNIEnv *env, jobject self, jstring a0)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_graph3d_Graph3dLib_click(JNIEnv *env, jobject self, jstring a0, jfloat a1, jfloat a2)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_graph3d_Graph3dLib_clickup(JNIEnv *env, jobject self, jstring a0, jfloat a1, jfloat a2)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_graph3d_Graph3dLib_playanimation(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_graph3d_Graph3dLib_loadmodel(JNIEnv *env, jobject self, jstring a0, jstring a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5, jfloat a6, jfloat a7)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_graph3d_Graph3dLib_createshapes(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_graph3d_Graph3dLib_addplugin(JNIEnv *env, jobject self, jstring a0)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_graph3d_Graph3dLib_removeplugin(JNIEnv *env, jobject self, jstring a0)
{
}
