// Stand-in for the XG push SDK text message holder (not served).
package com.tencent.android.tpush;

public class XGPushTextMessage {
	private String content;
	private String customContent;

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}
}
