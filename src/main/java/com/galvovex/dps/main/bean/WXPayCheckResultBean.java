/*
 * Carries a payment status check result: status, an error code and description, and the
 * trade_state string.
 */
package com.galvovex.dps.main.bean;

public class WXPayCheckResultBean {

    public String status;
    public String err_code;
    //trade_state 为{SUCCESS,REFUND,NOTPAY,CLOSED,REVOKED,USERPAYING,PAYERROR}其一，
    //分别对应 支付成功，转入退款(已退款) ，未支付，已关闭，已撤销，用户支付中，支付失败(扣款失败)
    public String trade_state;
    public String err_code_des;
}
