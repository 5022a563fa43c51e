/*
 * Holds one paper record as String properties with plain getters and setters: id, tkPaperid,
 * price, the tk-prefixed subject, kind, topic and memo, two icon addresses and buyStatus. The
 * class stores values as given and derives none of them. Callers therefore parse price and
 * interpret buyStatus themselves.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

public class PaperDetail {
	/**
	 * id and tkPaperid are set independently; nothing here checks that they match or fills one
	 * from the other.
	 */
	private String id;
	private String price;
	private String tkPapermemo;
	private String iconUrl;
	private String tkPapersubject;
	private String tkPaperkind;
	private String tkPaperid;
	private String tkSystopic;
	/**
	 * Set independently of iconUrl; nothing here builds one from the other, so the two can differ,
	 * or either can be null.
	 */
	private String fullIconUrl;
	private String buyStatus;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getTkPapermemo() {
		return tkPapermemo;
	}
	public void setTkPapermemo(String tkPapermemo) {
		this.tkPapermemo = tkPapermemo;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getTkPapersubject() {
		return tkPapersubject;
	}
	public void setTkPapersubject(String tkPapersubject) {
		this.tkPapersubject = tkPapersubject;
	}
	public String getTkPaperkind() {
		return tkPaperkind;
	}
	public void setTkPaperkind(String tkPaperkind) {
		this.tkPaperkind = tkPaperkind;
	}
	public String getTkPaperid() {
		return tkPaperid;
	}
	public void setTkPaperid(String tkPaperid) {
		this.tkPaperid = tkPaperid;
	}
	public String getTkSystopic() {
		return tkSystopic;
	}
	public void setTkSystopic(String tkSystopic) {
		this.tkSystopic = tkSystopic;
	}
	public String getFullIconUrl() {
		return fullIconUrl;
	}
	public void setFullIconUrl(String fullIconUrl) {
		this.fullIconUrl = fullIconUrl;
	}
	public String getBuyStatus() {
		return buyStatus;
	}
	public void setBuyStatus(String buyStatus) {
		this.buyStatus = buyStatus;
	}
	
	
}
