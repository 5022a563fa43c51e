/*
 * Holds a paper-book order list response: each PaperOrderInfoBean is one seller order with buyer,
 * seller, money, shipping and payment state, plus paperbookChildren holding one PaperOrderItem per
 * book. Orders sort newest first by createTime. Nearly every value is a String, status codes
 * included, so comparing states or money means comparing text or parsing first.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaperOrderListBean implements Serializable {
	public String status;//消息状态，如status为200则表示为OK,其他为ERROR
	public String msg;//消息，用于显示报错信息
	public List<PaperOrderInfoBean> data;

	public static class PaperOrderInfoBean implements Serializable, Comparable<PaperOrderInfoBean> {

		public String id;//订单
		public String buyerLoginName;//买家登录名
		public String cpLoginName;//卖家登录名
		public String cpShowName;//卖家显示名称
		public String orderId;//对应cf订单id
		public String paperbooksMoney;//实体书总金额
		public String totalMoney;//订单总金额
		public String expressType;//物流配送类型,存储物流id
		public String expressTypeName;//物流名称
		public String expressMoney;//物流费用
		public String createTime;//创建时间
		public String modifyDate;//修改日期
		public String str1;//活动id
		public String str2;//状态（1：未支付；2：支付宝支付，3：银联支付）
		/**
		 * Public, and also reachable through the getter and setter below; both use this same
		 * field.
		 */
		public String overtime;
		public String getOvertime() {
			return overtime;
		}

		public void setOvertime(String overtime) {
			this.overtime = overtime;
		}
		public String paperbookTotalNum;//实体书总数
		public String expressNo;//快递单号
		public String expressStatus;//物流状态（1：已发货,2：确认收货,3：商家留货,4：超时响应）
		public String expressAddress;//收货地址
		public String receiverPhone;//收货人电话
		public String evaluationStatus;//评价状态（1：未评价；2：已评价）
		public String payStatus;//订单状态（1:未支付,2:买家已支付，3：已完成退款，4：部分退货, 5：全部退货,'6:商家已发货,'7:物流签收,'8:卖家响应超时自动发货）
		/**
		 * Starts as an empty list, so it is non-null until something assigns null.
		 */
		public List<PaperOrderItem> paperbookChildren = new ArrayList<PaperOrderInfoBean.PaperOrderItem>();//实体书详细信息


		@Override
		public int compareTo(PaperOrderInfoBean another) {
			// Descending lexical order; createTime has no default, so a null on either side throws
			// NullPointerException.
			return -createTime.compareTo(another.createTime);
		}

		public static class PaperOrderItem implements Serializable {
			public String id;// 订单项id
			public String orderId;//对应CF订单id
			public String paperbookId; //实体书id
			public String paperbookName;//实体书名称
			public String paperbookNum;//实体书数量
			public String paperbookPrice;//实体书标准价格
			public String paperbookMoney;//实体书总金额（price*num）
			public String buyerLoginName;//买家登录名
			public String cpLoginName;//卖家登录名
			public String modifyDate;//修改日期
			public String createDate;// 订单项创建时间
			public String iconUrl;// 实体书小图
			/**
			 * Defaults to 2 when nothing assigns it, unlike the other fields, which default to
			 * null.
			 */
			public int buyerCredit=2;// 买家信用
			public String buyerEvaluate;// 买家评论
			public String evaluationStatus;//评价状态（1：未评价；2：已评价）
			public String payStatus;//支付状态
			public String goodsorpackage;//商品类型

		}



	}

}
