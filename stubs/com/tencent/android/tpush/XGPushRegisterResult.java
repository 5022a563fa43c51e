// Stand-in for the XG push SDK result holder (not served).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	private String token;

	public String getToken() {
		return token;
	}
}
