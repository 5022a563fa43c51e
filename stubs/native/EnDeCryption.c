/* Stand-in for the native content encryption library "EnDeCryption" (not available): content is
   treated as not encrypted. Files and data are left as they are, audio counts as not encoded, the
   plugin XML is returned as the file holds it, and no key is made. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_decodeRes(JNIEnv *env, jclass cls, jstring path)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_encodeRes(JNIEnv *env, jclass cls, jstring path)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_checkAudioEncode(JNIEnv *env, jclass cls, jstring path)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_decodeAudioRes(JNIEnv *env, jclass cls, jstring path)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_encodeAudioRes(JNIEnv *env, jclass cls, jstring path)
{
	return JNI_TRUE;
}

JNIEXPORT jbyteArray JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_encodeExfcXml(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key)
{
	return data;
}

/* The file at path, read as UTF-8 text; null when it can't be read. */
JNIEXPORT jstring JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_decodeExfcXml(JNIEnv *env, jclass cls, jstring path, jbyteArray key)
{
	const char *name;
	FILE *f;
	char *buf = NULL;
	long n = 0;
	jbyteArray bytes;
	jclass string;
	jobject text;

	if (path == NULL)
		return NULL;
	name = (*env)->GetStringUTFChars(env, path, NULL);
	f = fopen(name, "rb");
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (f == NULL)
		return NULL;
	if (fseek(f, 0, SEEK_END) == 0 && (n = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0)
		buf = malloc(n > 0 ? n : 1);
	if (buf == NULL || fread(buf, 1, n, f) != (size_t) n) {
		free(buf);
		fclose(f);
		return NULL;
	}
	fclose(f);
	bytes = (*env)->NewByteArray(env, (jsize) n);
	(*env)->SetByteArrayRegion(env, bytes, 0, (jsize) n, (const jbyte *) buf);
	free(buf);
	string = (*env)->FindClass(env, "java/lang/String");
	text = (*env)->NewObject(env, string, (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V"),
			bytes, (*env)->NewStringUTF(env, "UTF-8"));
	return (jstring) text;
}

JNIEXPORT jbyteArray JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_decodeMainXml(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key)
{
	return data;
}

/* No key is made: the key is empty. */
JNIEXPORT jbyteArray JNICALL Java_com_galvovex_cebx_internal_utils_EnDeCryption_random(JNIEnv *env, jclass cls, jbyteArray seed)
{
	return (*env)->NewByteArray(env, 0);
}
