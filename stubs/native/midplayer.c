/* Stand-in for the native MIDI player library "midplayer" (not available): each JNI function of MidPlayer
   answers zero, false, null or nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_galvovex_dps_view_plugins_recoderplayer_medium_MidPlayer_cPrepareMIDI(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_dps_view_plugins_recoderplayer_medium_MidPlayer_cStop(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_dps_view_plugins_recoderplayer_medium_MidPlayer_cPrepareMusic(JNIEnv *env, jobject self, jstring a0)
{
}

