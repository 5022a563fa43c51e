/*
 * Generic status response; data here is a plain String, not a list.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;

//状态信息基类
public class StatusBean implements Serializable {
    public String msg;//消息，用于显示报错信息
    public String status;//消息状态，如status为200则表示为OK,其他为ERROR
    public String data;
}
