// Stand-in for the WeChat open SDK share request (not served): a plain holder of the fields the app sets.
package com.tencent.mm.opensdk.modelmsg;

public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
