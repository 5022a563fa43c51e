/*
 * Parses a voting reply from the server into its result, voting text, status, error message and
 * id, plus the inherited userId and type. The no-argument constructor only marks the type as
 * "stats".
 */
package com.galvovex.dps.view.userbehavior;

import com.galvovex.cebx.internal.utils.TypeConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsResponse extends UserBehavior {

	private static final String RESULT="Result";
	private static final String VOTING="Voting";
	private static final String ID="ID";
	private static final String BACKSTATUS="backstatus";
	private static final String ERRORMSG="errormsg";

	private String result;
	
	private String voting;
	
	private int backstatus;
	
	private String errorMesage;
	
	private int id;
	
	public StatsResponse(){
		setType("stats");
	}
	
	/**
	 * All seven keys are required, since getString throws JSONException when one is absent.
	 * backstatus and ID are read as text, with numbers included, and then converted with
	 * TypeConverter.parseInt.
	 */
	public StatsResponse(String strResponse)throws JSONException{
		JSONObject json = new JSONObject(strResponse);
		this.result = json.getString(RESULT);
		this.voting = json.getString(VOTING);
		this.backstatus = TypeConverter.parseInt(json.getString(BACKSTATUS));
		this.errorMesage = json.getString(ERRORMSG);
		this.id = TypeConverter.parseInt(json.getString(ID));
		userId = json.getString("UserID");
		// The type is taken from the reply, so it may differ from the "stats" default that the
		// no-argument constructor sets.
		type = json.getString("Type");
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVoting() {
		return voting;
	}

	public void setVoting(String voting) {
		this.voting = voting;
	}

	public int getBackstatus() {
		return backstatus;
	}

	public void setBackstatus(int backstatus) {
		this.backstatus = backstatus;
	}

	public String getErrorMesage() {
		return errorMesage;
	}

	public void setErrorMesage(String errorMesage) {
		this.errorMesage = errorMesage;
	}

}
