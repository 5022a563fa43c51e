/*
 * Shows an HTML link region of a page as a WebView inside the link's box. Network URLs load
 * directly; other paths go through a LocalWebTask that reads the current page's media stream and
 * calls back here once a load URL is ready. The web client turns URLs containing "gotochapter"
 * into reader page jumps and loads every other URL in place. For link type 6, a corner icon
 * switches the view between the link box and the full reading area. Callers end its life with
 * delloc, which stops the task and destroys the WebView.
 */
package com.syteria.reader.ui.reading;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syteria.core.ui.UiUtils;
import com.syteria.examhtml.QzWebViewWebViewClient;
import com.syteria.kernel.QzStream;
import com.syteria.kernel.epublib.QzeExternLinkInfo;
import com.syteria.reader.domain.document.PointAnchor;
import com.syteria.reader.ui.reading.multicallout.StreamProxy;
import com.syteria.readercore.R;

public class ReadingWebCompont extends RelativeLayout implements StreamProxy.StreamProxyListener {
	private WebView mWv;
	private Context mCon;
	/**
	 * Icon spacing from the bottom-right corner, converted from dp for the icon rect and used
	 * as-is for the layout margins.
	 */
	int BOTTOM_IMAGE_MARGIN = 10;
	private ReadingFeature mReadingFeature;
	private LocalWebTask mLocalWebTask;
	/**
	 * Rect of the link's box: it sets the icon rect and is the size the view returns to when
	 * shrunk.
	 */
	private Rect mBound;
	private String mFilePath;
	/**
	 * Becomes true only when an expand animation ends and false when a shrink ends, so it tracks
	 * the finished state.
	 */
	private boolean zoomMaxState = false;

	public ReadingWebCompont(Context context, QzeExternLinkInfo data,
							 ReadingFeature readingFeature) {
		super(context);
		this.mCon = context;
		this.mBound = data.mBox.toRect();
		this.mReadingFeature = readingFeature;
		this.mFilePath = data.mLinkUrl;
		// Order matters: initType reads mBound, and initHtmlData needs the WebView that initWeb
		// creates.
		initWeb(context);
		initType(data.iType);
		initHtmlData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWeb(Context context) {
		mWv = new WebView(context);
		this.addView(mWv, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		QzWebViewWebViewClient qzWebViewWebViewClient= new QzWebViewWebViewClient(context);
		qzWebViewWebViewClient.setShouldOverrideUrlListener(new QzWebViewWebViewClient.shouldOverrideUrlLoadingListener() {
			@Override
			public void cutOutUrl(String cutUrl){
				// The first 14 characters are dropped and the rest is split at '#': a remainder
				// "ch2.html#sec1" gives href "ch2.html" and id "sec1", while "ch2.html" alone
				// leaves id empty.
				if (cutUrl.contains("gotochapter")){
					String response=cutUrl.substring(14);
					String href="";
					String id="";
					if(response.contains("#")){
						href= response.split("#")[0];
						id= response.split("#")[1];
					}else{
						href=response;
					}
					PointAnchor anchor = mReadingFeature.getCurrentPageDrawable().getLinkAnchor(18,id, href,null);
					// The current page is recorded before gotoPage moves away from it.
					mReadingFeature.rememberCurrentPage();
					mReadingFeature.gotoPage(anchor);

				}else{
					// Any other URL is loaded inside this WebView instead of being sent to the
					// reader.
					mWv.loadUrl(cutUrl);
				}

			}
		});
		mWv.setWebViewClient(qzWebViewWebViewClient);
		// webview 相关设置属性
		WebSettings settings = mWv.getSettings();
		// 设置是否执行js
		settings.setJavaScriptEnabled(true);
		// 允许访问文件
		settings.setAllowFileAccess(true);
		// 不使用缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置 缓存模式
		settings.setAppCacheEnabled(true);
		// 支持本地数据存储
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// 允许file协议页面跨域访问
		settings.setAllowUniversalAccessFromFileURLs(true);

		settings.setDefaultTextEncodingName("GBK");// 设置Web视图的编码
		settings.setJavaScriptEnabled(true); //加入js脚本生效
		// this will enable the metatag viewport element
		settings.setUseWideViewPort(true);
		// this will enable zoom out
		settings.setLoadWithOverviewMode(true);

		//硬件加速
		mWv.setLayerType(WebView.LAYER_TYPE_HARDWARE,null);
	}

	private void initHtmlData() {
		// Anything other than a network URL is read from the current page's media stream by
		// LocalWebTask, which reports back through the StreamProxyListener callbacks below.
		if(URLUtil.isNetworkUrl(mFilePath)){
			mWv.loadUrl(mFilePath);
		}else{
			QzStream qzStream = mReadingFeature.getCurrentPageDrawable().prepareMediaStream(this.mFilePath);
			mLocalWebTask = new LocalWebTask(mCon, qzStream, this.mFilePath, this);
			mLocalWebTask.start();
		}
	}

	private void initType(int type) {
		// Only link type 6 gets the zoom icon; other types show just the WebView.
		if (type == 6) {

			Drawable iv_suolu = getResources()
					.getDrawable(R.drawable.button_reading_gif_fangda);
			int iv_suolu_width = iv_suolu.getIntrinsicWidth();
			int iv_suolu_heigth = iv_suolu.getIntrinsicHeight();
			Rect ivRect = new Rect();
			// The rect only gives the icon's intrinsic size for the layout params, because the
			// align rules do the placement. For example, a 600x400 box, a 48x48 icon and a 20 px
			// margin give left 532 and top 332, with width and height still 48.
			ivRect.left = mBound.width() - iv_suolu_width
					- UiUtils.dip2px(getContext(), BOTTOM_IMAGE_MARGIN);
			ivRect.top = mBound.height() - iv_suolu_heigth
					- UiUtils.dip2px(getContext(), BOTTOM_IMAGE_MARGIN);
			ivRect.right = ivRect.left + iv_suolu_width;
			ivRect.bottom = ivRect.top + iv_suolu_heigth;

			ImageView bigView = new ImageView(mCon);
			bigView.setImageDrawable(iv_suolu);
			RelativeLayout.LayoutParams bigParams = new RelativeLayout.LayoutParams(
					ivRect.width(), ivRect.height());
			bigParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			bigParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			bigParams.setMargins(0, 0, BOTTOM_IMAGE_MARGIN, BOTTOM_IMAGE_MARGIN);
			bigView.setLayoutParams(bigParams);
			this.addView(bigView);
			// 点击放大或缩小

			bigView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Brought to the front first so the enlarged view draws over its sibling
					// views.
					ReadingWebCompont.this.bringToFront();
					if (!zoomMaxState) {

						UiUtils.expand(ReadingWebCompont.this, new Rect(0, 0,
								mReadingFeature.getReadingWidth(),
								mReadingFeature.getReadingHeight()), mBound,
								new Animator.AnimatorListener() {

									@Override
									public void onAnimationStart(Animator arg0) {
									}

									@Override
									public void onAnimationRepeat(Animator arg0) {

									}

									@Override
									public void onAnimationEnd(Animator arg0) {
										// Scale goes back to 1 and the layout size is set to the
										// full reading area, so the view stays enlarged after the
										// animation ends.
										zoomMaxState = true;
										ReadingWebCompont.this.setScaleX(1);
										ReadingWebCompont.this.setScaleY(1);
										ViewGroup.LayoutParams params = getLayoutParams();
										params.width = mReadingFeature
												.getReadingWidth();
										params.height = mReadingFeature
												.getReadingHeight();
										setLayoutParams(params);
									}

									@Override
									public void onAnimationCancel(Animator arg0) {
									}
								});

					} else {

						UiUtils.shrink(ReadingWebCompont.this, new Rect(0, 0,
								mReadingFeature.getReadingWidth(),
								mReadingFeature.getReadingHeight()), mBound,
								new Animator.AnimatorListener() {

									@Override
									public void onAnimationStart(Animator arg0) {
									}

									@Override
									public void onAnimationRepeat(Animator arg0) {

									}

									@Override
									public void onAnimationEnd(Animator arg0) {
										// Same finishing step as expand, but it restores the link
										// box size.
										zoomMaxState = false;
										ReadingWebCompont.this.setScaleX(1);
										ReadingWebCompont.this.setScaleY(1);
										ViewGroup.LayoutParams params = getLayoutParams();
										params.width = mBound.width();
										params.height = mBound.height();
										setLayoutParams(params);
									}

									@Override
									public void onAnimationCancel(Animator arg0) {
									}
								});

					}
				}
			});


		}
	}

	@Override
	public void onLoadingStreamFailed() {
		Log.i("xmf", "failed ");
	}

	@Override
	public void onLoadingStreamPrepared() {
		String url = mLocalWebTask.getLoadUrl();
		// When the task returns an empty URL, nothing is loaded.
		if (!url.isEmpty()) {
			mWv.loadUrl(url);
		}
	}

	@Override
	public void onLoadingStreamProgress(int value) {
		Log.i("xmf", "loading :" + value);
	}
	/**
	 * Releases the task, then destroys the WebView; both fields are set to null, so a second call
	 * does nothing.
	 */
	public void delloc(){
		if(mLocalWebTask != null){
			mLocalWebTask.delloc();
			mLocalWebTask = null;
		}
		if(mWv != null){
			mWv.destroy();
			mWv = null;
		}		
	}

}
