package com.galvovex.dps.view.userbehavior;

/**
 * A user's action sent to the interaction server, or its reply: who ("UserID") and what kind
 * ("Type": "rank" or "stats").
 */
public class UserBehavior {
	protected String userId;
	protected String type;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
