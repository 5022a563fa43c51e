/*
 * Holds one application row as seven text fields with direct getters and setters, no validation,
 * and null for any field that has not been set.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

/**
 * 应用中心的一个应用（表 app_res）。
 */
public class AppRes {
	private String id;
	private String applicationName;
	private String applicationIcon;
	/**
	 * applicationType is text, so a caller that branches on it must compare with equals, not with
	 * ==.
	 */
	private String applicationType;
	/**
	 * applicationAddress and applicationIcon are stored as given; nothing here checks that they
	 * are well formed.
	 */
	private String applicationAddress;
	private String applicationDesc;
	/**
	 * createtime is also text, and no format is enforced.
	 */
	private String createtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getApplicationIcon() {
		return applicationIcon;
	}

	public void setApplicationIcon(String applicationIcon) {
		this.applicationIcon = applicationIcon;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public String getApplicationAddress() {
		return applicationAddress;
	}

	public void setApplicationAddress(String applicationAddress) {
		this.applicationAddress = applicationAddress;
	}

	public String getApplicationDesc() {
		return applicationDesc;
	}

	public void setApplicationDesc(String applicationDesc) {
		this.applicationDesc = applicationDesc;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
