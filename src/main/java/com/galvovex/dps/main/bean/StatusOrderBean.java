/*
 * Order status response: adds code and showMsg alongside status and msg, with no data field.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;

//状态信息基类
public class StatusOrderBean implements Serializable {
    public String status;//消息状态，如status为200则表示为OK,其他为ERROR
    public String code;
    public String msg;//消息，用于显示报错信息
    public String showMsg;
}
