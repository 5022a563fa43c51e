/*
 * Shipping address record whose natural ordering sorts by opTime, with the newest first.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;

/**
 * 收货地址信息
 *
 */
public class AddrBean implements Serializable,Comparable<AddrBean> {

    public String id;// 收货地址ID
    public String loginName;// 用户名
    public String receiverName;// 收货人姓名
    public String receiverArea;// 三级编号用逗号隔开
    public String receiverAddress;// 详细地址
    public String opTime;// 操作时间
    public String receiverPhone;// 手机号码
    public String addressDefault;// 是否设置默认收货地址

    //作用：用于对收货地址结合按照用户的修改时间进行排序
    @Override
    public int compareTo(AddrBean another) {
        // Negates String.compareTo on opTime, so sorting gives descending text order, with "B"
        // before "A". Both opTime values must be non-null.
        return (-this.opTime.compareTo(another.opTime));//倒序
    }
}
