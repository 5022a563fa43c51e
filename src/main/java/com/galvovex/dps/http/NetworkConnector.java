/*
 * Sends one URL-encoded UTF-8 form POST through the shared HttpClient, and turns a failure inside
 * the request into the NET_ERROR string instead of throwing.
 */
package com.galvovex.dps.http;

import com.galvovex.dps.db.cloudplatforms.utils.HttpClientHelper;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表单 POST；失败时返回 "neterror"（HttpBaseAPI 据此重试）。
 */
public class NetworkConnector {

	public static final String NET_ERROR = "neterror";

	public static String doPost(String url, Map<String, String> map) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : map.entrySet()) {
			params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = HttpClientHelper.getHttpClient().execute(post);
			// Reading the body before the status check consumes the entity, which lets the pooled
			// connection go back to the pool even on a non-200 reply.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			// Any status but 200 yields NET_ERROR, even another 2xx such as 201, and the body is
			// dropped.
			if (response.getStatusLine().getStatusCode() != 200) {
				return NET_ERROR;
			}
			return body;
		} catch (Exception e) {
			return NET_ERROR;
		}
	}
}
