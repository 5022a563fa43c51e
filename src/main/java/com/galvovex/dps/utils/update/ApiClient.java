/*
 * Builds a version-lookup GET request against the cloud platform address, sends it, and turns the
 * JSON "data" object of a successful reply into an Update. Network and JSON failures are not
 * caught here and reach the caller.
 */
package com.galvovex.dps.utils.update;

import android.content.Context;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.view.eduactionrecord.sync.HttpRequestManager;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
	private final static String path = "ossFront/service/version/getVersion";
	private final static String DATA = "data";
	/**
	 * Returns null when the status is not 200 or the body is empty; a body without a "data" object
	 * throws JSONException instead.
	 */
	public static Update checkVersion(String versionName,Context context)
			throws ClientProtocolException, IOException, JSONException {
		Update update = null;

		StringBuffer strBuffer = new StringBuffer();
		// 添加ip地址
		strBuffer.append(Formater.formatUrl(
				DPSApplication.cloudPlatformIPAddress, path));

		strBuffer.append("?os=android&");
		strBuffer.append("appId=com.galvovex.dps.founderreader&");
		strBuffer.append("version=");
		strBuffer.append(versionName);
		
		// With no stored activation record the query ends in an empty "&loginName=", e.g.
		// "...&version=2.1&loginName=".
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(context);
		String loginName = "";
		if(user!=null){
			loginName = user.getLoginName();
		}
		strBuffer.append("&loginName="+loginName);
		
		HttpResponse response = HttpRequestManager.doHttpGetRequest(strBuffer.toString());

		if(response.getStatusLine().getStatusCode()== HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			String resultValue = EntityUtils.toString(entity);
			if (null != resultValue && !resultValue.equals("")) {
				JSONObject jsonObj = new JSONObject(resultValue);
				// Only the nested "data" object is passed to Update.parse; outer fields of the
				// reply are ignored.
				jsonObj = jsonObj.getJSONObject(DATA);
				update = Update.parse(jsonObj);
			}
		}

		return update;
	}
}
