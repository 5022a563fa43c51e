/*
 * Holds a pending order for checkout: the goods count, one PaperCartItem per seller and all
 * receiver addresses. The only constructor takes all three and stores them through the setters, so
 * no field is left unset unless null is passed in.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PaperOrderBean implements Serializable {


	/**
	 * 待支付订单详细信息
	 */
	private static final long serialVersionUID = 8775085654533928136L;
	private String goodsCount;//商品总数
	private ArrayList<PaperCartItem> cartGoodsItems;//支付订单中不同出版社商品详细信息
	private ArrayList<PaperReceiverAddress> paperReceiverAddressList;//侧滑列表全部地址
	/**
	 * Argument order is addresses, count, items, unlike the field order; the lists are stored as
	 * given, not copied.
	 */
	public PaperOrderBean(ArrayList<PaperReceiverAddress> paperReceiverAddressList,String goodsCount, ArrayList<PaperCartItem> cartGoodsItems){
		setGoodsCount(goodsCount);
		setPaperReceiverAddressList(paperReceiverAddressList);
		setCartGoodsItems(cartGoodsItems);
	}

	public String getGoodsCount() {
		return goodsCount;
	}
	public void setGoodsCount(String goodsCount) {
		this.goodsCount = goodsCount;
	}
	public ArrayList<PaperCartItem> getCartGoodsItems() {
		return cartGoodsItems;
	}
	public void setCartGoodsItems(ArrayList<PaperCartItem> cartGoodsItems) {
		this.cartGoodsItems = cartGoodsItems;
	}
	public ArrayList<PaperReceiverAddress> getPaperReceiverAddressList() {
		return paperReceiverAddressList;
	}

	public void setPaperReceiverAddressList(
			ArrayList<PaperReceiverAddress> paperReceiverAddressList) {
		this.paperReceiverAddressList = paperReceiverAddressList;
	}

}
