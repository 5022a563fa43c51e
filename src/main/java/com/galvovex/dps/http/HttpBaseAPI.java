/*
 * Posts form parameters to the cloud platform and returns the raw reply text, or null when it
 * gives up. The full URL is built from the configured platform address and a relative path. The
 * parameters are written into a log string with the password masked. The request is then sent with
 * a timing check and, if the reply is the literal "neterror", sent again after pauses. retryCount
 * and flag are instance fields reset at the start of each call, so concurrent calls on one
 * instance share them.
 */
package com.galvovex.dps.http;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.LogTag;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpBaseAPI {
	private static final String TAG = "BaseAPI";
	private int retryCount = 0;
	private boolean flag = false;
	

	public String postAPI(String urlString, Map<String, String> map) {
		// Resetting both fields here gives each call its own budget of two extra attempts even
		// when the instance is reused.
		flag = false;
		retryCount = 0;
		String formatUrl = null;
		formatUrl = Formater.formatUrl(DPSApplication.cloudPlatformIPAddress,
				urlString);
		String response = null;
		// Only used for logging the request
		StringBuffer sb = new StringBuffer();
		// Entries follow the "?" as "&key=value", so a login logs like
		// "url?&loginname=u1&pwd=***".
		sb.append(formatUrl + "?");

		Set<String> key = map.keySet();
		for (Iterator it = key.iterator(); it.hasNext();) {

			String s = (String) it.next();
			String value = map.get(s);
			// Null or blank keys and null values are left out of the log string only; the map
			// itself is posted unchanged.
			if (s != null && s.trim().length() != 0 && value != null) {
				sb.append("&" + s + "=" + (ParameterConstants.PARA_PWD.equals(s) ? "***" : value));
			}
		}

		// A slow first attempt is retried once; a slow second attempt gives up
		for (int i = 0; i < 2; i++) {
			LogTag.v(TAG, "poseUrl:" + sb.toString());
			long beginTime = System.currentTimeMillis();
			response = NetworkConnector.doPost(formatUrl, map);
			long endTime = System.currentTimeMillis();
			// Anything over 9999 ms counts as slow, so a call taking exactly 10000 ms triggers the
			// second attempt.
			if (endTime - beginTime > 9999) {
				if (i == 0)
					continue;
				else
					return null;
			}
			break;
		}
		// Trace: on a first "neterror" the loop waits 5 s, sets retryCount to 1 and reposts, and a
		// different reply ends the loop. If "neterror" comes back again, it waits 5 s, sets
		// retryCount to 2, reposts, and then returns null whatever that reply was.
		while ("neterror".equals(response)) {
			if (flag) {
				break;
			}
			retryCount++;
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			response = NetworkConnector.doPost(formatUrl, map);
			if (!response.equals("neterror")) {
				flag = true;
			}
			if (retryCount >= 2) {
				flag = true;
				return null;
			}
		}
		LogTag.v(TAG, "response:" + response);
		return response;
	}
}
