/* Stand-in for the native content encryption library "EnDeCryption" (not available): it can neither
   decrypt nor encrypt. Every decode and encode refuses (false, or null for data), audio counts as not
   encoded, and no key is made, so nothing encoded opens. */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_decodeRes(JNIEnv *env, jclass cls, jstring path)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_encodeRes(JNIEnv *env, jclass cls, jstring path)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_checkAudioEncode(JNIEnv *env, jclass cls, jstring path)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_decodeAudioRes(JNIEnv *env, jclass cls, jstring path)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_encodeAudioRes(JNIEnv *env, jclass cls, jstring path)
{
	return JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_encodeExfcXml(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_decodeExfcXml(JNIEnv *env, jclass cls, jstring path, jbyteArray key)
{
	return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_decodeMainXml(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key)
{
	return NULL;
}

/* No key is made: the key is empty. */
JNIEXPORT jbyteArray JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_random(JNIEnv *env, jclass cls, jbyteArray seed)
{
	return (*env)->NewByteArray(env, 0);
}
