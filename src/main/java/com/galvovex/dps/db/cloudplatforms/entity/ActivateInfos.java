/*
 * Maps one row of the dps_activate_info table through ORMLite annotations, keyed by user_id, with
 * five more columns: four strings and an int activation flag. The getters and setters only copy
 * values, and any checks happen in the code that calls them.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "dps_activate_info")
public class ActivateInfos {

	/**
	 * With id = true, userid is the primary key, so ORMLite's by-id lookups, updates and deletes
	 * match on this value. It is not generated, so the caller supplies it.
	 */
	@DatabaseField(id = true, columnName = "user_id", dataType = DataType.STRING)
	private String userid;
	@DatabaseField(columnName = "general_key", dataType = DataType.STRING)
	private String generalKey;
	@DatabaseField(columnName = "cloud_version", dataType = DataType.STRING)
	private String cloudversion;
	@DatabaseField(columnName = "user_type", dataType = DataType.STRING)
	private String userType;
	@DatabaseField(columnName = "loginname", dataType = DataType.STRING)
	private String loginName;
	/**
	 * An int field defaults to 0, so a new instance reads as not activated until setActivateState
	 * is called.
	 */
	@DatabaseField(columnName = "activate_state", dataType = DataType.INTEGER)
	private int activateState;// 0、未激活，1已经激活
	
	
	public String getGeneralKey() {
		return generalKey;
	}
	public void setGeneralKey(String generalKey) {
		this.generalKey = generalKey;
	}
	public String getCloudversion() {
		return cloudversion;
	}
	public void setCloudversion(String cloudversion) {
		this.cloudversion = cloudversion;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public int getActivateState() {
		return activateState;
	}
	public void setActivateState(int activateState) {
		this.activateState = activateState;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	
}
