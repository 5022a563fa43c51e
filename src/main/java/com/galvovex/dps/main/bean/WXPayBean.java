/*
 * Carries payment signing fields (appid through sign) plus status, msg, and an error code and
 * description.
 */
package com.galvovex.dps.main.bean;

public class WXPayBean {
	public String appid;
	public String partnerid;
	public String prepayid;
	public String noncestr;
	public String timestamp;
	public String sign;
    public String status;
    public String msg;
    public String err_code;
    public String err_code_des;
}
