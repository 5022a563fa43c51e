/*
 * Response wrapper carrying a list of AddrBean entries with status and message.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;
import java.util.List;

public class AddressListBean implements Serializable {

    public String msg;
    public String status;
    public List<AddrBean> data;
}
