/*
 * Maps rows of the iclass_batchcert table through ORMLite: a database-generated int id plus six
 * string columns. String constants name columns. Only CPID is wired into an annotation, and the
 * other columns that match a constant repeat its value as a literal.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "iclass_batchcert")
public class BatchCert_Rs {

	public static final String NAME = "name";
	/**
	 * Equals the default column name ORMLite derives from the id field, which carries no
	 * columnName.
	 */
	public static final String EMATERIAL_ID = "id";
	public static final String CPID = "cpid";
	public static final String USERID = "userid";
	public static final String UUID = "uuid";
	public static final String SUMNUM = "sumnum";
	public static final String USENUM = "usenum";
	public static final String LOGINNAME = "loginname";
	public static final String ENDTIME = "endtime";
	public static final String DESCRIPTION = "description";
	public static final String DATE = "date";
	public static final String FINISHED = "finished";
	public static final String DOWNLOADTYPE = "downloadtype";
	public static final String ICON_URL = "icon_path";
	public static final String FILE_URL = "file_path";
	public static final String ICON_NAME = "icon_name";
	public static final String MAINXML_URL = "mainxml_url";

	/**
	 * With generatedId, the value is 0 on a new instance. The database assigns the id on create,
	 * and ORMLite writes it back into this field.
	 */
	@DatabaseField(generatedId = true, dataType = DataType.INTEGER)
	private int id;

	@DatabaseField(columnName = CPID, dataType = DataType.STRING)
	private String cpid;

	/**
	 * Spelled as a literal that matches USERID, so editing one without the other makes them
	 * disagree.
	 */
	@DatabaseField(columnName = "userid", dataType = DataType.STRING)
	private String userid;

	@DatabaseField(columnName = "uuid", dataType = DataType.STRING)
	private String uuid;

	/**
	 * Counts are stored as text, so arithmetic such as sumNum "10" minus useNum "3" = 7 remaining
	 * needs both parsed first. Nothing here keeps useNum within sumNum.
	 */
	@DatabaseField(columnName = "sumnum", dataType = DataType.STRING)
	private String sumNum;

	@DatabaseField(columnName = "usenum", dataType = DataType.STRING)
	private String useNum;

	@DatabaseField(columnName = "loginname", dataType = DataType.STRING)
	private String loginname;

	@DatabaseField(columnName = "endtime", dataType = DataType.STRING)
	private String endTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getSumNum() {
		return sumNum;
	}

	public void setSumNum(String sumNum) {
		this.sumNum = sumNum;
	}

	public String getUseNum() {
		return useNum;
	}

	public void setUseNum(String useNum) {
		this.useNum = useNum;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

}
