/*
 * Names of the tables and columns of the book library database: books and their management fields,
 * tags and the book-to-tag map, categories, annotations and per-book reading progress. Because the
 * class extends BaseColumns, the standard _id and _count column names are reachable through it as
 * well.
 */
package com.syteria.reader.domain.provider;

import android.provider.BaseColumns;

/**
 * Only static string constants are declared, so the class is used for its names and not for
 * instances.
 */
public class ReaderColumns implements BaseColumns {
	
	public static final String TABLE_BOOKS = "books";
	public static final String TABLE_BOOK_TAGS = "book_tags";
	public static final String TABLE_BOOK_TAG_MAP = "book_tag_map";
	public static final String TABLE_BOOK_CATEGORIES = "book_categories";
	public static final String TABLE_ANNOTATIONS = "annotations";
	/**
	 * The progress table and column strings match those in
	 * com.syteria.reader.provider.ReaderColumns; change both together or they name different
	 * columns.
	 */
	public static final String TABLE_BOOK_READ_PROGRESS = "booksreadprogress";
	
	/** Management **/
	public static final String BOOK_UUID = "book_uuid";
	/**
	 * BOOK_UUID has the same text, book_uuid, as PROGRESS_BOOK_UUID below, so both constants name
	 * one column string.
	 */
	public static final String BOOK_NAME = "book_name";
	public static final String BOOK_DETAIL = "book_detail";
	public static final String AUTHOR = "author";
	public static final String CONTENT_ENCODING = "content_encoding";
	public static final String BOOK_TYPE = "book_type";
	public static final String BOOK_ID = "book_id";
	public static final String BOOK_FORMAT = "book_format";
	public static final String ORDER_UUID = "order_uuid";
	public static final String BOOK_REVISION = "book_revision";
	public static final String FILE_SIZE = "file_size";
	public static final String BOOK_URI = "book_uri";
	public static final String ONLINE_COVER_URI = "online_cover_uri";
	public static final String ADDED_FROM = "added_from";
	public static final String ADDED_DATE = "added_date";
	/**
	 * The reading position, date and statistics columns sit in the management group beside the
	 * book fields, not in the progress group.
	 */
	public static final String LAST_READING_POSITION = "last_reading_position";
	public static final String LAST_READING_DATE = "last_reading_date";
	public static final String READING_STATISTICS = "reading_statistics";
	public static final String DRM = "drm";
	public static final String CLOUD = "cloud";
	
	/** Tag **/
	public static final String TAG_NAME = "tag_name";
	public static final String TAG_TYPE = "tag_type";
	/**
	 * TAG_ID is declared only in the tag group, although its string is the same in any table that
	 * uses it.
	 */
	public static final String TAG_ID = "tag_id";
	
	/** Annotation **/
	public static final String ANNOTATION_UUID = "annotation_uuid";
	public static final String ANNOTATION_RANGE = "annotation_range";
	public static final String ANNOTATION_TYPE = "annotation_type";
	public static final String ANNOTATION_SAMPLE = "annotation_sample";
	public static final String ANNOTATION_BODY = "annotation_body";
	/**
	 * Unlike the other annotation columns, this string is modified_date with no annotation_
	 * prefix.
	 */
	public static final String ANNOTATION_MODIFIED_DATE = "modified_date";
	
	/** Category **/
	public static final String CATEGORY_TYPE = "category_type";
	/**
	 * Category columns are read together with CATEGORY_TYPE above.
	 */
	public static final String CATEGORY_NAME = "category_name";
	public static final String CATEGORY_ITEMS = "category_items";
	
	/** Progress **/
    public static final String PROGRESS_BOOK_UUID = "book_uuid";
    /**
     * Progress columns use a book_ prefix in their strings even though the constant names start
     * with PROGRESS_.
     */
    public static final String PROGRESS_TOTAL_PARA = "book_total_para";
    public static final String PROGRESS_READ_INFO = "book_read_info";
}
