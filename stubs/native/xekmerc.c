/* Stand-in for the native CEBX document engine library "xekmerc" (not available): each JNI function of CEBXActionOpWrapper, CEBXDocWrapper, CEBXFileWrapper, CEBXGraphicRefWrapper, CEBXOutlineElemWrapper, CEBXOutlineWrapper, CEBXPageWrapper, CEBXStructureDocWrapper
   answers zero, false, null or nothing, except the functions that read a page file (see "page files" below):
   opening a file and its one-page document, the page box, the graphics with their actions, the page's
   actions and finding text, which the engine's page, area, plug-in and search jobs run on. */
#include <jni.h>
#include <stdint.h>
/* ---- page files (engine) ----
   The real .cebx format can't be had, so Open reads a page file as plain text, one entry a line:
     box L T R B          page box in document units (GetPageBox)
     text L T R B words   a line of page text (XEKFindTextInPage)
     uri L T R B path     a graphic with one URI action (type 4)
     goto L T R B file    a graphic with one GotoR action (type 2)
     action path          a page-level action (event 9) with one URI op
   Handles are pointers to the parsed file and its entries. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { K_TEXT, K_GRAPHIC, K_ACTION };
typedef struct { int kind, type; float l, t, r, b; char *s; } XEntry;
typedef struct { float box[4]; int n; XEntry *e; } XFile;

static jlong getLong(JNIEnv *env, jobject o, const char *name)
{
	return (*env)->GetLongField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "J"));
}

static void setLong(JNIEnv *env, jobject o, const char *name, jlong v)
{
	(*env)->SetLongField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "J"), v);
}

static void setRect(JNIEnv *env, jobject rect, float l, float t, float r, float b)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, rect), "SetRectValue", "(FFFF)V");
	(*env)->CallVoidMethod(env, rect, m, l, t, r, b);
}

static jcharArray toChars(JNIEnv *env, jstring s)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, s), "toCharArray", "()[C");
	return (jcharArray) (*env)->CallObjectMethod(env, s, m);
}

static void freeFile(XFile *f)
{
	int i;
	if (f == NULL)
		return;
	for (i = 0; i < f->n; i++)
		free(f->e[i].s);
	free(f->e);
	free(f);
}

static XFile *readFile(const char *path)
{
	char line[4096], kw[16];
	int pos;
	XEntry x;
	XFile *f;
	FILE *in = fopen(path, "r");
	if (in == NULL)
		return NULL;
	f = calloc(1, sizeof(XFile));
	while (fgets(line, sizeof line, in) != NULL) {
		line[strcspn(line, "\r\n")] = 0;
		memset(&x, 0, sizeof x);
		pos = 0;
		if (sscanf(line, "%15s", kw) != 1)
			continue;
		if (strcmp(kw, "box") == 0) {
			sscanf(line, "%*s %f %f %f %f", &f->box[0], &f->box[1], &f->box[2], &f->box[3]);
			continue;
		} else if (strcmp(kw, "action") == 0) {
			sscanf(line, "%*s %n", &pos);
			x.kind = K_ACTION;
			x.type = 4;
		} else if (sscanf(line, "%*s %f %f %f %f %n", &x.l, &x.t, &x.r, &x.b, &pos) >= 4 && pos > 0) {
			x.kind = strcmp(kw, "text") == 0 ? K_TEXT : K_GRAPHIC;
			x.type = strcmp(kw, "goto") == 0 ? 2 : strcmp(kw, "uri") == 0 ? 4 : 0;
		} else {
			continue;
		}
		x.s = strdup(line + pos);
		f->e = realloc(f->e, (f->n + 1) * sizeof(XEntry));
		f->e[f->n++] = x;
	}
	fclose(in);
	return f;
}

/* the i-th entry of a kind, or NULL */
static XEntry *entryOf(XFile *f, int kind, long i)
{
	int k;
	for (k = 0; f != NULL && k < f->n; k++)
		if (f->e[k].kind == kind && i-- == 0)
			return &f->e[k];
	return NULL;
}

static int countOf(XFile *f, int kind)
{
	int k, c = 0;
	for (k = 0; f != NULL && k < f->n; k++)
		if (f->e[k].kind == kind)
			c++;
	return c;
}
/* ---- end of page file helpers ---- */

JNIEXPORT jint JNICALL Java_com_galvovex_cebxkit_CEBXActionOpWrapper_GetType(JNIEnv *env, jobject self)
{
	XEntry *e = (XEntry *) (intptr_t) getLong(env, self, "mXEKActionOp");
	return e != NULL ? e->type : 0;
}

JNIEXPORT jstring JNICALL Java_com_galvovex_cebxkit_CEBXActionOpWrapper_GetURI(JNIEnv *env, jobject self)
{
	XEntry *e = (XEntry *) (intptr_t) getLong(env, self, "mXEKActionOp");
	return e != NULL && e->type == 4 ? (*env)->NewStringUTF(env, e->s) : NULL;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXActionOpWrapper_GetGotoRDest(JNIEnv *env, jobject self, jobject a0)
{
	XEntry *e = (XEntry *) (intptr_t) getLong(env, self, "mXEKActionOp");
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, a0), "Newfile", "([C)V");
	if (e == NULL || e->type != 2)
		return JNI_FALSE;
	(*env)->CallVoidMethod(env, a0, m, toChars(env, (*env)->NewStringUTF(env, e->s)));
	return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_GetXEKPage(JNIEnv *env, jobject self, jint a0)
{
	return a0 == 1 ? getLong(env, self, "mXEKDoc") : 0;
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
	XFile *f = (XFile *) (intptr_t) getLong(env, self, "mXEKDoc");
	jclass oc = (*env)->GetObjectClass(env, a1), sc, rc;
	jstring pat = (jstring) (*env)->GetObjectField(env, a1, (*env)->GetFieldID(env, oc, "pattern", "Ljava/lang/String;"));
	jboolean cs = (*env)->GetBooleanField(env, a1, (*env)->GetFieldID(env, oc, "caseSensitive", "Z"));
	jboolean multi = (*env)->GetBooleanField(env, a1, (*env)->GetFieldID(env, oc, "multimatch", "Z"));
	jint ctx = (*env)->GetIntField(env, a1, (*env)->GetFieldID(env, oc, "contextlen", "I"));
	jmethodID lower, indexOf, substring, length, add;
	int k, found = 0;
	if (f == NULL || a0 != 1 || pat == NULL)
		return 4;
	sc = (*env)->GetObjectClass(env, pat);
	lower = (*env)->GetMethodID(env, sc, "toLowerCase", "()Ljava/lang/String;");
	indexOf = (*env)->GetMethodID(env, sc, "indexOf", "(Ljava/lang/String;I)I");
	substring = (*env)->GetMethodID(env, sc, "substring", "(II)Ljava/lang/String;");
	length = (*env)->GetMethodID(env, sc, "length", "()I");
	add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "AddSearchResult", "(Lcom/galvovex/cebxkit/CxSearchResult;)V");
	rc = (*env)->FindClass(env, "com/galvovex/cebxkit/CxSearchResult");
	if (!cs)
		pat = (jstring) (*env)->CallObjectMethod(env, pat, lower);
	jint plen = (*env)->CallIntMethod(env, pat, length);
	if (ctx < 0)
		ctx = 0;
	for (k = 0; k < f->n && plen > 0; k++) {
		XEntry *e = &f->e[k];
		jstring text, hay;
		jint len, at, from = 0;
		if (e->kind != K_TEXT)
			continue;
		text = (*env)->NewStringUTF(env, e->s);
		hay = cs ? text : (jstring) (*env)->CallObjectMethod(env, text, lower);
		len = (*env)->CallIntMethod(env, text, length);
		while ((at = (*env)->CallIntMethod(env, hay, indexOf, pat, from)) >= 0) {
			jint start = at > ctx ? at - ctx : 0, end = at + plen + ctx < len ? at + plen + ctx : len;
			jobject r = (*env)->NewObject(env, rc, (*env)->GetMethodID(env, rc, "<init>", "()V"));
			jstring part = (jstring) (*env)->CallObjectMethod(env, text, substring, start, end);
			(*env)->CallVoidMethod(env, r, (*env)->GetMethodID(env, rc, "Newrects", "(I)V"), 1);
			(*env)->CallVoidMethod(env, r, (*env)->GetMethodID(env, rc, "Setrects", "(FFFF)V"), e->l, e->t, e->r, e->b);
			(*env)->CallVoidMethod(env, r, (*env)->GetMethodID(env, rc, "Newtext", "([C)V"), toChars(env, part));
			(*env)->SetIntField(env, r, (*env)->GetFieldID(env, rc, "matchBegin", "I"), at - start);
			(*env)->SetIntField(env, r, (*env)->GetFieldID(env, rc, "matchLength", "I"), plen);
			(*env)->CallVoidMethod(env, self, add, r);
			found = 1;
			if (!multi)
				return 1;
			from = at + plen;
		}
	}
	return found ? 1 : 2;
}

JNIEXPORT jint JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_GetPageCount(JNIEnv *env, jobject self)
{
	return getLong(env, self, "mXEKDoc") != 0;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_GetPageBox(JNIEnv *env, jobject self, jlong a0, jint a1, jobject a2)
{
	XFile *f = (XFile *) (intptr_t) getLong(env, self, "mXEKDoc");
	if (f == NULL || a0 != 1)
		return JNI_FALSE;
	setRect(env, a2, f->box[0], f->box[1], f->box[2], f->box[3]);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXDocWrapper_SetDefaultFontFaceName(JNIEnv *env, jobject self, jstring a0, jint a1)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_Init(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
	jclass c = (*env)->GetObjectClass(env, self);
	(*env)->SetStaticLongField(env, c, (*env)->GetStaticFieldID(env, c, "mInitialized", "J"), 1);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_Destroy(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_Open(JNIEnv *env, jobject self, jstring a0, jint a1)
{
	const char *p = (*env)->GetStringUTFChars(env, a0, NULL);
	XFile *f = readFile(p);
	(*env)->ReleaseStringUTFChars(env, a0, p);
	freeFile((XFile *) (intptr_t) getLong(env, self, "mXEKFile"));
	setLong(env, self, "mXEKFile", (jlong) (intptr_t) f);
	return f != NULL;
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_CloseXEKDoc(JNIEnv *env, jobject self, jlong a0)
{
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_Close(JNIEnv *env, jobject self)
{
	freeFile((XFile *) (intptr_t) getLong(env, self, "mXEKFile"));
	setLong(env, self, "mXEKFile", 0);
	setLong(env, self, "mXEKDoc", 0);
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXFileWrapper_OpenXEKDoc__I(JNIEnv *env, jobject self, jint a0)
{
	jlong f = getLong(env, self, "mXEKFile");
	if (f == 0 || a0 != 0)
		return -1;
	setLong(env, self, "mXEKDoc", f);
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

JNIEXPORT jint JNICALL Java_com_galvovex_cebxkit_CEBXGraphicRefWrapper_GetActionOpCount(JNIEnv *env, jobject self)
{
	return getLong(env, self, "mXEKGraphicRef") != 0;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXGraphicRefWrapper_GetXEKActionOp(JNIEnv *env, jobject self, jint a0)
{
	return a0 == 0 ? getLong(env, self, "mXEKGraphicRef") : 0;
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXGraphicRefWrapper_GetBoundary(JNIEnv *env, jobject self, jobject a0)
{
	XEntry *e = (XEntry *) (intptr_t) getLong(env, self, "mXEKGraphicRef");
	if (e != NULL)
		setRect(env, a0, e->l, e->t, e->r, e->b);
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXOutlineElemWrapper_GetXEKChildByIndex(JNIEnv *env, jobject self, jint a0)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXOutlineWrapper_GetXEKChildByIndex(JNIEnv *env, jobject self, jint a0)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_End(JNIEnv *env, jobject self)
{
	setLong(env, self, "mXEKGRefEnumerator", 0);
}

JNIEXPORT void JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_Restart(JNIEnv *env, jobject self)
{
	setLong(env, self, "mXEKGRefEnumerator", 0);
}

JNIEXPORT jboolean JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_MoveNext(JNIEnv *env, jobject self)
{
	XFile *f = (XFile *) (intptr_t) getLong(env, self, "mXEKPage");
	jlong i = getLong(env, self, "mXEKGRefEnumerator");
	if (entryOf(f, K_GRAPHIC, i) == NULL)
		return JNI_FALSE;
	setLong(env, self, "mXEKGRefEnumerator", i + 1);
	return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_GetActionCount(JNIEnv *env, jobject self)
{
	return countOf((XFile *) (intptr_t) getLong(env, self, "mXEKPage"), K_ACTION);
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_GetActionOpCountByIndex(JNIEnv *env, jobject self, jlong a0)
{
	return entryOf((XFile *) (intptr_t) getLong(env, self, "mXEKPage"), K_ACTION, a0) != NULL;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_GetActionEventType(JNIEnv *env, jobject self, jlong a0)
{
	return entryOf((XFile *) (intptr_t) getLong(env, self, "mXEKPage"), K_ACTION, a0) != NULL ? 9 : 0;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_GetActionOpByIndex(JNIEnv *env, jobject self, jlong a0, jlong a1)
{
	return a1 == 0 ? (jlong) (intptr_t) entryOf((XFile *) (intptr_t) getLong(env, self, "mXEKPage"), K_ACTION, a0) : 0;
}

JNIEXPORT jlong JNICALL Java_com_galvovex_cebxkit_CEBXPageWrapper_XEKCurrent(JNIEnv *env, jobject self)
{
	XFile *f = (XFile *) (intptr_t) getLong(env, self, "mXEKPage");
	return (jlong) (intptr_t) entryOf(f, K_GRAPHIC, getLong(env, self, "mXEKGRefEnumerator") - 1);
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

