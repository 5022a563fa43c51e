/*
 * Constants for the reader's content provider: the authority, table names, column names, MIME
 * types and content URIs for books, tags, bookmarks, downloads, reading statistics and reading
 * progress. Several constants share one string, such as BOOKNAME and DOWNLOAD_BOOK_NAME, or URL
 * and DOWNLOAD_PATH, so the same column text is used in more than one table. The class is final
 * and declares only static fields.
 */
package com.syteria.reader.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ReaderColumns implements BaseColumns {

	public static final String AUTHORITY = "com.syteria.reader";
	public static final String AUTHOR = "author";
	public static final String TABLE_BOOK = "bookinfo";

	public static final String BOOKNAME = "book_name";
	public static final String BOOKTYPE = "book_type";
	public static final String RESOURCE_TYPE = "resource_type";
	public static final String ENCODING = "encoding";
	/**
	 * URL's column text is book_url, the same string as DOWNLOAD_PATH, while DOWNLOAD_URL is the
	 * different string down_url.
	 */
	public static final String URL = "book_url";
	public static final String SIZE = "size";
	public static final String CATEGORY = "category";
	public static final String PUBLISHER = "publisher";
	public static final String PUBLISHTIME = "publish_time";
	public static final String ABSTRACT = "abstract";
	public static final String SAMPLE = "sample";
	/**
	 * COVER is cover_url, which differs from the download table's book_cover_url.
	 */
	public static final String COVER = "cover_url";
	public static final String TAG_COUNTS = "tag_count";
	
	/*
	 *表示阅读进度的三个字段
	 */
	public static final String READINGPROGRESS_INDEX1= "readingprogress_index1";
	public static final String READINGPROGRESS_INDEX2= "readingprogress_index2";
	public static final String READINGPROGRESS_INDEX3= "readingprogress_index3";
	
	// 标签信息
	public static final String TABLE_BOOKTAG = "booktag";
	public static final String BOOKTAG_TAG_NAME = "tag_name";
	public static final String BOOKTAG_BOOK_COUNT = "book_count";
	public static final String BOOKTAG_CREATE_TIME = "create_time";
	/**
	 * CREATE_TIME has the same string as BOOKTAG_CREATE_TIME, so either constant names the
	 * create_time column.
	 */
	public static final String CREATE_TIME = "create_time";
	
	// 书本标签共享表
	public static final String TABLE_BOOKINFO_BOOKTAG = "bookinfo_booktag";
	/**
	 * BOOKINFO_BOOKTAG_BOOKID has the same text, book_id, as BOOK_ID and STATISTICS_BOOK_ID.
	 */
	public static final String BOOKINFO_BOOKTAG_TAGID = "tag_id";
	public static final String BOOKINFO_BOOKTAG_BOOKID = "book_id";
	
	//导入标签
	public static final String IMPORT_SOURCE_ID = "import_source_id";
	
	// 书签信息
	public static final String TABLE_BOOKMARK = "bookmarks";
	/**
	 * BOOK_ID is declared in the bookmark group, but its string is shared with the tag map and
	 * statistics book columns.
	 */
	public static final String BOOK_ID = "book_id";
	public static final String MARK_TIME = "mark_time";
	/**
	 * The three offsets are separate columns, so a bookmark position is stored as three values
	 * rather than one.
	 */
	public static final String OFFSET1 = "offset1";
	public static final String OFFSET2 = "offset2";
	public static final String OFFSET3 = "offset3";
	public static final String LATEST_CHAPTER = "latest_chapter";
	
	// 上次阅读信息
	public static final String LAST_READ_TIME = "last_read_time";
	public static final String CURRENT_CHAPTER = "current_chapter";
	
	
	/**
	 * 数据库内容的类型
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mibenex.reader";
	/**
	 * The MIME types follow the Android convention: vnd.android.cursor.dir for a set of rows and
	 * vnd.android.cursor.item for a single row.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mibenex.reader";

	/**
	 * The content:// style URL for this table
	 */
	public static final Uri CONTENT_URI_BOOK = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_BOOK);
	/**
	 * Each content URI is parsed once when the class loads. The book URI ends in bookinfo and this
	 * one ends in bookmarks.
	 */
	public static final Uri CONTENT_URI_BOOKMARK = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_BOOKMARK);

	/**
	 * The default sort order for this table
	 */
	public static final String DEFAULT_SORT_ORDER = "_ID DESC";
	
	/**
	 * Same strings as the progress constants in com.syteria.reader.domain.provider.ReaderColumns;
	 * keep them in step.
	 */
	public static final String TABLE_BOOK_READ_PROGRESS = "booksreadprogress";
    /**
     * The progress table has no content URI in this class, unlike bookinfo, bookmarks and
     * download.
     */
    public static final String PROGRESS_BOOK_UUID = "book_uuid";
    public static final String PROGRESS_TOTAL_PARA = "book_total_para";
    public static final String PROGRESS_READ_INFO = "book_read_info";
	
	//阅读时间
	public static final String READ_TOTAL_TIME = "read_total_time";
	
	public static final String DEFAULT_READING_MODE = "default_reading_mode";
	public static final String DEFAULT_COVER_ID = "default_cover_id";
	
	
	
	//下载表
			public static final String TABLE_DOWNLOAD = "download";
			public static final Uri CONTENT_URI_DOWNLOAD = Uri.parse("content://" + AUTHORITY + "/"
					+ TABLE_DOWNLOAD);

	/**
	 * Most download columns reuse book column strings: size, book_name, book_type, resource_type,
	 * abstract, author, book_url, publisher and publish_time match SIZE, BOOKNAME, BOOKTYPE,
	 * RESOURCE_TYPE, ABSTRACT, AUTHOR, URL, PUBLISHER and PUBLISHTIME.
	 */
	public static final String DOWNLOAD_URL = "down_url";
	public static final String DOWNLOAD_SIZE = "size";
	public static final String DOWNLOAD_BOOK_NAME = "book_name";
	public static final String DOWNLOAD_BOOK_TYPE = "book_type";
	public static final String DOWNLOAD_RESOURCE_TYPE = "resource_type";
	public static final String DOWNLOAD_ABSTRACT = "abstract";
	public static final String DOWNLOAD_COVER_URL = "book_cover_url";
	public static final String DOWNLOAD_COVER_PATH = "book_cover_path";
	public static final String DOWNLOAD_AUTHOR = "author";
	public static final String DOWNLOAD_PATH = "book_url";
	public static final String DOWNLOAD_PUBLISHER = "publisher";
	public static final String DOWNLOAD_PUBLISHTIME = "publish_time";
	
	
	
	
	
	//阅读统计表
	public static final String TABLE_STATISTICS = "statistics";
	
	/**
	 * The statistics table, like the progress table, has no content URI here.
	 */
	public static final String STATISTICS_BOOK_ID = "book_id";
	public static final String STATISTICS_OPEN_TIME = "open_time";
	public static final String STATISTICS_CLOSE_TIME = "close_time";
	
}
