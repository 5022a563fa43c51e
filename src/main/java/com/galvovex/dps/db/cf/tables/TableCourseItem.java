/*
 * Names the course_item table and its id column, the target of TableNote's foreign key.
 */
package com.galvovex.dps.db.cf.tables;

public class TableCourseItem extends AbsTable {
	public static final String TABLE_NAME = "course_item";

	public static final String COURSE_ITEM_ID = "id";

	@Override
	public String getCreateTableSQLString() {
		return null;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
