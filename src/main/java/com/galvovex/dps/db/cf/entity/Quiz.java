/*
 * Describes one quiz and exposes it as a downloadable resource through IDownloadRes. The interface
 * methods supply the table name "quiz" and the column names for the id, URL, finish and meta
 * fields. The download URL comes from filePath, and the local path is a zip file named after the
 * quiz id. Download state is kept in finish and meta, while rate is not tracked.
 */
package com.galvovex.dps.db.cf.entity;

import com.galvovex.dps.db.learningcenter.entity.IDownloadRes;
import com.galvovex.dps.utils.Constant;

public class Quiz implements IDownloadRes {

	private String quizId;
	private String quizName;
	private String isReleased;
	private String timeCreated;
	private String filePath;
	private String courseItemId;

	private String meta;
	/**
	 * Finish state as an int, stored under the column named by getFinishName; it starts at 0.
	 */
	private int finish;

	public String getQuizId() {
		return quizId;
	}

	public void setQuizId(String quizId) {
		this.quizId = quizId;
	}

	public String getQuizName() {
		return quizName;
	}

	public void setQuizName(String quizName) {
		this.quizName = quizName;
	}

	public String getIsReleased() {
		return isReleased;
	}

	public void setIsReleased(String isReleased) {
		this.isReleased = isReleased;
	}

	public String getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getCourseItemId() {
		return courseItemId;
	}

	public void setCourseItemId(String courseItemId) {
		this.courseItemId = courseItemId;
	}

	@Override
	public String getTableName() {
		return "quiz";
	}

	@Override
	public String getIdName() {
		return "quiz_id";
	}

	@Override
	public String getFinishName() {
		return "finished";
	}

	@Override
	public String getMetaName() {
		return "meta";
	}

	@Override
	public String getId() {
		return getQuizId();
	}

	@Override
	public int getFinish() {
		return finish;
	}

	@Override
	public void setFinish(int finished) {
		finish = finished;

	}

	@Override
	public String getFileLocal() {
		// Joins Constant.TMPZIPPATH with the id and ".zip". For example, id "q1" gives TMPZIPPATH
		// + "q1.zip", and a null id gives "null.zip" through string concatenation.
		return Constant.TMPZIPPATH + getQuizId() + ".zip";
	}

	@Override
	public String getUrl() {
		return getFilePath();
	}

	@Override
	public String getUrlName() {
		return "file_path";
	}

	@Override
	public int getType() {
		return 11;
	}

	@Override
	public String getMeta() {
		return meta;
	}

	@Override
	public void setMeta(String flag) {
		meta = flag;
	}

	@Override
	public String getRateName() {
		return null;
	}

	@Override
	public void setRate(int rate) {

	}

	@Override
	public int getRate() {
		return 0;
	}

}
