/*
 * A WebView that builds its own container: the constructor inflates a frame layout, places itself
 * inside it, and sets up the settings, a chrome client, a gesture detector and a thin progress
 * bar. Callers add getLayout() to their hierarchy, not the WebView itself. A back/forward toolbar
 * appears on a single tap once enabled, and its icons follow counters that callers update. The
 * inner chrome client shows fullscreen custom views as an overlay on the Activity and launches
 * file choosers, storing the upload callback and camera file path in fields that the host reads
 * back through the getters. mContext must be an Activity, because several callbacks cast it.
 */
package com.galvovex.dps.view.html5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.browser.IWebviewLinstener;

import java.io.File;
import java.lang.reflect.Method;

public class HTML5WebView extends WebView implements IWebviewLinstener{
    public static final String LOGTAG = "HTML5WebView";

    private static final String TAG = "HTML5WebView";
    
    //返回，前进按钮
    private ImageView mBack = null;
    private ImageView mForward = null;
    
    /**
     * These counters only drive the toolbar icons and are not read from the real navigation
     * history; only initHistoryControllerData and refreshHistoryControllerData change them.
     */
    private int mBackCount = 0;
    private int mForwardCount = 0;
    
    /**
     * Gates whether a single tap may reveal the toolbar; it is set through
     * setHistoryControllerAvailable.
     */
    boolean isNeedTool = false;

    protected Context mContext;

    private MyWebChromeClient mWebChromeClient;

    /**
     * Non-null exactly while a fullscreen custom view is shown; inCustomView reads it and
     * onShowCustomView refuses a second one while it is set.
     */
    private View mCustomView;
    
    private FrameLayout mCustomViewContainer;
    //全屏 FrameLayout
    private FrameLayout mFullCustomViewContainer;
    
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    //webview最外层layout
    private FrameLayout mLayout;
    
    //工具条的layout，包括返回，前进按钮
    private LinearLayout mHistoryControllerLayout;
    
    /**
     * A pending upload callback. While it is non-null, openFileChooser ignores new requests, so
     * the host has to reset it through setmUploadMessage(null) after delivering a result.
     */
    private ValueCallback<Uri> mUploadMessage;
    
    private static final int HISTORY_CONTROLLER_SHOW = 0;
    
    private static final int HISTORY_CONTROLLER_HIDE = 1;
    
    private static final int HISTORY_CONTROLLER_DURATION = 5 * 1000;
    
    /**
     * The request code passed to startActivityForResult for every chooser, so the Activity can
     * match the result.
     */
    public final static int FILECHOOSER_RESULTCODE = 1; 
    
    /**
     * Overwritten by createCameraIntent with the path the camera is asked to write to; the host
     * reads it back through getmCameraFilePath.
     */
    private String mCameraFilePath = "";
    
    /**
     * 加载webview的父Layout
     */
    private FrameLayout mContentView;
    
    /**
     * 手势检测，单击时显示工具条
     */
    private GestureDetector mDetector;
    
    private FrameLayout mBrowserFrameLayout;
    public ProgressBar progressbar;
    private boolean isHasPage = false;
    /**
     * The no-argument Handler binds to the looper of the thread that creates this view; SHOW and
     * HIDE messages toggle the toolbar's visibility.
     */
    private Handler mHandler = new Handler() {
        
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HISTORY_CONTROLLER_SHOW:
                mHistoryControllerLayout.setVisibility(View.VISIBLE);
                break;
            case HISTORY_CONTROLLER_HIDE:
                mHistoryControllerLayout.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
            }
        }
        
    };

    public HTML5WebView(Context context) {
        super(context);

        mContext = context;

        mLayout = new FrameLayout(mContext);
        
        // Inflated with a null parent, so the root's XML layout params are not applied; the
        // MATCH_PARENT params below fill mLayout instead.
        mBrowserFrameLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(
                R.layout.custom_screen, null);
        
        mContentView = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.main_content);
        
        FrameLayout.LayoutParams cover_screen_params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        
        mLayout.addView(mBrowserFrameLayout,cover_screen_params);
        mHistoryControllerLayout = (LinearLayout) mBrowserFrameLayout
                .findViewById(R.id.tool_layout);
        // The toolbar starts hidden until setHistoryControllerAvailable(true) or a permitted
        // single tap shows it.
        mHistoryControllerLayout.setVisibility(View.INVISIBLE);
        
        mBack = (ImageView) mBrowserFrameLayout.findViewById(R.id.back);
        mForward = (ImageView) mBrowserFrameLayout.findViewById(R.id.forward);
        
        mBack.setOnClickListener(clickListener);
        mForward.setOnClickListener(clickListener);
        

        // 添加webview配置
        WebSettings settings = getSettings();
        // With LOAD_NO_CACHE, resources are always fetched from the network rather than the HTTP
        // cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(true);   
        settings.setDisplayZoomControls(false);   
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // A wide viewport combined with overview mode makes pages open zoomed out to fit the
        // screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        settings.setEnableSmoothTransition(true);
        settings.setSupportMultipleWindows(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        
        // "webview" is appended directly to the default user agent with no separating space.
        settings.setUserAgentString(settings.getUserAgentString()+"webview");

        mWebChromeClient = new MyWebChromeClient();
        setWebChromeClient(mWebChromeClient);
        
        requestFocus();
        
        // Text selection is started once here during construction, through the reflective
        // fallbacks in startTextSelection.
        startTextSelection();
        
            if (mDetector == null) {
				mDetector = new GestureDetector(mContext,myGestureDetectorListener);
				mDetector.setIsLongpressEnabled(true);
			}
            // When the detector reports an event as consumed, the WebView's own touch handling is
            // skipped; onSingleTapUp returns false, so taps still reach the page.
            setOnTouchListener(new OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mDetector.onTouchEvent(event);
                }
            });
        
   	 	// WebView extends AbsoluteLayout, so the bar is a 3-pixel-high child placed at (0,0)
   	 	// across the full width, drawn over the page.
   	 	progressbar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0));
        addView(progressbar);
        //添加webview
        mContentView.addView(this);
    }
    

    /**
     * A single tap only ever shows the toolbar, and only when it is hidden and isNeedTool is set;
     * nothing in this listener hides it.
     */
    GestureDetector.SimpleOnGestureListener myGestureDetectorListener = new GestureDetector.SimpleOnGestureListener() {
    	
    	@Override
    	public boolean onSingleTapUp(MotionEvent e) {
    		LogTag.i(LOGTAG, "onSingleTapUp()");
    		if (mHistoryControllerLayout.getVisibility() == View.INVISIBLE
    				&& isNeedTool) {
    			mHistoryControllerLayout.setVisibility(View.VISIBLE);
    		}
			return false;
    	}
    };

	/**
	 * The returned outer frame is what must be attached. The WebView already has mContentView as
	 * its parent, so adding the WebView itself elsewhere would throw IllegalStateException.
	 */
	public FrameLayout getLayout() {
        return getmLayout();
    }
    
    private OnClickListener clickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            case R.id.back:
                backPage();
                break;
            case R.id.forward:
                forwardPage();
                break;
            default:
                break;
            }
        }
    };
    
    public void setHistoryControllerAvailable(boolean flag){
        isNeedTool = flag;
        if (flag) {
        	mHistoryControllerLayout.setVisibility(View.VISIBLE);
		} else {
			mHistoryControllerLayout.setVisibility(View.INVISIBLE);
		}
    }

    /**
     * Lets a host check whether a fullscreen view is up, for example before handling the Back key,
     * and call hideCustomView.
     */
    public boolean inCustomView() {
        return (mCustomView != null);
    }
    
    /**
     * Delegates to the chrome client, which does nothing when no custom view is shown.
     */
    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }
    /**
     * 全屏的点击逻辑
     */
    View.OnClickListener mReturnClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            hideCustomView();
        }
    };
    
    public void setmCameraFilePath(String mCameraFilePath) {
        this.mCameraFilePath = mCameraFilePath;
    }
    
    public String getmCameraFilePath() {
        return mCameraFilePath;
    }
    
    /**
     * html5调用拍照上传接口
     * @return
     */
    public ValueCallback<Uri> getmUploadMessage() {
        return mUploadMessage;
    }
    
    public void setmUploadMessage(ValueCallback<Uri> mUploadMessage) {
        this.mUploadMessage = mUploadMessage;
    }

    /**
     * Both navigation helpers are guarded, so taps at either end of the history do nothing.
     */
    private void forwardPage() {
        if (canGoForward()) {
            goForward();
        }
    }

    private void backPage() {
        if (canGoBack()) {
            goBack();
        }
    }

    /**
     * Icons without the _click suffix are used when the counter is positive. For example, counts
     * (2, 0) give web_back and web_forward_click.
     */
    public void refreshButton() {
        if (mBackCount > 0) {
            mBack.setImageResource(R.drawable.web_back);
        } else {
            mBack.setImageResource(R.drawable.web_back_click);
        }
        
        if (mForwardCount > 0) {
            mForward.setImageResource(R.drawable.web_forward);
        } else if (mForwardCount == 0 || mBackCount == 0) {
            mForward.setImageResource(R.drawable.web_forward_click);
        }
    }

    /**
     * Resets both counters to zero and both icons to their _click variants, the same state
     * refreshButton shows for (0, 0).
     */
    public void initHistoryControllerData() {
        mBackCount = 0;
        mForwardCount = 0;
        mBack.setImageResource(R.drawable.web_back_click);
        mForward.setImageResource(R.drawable.web_forward_click);
    }
    
    /**
     * Counts a new navigation: the back counter grows by one and the forward counter resets to 0,
     * so two calls from the start leave (2, 0).
     */
    public void refreshHistoryControllerData() {
        mBackCount++;
        mForwardCount = 0;
        mBack.setImageResource(R.drawable.web_back);
        mForward.setImageResource(R.drawable.web_forward_click);
    }

    /**
     * 加载html数据
     * @param linkUrl
     */
    public void loadWebViewData(String linkUrl) {
        // The argument is loaded as the HTML content itself, not fetched as a URL. With a null
        // encoding, loadData treats the data as URL-encoded text rather than base64.
        getSettings().setDefaultTextEncodingName("UTF-8");
        loadData(linkUrl, "text/html; charset=UTF-8", null);
    }

    public FrameLayout getmLayout() {
        return mLayout;
    }

    /**
     * CookieManager is a process-wide singleton, so this clears the cookies of every WebView in
     * the app, not just this one.
     */
    @Override
    public void destroy() {
        super.destroy();
        CookieManager mCookieManager = CookieManager.getInstance();
        mCookieManager.removeAllCookie();    
    }
    
    /**
     * 开启webview的文字选择
     */
    
    public void startTextSelection() {
        // Tries the reflective selectText first, then emulateShiftHeld; if both lookups or calls
        // throw, it dispatches a left-Shift key-down event and shows a toast.
        try {
            Method selectText = WebView.class.getMethod("selectText");
            selectText.invoke(this);
        } catch (Exception e) {

            try {
                Method emulateShiftHeld = WebView.class.getMethod("emulateShiftHeld");
                emulateShiftHeld.invoke(this);
            } catch (Exception ee) {
                // Fallback to sending key presses
                KeyEvent shiftPressEvent = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
                shiftPressEvent.dispatch(this);
                
                Toast.makeText(getContext(), "选择", Toast.LENGTH_LONG).show();
                
            }
        }
    }
    
    
    /**
     * Only forces a redraw; no layout or settings change for the new orientation.
     */
    public void switchHorizontalVertical() {
		invalidate();
	}

	public class MyWebChromeClient extends WebChromeClient {
        /**
         * Inflated once on first request and reused for later video loads.
         */
        private View mVideoProgressView;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        	if(url.contains("JSBridge://"))
				return false;
        
        return super.onJsAlert(view, url, message, result);
        }
        
        
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            LogTag.i(TAG, "here in on ShowCustomView");
            HTML5WebView.this.setVisibility(View.GONE);
            
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                // A second request while one view is showing is refused by immediately reporting
                // its callback as hidden.
                callback.onCustomViewHidden();
                return;
            }
            //这里的InflaterView必须与动态添加的mCustomViewContainer相同以防止取到不同的View
            mFullCustomViewContainer = (FrameLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.custom_full_screen, null);
            // The container must be looked up inside this freshly inflated layout, because that
            // same layout is what gets added to the Activity and later removed.
            mCustomViewContainer = (FrameLayout)mFullCustomViewContainer.findViewById(R.id.fullscreen_custom_content);
            FrameLayout.LayoutParams bttonlayout = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // A return button is stacked over the video; its click calls hideCustomView, which
            // undoes everything done here.
            Button button = new Button(mContext);
            button.setTextColor(Color.WHITE);
            button.setBackgroundResource(R.drawable.returnbtnbg);
            button.setLayoutParams(bttonlayout);
            button.setText("返回");
            button.setOnClickListener(mReturnClickListener);
            
            mCustomViewContainer.addView(view);
            mCustomViewContainer.addView(button);
            mCustomViewContainer.setVisibility(View.VISIBLE);
            // The view and callback are kept so that onHideCustomView can detach the view and
            // notify the page.
            mCustomView = view;
            mCustomViewCallback = callback;

            // The overlay goes on top of the Activity's content. This cast, like those in the
            // title and progress callbacks, throws ClassCastException if mContext is not an
            // Activity.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ((Activity) mContext).addContentView(mFullCustomViewContainer,params);
            
        }

        @Override
        public void onHideCustomView() {
            Log.i(TAG,"customview hide");
            // Does nothing unless a custom view is showing, so repeated hide calls are harmless.
            if(mCustomView != null) {
            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);

            mFullCustomViewContainer.setVisibility(View.GONE);
            
            mCustomView = null;
            
            if(mFullCustomViewContainer != null){
                mFullCustomViewContainer.removeAllViews();
                // Detaches the overlay from the Activity's content; without this, a later show
                // would stack a second overlay on top.
                if (mFullCustomViewContainer.getParent() != null) {
                    ((ViewGroup) mFullCustomViewContainer.getParent()).removeView(mFullCustomViewContainer);
                }
                mFullCustomViewContainer = null;
            }
            
            // Tells the page the fullscreen view is gone so it can leave fullscreen; then the
            // WebView is shown again.
            mCustomViewCallback.onCustomViewHidden();

            HTML5WebView.this.setVisibility(View.VISIBLE);
            
            }
           
        }
        
        @Override
        public View getVideoLoadingProgressView() {
            LogTag.i(TAG, "here in on getVideoLoadingPregressView");

            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            ((Activity) mContext).setTitle(title);
        }

        /**
         * Window progress runs from 0 to 10000 while page progress runs from 0 to 100, hence the
         * factor; for example, 45 becomes 4500. The view's own bar hides at 100 and reappears on
         * the next load's first update.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            ((Activity) mContext).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress*100);
            if (progressbar != null) {
				if (newProgress == 100) {					
					progressbar.setVisibility(GONE);
				} else {
					if (progressbar.getVisibility() == GONE){									
						progressbar.setVisibility(VISIBLE);	
					}							
					progressbar.setProgress(newProgress);
				}
			}
			super.onProgressChanged(view, newProgress);
            
        }

        /**
         * OK grants access; Cancel, or dismissing the dialog, denies it. The false retain flag
         * means the answer is not remembered, so the origin is asked again next time.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            new AlertDialog.Builder(mContext)
                    .setMessage("是否允许 " + origin + " 获取您的位置信息？")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

        /**
         * The one- and three-argument forms both funnel into the two-argument form; an empty
         * accept type fails the image test and gets the video and audio chooser.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        	openFileChooser(uploadMsg,"");
        }
        
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        	// A request made while an earlier callback is still stored is dropped, and its
        	// callback is never invoked here.
        	if (mUploadMessage != null) {
				return;
			}
            
            mUploadMessage = uploadMsg;
            requestFocusFromTouch();
            mUploadMessage = uploadMsg;
        	if (acceptType.startsWith("image/")){
        			 ((Activity) mContext).startActivityForResult(createImageOpenableIntent(acceptType),
        	                    FILECHOOSER_RESULTCODE);
        	}else {
        			((Activity) mContext).startActivityForResult(createVideoOpenableIntent(acceptType),
        	                    FILECHOOSER_RESULTCODE);
        		}
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
            openFileChooser(uploadMsg,acceptType);
        }
		
		private Intent createVideoOpenableIntent(String acceptType) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			Intent chooser = createChooserIntent(createCamcorderIntent(), createSoundRecorderIntent());
			chooser.putExtra(Intent.EXTRA_INTENT, intent);
	        return chooser;
		}

		private Intent createImageOpenableIntent(String acceptType) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			Intent chooser = createChooserIntent(createCameraIntent());
			chooser.putExtra(Intent.EXTRA_INTENT, intent);
	        return chooser;
		}

		
		/**
		 * Wraps the given intents as extra entries of a system chooser whose main target is set by
		 * the caller through EXTRA_INTENT.
		 */
		private Intent createChooserIntent(Intent... intents) {
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
            chooser.putExtra(Intent.EXTRA_TITLE, "选择上传文件");
            return chooser;
        }
		
		/**
		 * This has side effects: it creates a browser-photos folder under public DCIM, names the
		 * file from the current time in milliseconds plus .jpg, and stores that path in
		 * mCameraFilePath. The FileProvider URI and the read/write grant flags let the camera app
		 * write there.
		 */
		private Intent createCameraIntent() {
            Intent cameraIntend = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            
            File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            
            File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");

            cameraDataDir.mkdirs();

            mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
             Uri imagUri = FileProvider.getUriForFile(mContext, "com.galvovex.dps.founderreader", new File(mCameraFilePath));
             cameraIntend.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
             cameraIntend.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
             cameraIntend.putExtra(MediaStore.EXTRA_OUTPUT, imagUri);
            return cameraIntend;
        }
		
		private Intent createCamcorderIntent() {
			return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		}
		private Intent createSoundRecorderIntent() {
            return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        }
		
		private Intent createVedioIntent() {
			Intent vedioIntend = new Intent();
			vedioIntend.setAction("android.intent.action.SEND");
			vedioIntend.addCategory("android.intent.category.DEFAULT");//系统默认category
			return vedioIntend;
		}
		private Intent createVedioIntent1() {
			Intent vedioIntend = new Intent();
			vedioIntend.setAction("android.intent.action.SEND_MULTIPLE");
			vedioIntend.addCategory("android.intent.category.DEFAULT");//系统默认category
			return vedioIntend;
		}
    }

	/**
	 * 加载url
	 */
	@Override
	public void load(String url) {
		// Goes through the overridden loadUrl, so the www prefixing and the isHasPage flag apply
		// here as well.
		this.loadUrl(url);
	}

	/**
	 * 回退操作
	 */
	@Override
	public void back() {
		backPage();
	}

	/**
	 * 前进操作
	 */
	@Override
	public void forward() {
		forwardPage();
	}

	/**
	 * 加载url，以www开头时补全http://
	 */
	@Override
	public void loadUrl(String url) {
		// Set before any load and never cleared anywhere in this class, so it reports that a URL
		// was requested at least once.
		isHasPage = true;
		url = url.startsWith("www")?"http://"+url:url;
		
		super.loadUrl(url);		
	}

	@Override
	public boolean isHasPage() {
		return isHasPage;
	}

	@Override
	public void reflash() {
		// Reloads the current page through the WebView's own reload.
		reload();
	}
}
