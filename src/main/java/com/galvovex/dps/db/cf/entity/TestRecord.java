/*
 * Holds one quiz attempt record as eight String properties accessed through plain getters and
 * setters. Every field starts as an empty string rather than null, so reading an unset value never
 * returns null. Setters still accept null and store it unchanged.
 */
package com.galvovex.dps.db.cf.entity;

public class TestRecord {

	private String quizId = "";
	private String userId = "";
	/**
	 * The attempt data and its review counterparts below are kept as opaque strings; this class
	 * neither builds nor parses them.
	 */
	private String quizAttempt = "";
	private String questionAttempt = "";
	private String reviewQuizAttempt = "";
	private String reviewQuestionAttempt = "";
	private String quizAttemptId = "";
	/**
	 * The time is kept as text, and no format is enforced here.
	 */
	private String finishTime = "";

	public String getQuizId() {
		return quizId;
	}

	public void setQuizId(String quizId) {
		this.quizId = quizId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getQuizAttempt() {
		return quizAttempt;
	}

	public void setQuizAttempt(String quizAttempt) {
		this.quizAttempt = quizAttempt;
	}

	public String getQuestionAttempt() {
		return questionAttempt;
	}

	public void setQuestionAttempt(String questionAttempt) {
		this.questionAttempt = questionAttempt;
	}

	public String getReviewQuizAttempt() {
		return reviewQuizAttempt;
	}

	public void setReviewQuizAttempt(String reviewQuizAttempt) {
		this.reviewQuizAttempt = reviewQuizAttempt;
	}

	public String getReviewQuestionAttempt() {
		return reviewQuestionAttempt;
	}

	public void setReviewQuestionAttempt(String reviewQuestionAttempt) {
		this.reviewQuestionAttempt = reviewQuestionAttempt;
	}

	public String getQuizAttemptId() {
		return quizAttemptId;
	}

	public void setQuizAttemptId(String quizAttemptId) {
		this.quizAttemptId = quizAttemptId;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

}
