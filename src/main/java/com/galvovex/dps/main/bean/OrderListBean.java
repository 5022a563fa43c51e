/*
 * Holds an order list response: each OrderInfoBean is one order with state, totals and evaluation
 * flags, plus a goodsList of OrderItem lines. Orders sort newest first through compareTo on
 * dateline. Counts and prices are Strings, so arithmetic needs parsing first. All three types are
 * Serializable, so the whole tree can be serialized together.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表
 */

public class OrderListBean implements Serializable {
	public String status;//消息状态，如status为200则表示为OK,其他为ERROR
	public String msg;//消息，用于显示报错信息
	public List<OrderInfoBean> data;

	public static class OrderInfoBean implements Serializable, Comparable<OrderInfoBean> {
		public String dateline = "";
		public String barId;// 业务系统订单最终的id
		public String businessSystemId;//业务系统id
		public String orderId;
		public String overtime;
		/**
		 * overtime is public and also reachable through this getter and setter; both read and
		 * write the same field.
		 */
		public String getOvertime() {
			return overtime;
		}
		public void setOvertime(String overtime) {
			this.overtime = overtime;
		}
		public String sourceOrderId;// 订单编号
		public String usernumcertinfo;
		public String serviceId;// 服务id
		public String subsystemId;
		/**
		 * Order state, separate from the response-level status on the enclosing OrderListBean.
		 */
		public String status;// 订单状态
		public String globalType;
		public String goodsCount;// 商品数量小计
		public String goodsType;// 商品类型,默认1资源商品 2套餐商品
		public String orderListPrice;// 订单总金额
		public String fromUser;
		public String packageId;
		public String merchandiseId;//商品id
		public String isEvaluate;
		public String evaluate_status;//评论状态,true为已评论,false为未评论
		/**
		 * Starts as an empty list, so it is non-null until something assigns null.
		 */
		public List<OrderItem> goodsList = new ArrayList<OrderItem>();


		@Override
		public int compareTo(OrderInfoBean another) {
			// Descending lexical order by dateline, which defaults to empty, so unset orders sort
			// last.
			return -dateline.compareTo(another.dateline);
		}

		public static class OrderItem implements Serializable {
			public String id;// 订单项id
			public String beginYear;
			public String createDate;// 订单项创建时间
			public String modifyDate;// 订单项修改时间
			public int buyerCredit;// 买家信用
			public String buyerEvaluate;// 买家评论
			public String deliveryQuantity;
			public String expireDate;
			public String goodsDiscount;// 折扣
			public String goodsForm;// 商品格式,0为书籍,1光盘
			public String goods_form_alias;//书籍类型英文
			public String goodsHtmlFilePath;// 资源详情的网页地址
			public String goodsName;// 书名
			public String goodsPrice;// 商品价格
			public String goodsQuantity;// 商品数量
			public String goodsSn;// 商品isbn
			public String goodsUuid;// 商品uuid
			public String goodsorpackage;
			public String iconUrl;// 书籍缩略图地址
			public String netDiskUrl;//下载地址
			public String resourceId;// 资源id
			public String resourceType;// 资源类型
			public String serviceSpanType;
			public String sourceOrderItemId;
			public String startDate;
			public String sumYear;
			public String totalDeliveryQuantity;
			public String touser;
		}



	}

}
