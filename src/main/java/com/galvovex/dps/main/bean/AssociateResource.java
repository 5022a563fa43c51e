/*
 * Holds a linked resource's id with its regular and discounted price as text. It is Serializable,
 * so it can travel in an Intent or Bundle.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;

/**
 * 关联资源: the goods a detail page links to, with its prices.
 */
public class AssociateResource implements Serializable {
	private String resourceId;
	private String resourcePrice;
	/**
	 * Both prices are strings with no default, so callers must parse them and handle null before
	 * comparing or subtracting.
	 */
	private String resourceDiscountPrice;

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourcePrice() {
		return resourcePrice;
	}

	public void setResourcePrice(String resourcePrice) {
		this.resourcePrice = resourcePrice;
	}

	public String getResourceDiscountPrice() {
		return resourceDiscountPrice;
	}

	public void setResourceDiscountPrice(String resourceDiscountPrice) {
		this.resourceDiscountPrice = resourceDiscountPrice;
	}
}
