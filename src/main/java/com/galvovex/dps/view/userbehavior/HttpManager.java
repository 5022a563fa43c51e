/*
 * Sends a rank or stats behavior as JSON through its own HttpUtils, picking the endpoint by the
 * behavior's type string, and turns the reply into either usable text or null.
 */
package com.galvovex.dps.view.userbehavior;

import com.galvovex.dps.utils.LogTag;

import org.json.JSONException;

public class HttpManager
{

	private UserBehavior userBehavior;

	private HttpUtils httpUtils;

	private static final String TAG  = "httpManager";
	
	/**
	 * 排行请求地址
	 */	
	public static final String rankUrlAddress = "http://203.0.113.23:8080/mall/cs/interactive.if";

	/**
	 * 投票请求地址
	 */	
	public static final String votingUrlAddress = "http://203.0.113.23:8080/mall/cs/interactive.if";


	public HttpManager(UserBehavior userBehavior)
	{
		
		this.userBehavior = userBehavior;
		
		httpUtils = new HttpUtils();
	}
	
	/**
	 * Types other than "rank" and "stats" send nothing and yield null. The type string must match
	 * the subclass, or the cast throws ClassCastException.
	 */
	private String postJsonObject()throws JSONException
	{
		String returnString = null;
		if(userBehavior.getType().equals("rank"))
		{
			returnString = httpUtils.httpPostJsonObject(rankUrlAddress, ((RankBehavior)userBehavior).getJsonObject());
		}else if(userBehavior.getType().equals("stats")) {
			returnString = httpUtils.httpPostJsonObject(votingUrlAddress, ((StatsBehavior)userBehavior).getJsonObject());
		}
		return returnString;
	}
	
	public String getResponseData()throws JSONException
	{
		String responseData = null;
		// Null, empty text, and the "exception" marker that HttpUtils returns on errors or non-200
		// replies all map to null after a warning log. Any other text is returned unchanged.
		String returnString = postJsonObject();
		if (returnString == null)
		{
			LogTag.w(TAG, "从服务器返回来的数据为空值");
		}else if (returnString.length() == 0)
		{
			LogTag.w(TAG, "jsonObject什么都没有");
		} else if (returnString.equals("exception"))
		{
			LogTag.w(TAG, "跟服务端交互出错");
		} else
		{
			LogTag.w(TAG, "跟服务端交互成功，并且返回来不为空的数据");
			responseData = returnString;
			LogTag.w(TAG, "返回来的数据为：" + responseData);
		}
		return responseData;
	}
	
}
