/*
 * Holds one question's id, name and type as three strings, with no checks.
 */
package com.galvovex.dps.db.cf.entity;

/**
 * 试题（表 question）。
 */
public class Question {
	private String questionId;
	private String questionName;
	/**
	 * The accessors are getqType and setqType with a lowercase q, so a lookup that expects
	 * getQType will not find them.
	 */
	private String qType;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getQuestionName() {
		return questionName;
	}

	public void setQuestionName(String questionName) {
		this.questionName = questionName;
	}

	public String getqType() {
		return qType;
	}

	public void setqType(String qType) {
		this.qType = qType;
	}
}
