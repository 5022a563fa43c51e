/*
 * Embeds a hyperlink's page in a WebView inside the hyperlink's bound box on the reading page,
 * with an optional bottom bar for back and home. initialize sizes the view, applies the configured
 * orientation and configures the WebView. It also exposes this object to page scripts and, for
 * book-local files, edits the HTML on disk before loading it; later in-page navigations get the
 * same edits. Scripts call back into the audio and dragging methods. The audio players live in a
 * map that is locked by synchronizing on it. initialize must come before onRender, destroy and
 * playAnimation, which use the WebView and animation pair it creates.
 */
package com.galvovex.dps.view.plugins.hylnk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvovex.cebx.api.CebxEngine;
import com.galvovex.cebx.api.Configuration;
import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.hylnk.Hyperlink;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.TextFileHelper;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web页面组件。
 */
public class WebPageView extends PluginFrameLayout implements PluginView<Hyperlink> {

	private final String TAG = "WebPageView";

	private Hyperlink mHyperlinkEntity;

	private PageTurnerWebView mWebView;

	/**
	 * Web View动画配对
	 * 
	 */
	private AnimationPair mAnimationPair;

	/**
	 * context环境
	 * 
	 */
	private Context mContext;

	/**
	 * 跳转的Uri
	 */
	private String mUri;

	/**
	 * Overwritten from the hyperlink in initialize; it chooses between a book-local file path and
	 * a web URL.
	 */
	private boolean islocalFile = true;

	/**
	 * 是否需要标题栏
	 */
	private boolean isNeedNavBar = false;

	/**
	 * 后退功能
	 */
	ImageView mBackTxt;
	/**
	 * 首页功能
	 */
	ImageView mHomeTxt;

	/***
	 * 音频播放器存储表 [resURI, MediaPlayer]
	 */
	private Map<String, MediaPlayer> mediaPlayerMap = new HashMap<String, MediaPlayer>();

	public WebPageView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void initialize(Hyperlink hyperlink) {

		mHyperlinkEntity = hyperlink;

		// 设定渲染范围
		setLayout(mHyperlinkEntity.getBoundBox());

		// 是否本地文件
		islocalFile = mHyperlinkEntity.isLocalFile();

		// 是否需要标题栏
		isNeedNavBar = mHyperlinkEntity.isNeedNavBar();

		// 设置渐显渐隐动画
		mAnimationPair = AnimationUtil.getAnimationPair(hyperlink.getPluginAnimations(), hyperlink.getPageWidth(), hyperlink.getPageHeight());

		// 设置layoutInflater对象 创建view对象
		LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/*通过配置提取方向，并设置*/
		setDirection();

		mWebView = new PageTurnerWebView(mContext);
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT));

		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setDomStorageEnabled(true);

		// 支持js
		mWebView.getSettings().setJavaScriptEnabled(true);

		// These two settings make the WebView honour a page's viewport meta and zoom out to fit
		// it; addViewPort writes that tag.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);

		/** 设置与js交互的接口 */
		mWebView.addJavascriptInterface(this, "MediaInterface");// 促发音频播放
		// The same object is exposed under both names, so scripts can reach any of its
		// JavascriptInterface methods through either one; the injected touch script uses
		// TouchInterface.
		mWebView.addJavascriptInterface(this, "TouchInterface");// 切换屏事件

		addView(mWebView);

		// 添加web客户端
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link followed inside the page is reported through readPluginInfo with this
				// hyperlink's id before the address is processed.
				readPluginInfo(8, null, mHyperlinkEntity.getId());
				if (url.startsWith("file://")) {
					url = url.substring("file://".length());
				}
				// 去掉.html后面附带的部分
				if (url.contains(".html") && !url.endsWith(".html")) {
					url = url.substring(0, url.indexOf(".html") + 5);
				}
				// URL中可能含有转义的中文，解码后使用
				url = URLDecoder.decode(url);

				// addViewPort and addTouchListener index the last two path segments, so a path
				// that splits into a single element, such as a.html, skips the edits.
				if (url.replace('\\', '/').split("/").length >= 2) {
					addViewPort(url);
					addTouchListener(url);
				}
				// Navigating to a page ending in blank.html silences all audio started from the
				// web content.
				if (url.endsWith("blank.html")) {
					stopMediaPlayer();
				}
				// Returning false lets the WebView load the original URL itself, after any file
				// edits above have been written.
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error replaces the content with the app's bundled 404 page.
				mWebView.loadUrl("file:///android_asset/404.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		// 获取当前目录的绝对路径
		if (islocalFile) {
			String jorunalDataPath = Constant.DOWNLOADSPATH + File.separator + ((ReaderActivity) mContext).getBookID() + File.separator + "JournalData";
			mUri = jorunalDataPath + File.separator + mHyperlinkEntity.getUrl();
			addViewPort(mUri);
			addTouchListener(mUri);
			mUri = "file://" + mUri;
		} else {
			mUri = mHyperlinkEntity.getUrl();
			if (!mUri.startsWith("http://") && !mUri.startsWith("https://")) {
				mUri = "http://" + mUri;
			}
		}

		mWebView.loadUrl(mUri);

		// 添加后退，首页功能
		if (isNeedNavBar) {
			// Added after the WebView so the bar is drawn over its bottom edge. The two buttons
			// exist only when this flag is set, which is why onRender checks it again.
			RelativeLayout mBottonBar = (RelativeLayout) factory.inflate(R.layout.webview_noactivity, null);

			mBackTxt = (ImageView) mBottonBar.findViewById(R.id.back_txt);
			mHomeTxt = (ImageView) mBottonBar.findViewById(R.id.home_txt);

			addView(mBottonBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}

	}

	/**
	 * 从页面中查找 "<meta name=\"viewport\"" , 无，则设置缩放比例:
	 * 从相应路径下的css文件中提取body宽度，生成<meta name=\"viewport\"标签，
	 * 插入到页面的<title>后面
	 * 
	 * @param mUri
	 */
	private void addViewPort(String mUri) {
		String sourcePath = mUri.replace('\\', '/');
		String[] paths = sourcePath.split("/");
		int length = paths.length;
		int lastIndex2 = length - 2;
		int lastIndex1 = length - 1;
		String pathName = "";
		StringBuffer buff = new StringBuffer();
		buff.append("/");
		buff.append(paths[lastIndex2]);
		buff.append("/");
		buff.append(paths[lastIndex1]);
		pathName = buff.toString();

		// The last two segments form /parent/name. Only a parent of HYLNK plus up to three digits
		// with a name ending in html qualifies, e.g. /HYLNK001/index.html but not
		// /pages/index.html. The dot before html in the pattern matches any character.
		Pattern pattern = Pattern.compile("^/HYLNK[0-9]{0,3}/.*.html$");
		Matcher isNum = pattern.matcher(pathName);
		LogTag.i("aa", "判断是否需要修改的文件 " + isNum.matches());
		if (isNum.matches()) {
			String metaContent = "";
			String bodyContent = "";

			TextFileHelper textFileHelper = TextFileHelper.getInstance();
			// A page that already declares a viewport is left alone. Because the edit is saved
			// into the file itself, this check also keeps it from being written twice.
			boolean isContains = textFileHelper.isContainsText(new File(mUri), "<meta name=\"viewport\"");
			if (!isContains) {

				String cssFile = textFileHelper.getCssFilePath(new File(mUri));
				if (cssFile != "") {
					String[] pathArr = mUri.split("/");
					int cssLength = pathArr[pathArr.length - 1].length();
					// The CSS path named by the page is resolved against the page's directory by
					// stripping the file name, e.g. /x/HYLNK001/i.html with style.css gives
					// /x/HYLNK001/style.css.
					String headPath = mUri.substring(0, mUri.length() - cssLength);
					cssFile = headPath + cssFile;
					bodyContent = textFileHelper.getCssBodyWidth(new File(cssFile));

					if (bodyContent != "") {
						metaContent = "<meta name=\"viewport\" content=\"" + bodyContent + "\">";
						float percent = 1.0f;
						// The available width is the box width minus its left margin, in pixels.
						// Dividing it by the screen density gives density-independent units, which
						// are then compared with the CSS width.
						float calcContent = mHyperlinkEntity.getBoundBox().getWidth() - mHyperlinkEntity.getBoundBox().getLeftMargin();

						DisplayMetrics metric = new DisplayMetrics();
						((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
						float density = metric.density; // 屏幕密度

						float scaleCalc = calcContent / density;
						try {
							// The parse drops the first six and last two characters, so a value
							// shaped like width=640px yields 640. If parsing fails, percent stays
							// 1. Example: width 800, margin 80 and density 2 give 360, and 360/640
							// = 0.5625.
							float scaleContent = Float.parseFloat(bodyContent.substring(6, bodyContent.length() - 2));
							percent = scaleCalc / scaleContent;
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Only a page wider than the box gets an initial scale, with zoom allowed
						// from 0.1 to 10; narrower pages get just the width.
						if (percent < 1f) {
							metaContent = "<meta name=\"viewport\" content=\"" + bodyContent + ", initial-scale=" + percent
									+ ", minimum-scale=0.1, maximum-scale=10.0\">";
						}
						// The meta tag is written into the HTML file right after its closing title
						// tag.
						textFileHelper.insertBehindText(new File(mUri), "</title>", metaContent);
					}
				}
			}
		}
	}

	private void addTouchListener(String mUri) {

		LogTag.i("aa", "mUri " + mUri);
		TextFileHelper textFileHelper = TextFileHelper.getInstance();
		String sourcePath = mUri.replace('\\', '/');
		String[] paths = sourcePath.split("/");
		int length = paths.length;
		int lastIndex2 = length - 2;
		int lastIndex1 = length - 1;
		String pathName = "";
		StringBuffer buff = new StringBuffer();
		buff.append("/");
		buff.append(paths[lastIndex2]);
		buff.append("/");
		buff.append(paths[lastIndex1]);
		pathName = buff.toString();

		Pattern pattern = Pattern.compile("^/HYLNK[0-9]{0,3}/.*.html$");
		Matcher isNum = pattern.matcher(pathName);
		LogTag.i("aa", "判断是否需要修改的文件 " + isNum.matches());
		if (isNum.matches()) {
			boolean isContains = textFileHelper.isContainsText(new File(mUri), "panel_state_content");

			LogTag.i("aa", "判断是否包含拖拽控件 " + isContains);
			if (isContains) {

				// This line of the injected script doubles as a marker: if it is already present,
				// the file was edited before and is not changed again.
				boolean isEditor = textFileHelper.isContainsText(new File(mUri), "if (navigator.userAgent.match(/Android/i)) {");
				LogTag.i("aa", "判断是否修改过的文件 " + isEditor);
				if (!isEditor) {
					String puTxt = "\t<script type=\"text/javascript\">\n" + "\t\t$(function() {\n" + "\t\t\tif (navigator.userAgent.match(/Android/i)) {\n"
							+ "\t\t\t\tvar arr = $(\"div.panel_state_content\");\n" + "\t\t\t\talert(arr.length)\n" + "\t\t\t\t$.each(arr,\n"
							+ "\t\t\t\tfunction(n, value) {\n" + "\t\t\t\t\tthis.addEventListener(\"touchstart\",\n"
							+ "\t\t\t\t\tfunction(ev) {\n" + "\t\t\t\t\t\twindow.TouchInterface.touchStart();\n" + "\t\t\t\t\t});\n"
							+ "\t\t\t\t\tthis.addEventListener(\"touchend\",\n" + "\t\t\t\t\tfunction(ev) {\n"
							+ "\t\t\t\t\t\twindow.TouchInterface.touchEnd();\n" + "\t\t\t\t\t});\n" + "\t\t\t\t});\n" + "\t\t\t}\n" + "\t\t});\n"
							+ "\t</script>\n";

					// The script uses the page's $ function and is placed before the closing head
					// tag. Each div.panel_state_content then calls TouchInterface on touchstart
					// and touchend.
					textFileHelper.insertFrontText(new File(mUri), "</head>", puTxt);
				}
			}
		}
	}

	/**
	 * 设置显示区域
	 * 
	 * @param bBox
	 */
	private void setLayout(Box bBox) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bBox.getWidth(), bBox.getHeight(), Gravity.LEFT);
		layoutParams.leftMargin = bBox.getLeftMargin();
		layoutParams.topMargin = bBox.getTopMargin();
		setLayoutParams(layoutParams);
	}

	/**
	 * Webview中播放音频，js调用此function播放音频
	 * 
	 * @param resURI
	 *            音频资源对应的相对路径 <br>
	 *            如：
	 *            <p>
	 *            <font color="red">"/HYLNK001/田园景色.mp3" </font>
	 */
	@JavascriptInterface
	public void playMediaPlayer(String resURI) {
		if (resURI == null || resURI.trim() == "") {
			return;
		}

		// 2.播放内置文件
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		// The book id is read from the data preferences file under bookID and is empty when
		// missing.
		String bookId = sharedPreferences.getString("bookID", "");
		try {
			//考虑到js传递过来URI中文的有转义字符，所以这里要解码出原中文
			resURI = URLDecoder.decode(resURI, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String resDir = Constant.DOWNLOADSPATH + "/" + bookId + "/" + "JournalData" + "/PluginRes";
		// resURI is expected to start with a slash, e.g. /HYLNK001/a.mp3 resolves under
		// JournalData/PluginRes/HYLNK001.
		String audioPath = resDir + resURI;
		LogTag.i("音频位置==>", audioPath);
		// A path that canonicalizes outside PluginRes, such as /../x.mp3, is refused before any
		// player is touched.
		if (!isInsideDir(resDir, audioPath)) {
			return;
		}

		final String finalResURI = resURI; /* 设置播放完成后从存储表中删除资源URI */

		MediaPlayer mediaPlayer;
		// The map holds at most one player per decoded resURI. Taking it out here means replaying
		// the same clip stops and resets the old player and restarts it from the beginning.
		synchronized (mediaPlayerMap) {
			mediaPlayer = mediaPlayerMap.remove(resURI);
		}
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}

		try {
			mediaPlayer.setDataSource(audioPath);
			mediaPlayer.setLooping(false); // 不循环播放
			mediaPlayer.prepare();
			mediaPlayer.start(); // 播放
			// A player is put in the map only after it starts. On any failure below it is released
			// and stays out of the map.
			synchronized (mediaPlayerMap) {
				mediaPlayerMap.put(resURI, mediaPlayer);
				LogTag.i(TAG, "当前MediaPlayerMap大小==>" + mediaPlayerMap.size());
			}

			// 设置播放结束监听事件，当播放完成后，从列表中删除播存储信息
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				// On natural completion the entry is removed and the player released, so
				// stopMediaPlayer will not see it again.
				@Override
				public void onCompletion(MediaPlayer mp) {
					LogTag.i(TAG, "当前MediaPlayer播放完成");
					synchronized (mediaPlayerMap) {
						mediaPlayerMap.remove(finalResURI);
					}
					mp.release();// 合理释放媒体播放的资源和对象
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			mediaPlayer.release();
		}
	}

	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Comparing against base plus a separator rejects the base itself and siblings whose
			// names merely start with it, e.g. PluginResX. A path that cannot be resolved counts
			// as outside.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 停止播放Webview中的所有音频
	 */
	@JavascriptInterface
	public void stopMediaPlayer() {
		// Reached from scripts, from navigation to blank.html, and from destroy and
		// releaseResources. It stops and releases every player and empties the map under its lock.
		LogTag.i(TAG, "stopMediaPlayer()");
		// 循环便利全部资源，停止播放
		synchronized (mediaPlayerMap) {
			for (Map.Entry<String, MediaPlayer> entry : mediaPlayerMap.entrySet()) {
				MediaPlayer mediaPlayer = entry.getValue();
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
				}
			}

			// 清除列表中所有资源
			mediaPlayerMap.clear();
		}
	}

	/**
	 * 拖拽控件触摸开始时，设置WebView为拖拽状态
	 */
	@JavascriptInterface
	public void touchStart() {
		LogTag.i(TAG, "开始触摸啦");
		mWebView.setDragging(true);

	}

	/**
	 * 拖拽控件触摸结束时，取消WebView的拖拽状态
	 */
	@JavascriptInterface
	public void touchEnd() {
		LogTag.i(TAG, "停止触摸啦");
		mWebView.setDragging(false);
	}

	/**
	 * 设置返回键及导航栏按钮响应，并重新加载页面
	 */
	@Override
	public void onRender() {
		// The back key steps back in WebView history while history exists; otherwise returning
		// false passes the key on.
		mWebView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
						// 返回上一页面
						mWebView.goBack();
						return true;
					}
				}
				return false;
			}
		});

		// Back reports through readPluginInfo like in-page links. Home reloads mUri, the starting
		// address computed in initialize.
		if (isNeedNavBar) {
			// 添加后退功能
			mBackTxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					readPluginInfo(8, null, mHyperlinkEntity.getId());
					// 跳回上一页
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					} else {
						Toast.makeText(mContext, "亲，没有上一页了哦～～～", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// 添加首页功能
			mHomeTxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 跳回到首页
					mWebView.loadUrl(mUri);

				}
			});
		}

		mWebView.reload();
	}

	/**
	 * 设置阅读方向
	 */
	private void setDirection() {
		// 读取设定的阅读方向
		CebxEngine engine = Configuration.getCebxEngine();
		int pageDirection = engine.getJournalService().getPageDirection();
		// 0 requests sensor portrait, 1 sensor landscape and 2 the user's preference; other values
		// keep the current orientation. mContext must be an Activity.
		switch (pageDirection) {
		case 0:
			((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			break;
		case 1:
			((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			break;
		case 2:
			((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			break;
		default:
			break;
		}

	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void destroy() {
		this.getView().clearAnimation();
		// Returns the WebView to its starting address and stops all audio. releaseResources does
		// the same without the reload.
		mWebView.loadUrl(mUri);
		stopMediaPlayer();
	}

	@Override
	public void releaseResources() {
		this.getView().clearAnimation();
		stopMediaPlayer();
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);
	}
}
