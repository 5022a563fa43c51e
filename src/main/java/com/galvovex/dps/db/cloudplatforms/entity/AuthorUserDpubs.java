/*
 * Holds device-binding data and a key as five plain strings with no ORMLite annotations, so it is
 * not mapped to a table here. Nothing is parsed or checked.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

public class AuthorUserDpubs {

    // 绑定的设备UDID列表
    private String bindUdidData;
    private String bindUserData;
    // 设备UDID
    private String udid;
    /** 播放密钥 */
    private String secretKey;

    /**
     * A string, not a date type, so comparing end times means parsing them first.
     */
    private String endTime;


    public String getBindUdidData() {
        return bindUdidData;
    }

    public void setBindUdidData(String bindUdidData) {
        this.bindUdidData = bindUdidData;
    }

    public String getBindUserData() {
        return bindUserData;
    }

    public void setBindUserData(String bindUserData) {
        this.bindUserData = bindUserData;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
