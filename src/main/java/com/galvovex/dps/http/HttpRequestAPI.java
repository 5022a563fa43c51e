/*
 * Assembles the login request. The nine fields of a PassParamter go into a form map under the
 * names from ParameterConstants, the map is posted through the inherited postAPI, and the reply
 * string is handed to AppJsonParse.
 */
package com.galvovex.dps.http;

import com.galvovex.dps.http.bean.PassParamter;

import java.util.HashMap;
import java.util.Map;

public class HttpRequestAPI extends HttpBaseAPI{
	/**
	 * One parser instance per request object, reused for every login call.
	 */
	AppJsonParse jsonParse = new AppJsonParse();
	
	//登录
	public Object getLoginMessage(PassParamter passParameter){
		String response = "";
		Object object = null;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ParameterConstants.PARA_LOGINNAME,passParameter.getLoginname());
		params.put(ParameterConstants.PARA_PWD,passParameter.getPwd());
		params.put(ParameterConstants.PARA_DEVICEVERSION,passParameter.getDeviceversion());
		params.put(ParameterConstants.PARA_DEVICETYPE,passParameter.getDevicetype());
		params.put(ParameterConstants.PARA_OS,passParameter.getOs());
		params.put(ParameterConstants.PARA_GPS,passParameter.getGps());
		params.put(ParameterConstants.PARA_UDID,passParameter.getUdid());
		params.put(ParameterConstants.PARA_UDIDTYPE,passParameter.getUdidtype());
		params.put(ParameterConstants.PARA_NOSCODE,passParameter.getNoscode());
		
		// postAPI returns null after two slow attempts or repeated "neterror" replies, and that
		// null goes straight to the parser.
		response = postAPI(ParameterConstants.PARA_LOGIN_URL, params);
		
		object = jsonParse.parseLoginJson(response);
		
		return object;
	}
	
}
