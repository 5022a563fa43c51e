/*
 * Holds the fields of a ranking request and serializes them to JSON. The constructor sets the type
 * to "rank", which HttpManager uses to choose this class's endpoint and cast.
 */
package com.galvovex.dps.view.userbehavior;

import org.json.JSONException;
import org.json.JSONObject;

public class RankBehavior extends UserBehavior {
	
	
	/**
	 * These are the JSON key names used by getJsonObject; RANNUID holds the key RankUID.
	 */
	public static final String RANKING_ID="RankingID";
	public static final String RANK_ORDER="RankOrder";
	public static final String RANK_NUM="RankNum";
	public static final String RANNUID="RankUID";
	public static final String MAGGUID="MagGUID";
	public static final String NICKNAME="NickName";
	public static final String DATA="Data";

	private int rankingId;
	
	private String rankOrder;
	
	private int rankNum;
	
	private String rankUid;
	
	private String data;
	
	private String magGuid;
	
	private String nickName;
	
	public RankBehavior(){
		setType("rank");
	}

	public int getRankingId() {
		return rankingId;
	}

	public void setRankingId(int rankingId) {
		this.rankingId = rankingId;
	}

	public String getRankOrder() {
		return rankOrder;
	}

	public void setRankOrder(String rankOrder) {
		this.rankOrder = rankOrder;
	}

	public int getRankNum() {
		return rankNum;
	}

	public void setRankNum(int rankNum) {
		this.rankNum = rankNum;
	}

	public String getRankUid() {
		return rankUid;
	}

	public void setRankUid(String rankUid) {
		this.rankUid = rankUid;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getMagGuid() {
		return magGuid;
	}

	public void setMagGuid(String magGuid) {
		this.magGuid = magGuid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	/**
	 * Builds a new object with nine keys on each call, with UserID and Type taken from the base
	 * class. In org.json, putting a null value removes the key, so unset String fields are left
	 * out. The int fields are always sent, as 0 when unset.
	 */
	public JSONObject getJsonObject()throws JSONException{
		JSONObject json = new JSONObject();
		json.put("UserID", getUserId());
		json.put(RANKING_ID, rankingId);
		json.put(RANK_ORDER, rankOrder);
		json.put(RANK_NUM, rankNum);
		json.put("Type", getType());
		json.put(RANNUID, rankUid);
		json.put(DATA, data);
		json.put(MAGGUID, magGuid);
		json.put(NICKNAME, nickName);
		return json;
	}

}
