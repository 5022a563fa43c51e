package com.galvovex.dps.db.cloudplatforms.entity;

import com.galvovex.dps.main.bean.OrderListBean;

/**
 * 订单中的一件商品，即 {@link OrderListBean.OrderInfoBean.OrderItem}。
 */
public class OrderItem extends OrderListBean.OrderInfoBean.OrderItem {
}
