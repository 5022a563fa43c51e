/*
 * Lazily creates one pooled HttpClient and returns that same instance to every caller.
 */
package com.galvovex.dps.db.cloudplatforms.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * 应用共用的一个线程安全的 HttpClient。
 */
public class HttpClientHelper {

	private static HttpClient httpClient;

	/**
	 * synchronized makes the null check and the creation a single step, so concurrent first calls
	 * still create only one client.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		}
		return httpClient;
	}
}
