/*
 * Keeps one book's annotations in a list that is filled from the annotations table on first use
 * and then kept in step with each insert, delete and update this class sends to the main database.
 * load turns rows into Bookmark or Comment objects, and values turns them back into column values;
 * the anchors travel as EpubCharAnchor JSON. The cached list changes only through this class's own
 * writes or through reloadAnnotationsWhenDatabaseChanged, which reads the table again.
 */
package com.syteria.reader.domain.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;

import com.syteria.reader.common.database.ManagedDatabase;
import com.syteria.reader.domain.document.epub.EpubCharAnchor;
import com.syteria.reader.domain.provider.ReaderColumns;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The annotations of one book, loaded from and written to the annotations table of the main
 * database. The anchors are stored as JSON in annotation_range; a comment's note and colour in
 * annotation_body.
 */
class BookAnnotationHelper {
	private final BookshelfContext mContext;
	private final long mBookId;
	private final BookFormat mFormat;
	/**
	 * Null until the first read; annotations() fills it, so the query runs at most once between
	 * reloads.
	 */
	private ArrayList<Annotation> mAnnotations = null;

	BookAnnotationHelper(BookshelfContext context, long bookId, BookFormat format) {
		mContext = context;
		mBookId = bookId;
		mFormat = format;
	}

	private ManagedDatabase db() {
		return mContext.getMainDb();
	}

	private ArrayList<Annotation> annotations() {
		if (mAnnotations == null) {
			mAnnotations = load();
		}
		return mAnnotations;
	}

	private ArrayList<Annotation> load() {
		ArrayList<Annotation> list = new ArrayList<Annotation>();
		// Rows come oldest first by _id. The column order here is what the getString and getLong
		// indices below rely on.
		Cursor c = db().rawQuery("SELECT _id, " + ReaderColumns.ANNOTATION_UUID + ", " + ReaderColumns.ANNOTATION_TYPE
				+ ", " + ReaderColumns.ANNOTATION_RANGE + ", " + ReaderColumns.ANNOTATION_SAMPLE + ", "
				+ ReaderColumns.ANNOTATION_BODY + ", " + ReaderColumns.ADDED_DATE + ", "
				+ ReaderColumns.ANNOTATION_MODIFIED_DATE + " FROM " + ReaderColumns.TABLE_ANNOTATIONS + " WHERE "
				+ ReaderColumns.BOOK_ID + " = ? ORDER BY _id", new String[] { Long.toString(mBookId) });
		if (c == null) {
			return list;
		}
		try {
			while (c.moveToNext()) {
				// Each row has its own catch, so a row with broken range JSON is skipped and the
				// rest still load.
				try {
				// Any type other than COMMENT, including null, is read as a bookmark.
				boolean isComment = AnnotationType.COMMENT.name().equals(c.getString(2));
				Annotation a = isComment ? Annotation.newComment(c.getString(1)) : Annotation.newBookmark(c.getString(1));
				a.setId(c.getLong(0));
				a.setBookId(mBookId);
				JSONObject range = new JSONObject(c.getString(3));
				// valueOf returns null for an anchor that lacks its indices, such as the empty
				// object values writes for a null anchor, so such an annotation loads with a null
				// anchor.
				a.setStartAnchor(EpubCharAnchor.valueOf(range.getJSONObject("start")));
				a.setEndAnchor(EpubCharAnchor.valueOf(range.getJSONObject("end")));
				a.setSample(c.getString(4));
				// With no body a comment keeps an empty note and colour 0; optString and optInt
				// give the same for missing keys.
				if (isComment && !c.isNull(5)) {
					JSONObject body = new JSONObject(c.getString(5));
					((Comment) a).setNoteText(body.optString("note"));
					((Comment) a).setHighlightColor(body.optInt("color"));
				}
				a.setAddedDate(c.getLong(6));
				a.setModifiedDate(c.getLong(7));
				list.add(a);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the cursor is released even when the loop throws.
			c.close();
		}
		return list;
	}

	/**
	 * The book id always comes from this helper, not from the annotation. The raw sample is
	 * stored, not the flattened one getSample shows.
	 */
	private ContentValues values(Annotation a) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put(ReaderColumns.BOOK_ID, mBookId);
		cv.put(ReaderColumns.ANNOTATION_UUID, a.getAnnotationUuid());
		cv.put(ReaderColumns.ANNOTATION_TYPE, a.getType().name());
		JSONObject range = new JSONObject();
		range.put("start", a.getStartAnchor() == null ? new JSONObject() : a.getStartAnchor().toJson());
		range.put("end", a.getEndAnchor() == null ? new JSONObject() : a.getEndAnchor().toJson());
		cv.put(ReaderColumns.ANNOTATION_RANGE, range.toString());
		cv.put(ReaderColumns.ANNOTATION_SAMPLE, a.getOriginalSample());
		// Bookmarks put no body, so an update of a bookmark leaves that column as it was.
		if (a instanceof Comment) {
			JSONObject body = new JSONObject();
			body.put("note", ((Comment) a).getNoteText());
			body.put("color", ((Comment) a).getHighlightColor());
			cv.put(ReaderColumns.ANNOTATION_BODY, body.toString());
		}
		cv.put(ReaderColumns.ADDED_DATE, a.getAddedDate());
		cv.put(ReaderColumns.ANNOTATION_MODIFIED_DATE, a.getModifiedDate());
		return cv;
	}

	public Annotation[] getAnnotations() {
		// A new array on each call, but it holds the same annotation objects as the cache.
		return annotations().toArray(new Annotation[0]);
	}

	public void addAnnotation(Annotation annotation) {
		try {
			annotation.setBookId(mBookId);
			// The annotation enters the cache only after values and insert have run; if values
			// throws, nothing is written or cached.
			long id = db().insert(ReaderColumns.TABLE_ANNOTATIONS, null, values(annotation));
			annotation.setId(id);
			annotations().add(annotation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeAnnotation(Annotation annotation) {
		// Matches by uuid alone, across all books. The loop then drops every cached entry with
		// that uuid.
		db().delete(ReaderColumns.TABLE_ANNOTATIONS, ReaderColumns.ANNOTATION_UUID + " = ?",
				new String[] { annotation.getAnnotationUuid() });
		// Walks backwards so that removing an entry does not shift the next one to be checked.
		for (int i = annotations().size() - 1; i >= 0; --i) {
			if (annotations().get(i).getAnnotationUuid().equals(annotation.getAnnotationUuid())) {
				annotations().remove(i);
			}
		}
	}

	public void updateAnnotation(Annotation annotation) {
		try {
			// Stamped first so the stored row and the object carry the same modified date.
			annotation.setModifiedDate(System.currentTimeMillis());
			db().update(ReaderColumns.TABLE_ANNOTATIONS, values(annotation), ReaderColumns.ANNOTATION_UUID + " = ?",
					new String[] { annotation.getAnnotationUuid() });
			for (int i = 0; i < annotations().size(); ++i) {
				if (annotations().get(i).getAnnotationUuid().equals(annotation.getAnnotationUuid())) {
					// The caller's object replaces the cached one, so later reads see that
					// instance.
					annotations().set(i, annotation);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reloadAnnotationsWhenDatabaseChanged() {
		mAnnotations = load();
	}
}
