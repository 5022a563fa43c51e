// Stand-in for the XG push SDK result holder (not served).
package com.tencent.android.tpush;

public class XGPushShowedResult {
	private String customContent;

	public String getCustomContent() {
		return customContent;
	}
}
