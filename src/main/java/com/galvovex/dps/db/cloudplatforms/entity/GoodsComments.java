/*
 * Carries comment statistics for a goods item as six independent String properties, each with a
 * plain getter and setter. Nothing is parsed, validated or derived here, so counts and the rate
 * stay in whatever text the caller stored, and every property reads as null until it is set.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

public class GoodsComments {
	private String commentCount;
	private String allComment;
	private String mComment;
	private String gComment;
	private String bComment;
	/**
	 * This rate is stored as text, not as a number, and it is not computed from the other counts
	 * here, so it can disagree with them.
	 */
	private String gcommentCountRate;
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public String getAllComment() {
		return allComment;
	}
	public void setAllComment(String allComment) {
		this.allComment = allComment;
	}
	public String getMComment() {
		return mComment;
	}
	public void setMComment(String mComment) {
		this.mComment = mComment;
	}
	public String getGComment() {
		return gComment;
	}
	public void setGComment(String gComment) {
		this.gComment = gComment;
	}
	public String getBComment() {
		return bComment;
	}
	public void setBComment(String bComment) {
		this.bComment = bComment;
	}
	public String getGcommentCountRate() {
		return gcommentCountRate;
	}
	public void setGcommentCountRate(String gcommentCountRate) {
		this.gcommentCountRate = gcommentCountRate;
	}
}
