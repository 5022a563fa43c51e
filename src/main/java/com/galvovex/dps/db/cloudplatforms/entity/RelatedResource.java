/*
 * Holds one related resource as nine independent strings with plain accessors. No constructor or
 * check ties them together, so a partly filled object with nulls elsewhere is normal.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

/**
 * 商品详情页的相关资源。
 */
public class RelatedResource {
	/**
	 * id and resourceId are separate fields; nothing here keeps them equal or links one to the
	 * other.
	 */
	private String id;
	private String groupId;
	private String resourceId;
	private String resourceName;
	private String resourceType;
	private String resourceTypeName;
	/**
	 * The price stays as text with no default, so display or arithmetic must parse it and handle
	 * null first.
	 */
	private String resourcePrice;
	private String resourceIcon;
	private String resourceAuthor;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getResourceTypeName() {
		return resourceTypeName;
	}

	public void setResourceTypeName(String resourceTypeName) {
		this.resourceTypeName = resourceTypeName;
	}

	public String getResourcePrice() {
		return resourcePrice;
	}

	public void setResourcePrice(String resourcePrice) {
		this.resourcePrice = resourcePrice;
	}

	public String getResourceIcon() {
		return resourceIcon;
	}

	public void setResourceIcon(String resourceIcon) {
		this.resourceIcon = resourceIcon;
	}

	public String getResourceAuthor() {
		return resourceAuthor;
	}

	public void setResourceAuthor(String resourceAuthor) {
		this.resourceAuthor = resourceAuthor;
	}
}
