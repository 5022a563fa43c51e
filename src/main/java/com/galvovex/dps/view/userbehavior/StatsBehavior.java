/*
 * Holds a voting request and serializes it to JSON. The "stats" type set in the constructor makes
 * HttpManager cast it to this class and post it to the voting endpoint.
 */
package com.galvovex.dps.view.userbehavior;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsBehavior extends UserBehavior {
	
	public static final String VOTEUID="VoteUID";
	public static final String VOTINGID="VotingID";
	public static final String MAGGUID="MagGUID";
	public static final String VOTING="Voting";

	private String voteUid;
	
	private int votingId;
	
	private String magGuid;
	
	private String voting;

	public StatsBehavior(){
		setType("stats");
	}
	
	public String getVoteUid() {
		return voteUid;
	}

	public void setVoteUid(String voteUid) {
		this.voteUid = voteUid;
	}

	public int getVotingId() {
		return votingId;
	}

	public void setVotingId(int votingId) {
		this.votingId = votingId;
	}

	public String getMagGuid() {
		return magGuid;
	}

	public void setMagGuid(String magGuid) {
		this.magGuid = magGuid;
	}

	public String getVoting() {
		return voting;
	}

	public void setVoting(String voting) {
		this.voting = voting;
	}
	
	/**
	 * Builds six keys on each call, with UserID and Type taken from the base class. Null String
	 * fields are dropped by org.json's put, while votingId is always sent, as 0 when unset.
	 */
	public JSONObject getJsonObject()throws JSONException{
		JSONObject json = new JSONObject();
		json.put("UserID", getUserId());
		json.put("Type", getType());
		json.put(VOTEUID, voteUid);
		json.put(VOTINGID, votingId);
		json.put(MAGGUID, magGuid);
		json.put(VOTING, voting);
		return json;
	}

}
