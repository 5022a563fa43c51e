/*
 * Holds the values of one login request as nine strings with one-line accessors. Nothing here
 * validates, trims or encodes them, and any field never set stays null, so whoever builds the
 * request decides what a missing value means.
 */
package com.galvovex.dps.http.bean;

/**
 * 登录请求的参数。
 */
public class PassParamter {
	private String loginname;
	/**
	 * The password is held as given, with no hashing or masking in this class.
	 */
	private String pwd;
	private String deviceversion;
	private String devicetype;
	private String os;
	private String gps;
	private String udid;
	private String udidtype;
	private String noscode;

	public String getLoginname() { return loginname; }
	public void setLoginname(String loginname) { this.loginname = loginname; }
	public String getPwd() { return pwd; }
	public void setPwd(String pwd) { this.pwd = pwd; }
	public String getDeviceversion() { return deviceversion; }
	public void setDeviceversion(String deviceversion) { this.deviceversion = deviceversion; }
	public String getDevicetype() { return devicetype; }
	public void setDevicetype(String devicetype) { this.devicetype = devicetype; }
	public String getOs() { return os; }
	public void setOs(String os) { this.os = os; }
	public String getGps() { return gps; }
	public void setGps(String gps) { this.gps = gps; }
	public String getUdid() { return udid; }
	public void setUdid(String udid) { this.udid = udid; }
	public String getUdidtype() { return udidtype; }
	public void setUdidtype(String udidtype) { this.udidtype = udidtype; }
	public String getNoscode() { return noscode; }
	public void setNoscode(String noscode) { this.noscode = noscode; }
}
