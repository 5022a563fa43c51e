/*
 * Maps one cloud-platform user to an ORMLite table: the annotations give each field its column and
 * type, and userid is the primary key. Each numeric field has two setters. One takes the primitive
 * for normal code; the other takes a String and passes it through toLong or toInt, which turn
 * null, blank or malformed text into 0 instead of throwing. The getters for the five long fields
 * return a boxed Long, which is never null because the field is primitive.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 云平台用户（登录接口的返回），ORMLite 表 iclass_cpuser。
 * CloudPlatformsUtils.getData 按字段名调用 setX(String) 填入服务器的值，所以每个字段都有 String 的 setter；
 * 时间为毫秒，personlOfflineUseTime 为离线可用天数，clientRenewType 为 1 时是机构用户。
 */
@DatabaseTable(tableName = "iclass_cpuser")
public class CPUser {

	/**
	 * id = true makes cpuser_id the row key, so ORMLite calls such as queryForId or update find
	 * the row by userid. The Java name differs from the column name, so raw SQL must use
	 * cpuser_id.
	 */
	@DatabaseField(id = true, columnName = "cpuser_id", dataType = DataType.STRING)
	private String userid;
	/**
	 * Every column name is given explicitly, so renaming a field alone does not rename its column.
	 */
	@DatabaseField(columnName = "loginname", dataType = DataType.STRING)
	private String loginname;
	@DatabaseField(columnName = "usertype", dataType = DataType.STRING)
	private String usertype;
	@DatabaseField(columnName = "personRole", dataType = DataType.STRING)
	private String personRole;
	@DatabaseField(columnName = "pwd", dataType = DataType.STRING)
	private String pwd;
	@DatabaseField(columnName = "udid", dataType = DataType.STRING)
	private String udid;
	@DatabaseField(columnName = "telephone", dataType = DataType.STRING)
	private String telephone;
	@DatabaseField(columnName = "email", dataType = DataType.STRING)
	private String email;
	@DatabaseField(columnName = "secretKey", dataType = DataType.STRING)
	private String secretKey;
	@DatabaseField(columnName = "sourcePlatform", dataType = DataType.STRING)
	private String sourcePlatform;
	@DatabaseField(columnName = "sourceOrgCode", dataType = DataType.STRING)
	private String sourceOrgCode;
	@DatabaseField(columnName = "sourceLoginName", dataType = DataType.STRING)
	private String sourceLoginName;
	@DatabaseField(columnName = "cloudversion", dataType = DataType.STRING)
	private String cloudversion;
	@DatabaseField(columnName = "passport", dataType = DataType.STRING)
	private String passport;
	@DatabaseField(columnName = "androidAmount", dataType = DataType.STRING)
	private String androidAmount;
	@DatabaseField(columnName = "androidAmountShowName", dataType = DataType.STRING)
	private String androidAmountShowName;
	/**
	 * The long columns hold 0 when never set or when the String setter received unparsable text,
	 * so a 0 cannot be told apart from a real zero.
	 */
	@DatabaseField(columnName = "systime", dataType = DataType.LONG)
	private long systime;
	@DatabaseField(columnName = "loginDate", dataType = DataType.LONG)
	private long loginDate;
	@DatabaseField(columnName = "beginDate", dataType = DataType.LONG)
	private long beginDate;
	@DatabaseField(columnName = "endDate", dataType = DataType.LONG)
	private long endDate;
	@DatabaseField(columnName = "endDateExtend", dataType = DataType.LONG)
	private long endDateExtend;
	/**
	 * The two int columns follow the same rule through toInt.
	 */
	@DatabaseField(columnName = "personlOfflineUseTime", dataType = DataType.INTEGER)
	private int personlOfflineUseTime;
	@DatabaseField(columnName = "clientRenewType", dataType = DataType.INTEGER)
	private int clientRenewType;

	/**
	 * Trims before parsing, so " 42 " gives 42. Null gives 0 without calling parseLong, and any
	 * NumberFormatException also gives 0, whether from "abc", from "4.5", or from
	 * "9223372036854775808", which is one past Long.MAX_VALUE.
	 */
	static long toLong(String value) {
		try {
			return value == null ? 0 : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Follows the same rule as toLong but for int: "7" gives 7, while "2147483648", one past
	 * Integer.MAX_VALUE, or "1.5" gives 0.
	 */
	static int toInt(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getPersonRole() {
		return personRole;
	}

	public void setPersonRole(String personRole) {
		this.personRole = personRole;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getSourcePlatform() {
		return sourcePlatform;
	}

	public void setSourcePlatform(String sourcePlatform) {
		this.sourcePlatform = sourcePlatform;
	}

	public String getSourceOrgCode() {
		return sourceOrgCode;
	}

	public void setSourceOrgCode(String sourceOrgCode) {
		this.sourceOrgCode = sourceOrgCode;
	}

	public String getSourceLoginName() {
		return sourceLoginName;
	}

	public void setSourceLoginName(String sourceLoginName) {
		this.sourceLoginName = sourceLoginName;
	}

	public String getCloudversion() {
		return cloudversion;
	}

	public void setCloudversion(String cloudversion) {
		this.cloudversion = cloudversion;
	}

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}

	public String getAndroidAmount() {
		return androidAmount;
	}

	public void setAndroidAmount(String androidAmount) {
		this.androidAmount = androidAmount;
	}

	public String getAndroidAmountShowName() {
		return androidAmountShowName;
	}

	public void setAndroidAmountShowName(String androidAmountShowName) {
		this.androidAmountShowName = androidAmountShowName;
	}

	/**
	 * Returns the primitive autoboxed to Long, so the result is never null.
	 */
	public Long getSystime() {
		return systime;
	}

	public void setSystime(long systime) {
		this.systime = systime;
	}

	/**
	 * The String overload serves the reflective setX(String) path; a caller passing a long value
	 * gets the long overload, chosen at compile time.
	 */
	public void setSystime(String systime) {
		this.systime = toLong(systime);
	}

	public Long getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(long loginDate) {
		this.loginDate = loginDate;
	}

	/**
	 * Uses the same String-to-long conversion; null or "abc" stores 0.
	 */
	public void setLoginDate(String loginDate) {
		this.loginDate = toLong(loginDate);
	}

	public Long getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(long beginDate) {
		this.beginDate = beginDate;
	}

	/**
	 * Malformed text such as "12a" stores 0 and overwrites the previous value instead of keeping
	 * it.
	 */
	public void setBeginDate(String beginDate) {
		this.beginDate = toLong(beginDate);
	}

	public Long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = toLong(endDate);
	}

	public Long getEndDateExtend() {
		return endDateExtend;
	}

	public void setEndDateExtend(long endDateExtend) {
		this.endDateExtend = endDateExtend;
	}

	public void setEndDateExtend(String endDateExtend) {
		this.endDateExtend = toLong(endDateExtend);
	}

	/**
	 * Unlike the long getters, this returns a primitive int.
	 */
	public int getPersonlOfflineUseTime() {
		return personlOfflineUseTime;
	}

	public void setPersonlOfflineUseTime(int personlOfflineUseTime) {
		this.personlOfflineUseTime = personlOfflineUseTime;
	}

	/**
	 * Goes through toInt, so " 30 " stores 30 and "thirty" stores 0.
	 */
	public void setPersonlOfflineUseTime(String personlOfflineUseTime) {
		this.personlOfflineUseTime = toInt(personlOfflineUseTime);
	}

	public int getClientRenewType() {
		return clientRenewType;
	}

	public void setClientRenewType(int clientRenewType) {
		this.clientRenewType = clientRenewType;
	}

	/**
	 * Also goes through toInt; an unparsable value stores 0 and overwrites any earlier value.
	 */
	public void setClientRenewType(String clientRenewType) {
		this.clientRenewType = toInt(clientRenewType);
	}
}
