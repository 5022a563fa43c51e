/*
 * Holds a single faceURL string with a getter and setter.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

public class FaceURL {
	private String faceURL;

	public String getFaceURL() {
		return faceURL;
	}

	public void setFaceURL(String faceURL) {
		this.faceURL = faceURL;
	}
}
