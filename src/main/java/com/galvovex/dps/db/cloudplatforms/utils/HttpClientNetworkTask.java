/*
 * Sends HTTP requests for the NetworkTask contract and returns the response body as a string.
 * doGet takes its client from HttpClientHelper, while doPost and doPostFile each build a fresh
 * DefaultHttpClient, send the map as a UTF-8 URL-encoded form and shut that client down
 * afterwards. All three return the body only on status 200; on any other status or an IOException
 * they set the inherited isSuccess flag to false and return a fixed error text, so callers must
 * check isSuccess to tell body from error.
 */
package com.galvovex.dps.db.cloudplatforms.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpClientNetworkTask extends NetworkTask {

	public HttpClientNetworkTask(String myIdentifier) {
		super(myIdentifier);
	}

	@Override
	public String doGet(String urlString) {
		// The timeouts are written onto the client's parameters on every call, 10000 ms to connect
		// and 20000 ms to wait for data; this method does not shut the client down afterwards.
		HttpClient httpCient=HttpClientHelper.getHttpClient();
		httpCient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		httpCient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20000);
		HttpGet httpGet = new HttpGet(urlString);

		String respponseStr;
		try {
			HttpResponse response = httpCient.execute(httpGet);

			// Only exactly 200 counts as success; a 204 or 302, for example, takes the error
			// branch and returns the fixed message with isSuccess cleared.
			if (response.getStatusLine().getStatusCode() == 200) {
				respponseStr = EntityUtils.toString(response.getEntity(),
						"UTF-8");
			} else {
				// Nothing in this class sets isSuccess back to true, so once any call fails the
				// flag stays false until other code resets it.
				isSuccess = false;
				respponseStr = "服务器响应错误!";
			}
		} catch (IOException e) {
			isSuccess = false;
			respponseStr = "网络访问错误:" + e.getMessage();
		}
		return respponseStr;
	
	}

	@Override
	public String doPost(String urlString, Map<String, String> m) {
		HttpClient httpCient=new DefaultHttpClient();
		httpCient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		httpCient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20000);
		
		HttpPost httpRequest = new HttpPost(urlString);
		String respponseStr;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// m must not be null; each entry becomes one form field, and an empty map sends an empty
		// form body.
		for (Map.Entry<String, String> entry : m.entrySet()) {
			BasicNameValuePair param1 = new BasicNameValuePair(entry.getKey(),
					entry.getValue());
			params.add(param1);
		}

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			httpRequest.setEntity(entity);
			HttpResponse response;
			response = httpCient.execute(httpRequest);

			if (response.getStatusLine().getStatusCode() == 200) {
				respponseStr = EntityUtils.toString(response.getEntity(),
						"UTF-8");
			} else {
				isSuccess = false;
				respponseStr = "服务器响应错误！";
			}
		} catch (IOException e) {
			isSuccess = false;
			respponseStr = "网络访问错误:" + e.getMessage();
		} finally {
			// Runs whether or not the request succeeded, releasing the per-call client's
			// connections; on success the body has already been read into respponseStr by then.
			httpCient.getConnectionManager().shutdown();
		}

		return respponseStr;
	}
	
	/**
	 * Same steps as doPost, including a URL-encoded form body, but with longer timeouts of 15000
	 * ms to connect and 30000 ms for data.
	 */
	public String doPostFile(String urlString,Map<String, String> m) {
		HttpClient httpCient=new DefaultHttpClient();
		httpCient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
		httpCient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		
		HttpPost httpRequest = new HttpPost(urlString);
		String respponseStr;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		for (Map.Entry<String, String> entry : m.entrySet()) {
			BasicNameValuePair param1 = new BasicNameValuePair(entry.getKey(),
					entry.getValue());
			params.add(param1);
		}
		
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			httpRequest.setEntity(entity);
			HttpResponse response;
			response = httpCient.execute(httpRequest);
			
			if (response.getStatusLine().getStatusCode() == 200) {
				respponseStr = EntityUtils.toString(response.getEntity(),
						"UTF-8");
			} else {
				isSuccess = false;
				respponseStr = "服务器响应错误！";
			}
		} catch (IOException e) {
			isSuccess = false;
			respponseStr = "网络访问错误:" + e.getMessage();
		} finally {
			httpCient.getConnectionManager().shutdown();
		}
		
		return respponseStr;
	}

}
