/*
 * Holds the login interface name and the form-field keys that HttpRequestAPI fills from the login
 * parameters.
 */
package com.galvovex.dps.http;

public class ParameterConstants {
	
	//登录
	public static final String PARA_LOGIN_URL = "itname=login";
	
	public static final String PARA_LOGINNAME ="loginname";			//登录名
	/**
	 * HttpBaseAPI compares each key with this value to log it as "***", so renaming it changes
	 * which field is masked.
	 */
	public static final String PARA_PWD="pwd";											//密码
	public static final String PARA_DEVICEVERSION ="deviceversion";	//设备系统版本
	public static final String PARA_DEVICETYPE = "devicetype";			//客户端类型
	public static final String PARA_OS = "os";											//手机平台
	public static final String PARA_GPS = "gps";									//定位
	public static final String PARA_UDID="udid";									//手机识别码
	public static final String PARA_UDIDTYPE = "udidtype";			//手机识别码类型
	public static final String PARA_NOSCODE = "noscode";	//序列号
	
}
