/* Stand-in for the native EPUB/TXT reader kernel library "qzkernel" (not available): each JNI function of QzDictLib, QzEpubLib, QzStream, QzTxtPage, QzUtils, QzeBook, QzeComicsFrame, QzeFlexPage, QzeFormula, QzeGallery, QzeInteractiveGifImage, QzePage, QzeSequential, QzeTocPointWrapper, QztBook
   answers zero, false, null or nothing; the Chinese script conversions leave the text as it is.
   Except: opening an EPUB, its chapters (spine), its table of contents (NCX), finding text in
   its chapters and laying a chapter's text out on pages (counted by characters, not drawn) are
   done for real, below. */
#include <jni.h>

/* ---- EPUB reading (container.xml -> OPF spine -> NCX table of contents), added for the
   reader's open-a-book and table-of-contents jobs. A book is a .epub zip (read through
   java.util.zip.ZipFile) or an unpacked folder. Pages still render nothing. ---- */
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <sys/stat.h>
#include <stdint.h>
#include <pthread.h>

typedef struct TocNode {
	char *title;
	char *dest;
	int depth;
	int nchild;
	struct TocNode **child;
} TocNode;

typedef struct Book {
	char *path;
	int zip;
	int nch;
	char **ids;
	char **hrefs;
	char *title;
	char *author;
	TocNode *toc;
	char *dir;       /* folder of the OPF inside the book, with its '/' */
	char ***paras;   /* per chapter: its paragraphs' text (UTF-8), read on first search */
	int *npara;
	struct Page **pg; /* per chapter: its pages once laid out (parseContent), else NULL */
	int *npg;
	double font;     /* body font size and line gap the pages are laid out with */
	double gap;
} Book;

/* A laid-out page: from (p0, a0) up to (p1, a1) of chapter c, characters counted per paragraph. */
typedef struct Page {
	struct Book *b;
	int c;
	int p0, p1;
	long a0, a1;
} Page;

static char *dupn(const char *s, size_t n)
{
	char *r = malloc(n + 1);
	memcpy(r, s, n);
	r[n] = 0;
	return r;
}

static char *read_file(const char *p)
{
	FILE *f = fopen(p, "rb");
	long n;
	char *r;
	if (!f)
		return NULL;
	fseek(f, 0, SEEK_END);
	n = ftell(f);
	fseek(f, 0, SEEK_SET);
	r = malloc(n + 1);
	if (fread(r, 1, n, f) != (size_t)n) {
		free(r);
		fclose(f);
		return NULL;
	}
	r[n] = 0;
	fclose(f);
	return r;
}

static int failed(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return 1;
	}
	return 0;
}

/* The entry's bytes, NUL-terminated, or NULL when missing. */
static char *read_entry(JNIEnv *env, Book *b, const char *name)
{
	jclass zc, ic;
	jobject zf, entry, in;
	jbyteArray data;
	jstring jpath, jname;
	char *r = NULL;
	if (!b->zip) {
		char *p = malloc(strlen(b->path) + strlen(name) + 2);
		sprintf(p, "%s/%s", b->path, name);
		r = read_file(p);
		free(p);
		return r;
	}
	zc = (*env)->FindClass(env, "java/util/zip/ZipFile");
	jpath = (*env)->NewStringUTF(env, b->path);
	zf = (*env)->NewObject(env, zc, (*env)->GetMethodID(env, zc, "<init>", "(Ljava/lang/String;)V"), jpath);
	if (failed(env) || !zf)
		return NULL;
	jname = (*env)->NewStringUTF(env, name);
	entry = (*env)->CallObjectMethod(env, zf, (*env)->GetMethodID(env, zc, "getEntry", "(Ljava/lang/String;)Ljava/util/zip/ZipEntry;"), jname);
	if (!failed(env) && entry) {
		in = (*env)->CallObjectMethod(env, zf, (*env)->GetMethodID(env, zc, "getInputStream", "(Ljava/util/zip/ZipEntry;)Ljava/io/InputStream;"), entry);
		if (!failed(env) && in) {
			ic = (*env)->FindClass(env, "java/io/InputStream");
			data = (*env)->CallObjectMethod(env, in, (*env)->GetMethodID(env, ic, "readAllBytes", "()[B"));
			if (!failed(env) && data) {
				jsize n = (*env)->GetArrayLength(env, data);
				r = malloc(n + 1);
				(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)r);
				r[n] = 0;
			}
		}
	}
	(*env)->CallVoidMethod(env, zf, (*env)->GetMethodID(env, zc, "close", "()V"));
	failed(env);
	return r;
}

/* The value of attribute name in the tag [tag, end), or NULL. */
static char *attr(const char *tag, const char *end, const char *name)
{
	size_t n = strlen(name);
	const char *p = tag;
	while ((p = strstr(p, name)) && p < end) {
		const char *q = p + n;
		if ((p == tag || p[-1] == ' ' || p[-1] == '\t' || p[-1] == '\n' || p[-1] == '\r') && *q == '=') {
			char quote = q[1];
			const char *v = q + 2, *e = strchr(v, quote);
			if (e && e < end + 1)
				return dupn(v, e - v);
		}
		p = q;
	}
	return NULL;
}

/* Replaces the five XML entities in place and trims blanks. */
static char *unescape(char *s)
{
	static const char *ent[] = { "&amp;", "&", "&lt;", "<", "&gt;", ">", "&quot;", "\"", "&apos;", "'" };
	char *w = s, *r = s, *start;
	int i;
	while (*r) {
		for (i = 0; i < 10; i += 2) {
			size_t n = strlen(ent[i]);
			if (!strncmp(r, ent[i], n)) {
				*w++ = ent[i + 1][0];
				r += n;
				break;
			}
		}
		if (i == 10)
			*w++ = *r++;
	}
	*w = 0;
	start = s;
	while (*start == ' ' || *start == '\n' || *start == '\r' || *start == '\t')
		start++;
	w = start + strlen(start);
	while (w > start && (w[-1] == ' ' || w[-1] == '\n' || w[-1] == '\r' || w[-1] == '\t'))
		*--w = 0;
	memmove(s, start, strlen(start) + 1);
	return s;
}

/* The text of the first <tag ...>text</tag> after p, or NULL. */
static char *element_text(const char *p, const char *tag)
{
	char open[64], close[64];
	const char *s, *e;
	snprintf(open, sizeof open, "<%s", tag);
	snprintf(close, sizeof close, "</%s>", tag);
	s = strstr(p, open);
	if (!s || !(s = strchr(s, '>')))
		return NULL;
	e = strstr(++s, close);
	return e ? unescape(dupn(s, e - s)) : NULL;
}

static int is_tag(const char *p, const char *name)
{
	size_t n = strlen(name);
	return !strncmp(p, name, n) && (p[n] == ' ' || p[n] == '>' || p[n] == '/' || p[n] == '\n' || p[n] == '\t' || p[n] == '\r');
}

static TocNode *new_node(TocNode *parent, int depth)
{
	TocNode *t = calloc(1, sizeof(TocNode));
	t->depth = depth;
	if (parent) {
		parent->child = realloc(parent->child, sizeof(TocNode *) * (parent->nchild + 1));
		parent->child[parent->nchild++] = t;
	}
	return t;
}

/* The navPoint tree of an NCX document under a root node of depth 0. */
static TocNode *parse_ncx(const char *x)
{
	TocNode *stack[64];
	int top = 0;
	const char *p = x;
	stack[0] = new_node(NULL, 0);
	while ((p = strchr(p, '<'))) {
		const char *end = strchr(p, '>');
		if (!end)
			break;
		if (is_tag(p, "<navPoint")) {
			TocNode *t = new_node(stack[top], top + 1);
			if (top < 63)
				stack[++top] = t;
		} else if (is_tag(p, "</navPoint") && top > 0) {
			top--;
		} else if (is_tag(p, "<text") && top > 0 && !stack[top]->title) {
			const char *e = strstr(end + 1, "</text>");
			if (e)
				stack[top]->title = unescape(dupn(end + 1, e - end - 1));
		} else if (is_tag(p, "<content") && top > 0 && !stack[top]->dest) {
			stack[top]->dest = attr(p, end, "src");
		}
		p = end + 1;
	}
	return stack[0];
}

static void free_toc(TocNode *t)
{
	int i;
	if (!t)
		return;
	for (i = 0; i < t->nchild; i++)
		free_toc(t->child[i]);
	free(t->child);
	free(t->title);
	free(t->dest);
	free(t);
}

static void free_book(Book *b)
{
	int i;
	for (i = 0; i < b->nch; i++) {
		free(b->ids[i]);
		free(b->hrefs[i]);
	}
	free(b->ids);
	free(b->hrefs);
	free(b->path);
	free(b->title);
	free(b->author);
	free_toc(b->toc);
	if (b->paras) {
		int j;
		for (i = 0; i < b->nch; i++) {
			for (j = 0; j < b->npara[i]; j++)
				free(b->paras[i][j]);
			free(b->paras[i]);
		}
		free(b->paras);
		free(b->npara);
	}
	if (b->pg) {
		for (i = 0; i < b->nch; i++)
			free(b->pg[i]);
		free(b->pg);
		free(b->npg);
	}
	free(b->dir);
	free(b);
}

/* Reads the book's container, package and NCX; NULL when it is no EPUB. */
static Book *open_book(JNIEnv *env, const char *path)
{
	struct stat st;
	Book *b = calloc(1, sizeof(Book));
	char *container, *opf_path, *opf, *dir, *p, *ncx_id = NULL, *ncx_href = NULL;
	const char *spine;
	b->path = strdup(path);
	b->zip = !(stat(path, &st) == 0 && S_ISDIR(st.st_mode));
	container = read_entry(env, b, "META-INF/container.xml");
	opf_path = NULL;
	if (container) {
		for (p = strstr(container, "<rootfile"); p && !is_tag(p, "<rootfile"); p = strstr(p + 1, "<rootfile"))
			;
		if (p)
			opf_path = attr(p, strchr(p, '>'), "full-path");
		free(container);
	}
	opf = opf_path ? read_entry(env, b, opf_path) : NULL;
	if (!opf) {
		free(opf_path);
		free_book(b);
		return NULL;
	}
	p = strrchr(opf_path, '/');
	dir = p ? dupn(opf_path, p - opf_path + 1) : strdup("");
	b->title = element_text(opf, "dc:title");
	b->author = element_text(opf, "dc:creator");
	spine = strstr(opf, "<spine");
	if (spine)
		ncx_id = attr(spine, strchr(spine, '>'), "toc");
	for (p = strstr(opf, "<itemref"); p && spine; p = strstr(p + 1, "<itemref")) {
		char *idref = attr(p, strchr(p, '>'), "idref");
		const char *q;
		char *href = NULL;
		if (!idref)
			continue;
		for (q = strstr(opf, "<item"); q; q = strstr(q + 1, "<item")) {
			char *id;
			if (!is_tag(q, "<item"))
				continue;
			id = attr(q, strchr(q, '>'), "id");
			if (id && !strcmp(id, idref))
				href = attr(q, strchr(q, '>'), "href");
			free(id);
			if (href)
				break;
		}
		b->ids = realloc(b->ids, sizeof(char *) * (b->nch + 1));
		b->hrefs = realloc(b->hrefs, sizeof(char *) * (b->nch + 1));
		b->ids[b->nch] = idref;
		b->hrefs[b->nch++] = href ? href : strdup("");
	}
	if (ncx_id) {
		const char *q;
		for (q = strstr(opf, "<item"); q && !ncx_href; q = strstr(q + 1, "<item")) {
			char *id;
			if (!is_tag(q, "<item"))
				continue;
			id = attr(q, strchr(q, '>'), "id");
			if (id && !strcmp(id, ncx_id))
				ncx_href = attr(q, strchr(q, '>'), "href");
			free(id);
		}
	}
	if (ncx_href) {
		char *ncx_path = malloc(strlen(dir) + strlen(ncx_href) + 1), *ncx;
		sprintf(ncx_path, "%s%s", dir, ncx_href);
		ncx = read_entry(env, b, ncx_path);
		if (ncx) {
			b->toc = parse_ncx(ncx);
			free(ncx);
		}
		free(ncx_path);
	}
	free(ncx_id);
	free(ncx_href);
	b->dir = dir;
	free(opf);
	free(opf_path);
	return b;
}


/* ---- text of the chapters, for finding text: a chapter's paragraphs are the runs of text
   between block tags of its XHTML body; a position is (chapter, paragraph, character). ---- */
static int is_block(const char *name, size_t n)
{
	static const char *blocks[] = { "p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "li", "br", "tr",
			"blockquote", "pre", "body", "section", "td", "dt", "dd", NULL };
	int i;
	for (i = 0; blocks[i]; i++)
		if (strlen(blocks[i]) == n && !strncmp(blocks[i], name, n))
			return 1;
	return 0;
}

static void add_para(char ***list, int *n, char *buf, size_t len)
{
	char *t = unescape(dupn(buf, len));
	if (!*t) {
		free(t);
		return;
	}
	*list = realloc(*list, sizeof(char *) * (*n + 1));
	(*list)[(*n)++] = t;
}

static void load_chapter(JNIEnv *env, Book *b, int c)
{
	char *path, *x, *p, *buf;
	size_t len = 0;
	int skip = 0;
	path = malloc(strlen(b->dir) + strlen(b->hrefs[c]) + 1);
	sprintf(path, "%s%s", b->dir, b->hrefs[c]);
	x = read_entry(env, b, path);
	free(path);
	if (!x)
		return;
	p = strstr(x, "<body");
	if (!p)
		p = x;
	buf = malloc(strlen(p) + 1);
	while (*p) {
		if (*p == '<') {
			const char *name = p + 1 + (p[1] == '/');
			size_t n = strcspn(name, " \t\r\n/>");
			char *end = strchr(p, '>');
			if (!end)
				break;
			if ((n == 6 && !strncmp(name, "script", 6)) || (n == 5 && !strncmp(name, "style", 5)))
				skip = p[1] != '/';
			if (is_block(name, n)) {
				add_para(&b->paras[c], &b->npara[c], buf, len);
				len = 0;
			}
			p = end + 1;
			continue;
		}
		if (!skip) {
			char ch = (*p == '\n' || *p == '\r' || *p == '\t') ? ' ' : *p;
			if (!(ch == ' ' && (len == 0 || buf[len - 1] == ' ')))
				buf[len++] = ch;
		}
		p++;
	}
	add_para(&b->paras[c], &b->npara[c], buf, len);
	free(buf);
	free(x);
}

static pthread_mutex_t text_lock = PTHREAD_MUTEX_INITIALIZER;

/* Layout and search run on threads of their own: the first to come reads the text, the other waits. */
static void load_text(JNIEnv *env, Book *b)
{
	int c;
	pthread_mutex_lock(&text_lock);
	if (!b->paras) {
		b->npara = calloc(b->nch > 0 ? b->nch : 1, sizeof(int));
		b->paras = calloc(b->nch > 0 ? b->nch : 1, sizeof(char **));
		for (c = 0; c < b->nch; c++)
			load_chapter(env, b, c);
	}
	pthread_mutex_unlock(&text_lock);
}

/* Byte offset of the n-th character (code point) of a UTF-8 string, clamped to its end. */
static size_t byte_of(const char *s, long n)
{
	size_t i = 0;
	while (s[i] && n > 0) {
		i++;
		while ((s[i] & 0xC0) == 0x80)
			i++;
		n--;
	}
	return i;
}

static long chars_of(const char *s, size_t bytes)
{
	long n = 0;
	size_t i;
	for (i = 0; i < bytes && s[i]; i++)
		if ((s[i] & 0xC0) != 0x80)
			n++;
	return n;
}

static void get_pos(JNIEnv *env, jobject pos, jlong *c, jlong *p, jlong *a)
{
	jclass k = (*env)->GetObjectClass(env, pos);
	*c = (*env)->GetLongField(env, pos, (*env)->GetFieldID(env, k, "mChapterIndex", "J"));
	*p = (*env)->GetLongField(env, pos, (*env)->GetFieldID(env, k, "mParaIndex", "J"));
	*a = (*env)->GetLongField(env, pos, (*env)->GetFieldID(env, k, "mAtomIndex", "J"));
}

/* The first match of text at or after (c, p, a): fills them and the match's end character; 0 when none. */
static int find_from(Book *b, const char *text, jlong *c, jlong *p, jlong *a, jlong *end)
{
	for (; *c < b->nch; (*c)++, *p = 0, *a = 0) {
		for (; *p < b->npara[*c]; (*p)++, *a = 0) {
			const char *para = b->paras[*c][*p];
			const char *hit = strstr(para + byte_of(para, *a), text);
			if (hit) {
				*a = chars_of(para, hit - para);
				*end = *a + chars_of(text, strlen(text));
				return 1;
			}
		}
	}
	return 0;
}

/* Lays chapter c out on pages of w x h: a line holds w / (font / 2) characters, a page
   h / (font * gap) lines, each paragraph starts a new line. */
static void layout_chapter(JNIEnv *env, Book *b, int c, double w, double h)
{
	double font = b->font > 0 ? b->font : 20, gap = b->gap > 0 ? b->gap : 1.5;
	long cols = (long)(w / (font / 2)), rows = (long)(h / (font * gap)), row = 0;
	int p, n = 0;
	Page *pg = NULL;
	load_text(env, b);
	if (!b->pg) {
		b->pg = calloc(b->nch > 0 ? b->nch : 1, sizeof(Page *));
		b->npg = calloc(b->nch > 0 ? b->nch : 1, sizeof(int));
	}
	if (cols < 1)
		cols = 1;
	if (rows < 1)
		rows = 1;
	for (p = 0; p < b->npara[c]; p++) {
		long len = chars_of(b->paras[c][p], strlen(b->paras[c][p])), a = 0;
		do {
			long take;
			if (n == 0 || row == rows) {
				pg = realloc(pg, sizeof(Page) * (n + 1));
				pg[n].b = b;
				pg[n].c = c;
				pg[n].p0 = p;
				pg[n].a0 = a;
				n++;
				row = 0;
			}
			take = (rows - row) * cols;
			if (take > len - a)
				take = len - a;
			row += (take + cols - 1) / cols;
			if (take == 0)
				row++;
			a += take;
			pg[n - 1].p1 = p;
			pg[n - 1].a1 = a;
		} while (a < len);
	}
	free(b->pg[c]);
	b->pg[c] = pg;
	b->npg[c] = n;
}

static Page *page_of(JNIEnv *env, jobject self);

static void set_pos(JNIEnv *env, jobject pos, jlong c, jlong p, jlong a)
{
	jclass k = (*env)->GetObjectClass(env, pos);
	(*env)->SetLongField(env, pos, (*env)->GetFieldID(env, k, "mChapterIndex", "J"), c);
	(*env)->SetLongField(env, pos, (*env)->GetFieldID(env, k, "mParaIndex", "J"), p);
	(*env)->SetLongField(env, pos, (*env)->GetFieldID(env, k, "mAtomIndex", "J"), a);
}

static jlong handle_field(JNIEnv *env, jobject self, const char *name)
{
	jclass c = (*env)->GetObjectClass(env, self);
	return (*env)->GetLongField(env, self, (*env)->GetFieldID(env, c, name, "J"));
}

static Book *book_of(JNIEnv *env, jobject self)
{
	return (Book *)(intptr_t)handle_field(env, self, "mDkeHandle");
}

static Page *page_of(JNIEnv *env, jobject self)
{
	return (Page *)(intptr_t)handle_field(env, self, "mDkeHandle");
}

static TocNode *toc_of(JNIEnv *env, jobject self)
{
	return (TocNode *)(intptr_t)handle_field(env, self, "mDKETocPoint");
}

/* The spine index of a chapter named by its path (fragment dropped), or -1. */
static jlong chapter_by_uri(Book *b, const char *uri)
{
	size_t n = strcspn(uri, "#");
	int i;
	for (i = 0; b && i < b->nch; i++) {
		size_t h = strlen(b->hrefs[i]);
		if (h == n && !strncmp(b->hrefs[i], uri, n))
			return i;
		if (h > 0 && n > h && !strncmp(uri + n - h, b->hrefs[i], h) && uri[n - h - 1] == '/')
			return i;
	}
	return -1;
}

/* A laid-out page holds no images, media or widgets: an empty array of the given class. */
static jobjectArray none(JNIEnv *env, jobject self, const char *cls)
{
	return page_of(env, self) ? (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, cls), NULL) : NULL;
}

static jstring jstr(JNIEnv *env, const char *s)
{
	return s ? (*env)->NewStringUTF(env, s) : NULL;
}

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
	TocNode *t = toc_of(env, self);
	return t && t->dest ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeTocPointWrapper_GetDepth(JNIEnv *env, jobject self)
{
	TocNode *t = toc_of(env, self);
	return t ? t->depth : 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeTocPointWrapper_GetChildCount(JNIEnv *env, jobject self)
{
	TocNode *t = toc_of(env, self);
	return t ? t->nchild : 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeTocPointWrapper_GetChildByIndex(JNIEnv *env, jobject self, jint a0)
{
	TocNode *t = toc_of(env, self);
	return t && a0 >= 0 && a0 < t->nchild ? (jlong)(intptr_t)t->child[a0] : 0;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_epublib_QzeTocPointWrapper_GetTitle(JNIEnv *env, jobject self)
{
	TocNode *t = toc_of(env, self);
	return jstr(env, t && t->title ? t->title : "");
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_epublib_QzeTocPointWrapper_GetDest(JNIEnv *env, jobject self)
{
	TocNode *t = toc_of(env, self);
	return jstr(env, t && t->dest ? t->dest : "");
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_epublib_QzeTocPointWrapper_getDestPortionId(JNIEnv *env, jobject self)
{
	TocNode *t = toc_of(env, self);
	const char *h = t && t->dest ? strchr(t->dest, '#') : NULL;
	return jstr(env, h ? h + 1 : "");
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
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_syteria_kernel_epublib_QzEpubLib_destroy(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzEpubLib_openDocument(JNIEnv *env, jobject self, jstring a0, jstring a1, jboolean a2, jstring a3)
{
	const char *path = (*env)->GetStringUTFChars(env, a0, NULL);
	Book *b = open_book(env, path);
	(*env)->ReleaseStringUTFChars(env, a0, path);
	return (jlong)(intptr_t)b;
}

JNIEXPORT jboolean JNICALL Java_com_syteria_kernel_epublib_QzEpubLib_closeDocument(JNIEnv *env, jobject self, jlong a0)
{
	if (a0)
		free_book((Book *)(intptr_t)a0);
	return JNI_TRUE;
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
	Book *b = book_of(env, self);
	if (!b || !b->pg || a0 < 0 || a0 >= b->nch || a1 < 0 || a1 >= b->npg[a0])
		return 0;
	return (jlong)(intptr_t)&b->pg[a0][a1];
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
	Book *b = book_of(env, self);
	if (!b || a0 < 0 || a0 >= b->nch)
		return 0;
	return b->pg && b->pg[a0] ? b->npg[a0] : 0;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_setSimplifiedToComplex(JNIEnv *env, jobject self, jboolean a0)
{
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeBook_parseContent(JNIEnv *env, jobject self, jobject a0)
{
	Book *b = book_of(env, self);
	jclass k = (*env)->GetObjectClass(env, a0);
	jobject box = (*env)->GetObjectField(env, a0, (*env)->GetFieldID(env, k, "mPaddingBox", "Lcom/syteria/kernel/QzBox;"));
	jlong c = (*env)->GetLongField(env, a0, (*env)->GetFieldID(env, k, "mChapterIndex", "J"));
	jclass bk;
	if (!b || !box || c < 0 || c >= b->nch)
		return 0;
	bk = (*env)->GetObjectClass(env, box);
	layout_chapter(env, b, (int)c,
			(*env)->GetFloatField(env, box, (*env)->GetFieldID(env, bk, "mX1", "F")) - (*env)->GetFloatField(env, box, (*env)->GetFieldID(env, bk, "mX0", "F")),
			(*env)->GetFloatField(env, box, (*env)->GetFieldID(env, bk, "mY1", "F")) - (*env)->GetFloatField(env, box, (*env)->GetFieldID(env, bk, "mY0", "F")));
	return b->npg[c];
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
	Book *b = book_of(env, self);
	if (b)
		b->font = a0;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_setFirstLineIndent(JNIEnv *env, jobject self, jdouble a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_setPageRect(JNIEnv *env, jobject self, jint a0, jint a1)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_setLineGap(JNIEnv *env, jobject self, jdouble a0)
{
	Book *b = book_of(env, self);
	if (b)
		b->gap = a0;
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
	Book *b = book_of(env, self);
	jclass c;
	if (!b || !a0)
		return;
	c = (*env)->GetObjectClass(env, a0);
	(*env)->SetObjectField(env, a0, (*env)->GetFieldID(env, c, "mTitle", "Ljava/lang/String;"), jstr(env, b->title));
	(*env)->SetObjectField(env, a0, (*env)->GetFieldID(env, c, "mAuthor", "Ljava/lang/String;"), jstr(env, b->author));
	(*env)->SetObjectField(env, a0, (*env)->GetFieldID(env, c, "mCreator", "Ljava/lang/String;"), jstr(env, b->author));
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
	Book *b = book_of(env, self);
	return b ? (jlong)(intptr_t)b->toc : 0;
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
	Book *b = book_of(env, self);
	return b ? b->nch : 0;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeBook_getChapterType(JNIEnv *env, jobject self, jlong a0)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeBook_getChapterIndex(JNIEnv *env, jobject self, jstring a0)
{
	Book *b = book_of(env, self);
	const char *id;
	jlong r = -1;
	int i;
	if (!b || !a0)
		return -1;
	id = (*env)->GetStringUTFChars(env, a0, NULL);
	for (i = 0; i < b->nch && r < 0; i++)
		if (!strcmp(b->ids[i], id))
			r = i;
	(*env)->ReleaseStringUTFChars(env, a0, id);
	return r;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeBook_getChapterIndexByUri(JNIEnv *env, jobject self, jstring a0)
{
	Book *b = book_of(env, self);
	const char *uri;
	jlong r;
	if (!b || !a0)
		return -1;
	uri = (*env)->GetStringUTFChars(env, a0, NULL);
	r = chapter_by_uri(b, uri);
	(*env)->ReleaseStringUTFChars(env, a0, uri);
	return r;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_clearChapterData(JNIEnv *env, jobject self, jlong a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_insertNewChapter(JNIEnv *env, jobject self, jint a0, jstring a1)
{
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_epublib_QzeBook_getChapterId(JNIEnv *env, jobject self, jlong a0)
{
	Book *b = book_of(env, self);
	return b && a0 >= 0 && a0 < b->nch ? jstr(env, b->ids[a0]) : NULL;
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
	Book *b = book_of(env, self);
	jclass k = (*env)->FindClass(env, "com/syteria/kernel/QzFlowPosition");
	jmethodID ctor = (*env)->GetMethodID(env, k, "<init>", "(JJJ)V");
	jlong c, p, at, end;
	const char *text;
	int found;
	jobjectArray r;
	if (!b || !a0 || !a1)
		return (*env)->NewObjectArray(env, 0, k, NULL);
	load_text(env, b);
	get_pos(env, a0, &c, &p, &at);
	text = (*env)->GetStringUTFChars(env, a1, NULL);
	found = *text && c >= 0 && find_from(b, text, &c, &p, &at, &end);
	(*env)->ReleaseStringUTFChars(env, a1, text);
	if (!found)
		return (*env)->NewObjectArray(env, 0, k, NULL);
	r = (*env)->NewObjectArray(env, 2, k, NULL);
	(*env)->SetObjectArrayElement(env, r, 0, (*env)->NewObject(env, k, ctor, c, p, at));
	(*env)->SetObjectArrayElement(env, r, 1, (*env)->NewObject(env, k, ctor, c, p, end));
	return r;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeBook_getFindTextSnippet(JNIEnv *env, jobject self, jobject a0, jstring a1, jint a2)
{
	Book *b = book_of(env, self);
	jclass k = (*env)->FindClass(env, "com/syteria/kernel/QzFindTextSnippet");
	jobject r = (*env)->NewObject(env, k, (*env)->GetMethodID(env, k, "<init>", "()V"));
	jlong c, p, at, from, to;
	const char *para, *text;
	char *snip;
	if (!b || !a0 || !a1)
		return r;
	load_text(env, b);
	get_pos(env, a0, &c, &p, &at);
	if (c < 0 || c >= b->nch || p < 0 || p >= b->npara[c])
		return r;
	para = b->paras[c][p];
	text = (*env)->GetStringUTFChars(env, a1, NULL);
	from = at > a2 / 4 ? at - a2 / 4 : 0;
	to = from + (a2 > 0 ? a2 : 50);
	snip = dupn(para + byte_of(para, from), byte_of(para, to) - byte_of(para, from));
	(*env)->SetObjectField(env, r, (*env)->GetFieldID(env, k, "mSnippetText", "Ljava/lang/String;"), (*env)->NewStringUTF(env, snip));
	(*env)->SetIntField(env, r, (*env)->GetFieldID(env, k, "mMatchStartPos", "I"), (jint)(at - from));
	(*env)->SetIntField(env, r, (*env)->GetFieldID(env, k, "mMatchEndPos", "I"), (jint)(at - from + chars_of(text, strlen(text))));
	(*env)->ReleaseStringUTFChars(env, a1, text);
	free(snip);
	return r;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzePage_render(JNIEnv *env, jobject self, jobject a0)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzePage_getBeginPosition(JNIEnv *env, jobject self, jobject a0)
{
	Page *pg = page_of(env, self);
	if (pg)
		set_pos(env, a0, pg->c, pg->p0, pg->a0);
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzePage_getEndPosition(JNIEnv *env, jobject self, jobject a0)
{
	Page *pg = page_of(env, self);
	if (pg)
		set_pos(env, a0, pg->c, pg->p1, pg->a1);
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
	Page *pg = page_of(env, self);
	char *text;
	size_t n = 0;
	int p;
	jstring r;
	if (!pg)
		return NULL;
	text = malloc(1);
	for (p = pg->p0; p <= pg->p1; p++) {
		const char *para = pg->b->paras[pg->c][p];
		size_t from = p == pg->p0 ? byte_of(para, pg->a0) : 0, to = p == pg->p1 ? byte_of(para, pg->a1) : strlen(para);
		text = realloc(text, n + (to - from) + 2);
		memcpy(text + n, para + from, to - from);
		n += to - from;
		if (p < pg->p1)
			text[n++] = '\n';
	}
	text[n] = 0;
	r = (*env)->NewStringUTF(env, text);
	free(text);
	return r;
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
	return none(env, self, "com/syteria/kernel/QzVideoInfo");
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_hitTestAudio(JNIEnv *env, jobject self, jobject a0)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getPageAudioInfo(JNIEnv *env, jobject self)
{
	return none(env, self, "com/syteria/kernel/QzAudioInfo");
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
	return none(env, self, "com/syteria/kernel/epublib/QzeHitTestInfo");
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getInteractiveGifImages(JNIEnv *env, jobject self)
{
	return none(env, self, "com/syteria/kernel/epublib/QzeInteractiveGifImage");
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getSequentials(JNIEnv *env, jobject self)
{
	return none(env, self, "com/syteria/kernel/epublib/QzeSequential");
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_getCodeBlockObject(JNIEnv *env, jobject self, jint a0)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getGalleries(JNIEnv *env, jobject self)
{
	return none(env, self, "com/syteria/kernel/epublib/QzeGallery");
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getPageBgAudioInfo(JNIEnv *env, jobject self)
{
	return none(env, self, "com/syteria/kernel/QzChapterAudioInfo");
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
	return none(env, self, "com/syteria/kernel/epublib/QzeExternLinkInfo");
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
