/*
 * Login response parser whose one method returns null for every input, including null.
 */
package com.galvovex.dps.http;

public class AppJsonParse {
	//登录
	public Object parseLoginJson(String json) {
		return null;
	}
	
}
