/*
 * Parses a ranking reply from the server into fields, including the inherited userId and type. The
 * no-argument constructor only marks the type as "rank".
 */
package com.galvovex.dps.view.userbehavior;

import com.galvovex.cebx.internal.utils.TypeConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class RankResponse extends UserBehavior {
	
	private static final String RESULT="Result";
	private static final String RATIO="Ratio";
	private static final String DATA="Data";
	private static final String ID="ID";
	private static final String BACKSTATUS="backstatus";
	private static final String ERRROMESSAGE="errormsg";

	private String result;
	
	private String ratio;
	
	private String data;
	
	private int id;
	
	private int backStatus;
	
	private String errorMsg;
	
	public RankResponse(){
		setType("rank");
	}

	/**
	 * All eight keys must be present, because getString throws JSONException for a missing key.
	 * Android's org.json also turns a number value into its text, so backstatus and ID may arrive
	 * as numbers or strings before TypeConverter.parseInt.
	 */
	public RankResponse(String strResponse) throws JSONException{
		JSONObject json = new JSONObject(strResponse);
		this.result = json.getString(RESULT);
		this.ratio = json.getString(RATIO);
		this.data = json.getString(DATA);
		this.backStatus = TypeConverter.parseInt(json.getString(BACKSTATUS));
		this.errorMsg = json.getString(ERRROMESSAGE);
		this.id = TypeConverter.parseInt(json.getString(ID));
		userId = json.getString("UserID");
		// Here the type comes from the reply, not from the "rank" default that the other
		// constructor sets.
		type = json.getString("Type");
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getRatio() {
		return ratio;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBackStatus() {
		return backStatus;
	}

	public void setBackStatus(int backStatus) {
		this.backStatus = backStatus;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
