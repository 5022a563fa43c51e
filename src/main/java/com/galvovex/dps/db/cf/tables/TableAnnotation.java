/*
 * Describes the annotation table: constants naming its columns, and the CREATE TABLE statement
 * built from them. Each row links to a textbook, so the textbook_id column and its foreign key
 * take their names from TableTextBook rather than from this class.
 */
package com.galvovex.dps.db.cf.tables;

public class TableAnnotation extends AbsTable {

    public static final String CreateTime= "createTime";
    public static final String TABLE_NAME = "annotation";

    public static final String ANNOTATION_USER_ID = "user_id";
    public static final String ANNOTATION_ID = "id";
    public static final String ANNOTATION_PAGENUM = "pageNum";
    public static final String ANNOTATION_RECORDNO = "recordNo";
    public static final String ANNOTATION_RECORDORDER = "recordOrder";
    public static final String ANNOTATION_SHAPES = "shapes";
    public static final String ANNOTATION_SHARESTATE = "shareState";
    public static final String ANNOTATION_Bitmap = "bitmap";
    public static final String ANNOTATION_META = "meta";

    @Override
    public String getCreateTableSQLString() {
        // id is a TEXT key rather than an autoincrement integer, so it is not generated.
        // textbook_id and user_id are NOT NULL with no default, while pageNum, recordNo and
        // recordOrder fall back to 0 when omitted.
        return "CREATE TABLE "
                + TABLE_NAME
                + " ("+ ANNOTATION_ID +" TEXT PRIMARY KEY, "+ TableTextBook.TEXTBOOK_ID+" TEXT NOT NULL,"+ ANNOTATION_PAGENUM +" INTEGER DEFAULT 0 NOT NULL,"+ ANNOTATION_RECORDNO +" INTEGER DEFAULT 0 NOT NULL,"
                + ANNOTATION_USER_ID + " TEXT NOT NULL,"+ ANNOTATION_RECORDORDER +" INTEGER DEFAULT 0 NOT NULL,"+ ANNOTATION_SHAPES +" Text,"+ ANNOTATION_META +" Text,"
                + ANNOTATION_SHARESTATE +" TINYINT,"+ ANNOTATION_Bitmap +" BLOB," +
                "FOREIGN KEY("+ TableTextBook.TEXTBOOK_ID+")REFERENCES "+ TableTextBook.TABLE_NAME+"("+TableTextBook.TEXTBOOK_ID+")"+");";
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
