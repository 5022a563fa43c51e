/* Stand-in for the native EPUB/TXT reader kernel library "qzkernel" (not available): each JNI function of QzEpubLib, QzStream, QzUtils, QzeBook, QzeComicsFrame, QzeFlexPage, QzeGallery, QzePage, QzeSequential, QzeTocPointWrapper, QztBook
   answers zero, false, null or nothing; the Chinese script conversion leaves the text as it is.
   Except: opening an EPUB, its chapters (spine), its table of contents (NCX), finding text in
   its chapters and laying a chapter's text out on pages (counted by characters, not drawn) are
   done for real, below; so is selecting a page's text and its paragraphs, each character a fixed-size cell of its line.
   Links and footnote references (epub:type="noteref") are hit-tested on those cells, and link anchors found.
   Book files are read out; a page lists its <img> (GIFs apart), <video>, <audio> and <iframe> on their lines.
   Registered fonts are kept by name; galleries, image sequences and comics (own markup) stay empty. */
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
	TocNode *toc;
	char *dir;       /* folder of the OPF inside the book, with its '/' */
	char ***paras;   /* per chapter: its paragraphs' text (UTF-8), read on first search */
	int *npara;
	struct Page **pg; /* per chapter: its pages once laid out (parseContent), else NULL */
	int *npg;
	double font;     /* body font size and line gap the pages are laid out with */
	double gap;
	struct Mark *marks; /* links, footnote references and ids of all chapters (note_tag) */
	int nmark;
	struct Obj *obj;    /* images, media and widgets of all chapters (note_object) */
	int nobj;
} Book;

/* A laid-out page: from (p0, a0) up to (p1, a1) of chapter c, characters counted per paragraph. */
typedef struct Page {
	struct Book *b;
	int c;
	int p0, p1;
	long a0, a1;
	double x0, y0, cw, lh; /* geometry: padding box origin, character cell width, line height */
	long cols;             /* characters a line holds */
} Page;

static char *dupn(const char *s, size_t n)
{
	char *r = malloc(n + 1);
	memcpy(r, s, n);
	r[n] = 0;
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

/* The bytes of the book's file as a Java array; NULL when the book has no such file. */
static jbyteArray entry_bytes(JNIEnv *env, Book *b, const char *name)
{
	jclass ic = (*env)->FindClass(env, "java/io/InputStream"), zc = (*env)->FindClass(env, "java/util/zip/ZipFile");
	jobject zf = NULL, in = NULL;
	jbyteArray data = NULL;
	if (b->zip) {
		zf = (*env)->NewObject(env, zc, (*env)->GetMethodID(env, zc, "<init>", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, b->path));
		if (failed(env))
			return NULL;
		in = (*env)->CallObjectMethod(env, zf, (*env)->GetMethodID(env, zc, "getEntry", "(Ljava/lang/String;)Ljava/util/zip/ZipEntry;"), (*env)->NewStringUTF(env, name));
		if (!failed(env) && in)
			in = (*env)->CallObjectMethod(env, zf, (*env)->GetMethodID(env, zc, "getInputStream", "(Ljava/util/zip/ZipEntry;)Ljava/io/InputStream;"), in);
	} else {
		jclass fc = (*env)->FindClass(env, "java/io/FileInputStream");
		char *p = malloc(strlen(b->path) + strlen(name) + 2);
		sprintf(p, "%s/%s", b->path, name);
		in = (*env)->NewObject(env, fc, (*env)->GetMethodID(env, fc, "<init>", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, p));
		free(p);
	}
	if (!failed(env) && in) {
		data = (*env)->CallObjectMethod(env, in, (*env)->GetMethodID(env, ic, "readAllBytes", "()[B"));
		if (failed(env))
			data = NULL;
		(*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, ic, "close", "()V"));
	}
	if (zf)
		(*env)->CallVoidMethod(env, zf, (*env)->GetMethodID(env, zc, "close", "()V"));
	failed(env);
	return data;
}

/* The entry's bytes, NUL-terminated, or NULL when missing. */
static char *read_entry(JNIEnv *env, Book *b, const char *name)
{
	jbyteArray data = entry_bytes(env, b, name);
	jsize n;
	char *r;
	if (!data)
		return NULL;
	n = (*env)->GetArrayLength(env, data);
	r = malloc(n + 1);
	(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)r);
	r[n] = 0;
	(*env)->DeleteLocalRef(env, data);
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

/* ---- links, footnote references and element ids of the chapters' text, recorded by note_tag
   while load_chapter reads a chapter, for the link and footnote hit tests and link jumps. ---- */
typedef struct Mark {
	int kind;        /* 'a' link, 'n' footnote reference (epub:type="noteref"), 'i' element id, 'f' aside (a note) */
	int c, p0, p1;   /* chapter; paragraphs of its first character and of its end */
	long a0, a1;     /* first character, and the one past its end (p1 < 0 while the element is open) */
	char *s;         /* href or id */
} Mark;

static void free_marks(Book *b)
{
	int i;
	for (i = 0; i < b->nmark; i++)
		free(b->marks[i].s);
	free(b->marks);
}

static void add_mark(Book *b, int kind, int c, int p, long a, char *s)
{
	Mark *m;
	b->marks = realloc(b->marks, sizeof(Mark) * (b->nmark + 1));
	m = &b->marks[b->nmark++];
	m->kind = kind;
	m->c = c;
	m->p0 = p;
	m->a0 = a;
	m->p1 = kind == 'i' ? p : -1;
	m->a1 = a;
	m->s = s;
}

/* Characters of the paragraph read so far (buf, len), counted as add_para will keep them, and the
   blank that a following word would take. */
static long chars_of(const char *s, size_t bytes);

static long chars_read(const char *buf, size_t len)
{
	char *t = unescape(dupn(buf, len));
	long a = len > 0 && *t && buf[len - 1] == ' ';
	a += chars_of(t, strlen(t));
	free(t);
	return a;
}

/* Called by load_chapter at each tag [tag, end] of chapter c, the text of the paragraph read so far in buf. */
static void note_tag(Book *b, int c, const char *tag, const char *end, const char *buf, size_t len)
{
	const char *name = tag + 1 + (tag[1] == '/');
	size_t n = strcspn(name, " \t\r\n/>");
	int close = tag[1] == '/', i, p = b->npara[c];
	long a = chars_read(buf, len);
	char *s, *id;
	if (close && ((n == 1 && *name == 'a') || (n == 5 && !strncmp(name, "aside", 5)))) {
		for (i = b->nmark - 1; i >= 0; i--)
			if (b->marks[i].c == c && b->marks[i].p1 < 0 && (b->marks[i].kind == 'f') == (n == 5)) {
				b->marks[i].p1 = p;
				b->marks[i].a1 = a;
				break;
			}
		return;
	}
	if (close)
		return;
	if (n == 1 && *name == 'a' && (s = attr(tag, end, "href"))) {
		char *type = attr(tag, end, "epub:type");
		add_mark(b, type && strstr(type, "noteref") ? 'n' : 'a', c, p, a, s);
		free(type);
	}
	if ((id = attr(tag, end, "id")))
		add_mark(b, n == 5 && !strncmp(name, "aside", 5) ? 'f' : 'i', c, p, a, id);
}

/* The element of chapter c with that id (an aside or any other), or NULL. */
static Mark *mark_of_id(Book *b, int c, const char *id)
{
	int i;
	for (i = 0; i < b->nmark; i++)
		if ((b->marks[i].kind == 'i' || b->marks[i].kind == 'f') && b->marks[i].c == c && !strcmp(b->marks[i].s, id))
			return &b->marks[i];
	return NULL;
}

/* ---- objects on the pages, recorded by note_object while load_chapter reads a chapter, for the
   page media, widget, picture and GIF jobs: <img src>, <video src> (or its <source src>), <audio src> and
   <iframe src> (an HTML widget: a web address, or a zip in the book that holds index.html), each at
   the character it stands before; on a page, one takes the line of that character. ---- */
typedef struct Obj {
	int kind;            /* 'i' image, 'g' GIF image, 'v' video, 'a' audio, 'w' widget */
	int c, p;            /* chapter, paragraph */
	long a;              /* the character it stands before */
	int type;            /* video: 15 autoplay, 13 with controls, else 14; audio: 1 autoplay (background) */
	char *src, *poster, *title;
} Obj;

static void free_objs(Book *b)
{
	int i;
	for (i = 0; i < b->nobj; i++) {
		free(b->obj[i].src);
		free(b->obj[i].poster);
		free(b->obj[i].title);
	}
	free(b->obj);
}

/* The path in the book of src as chapter c names it ("../" and "./" resolved); a web address stays. */
static char *book_path(Book *b, int c, char *src)
{
	char *r, *s, *q = src;
	if (!src || strstr(src, "://"))
		return src;
	r = malloc(strlen(b->dir) + strlen(b->hrefs[c]) + strlen(src) + 1);
	sprintf(r, "%s%s", b->dir, b->hrefs[c]);
	s = strrchr(r, '/');
	s = s ? s + 1 : r;
	for (;;) {
		if (!strncmp(q, "../", 3)) {
			if (s > r) {
				s[-1] = 0;
				s = strrchr(r, '/') ? strrchr(r, '/') + 1 : r;
			}
			q += 3;
		} else if (!strncmp(q, "./", 2)) {
			q += 2;
		} else {
			break;
		}
	}
	strcpy(s, q);
	free(src);
	return r;
}

/* Called by load_chapter at each tag [tag, end] of chapter c, the text of the paragraph read so far in buf. */
static void note_object(Book *b, int c, const char *tag, const char *end, const char *buf, size_t len)
{
	int kind = is_tag(tag, "<img") ? 'i' : is_tag(tag, "<video") ? 'v' : is_tag(tag, "<audio") ? 'a' : is_tag(tag, "<iframe") ? 'w' : 0;
	char *t, *autoplay, *controls;
	Obj *o = b->nobj > 0 ? &b->obj[b->nobj - 1] : NULL;
	if (is_tag(tag, "<source") && o && o->c == c && !o->src && (o->kind == 'v' || o->kind == 'a'))
		o->src = book_path(b, c, attr(tag, end, "src"));
	if (!kind)
		return;
	b->obj = realloc(b->obj, sizeof(Obj) * (b->nobj + 1));
	o = &b->obj[b->nobj++];
	o->kind = kind;
	o->c = c;
	o->p = b->npara[c];
	o->a = chars_read(buf, len);
	o->src = book_path(b, c, attr(tag, end, "src"));
	t = o->src && strlen(o->src) > 4 ? o->src + strlen(o->src) - 4 : "";
	if (kind == 'i' && (!strcmp(t, ".gif") || !strcmp(t, ".GIF")))
		o->kind = 'g';
	o->poster = book_path(b, c, attr(tag, end, "poster"));
	o->title = attr(tag, end, kind == 'i' ? "alt" : "title");
	autoplay = attr(tag, end, "autoplay");
	controls = attr(tag, end, "controls");
	o->type = kind == 'v' ? (autoplay ? 15 : controls ? 13 : 14) : autoplay != NULL;
	free(autoplay);
	free(controls);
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
	free_marks(b);
	free_objs(b);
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
			note_tag(b, c, p, end, buf, len);
			note_object(b, c, p, end, buf, len);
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
static void layout_chapter(JNIEnv *env, Book *b, int c, double x0, double y0, double w, double h)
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
				pg[n].x0 = x0;
				pg[n].y0 = y0;
				pg[n].cw = font / 2;
				pg[n].lh = font * gap;
				pg[n].cols = cols;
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

static long para_len(Page *pg, int p)
{
	const char *s = pg->b->paras[pg->c][p];
	return chars_of(s, strlen(s));
}

/* The paragraph and character at (x, y) of the page, its lines laid out as layout_chapter counts
   them. With snap, a point off the text goes to the nearest character of its line (or of the first
   or last line); without, it finds none. 0 when none. */
static int cell_near(Page *pg, double x, double y, long *p, long *a, int snap)
{
	long row, col, r = 0;
	int q;
	if (!pg || (!snap && (x < pg->x0 || y < pg->y0)))
		return 0;
	row = y < pg->y0 ? 0 : (long)((y - pg->y0) / pg->lh);
	col = x < pg->x0 ? 0 : (long)((x - pg->x0) / pg->cw);
	if (col >= pg->cols) {
		if (!snap)
			return 0;
		col = pg->cols - 1;
	}
	for (q = pg->p0; q <= pg->p1; q++) {
		long from = q == pg->p0 ? pg->a0 : 0, to = q == pg->p1 ? pg->a1 : para_len(pg, q);
		long n = (to - from + pg->cols - 1) / pg->cols;
		if (row < r + (n > 0 ? n : 1) || (snap && q == pg->p1)) {
			long at = from + (row < r + n ? row - r : n - 1) * pg->cols + col;
			if (at >= to) {
				if (!snap || to <= from)
					return 0;
				at = to - 1;
			}
			*p = q;
			*a = at;
			return 1;
		}
		r += n > 0 ? n : 1;
	}
	return 0;
}

/* The paragraph and character under a point of the page; 0 when none. */
static int cell_at(Page *pg, double x, double y, long *p, long *a)
{
	return cell_near(pg, x, y, p, a, 0);
}

/* The cell (x0, y0, x1, y1) of character a of paragraph p on the page. */
static void cell_rect(Page *pg, long p, long a, float r[4])
{
	long row = 0, from;
	int q;
	for (q = pg->p0; q < p; q++) {
		long n = ((q == pg->p1 ? pg->a1 : para_len(pg, q)) - (q == pg->p0 ? pg->a0 : 0) + pg->cols - 1) / pg->cols;
		row += n > 0 ? n : 1;
	}
	from = p == pg->p0 ? pg->a0 : 0;
	row += (a - from) / pg->cols;
	r[0] = (float)(pg->x0 + ((a - from) % pg->cols) * pg->cw);
	r[1] = (float)(pg->y0 + row * pg->lh);
	r[2] = (float)(r[0] + pg->cw);
	r[3] = (float)(r[1] + pg->lh);
}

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

/* A stream over a file of the book, held in memory (getBookFileStream). */
typedef struct Stream {
	char *data;
	long len, pos;
} Stream;

static Stream *stream_of(JNIEnv *env, jobject self)
{
	return (Stream *)(intptr_t)handle_field(env, self, "mQZStreamHandle");
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_QzStream_close(JNIEnv *env, jobject self)
{
	Stream *st = stream_of(env, self);
	if (st) {
		free(st->data);
		st->data = NULL;
		st->len = st->pos = 0;
	}
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_QzStream_clone(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_QzStream_open(JNIEnv *env, jobject self, jint a0)
{
	stream_of(env, self)->pos = 0;
	return 0;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_QzStream_reset(JNIEnv *env, jobject self)
{
	stream_of(env, self)->pos = 0;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_QzStream_getLength(JNIEnv *env, jobject self)
{
	return stream_of(env, self)->len;
}

JNIEXPORT jbyteArray JNICALL Java_com_syteria_kernel_QzStream_read(JNIEnv *env, jobject self, jlong a0)
{
	Stream *st = stream_of(env, self);
	long n = a0 < st->len - st->pos ? (long)a0 : st->len - st->pos;
	jbyteArray r = (*env)->NewByteArray(env, n > 0 ? n : 0);
	if (n > 0) {
		(*env)->SetByteArrayRegion(env, r, 0, n, (jbyte *)st->data + st->pos);
		st->pos += n;
	}
	return r;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeComicsFrame_getFrameBoundaryOnImage(JNIEnv *env, jobject self)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_epublib_QzeComicsFrame_getComicsImagePath(JNIEnv *env, jobject self)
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

/* The font families registered with their files; a default font must be one of them (nothing is drawn). */
static char *font_names[64];
static int font_count;

static int font_known(const char *name)
{
	int i;
	for (i = 0; i < font_count; i++)
		if (!strcmp(font_names[i], name))
			return 1;
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_syteria_kernel_epublib_QzEpubLib_setDefaultFont(JNIEnv *env, jobject self, jstring a0, jint a1)
{
	const char *name = (*env)->GetStringUTFChars(env, a0, NULL);
	int known = font_known(name);
	(*env)->ReleaseStringUTFChars(env, a0, name);
	return known ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_syteria_kernel_epublib_QzEpubLib_registerFont(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
	const char *name = (*env)->GetStringUTFChars(env, a0, NULL), *path = (*env)->GetStringUTFChars(env, a1, NULL);
	struct stat st;
	int ok = stat(path, &st) == 0 && S_ISREG(st.st_mode);
	if (ok && !font_known(name) && font_count < 64)
		font_names[font_count++] = strdup(name);
	(*env)->ReleaseStringUTFChars(env, a0, name);
	(*env)->ReleaseStringUTFChars(env, a1, path);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzEpubLib_openDrmDocument(JNIEnv *env, jobject self, jstring a0, jstring a1, jobject a2)
{
	return 0;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getBoundary(JNIEnv *env, jobject self)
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

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeSequential_renderCellFirstTitle(JNIEnv *env, jobject self, jint a0, jobject a1)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeSequential_renderCellSecondTitle(JNIEnv *env, jobject self, jint a0, jobject a1)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeSequential_setCurActiveCell(JNIEnv *env, jobject self, jint a0)
{
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzeSequential_getCurActiveCell(JNIEnv *env, jobject self)
{
	return 0;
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

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeBook_getPageCountOfChapter(JNIEnv *env, jobject self, jlong a0)
{
	Book *b = book_of(env, self);
	if (!b || a0 < 0 || a0 >= b->nch)
		return 0;
	return b->pg && b->pg[a0] ? b->npg[a0] : 0;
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
	layout_chapter(env, b, (int)c, (*env)->GetFloatField(env, box, (*env)->GetFieldID(env, bk, "mX0", "F")),
			(*env)->GetFloatField(env, box, (*env)->GetFieldID(env, bk, "mY0", "F")),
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

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_epublib_QzeBook_getTocRoot(JNIEnv *env, jobject self)
{
	Book *b = book_of(env, self);
	return b ? (jlong)(intptr_t)b->toc : 0;
}

/* Where the element of id a1 starts in chapter a0 (its start for no id); NULL when it has none such. */
JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeBook_getFlowPosition(JNIEnv *env, jobject self, jlong a0, jstring a1)
{
	Book *b = book_of(env, self);
	jclass k = (*env)->FindClass(env, "com/syteria/kernel/QzFlowPosition");
	jmethodID init = (*env)->GetMethodID(env, k, "<init>", "(JJJ)V");
	const char *id;
	jobject r = NULL;
	Mark *m;
	if (!b || a0 < 0 || a0 >= b->nch)
		return NULL;
	load_text(env, b);
	id = a1 ? (*env)->GetStringUTFChars(env, a1, NULL) : NULL;
	if (!id || !*id)
		r = (*env)->NewObject(env, k, init, a0, (jlong)0, (jlong)0);
	else if ((m = mark_of_id(b, (int)a0, id)))
		r = (*env)->NewObject(env, k, init, a0, (jlong)m->p0, (jlong)m->a0);
	if (id)
		(*env)->ReleaseStringUTFChars(env, a1, id);
	return r;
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

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzeBook_getBookFileStream(JNIEnv *env, jobject self, jstring a0)
{
	Book *b = book_of(env, self);
	const char *name;
	jbyteArray data;
	Stream *st;
	jclass k;
	if (!b || !a0)
		return NULL;
	name = (*env)->GetStringUTFChars(env, a0, NULL);
	data = entry_bytes(env, b, name);
	(*env)->ReleaseStringUTFChars(env, a0, name);
	if (!data)
		return NULL;
	st = calloc(1, sizeof(Stream));
	st->len = (*env)->GetArrayLength(env, data);
	st->data = malloc(st->len + 1);
	(*env)->GetByteArrayRegion(env, data, 0, st->len, (jbyte *)st->data);
	k = (*env)->FindClass(env, "com/syteria/kernel/QzStream");
	return (*env)->NewObject(env, k, (*env)->GetMethodID(env, k, "<init>", "(J)V"), (jlong)(intptr_t)st);
}

/* The file's bytes; none (an empty array) when the book has no such file, as the callers read it. */
JNIEXPORT jbyteArray JNICALL Java_com_syteria_kernel_epublib_QzeBook_getFileContent(JNIEnv *env, jobject self, jstring a0)
{
	Book *b = book_of(env, self);
	jbyteArray data = NULL;
	if (b && a0) {
		const char *name = (*env)->GetStringUTFChars(env, a0, NULL);
		data = entry_bytes(env, b, name);
		(*env)->ReleaseStringUTFChars(env, a0, name);
	}
	return data ? data : (*env)->NewByteArray(env, 0);
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_freeBookFileStream(JNIEnv *env, jobject self, jlong a0)
{
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzeBook_clearAllParsedPages(JNIEnv *env, jobject self)
{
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

/* The text from (bp, ba) up to (ep, ea) of the page's chapter, its paragraphs joined by new lines. */
static jstring range_text(JNIEnv *env, Page *pg, long bp, long ba, long ep, long ea)
{
	char *text = malloc(1);
	size_t n = 0;
	long p;
	jstring r;
	for (p = bp; p <= ep; p++) {
		const char *para = pg->b->paras[pg->c][p];
		size_t from = p == bp ? byte_of(para, ba) : 0, to = p == ep ? byte_of(para, ea) : strlen(para);
		if (to < from)
			to = from;
		text = realloc(text, n + (to - from) + 2);
		memcpy(text + n, para + from, to - from);
		n += to - from;
		if (p < ep)
			text[n++] = '\n';
	}
	text[n] = 0;
	r = (*env)->NewStringUTF(env, text);
	free(text);
	return r;
}

/* A flow position read from pos and cut to the page's text. */
static void clip_pos(JNIEnv *env, Page *pg, jobject pos, long *p, long *a)
{
	jlong c, pp, aa;
	get_pos(env, pos, &c, &pp, &aa);
	if (c < pg->c || (c == pg->c && (pp < pg->p0 || (pp == pg->p0 && aa < pg->a0)))) {
		pp = pg->p0;
		aa = pg->a0;
	} else if (c > pg->c || pp > pg->p1 || (pp == pg->p1 && aa > pg->a1)) {
		pp = pg->p1;
		aa = pg->a1;
	}
	*p = pp;
	*a = aa;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_epublib_QzePage_getTextContent(JNIEnv *env, jobject self)
{
	Page *pg = page_of(env, self);
	return pg ? range_text(env, pg, pg->p0, pg->a0, pg->p1, pg->a1) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_epublib_QzePage_getTextContentOfRange(JNIEnv *env, jobject self, jobject a0, jobject a1)
{
	Page *pg = page_of(env, self);
	long bp, ba, ep, ea;
	if (!pg || !a0 || !a1)
		return NULL;
	clip_pos(env, pg, a0, &bp, &ba);
	clip_pos(env, pg, a1, &ep, &ea);
	if (ep < bp || (ep == bp && ea < ba))
		ep = bp, ea = ba;
	return range_text(env, pg, bp, ba, ep, ea);
}

/* The part of paragraph a0 on the page: its first and end character and the box of its lines;
   NULL when none of it is on the page. */
JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_getParaInfo(JNIEnv *env, jobject self, jint a0)
{
	Page *pg = page_of(env, self);
	jclass k = (*env)->FindClass(env, "com/syteria/kernel/QzParaInfo"), bk = (*env)->FindClass(env, "com/syteria/kernel/QzBox");
	long from, to;
	float first[4], last[4];
	if (!pg || a0 < pg->p0 || a0 > pg->p1)
		return NULL;
	from = a0 == pg->p0 ? pg->a0 : 0;
	to = a0 == pg->p1 ? pg->a1 : para_len(pg, a0);
	if (to <= from)
		return NULL;
	cell_rect(pg, a0, from, first);
	cell_rect(pg, a0, to - 1, last);
	if (to - from > pg->cols)
		last[2] = (float)(pg->x0 + pg->cols * pg->cw);
	return (*env)->NewObject(env, k, (*env)->GetMethodID(env, k, "<init>", "(IILcom/syteria/kernel/QzBox;)V"), (jint)from, (jint)to,
			(*env)->NewObject(env, bk, (*env)->GetMethodID(env, bk, "<init>", "(FFFF)V"), first[0], first[1], last[2], last[3]));
}

/* The characters from the one nearest begin to the one nearest end (in either order): their start
   and the position after the last. An end right of or below the begin names the pixel before it,
   as a box's right and bottom edges do. */
JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getSelectionRange(JNIEnv *env, jobject self, jobject a0, jobject a1)
{
	Page *pg = page_of(env, self);
	jclass k = (*env)->FindClass(env, "com/syteria/kernel/QzFlowPosition"), pk;
	jmethodID ctor = (*env)->GetMethodID(env, k, "<init>", "(JJJ)V");
	jfieldID fx, fy;
	float x0, y0, x1, y1;
	long bp, ba, ep, ea, t;
	jobjectArray r;
	if (!pg || !a0 || !a1)
		return (*env)->NewObjectArray(env, 0, k, NULL);
	pk = (*env)->GetObjectClass(env, a0);
	fx = (*env)->GetFieldID(env, pk, "mX", "F");
	fy = (*env)->GetFieldID(env, pk, "mY", "F");
	x0 = (*env)->GetFloatField(env, a0, fx), y0 = (*env)->GetFloatField(env, a0, fy);
	x1 = (*env)->GetFloatField(env, a1, fx), y1 = (*env)->GetFloatField(env, a1, fy);
	if (!cell_near(pg, x0, y0, &bp, &ba, 1) || !cell_near(pg, x1 > x0 ? x1 - 1 : x1, y1 > y0 ? y1 - 1 : y1, &ep, &ea, 1))
		return (*env)->NewObjectArray(env, 0, k, NULL);
	if (ep < bp || (ep == bp && ea < ba)) {
		t = bp, bp = ep, ep = t;
		t = ba, ba = ea, ea = t;
	}
	r = (*env)->NewObjectArray(env, 2, k, NULL);
	(*env)->SetObjectArrayElement(env, r, 0, (*env)->NewObject(env, k, ctor, (jlong)pg->c, (jlong)bp, (jlong)ba));
	(*env)->SetObjectArrayElement(env, r, 1, (*env)->NewObject(env, k, ctor, (jlong)pg->c, (jlong)ep, (jlong)ea + 1));
	return r;
}

/* One box a line for the part of the range on the page. */
JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getTextRects(JNIEnv *env, jobject self, jobject a0, jobject a1)
{
	Page *pg = page_of(env, self);
	jclass k = (*env)->FindClass(env, "com/syteria/kernel/QzBox");
	jmethodID ctor = (*env)->GetMethodID(env, k, "<init>", "(FFFF)V");
	long bp, ba, ep, ea, p;
	float *box = NULL, first[4], last[4];
	int n = 0, i;
	jobjectArray r;
	if (!pg || !a0 || !a1)
		return (*env)->NewObjectArray(env, 0, k, NULL);
	clip_pos(env, pg, a0, &bp, &ba);
	clip_pos(env, pg, a1, &ep, &ea);
	for (p = bp; p <= ep; p++) {
		long from = p == pg->p0 ? pg->a0 : 0, s = p == bp ? ba : from, e = p == ep ? ea : para_len(pg, p);
		while (s < e) {
			long line_end = from + ((s - from) / pg->cols + 1) * pg->cols;
			if (line_end > e)
				line_end = e;
			cell_rect(pg, p, s, first);
			cell_rect(pg, p, line_end - 1, last);
			box = realloc(box, sizeof(float) * 4 * (n + 1));
			box[4 * n] = first[0];
			box[4 * n + 1] = first[1];
			box[4 * n + 2] = last[2];
			box[4 * n + 3] = last[3];
			n++;
			s = line_end;
		}
	}
	r = (*env)->NewObjectArray(env, n, k, NULL);
	for (i = 0; i < n; i++)
		(*env)->SetObjectArrayElement(env, r, i, (*env)->NewObject(env, k, ctor, box[4 * i], box[4 * i + 1], box[4 * i + 2], box[4 * i + 3]));
	free(box);
	return r;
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

/* Whether the object is on the page; its box then is the line of the character it stands before
   (at the end of its chapter, the end of the last paragraph). */
static int obj_box(Page *pg, Obj *o, float r[4])
{
	Book *b = pg->b;
	long p = o->p, a = o->a;
	int last = pg == &b->pg[pg->c][b->npg[pg->c] - 1];
	if (o->c != pg->c || !o->src || b->npara[o->c] == 0)
		return 0;
	if (p >= b->npara[o->c]) {
		p = b->npara[o->c] - 1;
		a = para_len(pg, p);
	}
	if (a > para_len(pg, p))
		a = para_len(pg, p);
	if (p < pg->p0 || (p == pg->p0 && a < pg->a0) || (!last && (p > pg->p1 || (p == pg->p1 && a >= pg->a1))))
		return 0;
	cell_rect(pg, p, a, r);
	r[0] = (float)pg->x0;
	r[2] = (float)(pg->x0 + pg->cols * pg->cw);
	return 1;
}

static void set_field(JNIEnv *env, jobject o, const char *name, const char *sig, jobject v)
{
	(*env)->SetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig), v);
}

/* The page's objects of the kind ('a' split by its background flag bg) as objects of class cls. */
static jobjectArray page_objects(JNIEnv *env, jobject self, int kind, int bg, const char *cls)
{
	Page *pg = page_of(env, self);
	jclass k = (*env)->FindClass(env, cls), bk = (*env)->FindClass(env, "com/syteria/kernel/QzBox"),
			fk = (*env)->FindClass(env, "com/syteria/kernel/QzFlowPosition");
	jmethodID box_ctor = (*env)->GetMethodID(env, bk, "<init>", "(FFFF)V");
	jobjectArray r;
	jobject list[64];
	int n = 0, i;
	if (!pg)
		return NULL;
	for (i = 0; i < pg->b->nobj && n < 64; i++) {
		Obj *o = &pg->b->obj[i];
		float x[4];
		jobject it, box, pos;
		if (o->kind != kind || (kind == 'a' && o->type != bg) || !obj_box(pg, o, x))
			continue;
		it = (*env)->NewObject(env, k, (*env)->GetMethodID(env, k, "<init>", "()V"));
		box = (*env)->NewObject(env, bk, box_ctor, x[0], x[1], x[2], x[3]);
		pos = (*env)->NewObject(env, fk, (*env)->GetMethodID(env, fk, "<init>", "(JJJ)V"), (jlong)o->c, (jlong)o->p, (jlong)o->a);
		if (kind == 'i' || kind == 'g') {
			set_field(env, it, "mBoundingBox", "Lcom/syteria/kernel/QzBox;", box);
			set_field(env, it, "mClipBox", "Lcom/syteria/kernel/QzBox;", (*env)->NewObject(env, bk, box_ctor, 0.f, 0.f, x[2] - x[0], x[3] - x[1]));
			set_field(env, it, "mSrcImagePath", "Ljava/lang/String;", jstr(env, o->src));
			set_field(env, it, "mMainTitle", "Ljava/lang/String;", jstr(env, o->title));
		} else if (kind == 'w') {
			set_field(env, it, "mBox", "Lcom/syteria/kernel/QzBox;", box);
			set_field(env, it, "mStartPos", "Lcom/syteria/kernel/QzFlowPosition;", pos);
			set_field(env, it, "mLinkUrl", "Ljava/lang/String;", jstr(env, o->src));
		} else if (bg) {
			set_field(env, it, "mAudioPath", "Ljava/lang/String;", jstr(env, o->src));
		} else {
			(*env)->SetIntField(env, it, (*env)->GetFieldID(env, k, "mObjType", "I"), kind == 'v' ? o->type : 14);
			set_field(env, it, kind == 'v' ? "mVideoPath" : "mAudioPath", "Ljava/lang/String;", jstr(env, o->src));
			set_field(env, it, "mPlaceImagePath", "Ljava/lang/String;", jstr(env, o->poster));
			set_field(env, it, "mMainTitle", "Ljava/lang/String;", jstr(env, o->title));
			set_field(env, it, "mRectBox", "Lcom/syteria/kernel/QzBox;", box);
			set_field(env, it, "mFlowPos", "Lcom/syteria/kernel/QzFlowPosition;", pos);
		}
		list[n++] = it;
	}
	r = (*env)->NewObjectArray(env, n, k, NULL);
	for (i = 0; i < n; i++)
		(*env)->SetObjectArrayElement(env, r, i, list[i]);
	return r;
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getPageVideoInfo(JNIEnv *env, jobject self)
{
	return page_objects(env, self, 'v', 0, "com/syteria/kernel/QzVideoInfo");
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getPageAudioInfo(JNIEnv *env, jobject self)
{
	return page_objects(env, self, 'a', 0, "com/syteria/kernel/QzAudioInfo");
}

/* The recorded mark of the kind under the point a0 (a QzPos) on the page; NULL when none. */
static Mark *mark_at(JNIEnv *env, Page *pg, jobject a0, int kind)
{
	jclass k;
	long p, a;
	int i;
	if (!pg || !a0)
		return NULL;
	k = (*env)->GetObjectClass(env, a0);
	if (!cell_at(pg, (*env)->GetFloatField(env, a0, (*env)->GetFieldID(env, k, "mX", "F")),
			(*env)->GetFloatField(env, a0, (*env)->GetFieldID(env, k, "mY", "F")), &p, &a))
		return NULL;
	for (i = 0; i < pg->b->nmark; i++) {
		Mark *m = &pg->b->marks[i];
		if (m->kind == kind && m->c == pg->c && m->p1 >= 0 && (p > m->p0 || (p == m->p0 && a >= m->a0))
				&& (p < m->p1 || (p == m->p1 && a < m->a1)))
			return m;
	}
	return NULL;
}

/* The link under the point, its target resolved against the chapter when it is only "#id". */
JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_hitTestLink(JNIEnv *env, jobject self, jobject a0)
{
	Page *pg = page_of(env, self);
	Mark *m = mark_at(env, pg, a0, 'a');
	jclass k;
	jobject r;
	char *target;
	if (!m)
		return NULL;
	k = (*env)->FindClass(env, "com/syteria/kernel/epublib/QzeLinkInfo");
	r = (*env)->NewObject(env, k, (*env)->GetMethodID(env, k, "<init>", "()V"));
	target = malloc(strlen(pg->b->hrefs[pg->c]) + strlen(m->s) + 1);
	sprintf(target, "%s%s", *m->s == '#' ? pg->b->hrefs[pg->c] : "", m->s);
	(*env)->SetObjectField(env, r, (*env)->GetFieldID(env, k, "mLinkTarget", "Ljava/lang/String;"), jstr(env, target));
	free(target);
	return r;
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_epublib_QzePage_setInvisible(JNIEnv *env, jobject self, jint a0)
{
}

JNIEXPORT jobjectArray JNICALL Java_com_syteria_kernel_epublib_QzePage_getInteractiveImages(JNIEnv *env, jobject self)
{
	return page_objects(env, self, 'i', 0, "com/syteria/kernel/epublib/QzeHitTestInfo");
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
	return page_objects(env, self, 'a', 1, "com/syteria/kernel/QzChapterAudioInfo");
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzePage_getCodeBlockCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_getGifImage(JNIEnv *env, jobject self, jint a0)
{
	jobjectArray gifs = page_objects(env, self, 'g', 0, "com/syteria/kernel/epublib/QzeHitTestInfo");
	return gifs && a0 >= 0 && a0 < (*env)->GetArrayLength(env, gifs) ? (*env)->GetObjectArrayElement(env, gifs, a0) : NULL;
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
	return page_objects(env, self, 'w', 0, "com/syteria/kernel/epublib/QzeExternLinkInfo");
}

JNIEXPORT jint JNICALL Java_com_syteria_kernel_epublib_QzePage_getGifImageCount(JNIEnv *env, jobject self)
{
	jobjectArray gifs = page_objects(env, self, 'g', 0, "com/syteria/kernel/epublib/QzeHitTestInfo");
	return gifs ? (*env)->GetArrayLength(env, gifs) : 0;
}

/* The footnote reference under the point: its box and the text of the note it points at
   (an aside ends where it closes, another element with that id at the end of its paragraph). */
JNIEXPORT jobject JNICALL Java_com_syteria_kernel_epublib_QzePage_hitTestFootnote(JNIEnv *env, jobject self, jobject a0)
{
	Page *pg = page_of(env, self);
	Mark *m = mark_at(env, pg, a0, 'n'), *note = NULL;
	const char *hash;
	char *text;
	float r0[4], r1[4];
	size_t n = 0;
	int q, c;
	jclass bk, k;
	jobject box, r;
	if (!m)
		return NULL;
	hash = strchr(m->s, '#');
	c = *m->s == '#' ? pg->c : (int)chapter_by_uri(pg->b, m->s);
	if (hash)
		note = mark_of_id(pg->b, c, hash + 1);
	if (!note)
		return NULL;
	text = malloc(1);
	for (q = note->p0; q < pg->b->npara[c] && (note->p1 < 0 || q <= note->p1); q++) {
		const char *para = pg->b->paras[c][q];
		size_t from = q == note->p0 ? byte_of(para, note->a0) : 0;
		size_t to = note->kind == 'f' && q == note->p1 ? byte_of(para, note->a1) : strlen(para);
		if (to <= from)
			continue;
		text = realloc(text, n + (to - from) + 2);
		if (n)
			text[n++] = '\n';
		memcpy(text + n, para + from, to - from);
		n += to - from;
		if (note->kind == 'i')
			break;
	}
	text[n] = 0;
	cell_rect(pg, m->p0, m->a0, r0);
	cell_rect(pg, m->p0, m->p1 == m->p0 && m->a1 > m->a0 ? m->a1 - 1 : m->a0, r1);
	bk = (*env)->FindClass(env, "com/syteria/kernel/QzBox");
	box = (*env)->NewObject(env, bk, (*env)->GetMethodID(env, bk, "<init>", "(FFFF)V"), r0[0], r0[1],
			r1[2] > r0[2] ? r1[2] : r0[2], r1[3] > r0[3] ? r1[3] : r0[3]);
	k = (*env)->FindClass(env, "com/syteria/kernel/epublib/QzeFootnoteInfo");
	r = (*env)->NewObject(env, k, (*env)->GetMethodID(env, k, "<init>", "(Lcom/syteria/kernel/QzBox;Ljava/lang/String;)V"),
			box, jstr(env, text));
	free(text);
	return r;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_QzUtils_calcUniversalBookId(JNIEnv *env, jclass cls, jstring a0)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_com_syteria_kernel_QzUtils_chs2chtText(JNIEnv *env, jclass cls, jstring a0)
{
	return a0; /* text is left as it is */
}

JNIEXPORT void JNICALL Java_com_syteria_kernel_QzUtils_blurBitmap(JNIEnv *env, jclass cls, jobject a0, jint a1)
{
}

JNIEXPORT jlong JNICALL Java_com_syteria_kernel_txtlib_QztBook_prepareParseContent(JNIEnv *env, jobject self, jlong a0)
{
	return 0;
}

