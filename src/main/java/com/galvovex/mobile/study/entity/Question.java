/*
 * Holds one exam question: its text, answer, analysis, up to six option texts, classification ids
 * and names, and the user's own progress such as answer, right and wrong counts and favourite
 * flag. Fields are filled through setters, for example by QuestionDatabseBuilder.build from a
 * database row, and read back through getters when that builder writes a row. getOptions derives
 * the option list from the six option fields on each call. subQuestions lets a question carry
 * child questions of the same type. Because the class is Serializable, Java serialization writes
 * its lists too, which requires their elements to be serializable as well.
 */
package com.galvovex.mobile.study.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable {

	private static final long serialVersionUID = 7755656758036330025L;

	/**
	 * Type codes held in type, which the builder loads from and saves to the qtype column.
	 */
	public static final int DEFAULT = 0;// 试题类型（默认）
	public static final int SINGLE = 1;// 试题类型（单选）
	public static final int MULTLCHECK = 2;// 试题类型（多选）
	public static final int TRUEORFALSE = 3;// 试题类型（判断）
	public static final int OTHER = 4;// 试题类型（其他）

	private int qstId;// 题目id
	private int type;// 试题类型
	private int score;// 试题分数
	/**
	 * Text fields start as empty strings, but the setters store whatever they are given, including
	 * null.
	 */
	private String content = ""; // 试题题干
	private String answer = ""; // 试题答案
	private String analysis = ""; // 答案解析
	private String categoryNmae; // 题型名称
	private String difficultName; // 难度名称
	private String typeName; // 类型名称
	private long paperId; // 题目所属试卷ID
	private String optionA;
	private String optionB;
	private String optionC;
	private String optionD;
	private String optionE;
	private String optionF;

	/**
	 * Rebuilt by getOptions on every call, so a list passed to setOptions is only seen until the
	 * next getOptions.
	 */
	private ArrayList<Option> options = new ArrayList<Option>();

	private ArrayList<Question> subQuestions = new ArrayList<Question>();

	/**
	 * Boxed fields start at 0, so their getters return null only if a setter stored null.
	 */
	private Integer orderid = 0; // 排序

	private String userAnswer = "";
	private Integer userErrorCount = 0;
	private Integer userRightCount = 0;
	private Integer userTestSign = 0;
	private Integer favoriteFlag = 0;
	private Integer hasSub = 0;// 是否有子题目

	private long titleId = 0;
	private String titleName = "";
	private Integer qstNo = 0;

	private int categoryId;
	private int difficultId;
	private int knowledgeId;
	private String knowledgeNmae;
	private String parentId;
	/**
	 * Defaults to the string "0" and is stored as text in the tq_id column.
	 */
	private String tqId = "0";
	private String answerPubDate;

	public int getQstId() {
		return qstId;
	}

	public void setQstId(int qstId) {
		this.qstId = qstId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	/**
	 * Clears the held list, including one given to setOptions, and refills it in A to F order with
	 * one Option per non-empty field, each labelled with its own letter. For example, optionA =
	 * "x", optionB = "" and optionC = "y" give two entries labelled A and C, so labels are not
	 * positions. The same list object is returned each time, so a reference a caller kept from an
	 * earlier call changes too.
	 */
	public ArrayList<Option> getOptions() {
		options.clear();
		if(!isNull(this.optionA))
		this.options.add(new Option(this.optionA, "A"));
		if(!isNull(this.optionB))
		this.options.add(new Option(this.optionB, "B"));
		if(!isNull(this.optionC))
		this.options.add(new Option(this.optionC, "C"));
		if(!isNull(this.optionD))
		this.options.add(new Option(this.optionD, "D"));
		if(!isNull(this.optionE))
		this.options.add(new Option(this.optionE, "E"));
		if(!isNull(this.optionF))
		this.options.add(new Option(this.optionF, "F"));
		return options;
	}

	/**
	 * True for null or the empty string; a string of only spaces counts as present and yields an
	 * option.
	 */
	private boolean isNull(String obj){
		if(obj == null || obj.equals("")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * The list given here is cleared and refilled from the option fields by the next getOptions
	 * call.
	 */
	public void setOptions(ArrayList<Option> options) {
		this.options = options;
	}

	public ArrayList<Question> getSubQuestions() {
		return subQuestions;
	}

	public void setSubQuestions(ArrayList<Question> subQuestions) {
		this.subQuestions = subQuestions;
	}

	/**
	 * Static accessors for three of the type constants; none exists for DEFAULT or OTHER.
	 */
	public static int getSingle() {
		return SINGLE;
	}

	public static int getMultlcheck() {
		return MULTLCHECK;
	}

	public static int getTrueorfalse() {
		return TRUEORFALSE;
	}

	public long getPaperId() {
		return paperId;
	}

	public void setPaperId(long paperId) {
		this.paperId = paperId;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public Integer getOrderid() {
		return orderid;
	}

	public void setOrderid(Integer orderid) {
		this.orderid = orderid;
	}

	public String getCategoryNmae() {
		return categoryNmae;
	}

	public void setCategoryNmae(String categoryNmae) {
		this.categoryNmae = categoryNmae;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getOptionA() {
		return optionA;
	}

	public void setOptionA(String optionA) {
		this.optionA = optionA;
	}

	public String getOptionB() {
		return optionB;
	}

	public void setOptionB(String optionB) {
		this.optionB = optionB;
	}

	public String getOptionC() {
		return optionC;
	}

	public void setOptionC(String optionC) {
		this.optionC = optionC;
	}

	public String getOptionD() {
		return optionD;
	}

	public void setOptionD(String optionD) {
		this.optionD = optionD;
	}

	public String getOptionE() {
		return optionE;
	}

	public void setOptionE(String optionE) {
		this.optionE = optionE;
	}

	public String getOptionF() {
		return optionF;
	}

	public void setOptionF(String optionF) {
		this.optionF = optionF;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public Integer getUserErrorCount() {
		return userErrorCount;
	}

	public void setUserErrorCount(Integer userErrorCount) {
		this.userErrorCount = userErrorCount;
	}

	public Integer getUserRightCount() {
		return userRightCount;
	}

	public void setUserRightCount(Integer userRightCount) {
		this.userRightCount = userRightCount;
	}

	public Integer getUserTestSign() {
		return userTestSign;
	}

	public void setUserTestSign(Integer userTestSign) {
		this.userTestSign = userTestSign;
	}

	public Integer getFavoriteFlag() {
		return favoriteFlag;
	}

	public void setFavoriteFlag(Integer favoriteFlag) {
		this.favoriteFlag = favoriteFlag;
	}

	public Integer getHasSub() {
		return hasSub;
	}

	public void setHasSub(Integer hasSub) {
		this.hasSub = hasSub;
	}

	public String getDifficultName() {
		return difficultName;
	}

	public void setDifficultName(String difficultName) {
		this.difficultName = difficultName;
	}

	public long getTitleId() {
		return titleId;
	}

	public void setTitleId(long titleId) {
		this.titleId = titleId;
	}

	public Integer getQstNo() {
		return qstNo;
	}

	public void setQstNo(Integer qstNo) {
		this.qstNo = qstNo;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getDifficultId() {
		return difficultId;
	}

	public void setDifficultId(int difficultId) {
		this.difficultId = difficultId;
	}

	public int getKnowledgeId() {
		return knowledgeId;
	}

	public void setKnowledgeId(int knowledgeId) {
		this.knowledgeId = knowledgeId;
	}

	public String getKnowledgeNmae() {
		return knowledgeNmae;
	}

	public void setKnowledgeNmae(String knowledgeNmae) {
		this.knowledgeNmae = knowledgeNmae;
	}

	public String getTqId() {
		return tqId;
	}

	public void setTqId(String tqId) {
		this.tqId = tqId;
	}

	public String getAnswerPubDate() {
		return answerPubDate;
	}

	public void setAnswerPubDate(String answerPubDate) {
		this.answerPubDate = answerPubDate;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

}
