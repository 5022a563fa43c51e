/*
 * Describes the t_glossary table of words, each with a category, an optional bookid, an owning
 * user_id and two boolean flags.
 */
package com.galvovex.dps.db.cf.tables;

public class TableGlossary extends AbsTable {
    public static final String WORD_ID = "glossary_id";

    public static final String WORD_VALUE = "value";

    public static final String WORD_CATEGORY = "category";

    public static final String WORD_BOOKID = "bookid";
    public static final String WORD_USER_ID="user_id";

    public static final String WORD_ALLOW_DELETE = "allowdelete";

    public static final String WORD_DEFINITION_URL = "definition_url";

    public static final String WORD_IS_CUSTOM = "is_custom";

    public static final String WORD_TABLE_NAME = "t_glossary";

    public String getTableName() {
        return WORD_TABLE_NAME;
    }

    public String getCreateTableSQLString() {
        // glossary_id is generated. value, category, user_id, allowdelete and is_custom are NOT
        // NULL with no defaults, so an insert that omits any of them fails, while bookid and
        // definition_url may be null.
        return "CREATE TABLE " + WORD_TABLE_NAME + " (" + WORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                WORD_VALUE + " VARCHAR(25) NOT NULL," + WORD_CATEGORY + " VARCHAR(2) NOT NULL," +
                WORD_BOOKID + " NVARCHAR(50)," +WORD_USER_ID +" VARCHAR(50) NOT NULL,"
                + WORD_ALLOW_DELETE + " BOOLEAN NOT NULL," + WORD_DEFINITION_URL + " NVARCHAR(250)," +
                WORD_IS_CUSTOM + " BOOLEAN NOT NULL" + ")";
    }
}
