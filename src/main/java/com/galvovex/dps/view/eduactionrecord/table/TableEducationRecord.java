/*
 * Builds the SQL that creates the education record table and reports the table name, both from the
 * same TABLENAME constant.
 */
package com.galvovex.dps.view.eduactionrecord.table;

import com.galvovex.dps.db.cf.tables.AbsTable;

/**
 * 存放笔记的数据库表类
 * 
 */
public class TableEducationRecord extends AbsTable {
	public static final String TABLENAME = "educationrecord";

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String RECORD_TYPE = "record_type";
	public static final String PAGE_NUM = "page_num";
	public static final String TIME_CREATED = "time_created";
	public static final String SHARE_STATE = "share_state";
	public static final String USER_ID = "user_id";
	public static final String BOOK_ID = "book_id";
	public static final String EXFC_ID = "exfc_id";
	public static final String META = "meta";
	public static final String FILE_PATH = "file_path";
	public static final String EXTRA = "extra";

	@Override
	public String getCreateTableSQLString() {
		// 创建该表SQL
		String sql = "CREATE TABLE "
				+ TABLENAME
				+ " ("
				+ ID
				+ " nvarchar(100) PRIMARY KEY NOT NULL, "
				+ NAME
				+ " nvarchar(100)," +
				// 记录类型 0：笔记，1：问答
				RECORD_TYPE + " INTEGER DEFAULT 0 NOT NULL," +
				// 起始页码 0
				PAGE_NUM + " INTEGER DEFAULT 0 NOT NULL," + TIME_CREATED
				+ " LONG NOT NULL," +
				// 个人共享状态 0：个人， 1：共享
				SHARE_STATE + " INTEGER DEFAULT 0 NOT NULL," + USER_ID
				+ " nvarchar(200) NOT NULL," +
				// 书籍id
				BOOK_ID + " nvarchar(200) NOT NULL," +
				// 资源id，与云端对应
				EXFC_ID + " nvarchar(200)," + META + " nvarchar(500)," +
				// 笔记文件路径
				FILE_PATH + " nvarchar(200)," +
				// 额外数据, 存放RealQuizz的json
				EXTRA + " nvarchar(3000));";

		return sql;
	}

	@Override
	public String getTableName() {

		// Returns the same constant used in the CREATE statement, so both always name the same
		// table.
		return TABLENAME;
	}
}
