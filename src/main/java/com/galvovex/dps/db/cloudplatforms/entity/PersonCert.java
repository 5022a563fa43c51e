/*
 * Keeps the getPersonCert payload unparsed in one ORMLite column.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * getPersonCert 的返回：用户已授权的书（data 为 PersonCertData 的 JSON 数组文本），存于表 iclass_personcert。
 */
@DatabaseTable(tableName = "iclass_personcert")
public class PersonCert {

	/**
	 * The text itself is the id, so an identical payload maps to the same row, while a changed
	 * payload is a different key rather than an update.
	 */
	@DatabaseField(id = true, columnName = "data", dataType = DataType.STRING)
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
