/*
 * Holds a user id and a list of BatchCertByTypeRs, which either setData overload replaces in full.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;

import java.util.List;

/**
 * getBatchCertByType 的返回：某学习中心用户的一类批次授权码。
 */
public class BatchCertByType {

	private List<BatchCertByTypeRs> data;
	private String userId;

	public List<BatchCertByTypeRs> getData() {
		return data;
	}

	/**
	 * This overload stores the given list reference directly, so later changes to that list show
	 * through getData.
	 */
	public void setData(List<BatchCertByTypeRs> data) {
		this.data = data;
	}

	/** 由 CloudPlatformsUtils 反射调用，参数为 JSON 数组文本。 */
	public void setData(String data) {
		this.data = CloudPlatformsUtils.getJSONArray(BatchCertByTypeRs.class, data);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
