/*
 * Shows a web page inside the app in a WebView, with a toolbar of close, back, forward, refresh
 * and more buttons. The constructor inflates the layout and caches the views, then configures the
 * WebView and loads the URL. This order is required because initWebView uses the WebView, progress
 * bar and toolbar views that initView assigns. Every button, and the two entries of a pop-up menu
 * that is built on first use, send touches to one onTouch handler, which acts on finger-up. Going
 * back removes and destroys the WebView.
 */
package com.syteria.reader.domain.document;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.readercore.R;
import com.syteria.util.DialogUtil;

public class BroswerController extends Controller implements
		OnTouchListener {
	/** 整个webview的容器 */
	private LinearLayout webview_content;
	/** 关闭 */
	private ImageView close;
	/** 后退 */
	private ImageView pre;
	/** 前进 */
	private ImageView next;
	/** 更多 */
	private ImageView more;
	/** 刷新 */
	private ImageView refresh;

	/** 加载的webview控件 */
	private WebView mWebView;
	/**
	 * The URL given to the constructor; copy link and open elsewhere both use this value, not the
	 * page currently shown after the user navigates.
	 */
	private String mUrl;

	/** 弹出框 */
	private PopupWindow mPopupWindow;
	/** loadingview */
	private ProgressBar mLoadingView;

	public BroswerController(ManagedContextBase factory, String url) {
		super(factory);
		mUrl = url;
		setContentView(initView());
		initWebView();
		mWebView.loadUrl(url);
	}

	/** 初始化webview数据 */
	private void initWebView() {
		// 获取设置信息
		WebSettings settings = mWebView.getSettings();
		// 允许JavaScript访问
		settings.setJavaScriptEnabled(true);

		// 获取焦点
		mWebView.requestFocus();

		// 设置是否支持缩放
		settings.setSupportZoom(true);
		// 是否打开localStorage
		settings.setDomStorageEnabled(true);
		// Lays the page out at its declared viewport width and zooms out so the whole page fits
		// the screen at first.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// 启用内置缩放控件
		settings.setBuiltInZoomControls(true);

		// 设置webview可以前后退
		QzWebViewClient mWebViewClient = new QzWebViewClient(getContext(),
				mLoadingView);
		mWebViewClient.setbackandforwardView(pre, next);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(mWebViewClient);
	}

	/** 初始化控件相关 */
	private View initView() {
		View contentView = View.inflate(getContext(),
				R.layout.layout_broswer_view, null);
		webview_content = (LinearLayout) contentView
				.findViewById(R.id.webview_content);

		close = (ImageView) contentView.findViewById(R.id.close);
		pre = (ImageView) contentView.findViewById(R.id.pre);
		next = (ImageView) contentView.findViewById(R.id.next);
		more = (ImageView) contentView.findViewById(R.id.more);
		refresh = (ImageView) contentView.findViewById(R.id.refresh);
		mLoadingView = (ProgressBar) contentView
		.findViewById(R.id.loadingview);

		// All five toolbar buttons share this controller as their touch listener; onTouch tells
		// them apart by view id.
		close.setOnTouchListener(this);
		pre.setOnTouchListener(this);
		next.setOnTouchListener(this);
		more.setOnTouchListener(this);
		refresh.setOnTouchListener(this);

		mWebView = (WebView) contentView.findViewById(R.id.webview);
		return contentView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each branch consumes ACTION_DOWN by returning true, which is what lets the matching
		// ACTION_UP reach this listener; the action itself runs on ACTION_UP.
		if (v.getId() == R.id.close) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				requestBack();
				return true;
			}

		} else if (v.getId() == R.id.pre) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// When there is no history to go back to, a toast is shown instead; forward has no
				// such message and silently does nothing.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					return true;
				} else {
					DialogUtil.showToast(getContext(), "当前已经是第一页了");
					return true;
				}

			}
		} else if (v.getId() == R.id.next) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
				return true;
			}

		} else if (v.getId() == R.id.more) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				showPopupWindow();
				return true;
			}
		} else if (v.getId() == R.id.refresh) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mWebView.reload();
				return true;
			}
		} else if (v.getId() == R.id.copy_link) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				// Puts the constructor URL on the clipboard through the android.text
				// ClipboardManager, confirms it with a toast, and then closes the menu.
				ClipboardManager cm = (ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(mUrl);
				DialogUtil
						.showToast(
								getContext(),
								getResources()
										.getString(
												R.string.general__web_window_view__copy_notify));

				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				return true;
			}
		} else if (v.getId() == R.id.other_open) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}

				// Hands the URL to whatever app handles ACTION_VIEW for it, such as an external
				// browser; the menu is dismissed first.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(mUrl);

				intent.setData(content_url);

				getActivity().startActivity(intent);
				return true;
			}
		}
		// Touches on any other view, and actions other than down and up such as MOVE or CANCEL,
		// are not consumed.
		return false;
	}

	/** 显示弹窗 */
	private void showPopupWindow() {
		// 一个自定义的布局，作为显示的内容
		if (mPopupWindow == null) {
			// The menu is built once and reused, so its views and listeners are wired only on the
			// first call.
			View contentView = View.inflate(getContext(),
					R.layout.broswercontroller_popupwindow_view, null);
			TextView copy_link = (TextView) contentView
					.findViewById(R.id.copy_link);
			TextView other_open = (TextView) contentView
					.findViewById(R.id.other_open);
			copy_link.setOnTouchListener(this);
			other_open.setOnTouchListener(this);
			mPopupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
			// 设置弹出窗体可点击
			mPopupWindow.setFocusable(true);
			// 点击弹出窗体外部可使其消失
			mPopupWindow.setOutsideTouchable(true);
			// 点back键和其他地方使其消失
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// Places the menu's top-left corner at the horizontal center of the more button, just
		// below its bottom edge, using the button's coordinates within its parent.
		mPopupWindow.showAtLocation(more, Gravity.NO_GRAVITY, more.getLeft()
				+ more.getWidth() / 2,
				more.getTop() + more.getHeight());
	}

	@Override
	protected boolean onBack() {
		// The WebView is detached from its container before it is destroyed, and the reference is
		// then cleared.
		webview_content.removeView(mWebView);
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}

		return false;
	}
}
