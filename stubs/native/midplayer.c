/* Stand-in for the native MIDI player library "midplayer" (not available): each JNI function of MidPlayer
   answers zero, false, null or nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_galvovex_dps_view_plugins_recoderplayer_medium_MidPlayer_cPrepareMIDI(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_dps_view_plugins_recoderplayer_medium_MidPlayer_cUpdate(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_dps_view_plugins_recoderplayer_medium_MidPlayer_cSetPosition(JNIEnv *env, jobject self, jint a0)
{
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_dps_view_plugins_recoderplayer_medium_MidPlayer_cIsPlaying(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_dps_view_plugins_recoderplayer_medium_MidPlayer_cIsPaused(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_galvovex_dps_view_plugins_recoderplayer_medium_MidPlayer_cPause(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_dps_view_plugins_recoderplayer_medium_MidPlayer_cReset(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_dps_view_plugins_recoderplayer_medium_MidPlayer_cStop(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_dps_view_plugins_recoderplayer_medium_MidPlayer_cPlaySound(JNIEnv *env, jobject self)
{
}

JNIEXPORT jint JNICALL Java_com_galvovex_dps_view_plugins_recoderplayer_medium_MidPlayer_cGetPosition(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galvovex_dps_view_plugins_recoderplayer_medium_MidPlayer_cGetDuration(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_galvovex_dps_view_plugins_recoderplayer_medium_MidPlayer_cSetChannelVolume(JNIEnv *env, jobject self, jfloat a0)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_dps_view_plugins_recoderplayer_medium_MidPlayer_cPrepareMusic(JNIEnv *env, jobject self, jstring a0)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_dps_view_plugins_recoderplayer_medium_MidPlayer_cSetAudioSpeed(JNIEnv *env, jobject self, jfloat a0)
{
}
