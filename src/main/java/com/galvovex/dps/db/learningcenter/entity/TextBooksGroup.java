/*
 * Persists two fields per group, an int key and a name, with plain accessors.
 */
package com.galvovex.dps.db.learningcenter.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 书架分组，ORMLite 表 dps_group，主键 group_id。
 */
@DatabaseTable(tableName = "dps_group")
public class TextBooksGroup {

	/**
	 * The key is supplied by the caller, not generated, so two groups saved with the same id
	 * address one row; an unset id is 0.
	 */
	@DatabaseField(id = true, columnName = "group_id", dataType = DataType.INTEGER)
	private int groupID;
	@DatabaseField(columnName = "group_name", dataType = DataType.STRING)
	private String groupName;

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
