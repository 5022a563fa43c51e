/*
 * Shows a hyperlink hot spot as a text view placed over the page and opens the hyperlink's address
 * when it is tapped. initialize clamps the link rectangle to the page, turns it into absolute
 * FrameLayout margins and then installs the click listener, so it must run before the view reacts
 * to taps. A tap goes to startWebView. Depending on a flag of the hyperlink, it sends the address
 * either to an external ACTION_VIEW handler or to WebViewActivity.
 */
package com.galvovex.dps.view.plugins.hylnk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvovex.cebx.internal.domain.journal.model.LinkRect;
import com.galvovex.cebx.internal.domain.plugin.hylnk.Hyperlink;
import com.galvovex.dps.utils.LogTag;

import java.io.File;

/**
 * <超链接>组件.
 */
public class HyperlinksView extends TextView {

	private static final String TAG = "HyperlinksView";

	private Hyperlink mHyperlink;

	private String mBaseUri;

	private Context mContext;

	public HyperlinksView(Context context) {
		super(context);
		this.mContext = context;
		LogTag.i(TAG, "初始化<超链接>组件");
	}

	public void initialize(LinkRect linkRect) {
		// 自动将链接类型的文本识别为超链接
		setAutoLinkMask(Linkify.ALL);

		// 取得linkRect中的Hyperlink对象
		mHyperlink = linkRect.getHyperlink();
		// Kept for local files: both opening paths join it with the hyperlink's relative url.
		mBaseUri = linkRect.getBaseUriPath();

		// 确定渲染区域
		setLayout(linkRect);

		// Clicks are enabled only here, after mHyperlink and mBaseUri are set, so startWebView
		// never sees a partly initialized view.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 弹出网页内容
				startWebView();
			}
		});
	}

	/**
	 * 打开webView.
	 * 
	 */
	private void startWebView() {
		if (mHyperlink != null) {
			if (mHyperlink.isAllowSafari()) {
				startBrowser(mHyperlink.isLocalFile(), mHyperlink.getUrl());
			} else {
				startLocalWebView(mHyperlink.isLocalFile(), mHyperlink.getUrl());
			}
		}
	}

	/**
	 * 打开自带的浏览器
	 * 
	 * @param isLocalFile
	 * @param url
	 */
	private void startBrowser(boolean isLocalFile, String url) {
		Uri uri = null;
		if (mHyperlink.isLocalFile()) {
			uri = Uri.parse("file://" + mBaseUri + File.separator + url);
		} else {
			uri = Uri.parse(url);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// This is an explicit component, so startActivity throws ActivityNotFoundException when
		// that browser package is absent; the link then opens in any app that handles it.
		intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setComponent(null);
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				LogTag.i(TAG, "No activity found to open " + uri);
			}
		}
	}

	/**
	 * 打开WebViewActivity
	 * 
	 * @param isLocalFile
	 * @param uri
	 */
	private void startLocalWebView(boolean isLocalFile, String uri) {
		Intent intent = new Intent(mContext, WebViewActivity.class);
		intent.putExtra("is_local_file", isLocalFile);
		intent.putExtra("uri", uri);
		if (isLocalFile) {
			intent.putExtra("base_uri", mBaseUri);
		}
		mContext.startActivity(intent);
	}

	/**
	 * 确定渲染区域.
	 * 
	 * @param linkRect
	 */
	private void setLayout(LinkRect linkRect) {

		// 确认LinkRect四个边距不越界
		refreshMargin(linkRect);

		// Width and height are the clamped right-left and bottom-top spans. The int casts drop any
		// fractional part, so a left edge of 10.7 becomes a 10-pixel margin.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (linkRect.getRight() - linkRect.getLeft()), (int) (linkRect.getBottom() - linkRect.getTop()), Gravity.LEFT);

		layoutParams.leftMargin = (int) (linkRect.getLeft());
		layoutParams.topMargin = (int) (linkRect.getTop());

		setLayoutParams(layoutParams);

	}

	/**
	 * 确认LinkRect四个边距不越界
	 * 
	 * @param linkRect
	 */
	private void refreshMargin(LinkRect linkRect) {
		// Changes the caller's LinkRect in place. A negative left or top becomes 0, and a right or
		// bottom edge past the hyperlink's page size is cut to it, e.g. right 900 on a 768-wide
		// page becomes 768.
		if (linkRect.getLeft() < 0) {
			linkRect.setLeft(0);
		}

		if (linkRect.getTop() < 0) {
			linkRect.setTop(0);
		}

		if (linkRect.getRight() > linkRect.getHyperlink().getPageWidth()) {
			linkRect.setRight(linkRect.getHyperlink().getPageWidth());
		}

		if (linkRect.getBottom() > linkRect.getHyperlink().getPageHeight()) {
			linkRect.setBottom(linkRect.getHyperlink().getPageHeight());
		}
	}
}
