// Stand-in for the WeChat open SDK file object (not served).
package com.tencent.mm.opensdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {
	public String filePath;
	public long contentLengthLimit;

	public void setContentLengthLimit(long limit) {
		contentLengthLimit = limit;
	}

	public void setFilePath(String path) {
		filePath = path;
	}
}
