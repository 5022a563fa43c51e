/*
 * Payment response holding status, message and an orderString payload.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;

public class AliPayBean implements Serializable {

    public String msg;
    public String status;
    public String orderString;
}
