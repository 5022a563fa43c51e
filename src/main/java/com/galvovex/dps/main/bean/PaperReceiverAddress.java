/*
 * Holds one receiver address from the address list as six strings. It is Serializable, so an
 * address can travel in an Intent.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;

/**
 * 收货地址 of a paper-book order, as the address list sends it. CloudPlatformsUtils.getData fills
 * the fields this class declares through their String setters.
 */
public class PaperReceiverAddress implements Serializable {
	/**
	 * id is text like every field here, so it must be compared with equals, not ==.
	 */
	private String id;
	private String receiverName;
	private String receiverPhone;
	private String receiverArea;
	private String receiverAddress;
	/**
	 * The default flag is raw text, not a boolean, so checks must compare it with the server's
	 * exact value; null means the field was never set.
	 */
	private String addressDefault;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public String getReceiverArea() {
		return receiverArea;
	}

	public void setReceiverArea(String receiverArea) {
		this.receiverArea = receiverArea;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public String getAddressDefault() {
		return addressDefault;
	}

	public void setAddressDefault(String addressDefault) {
		this.addressDefault = addressDefault;
	}
}
