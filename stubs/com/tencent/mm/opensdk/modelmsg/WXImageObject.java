// Stand-in for the WeChat open SDK image object (not served).
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public Bitmap bitmap;

	public WXImageObject(Bitmap bmp) {
		bitmap = bmp;
	}
}
