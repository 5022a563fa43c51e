/*
 * Holds the two-sided evaluation of one order. The buyer and the seller each have a name, a
 * credit, an evaluation text and an evaluation time, plus sellerExptime and buyerExplanation. All
 * eleven fields are strings, copied in and out unchanged.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

public class CommentsItem {

	/**
	 * Ties the evaluation to an order. It is a string and is not checked against any order here.
	 */
	private String orderId;
	private String buyer;
	private String seller;
	/**
	 * Credits are text, so ranking or summing them needs parsing.
	 */
	private String buyerCredit;
	private String sellerCredit;
	/**
	 * Evaluation times are strings in whatever format the source gives. Comparing them as text
	 * only orders them correctly if every value uses the same fixed-width format.
	 */
	private String sellerEvaltime;
	private String buyerEvaltime;
	private String sellerExptime;
	private String sellerEvaluate;
	private String buyerEvaluate;
	private String buyerExplanation;

	public String getBuyer() {
		return buyer;
	}

	public void setBuyer(String buyer) {
		this.buyer = buyer;
	}

	public String getBuyerCredit() {
		return buyerCredit;
	}

	public void setBuyerCredit(String buyerCredit) {
		this.buyerCredit = buyerCredit;
	}

	public String getBuyerEvaluate() {
		return buyerEvaluate;
	}

	public void setBuyerEvaluate(String buyerEvaluate) {
		this.buyerEvaluate = buyerEvaluate;
	}

	public String getBuyerEvaltime() {
		return buyerEvaltime;
	}

	public void setBuyerEvaltime(String buyerEvaltime) {
		this.buyerEvaltime = buyerEvaltime;
	}

	public String getBuyerExplanation() {
		return buyerExplanation;
	}

	public void setBuyerExplanation(String buyerExplanation) {
		this.buyerExplanation = buyerExplanation;
	}

	public String getSeller() {
		return seller;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public String getSellerCredit() {
		return sellerCredit;
	}

	public void setSellerCredit(String sellerCredit) {
		this.sellerCredit = sellerCredit;
	}

	public String getSellerEvaltime() {
		return sellerEvaltime;
	}

	public void setSellerEvaltime(String sellerEvaltime) {
		this.sellerEvaltime = sellerEvaltime;
	}

	public String getSellerExptime() {
		return sellerExptime;
	}

	public void setSellerExptime(String sellerExptime) {
		this.sellerExptime = sellerExptime;
	}

	public String getSellerEvaluate() {
		return sellerEvaluate;
	}

	public void setSellerEvaluate(String sellerEvaluate) {
		this.sellerEvaluate = sellerEvaluate;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

}
