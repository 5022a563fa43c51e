/*
 * Serializable, so a list of these can pass as one Intent extra; DegreeExamActivity shows the name
 * and opens the url on tap.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;

/**
 * 学位考试: one exam of the degree-exam app link.
 */
public class DegreeExamBean implements Serializable {
	private String id;
	private String name;
	private String url;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
