/*
 * Describes the textbook table through constants naming its columns and a builder for its CREATE
 * TABLE statement. The annotation and note_widget tables declare foreign keys on textbook_id using
 * this class's TEXTBOOK_ID and TABLE_NAME, so renaming either constant changes their statements as
 * well. The statement lists columns in an order unlike the constant declarations, so cursor reads
 * should go by column name.
 */
package com.galvovex.dps.db.cf.tables;

public class TableTextBook extends AbsTable {
    public String getTableName() {
        return TABLE_NAME;
    }

    public static final String TABLE_NAME = "textbook";

    public static final String TEXTBOOK_ID = "textbook_id";
    public static final String TEXTBOOK_NAME = "textbook_name";
    public static final String TEXTBOOK_COVER_URL = "cover_url";
    public static final String TEXTBOOK_COVER_LOCAL = "cover_local";
    public static final String TEXTBOOK_FILE_URL = "file_url";
    public static final String TEXTBOOK_COVER_NAME = "cover_name";
    public static final String TEXTBOOK_BELONG = "belong";
    public static final String TEXTBOOK_BELONGTYPE = "belong_type";
    public static final String TEXTBOOK_BOOKTYPE = "book_type";

    public static final String TEXTBOOK_AUTHOR = "author";

    public static final String TEXTBOOK_FILENAME = "file_name";

    public static final String TEXTBOOK_FILESIZE = "file_size";

    public static final String TEXTBOOK_DOWNLOAD_TYPE = "download_type";
    public static final String TEXTBOOK_FINISHED = "finished";
    /**
     * If the statement runs on SQLite, its type-name rules give LONG here and for file_updatetime,
     * and SHORT for finished, NUMERIC affinity, so whole-number timestamps are stored as integers.
     */
    public static final String TEXTBOOK_DATE = "date";
    public static final String TEXTBOOK_META = "meta";
    /**
     * Maps to the column "decription", the same string TableSaleBook uses, so raw SQL must use
     * that exact string.
     */
    public static final String TEXTBOOK_DESCRIPTION = "decription";
    public static final String TEXTBOOK_GROUP = "groupname";
    public static final String TEXTBOOK_HASACCREDIT = "accredit";
    public static final String TEXTBOOK_HASDECOMPRESSED = "decompressed";
    public static final String TEXTBOOK_RATE = "rate";
    public static final String TEXTBOOK_MAINXML = "mainxml";
    public static final String TEXTBOOK_ISDELETED = "isdeleted";
    public static final String TEXTBOOK_LOCALNAME = "local_book_name";
    /**
     * The column is "userid" here, while the annotation, note_widget and glossary tables use
     * "user_id", so queries that join them must name each side separately.
     */
    public static final String TEXTBOOK_USERID = "userid";
    public static final String TEXTBOOK_NETDISKPATH = "netdiskpath";

    public static final String TEXTBOOK_CPUSERID = "cpUserId";
    public static final String TEXTBOOK_FILEUPDATETIME = "file_updatetime";
    public static final String TEXTBOOK_NEEDUPDATE = "need_update";
    public static final String TEXTBOOK_READPROGRESS = "read_progress";
    public static final String TEXTBOOK_DESCVERSION = "desc_version";
    public static final String TEXTBOOK_ENDDATE = "endDate";
    public static final String TEXTBOOK_ENDDATEEXTEND = "endDateExtend";
    public static final String TEXTBOOK_USEENDTIME="useEndTime";

    public static final String TEXTBOOK_BEGINDATE="beginDate";
    /**
     * book_order is INTEGER and sorts numerically, while book_order_new is VARCHAR(100) and sorts
     * as text, so 10 follows 9 in the first but "10" precedes "9" in the second.
     */
    public static final String TEXTBOOK_ORDER="book_order";
    public static final String TEXTBOOK_ORDER_NEW="book_order_new";

    /**
     * file_version and need_update1 are INTEGER DEFAULT 0, whereas desc_version1 and file_version1
     * are VARCHAR(100) with no default, so the versions are stored in two forms.
     */
    public static final String TEXTBOOK_FILEVERSION = "file_version";
    public static final String TEXTBOOK_NEEDUPDATE1 = "need_update1";
    public static final String TEXTBOOK_DESCVERSION1 = "desc_version1";
    public static final String TEXTBOOK_FILEVERSION1= "file_version1";
    public static final String TEXTBOOK_NOTBELONG="not_belong";
    public static final String TEXTBOOK_LOCAL_CREATED="local_created";
    public static final String TEXTBOOK_FILE_COUNT="file_count";
    public static final String TEXTBOOK_RELATEDID="relatedId";
    public static final String TEXTBOOK_SHAREURL="shareUrl";

    /**
     * Maps to the column "isDowding", declared INTEGER DEFAULT 0, so a new row reads 0 until it is
     * set.
     */
    public static final String TEXTBOOK_ISDOWNLOADING="isDowding";

    public String getCreateTableSQLString() {
        // textbook_id is a VARCHAR(50) key that is not generated. groupname and finished are the
        // only other NOT NULL columns; finished defaults to 0 but groupname has no default, so
        // every insert must give a groupname. Only finished, desc_version, file_version,
        // need_update1 and isDowding have defaults, all 0; the rest start as null.
        return "CREATE TABLE " + TABLE_NAME + " (" + TEXTBOOK_ID + " VARCHAR(50) PRIMARY KEY," +
                TEXTBOOK_NAME + " NVARCHAR(100)," + TEXTBOOK_COVER_URL + " VARCHAR(100)," +
                TEXTBOOK_COVER_LOCAL + " VARCHAR(100)," + TEXTBOOK_FILE_URL + " VARCHAR(100)," +
                TEXTBOOK_COVER_NAME + " NVARCHAR(50)," + TEXTBOOK_DOWNLOAD_TYPE +
                " INTEGER," + TEXTBOOK_FINISHED + " SHORT DEFAULT 0 NOT NULL," + TEXTBOOK_DATE +
                " LONG," + TEXTBOOK_DESCRIPTION + " VARCHAR(500)," + TEXTBOOK_META +
                " NVARCHAR(300)," + TEXTBOOK_GROUP + " VARCHAR(50) NOT NULL," + TEXTBOOK_HASACCREDIT +
                " INTEGER," + TEXTBOOK_HASDECOMPRESSED + " INTEGER," + TEXTBOOK_RATE +
                " INTEGER," + TEXTBOOK_MAINXML + " VARCHAR(500)," + TEXTBOOK_ISDELETED + " INTEGER," +
                TEXTBOOK_NETDISKPATH + " VARCHAR(500)," + TEXTBOOK_LOCALNAME + " VARCHAR(100)," +
                TEXTBOOK_USERID + " VARCHAR(500)," + TEXTBOOK_BOOKTYPE + " INTEGER," + TEXTBOOK_AUTHOR +
                " VARCHAR(100)," + TEXTBOOK_FILENAME + " VARCHAR(100)," + TEXTBOOK_FILESIZE + " VARCHAR(40),"
                + TEXTBOOK_CPUSERID + " VARCHAR(500)," + TEXTBOOK_FILEUPDATETIME + " LONG," +
                TEXTBOOK_NEEDUPDATE + " INTEGER," + TEXTBOOK_READPROGRESS + " VARCHAR(50)," + TEXTBOOK_BELONGTYPE +
                " INTEGER," + TEXTBOOK_BELONG + " VARCHAR(50)," + TEXTBOOK_DESCVERSION + " INTEGER DEFAULT 0," +
                TEXTBOOK_ORDER + " INTEGER," + TEXTBOOK_ORDER_NEW + " VARCHAR(100)," + TEXTBOOK_FILEVERSION +
                " INTEGER DEFAULT 0," + TEXTBOOK_NEEDUPDATE1 + " INTEGER DEFAULT 0," +TEXTBOOK_DESCVERSION1 +
                " VARCHAR(100)," + TEXTBOOK_FILEVERSION1 + " VARCHAR(100)," + TEXTBOOK_NOTBELONG + " VARCHAR(100),"+
				TEXTBOOK_LOCAL_CREATED+" VARCHAR(100),"+TEXTBOOK_FILE_COUNT+" VARCHAR(100),"+TEXTBOOK_RELATEDID+" VARCHAR(100),"+TEXTBOOK_SHAREURL+" VARCHAR(500),"+
                TEXTBOOK_ISDOWNLOADING+" INTEGER DEFAULT 0"+
                 ");";
    }

}
