package com.galvovex.dps.view.eduactionrecord.entry;

import java.util.UUID;

/**
 * 学习记录（表 educationrecord 的一行）：笔记、批注、截图、录屏、书签、阅读进度等，
 * recordType 区分种类，文件放在以 id 命名的目录中。各种记录见 entry/impl。
 */
public class EducationRecord {
	private String id;
	private String name;
	private int recordType;
	private int pageNum;
	public long timeCreated;
	private int shareState;
	private String userId;
	private String bookId;
	private String exfcId;
	private String meta;
	private String filePath;
	private String extra;

	public EducationRecord() {
	}

	public EducationRecord(String id) {
		this.id = id;
	}

	/**
	 * 新建一条未保存的记录：新的 UUID，创建时间为现在，个人（未共享）状态，name 为创建者的用户名。
	 */
	public static EducationRecord getNewRecord(String userId, String bookId, int pageNum, String exfcId,
			int recordType, String userName) {
		EducationRecord e = new EducationRecord(UUID.randomUUID().toString());
		e.setUserId(userId);
		e.setBookId(bookId);
		e.setPageNum(pageNum);
		e.setExfcId(exfcId);
		e.setRecordType(recordType);
		e.setName(userName);
		e.setTimeCreated(System.currentTimeMillis());
		e.setShareState(0);
		return e;
	}

	/**
	 * 复制一条记录：除 id 外的内容都相同，id 为新的 UUID，因此副本有自己的文件目录。
	 */
	public EducationRecord copy() {
		EducationRecord e = new EducationRecord(UUID.randomUUID().toString());
		e.name = name;
		e.recordType = recordType;
		e.pageNum = pageNum;
		e.timeCreated = timeCreated;
		e.shareState = shareState;
		e.userId = userId;
		e.bookId = bookId;
		e.exfcId = exfcId;
		e.meta = meta;
		e.filePath = filePath;
		e.extra = extra;
		return e;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public long getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(long timeCreated) {
		this.timeCreated = timeCreated;
	}

	public int getShareState() {
		return shareState;
	}

	public void setShareState(int shareState) {
		this.shareState = shareState;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getExfcId() {
		return exfcId;
	}

	public void setExfcId(String exfcId) {
		this.exfcId = exfcId;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
