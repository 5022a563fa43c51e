/*
 * Wraps the Tencent SDK's QQ and Qzone share calls behind a lazily created singleton. init must
 * run before any share method, because it builds the static Tencent client that each of them
 * calls. Each share method packs its arguments into a Bundle of SDK keys and passes it, with the
 * caller's listener, to that client.
 */
package com.galvovex.dps.utils.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQShareUtil {
	private static QQShareUtil mInstance;
	/*qq分享*/
	public static String mAppid = "YOUR_QQ_APP_ID";
	public static Tencent mTencent;

	private QQShareUtil() {
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards; the instance
	 * holds no state of its own, since the client lives in the static field.
	 */
	public static QQShareUtil getInstantce() {
		if (mInstance == null) {
			mInstance = new QQShareUtil();
		}
		return mInstance;
	}

	/**
	 * Replaces the static client, so a second call with another context changes the client used by
	 * every later share.
	 */
	public void init(Context cxt) {
		mTencent = Tencent.createInstance(mAppid, cxt);
	}

	/**
	 * 分享图文到QQ
	 */
	public void shareToQQ(Activity context, String title,String summary,String targetUrl,String imgUrl, String appName, String from,IUiListener qqListener) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", targetUrl);
		params.putString("imageUrl", imgUrl);
		params.putString("appName", appName);
		params.putString("cflag", from);
		mTencent.shareToQQ(context, params, qqListener);
	}

	/**
	 * 分享图文到qq空间
	 */
	public void shareToQQzone(Activity context, String title, String summary,
			String targetUrl, ArrayList<String> imgUrl, IUiListener qzoneListener) {
		// Any exception raised while building the bundle or calling the SDK becomes a listener
		// error with code -1 and the exception message; with a null listener it is dropped.
		try {
			final Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", title);// 标题
			params.putString("summary", summary);// 摘要
			params.putString("targetUrl", targetUrl);// 内容地址
			params.putStringArrayList("imageUrl", imgUrl);// 图片地址
			// Unlike shareToQQ, cflag here is a fixed int rather than a caller-supplied string.
			params.putInt("cflag", 1);
			mTencent.shareToQzone(context, params, qzoneListener);
		} catch (Exception e) {
			if (qzoneListener != null)
				qzoneListener.onError(new UiError(-1, e.getMessage(), null));
		}
	}

	/*
	 * 本地图片的分享
	 */
	public void shareImgToQQ(Activity context, String path, String from,IUiListener qqListener) {
		// Only the local image path and a different request type go into the bundle, with no
		// title, summary or link.
		Bundle params = new Bundle();
		params.putString("imageLocalUrl", path);
		params.putInt("req_type", 5);
		mTencent.shareToQQ(context, params, qqListener);
	}
}
