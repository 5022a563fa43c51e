/*
 * Renders EPUB chapters in an Android WebView, serves their resources from the book or from
 * bundled assets, and measures how many pages each chapter takes at the current font size,
 * line-height type and orientation. loadChapter starts a chapter load, and the WebView then asks
 * for each resource through shouldInterceptRequest, onRequest and fetch. When an HTML page
 * finishes, the view applies style through JavaScript and asks the page for its scroll width.
 * JavaScript then calls the JsonData bridge methods, which post work to the UI thread to merge
 * note positions and bookmarks, store the chapter's page count in the book's ContentsState and
 * load the next spine chapter until the cursor mPageIndex reaches the spine size. The hosting
 * context is cast to EpubActivity throughout, and bookmarks are also kept per chapter URI in
 * mBookMarkMaps.
 */
package org.oblefen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.EpubActivity;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.oblefen.db.NoteRecord;
import org.oblefen.db.NoteRecordSQLiteDatabase;
import org.oblefen.epub.Book;
import org.oblefen.epub.ContentsState;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResourceSource through fetch, so the view is both the renderer and the supplier of
 * the bytes it displays.
 */
public class LoadingWebView extends WebView implements IResourceSource {
    private static final String TAG = "LoadingWebView";
    /**
     * Chapter currently shown; it keys page counts, notes and bookmarks. loadChapter sets it, and
     * in continuous mode updateCurrentResourceUri can change it while scrolling.
     */
    private Uri mCurrentResourceUri;
    /**
     * Assigned only after setup has run in the constructor; nearly every method casts it to
     * EpubActivity.
     */
    private Context mContext;
	private String mCurrentResourceAnchor;
	/**
	 * Read only by fetch for non-asset resources, so setBook must be called before a chapter
	 * loads; all other code takes the book from the activity through getBook().
	 */
	private Book mBook;
	// 分页模式标志 true 分页  false连续滚动
	private boolean mPagination = true;
	/**
	 * Kept so onRequest can report a resource it cannot find through the same client.
	 */
	private WebViewClient mWebViewClient;
	private WebChromeClient mWebChromeClient;
	/**
	 * Content width in page (CSS) pixels as reported by JavaScript; while it is 0,
	 * getPageContentWidth falls back to the native scroll range.
	 */
	private int mScrollWidth = 0;
    /**
     * Updated by onScaleChanged; the size conversions in this class read getScale() instead.
     */
    protected float mCurrentScale = 1.0f;
    
    /**
     * Spine index of the chapter being measured during the page-count pass; loadNextPage advances
     * it and finishCountingPage resets it to 0.
     */
    private int mPageIndex = 0;
    /**
     * Together with mFontSize and orientation this forms the key under which ContentsState stores
     * page counts.
     */
    private int mLineHeightType = 2;
    private double mLineHeight = 1.8;//1.8倍行高
    /**
     * -1 until set; the JavaScript size mapping clamps it to 1 (scale 1.0), but the raw -1 is
     * still used as a page-count key.
     */
    private int mFontSize = -1;//默认
    /**
     * Asset names in the "epubjs/..." form produced by url2ResourceName; fetch serves any matching
     * request from the APK assets.
     */
    private List<String> mAssetFiles = new ArrayList<String>();
    
    /**
     * Bookmark or last-read index passed to the page's getBookmark function when the active
     * chapter is measured; reset to -1 once the answer arrives.
     */
    private int mBookmarkIndex = -1;
    /**
     * Spine index at which loadNextPage pauses to ask JavaScript for the bookmark's page; -1 means
     * no pause.
     */
    private int mActiveChapterIndex = -1;
    /**
     * Page offset inside the active chapter computed in setNewBookmarkIndex; finishCountingPage
     * applies it and resets it to -1.
     */
    private int mNewBookmarkIndex = -1;
    
    // 所有书签，按章序、页序排序
 	public ArrayList<BookMarkEntity> mBookMarks= new ArrayList<BookMarkEntity>();
 	
 	
 	//存放所有书签，以当前章节url为key
 	public HashMap<String, ArrayList<BookMarkEntity>> mBookMarkMaps = new HashMap<String, ArrayList<BookMarkEntity>>();
 	
 	/**
 	 * Orders bookmarks by chapter position first, then by page index, so getAllBookMarks yields
 	 * reading order.
 	 */
 	public static Comparator<BookMarkEntity> comparator = new Comparator<BookMarkEntity>() {
 		@Override
 		public int compare(BookMarkEntity object1, BookMarkEntity object2) {
 			// Chapter positions come from the static contents state held by MainActivity, looked
 			// up by each bookmark's resource URI.
 			ContentsState contentsState = MainActivity.getBookContentsState();
 			int chapter1 = contentsState.find(Uri.parse(object1.getResourceUri()));
 			int chapter2 = contentsState.find(Uri.parse(object2.getResourceUri()));
 			// The index must parse as an integer, otherwise NumberFormatException aborts the sort.
 			int page1 = Integer.parseInt(object1.getIndex());
 			int page2 = Integer.parseInt(object2.getIndex());
 			
 			// Example: chapter 2 page 7 against chapter 2 page 3 gives 1; chapter 1 page 9 against
 			// chapter 2 page 0 gives -1.
 			if(chapter1 > chapter2){
 				return 1;
 			}else if(chapter1 == chapter2){
 				if(page1 > page2){
 					return 1;
 				}else if(page1 == page2){
 					return 0;
 				}else{
 					return -1;
 				}
 			}else{
 				return -1;
 			}
 			
 		}
 	};
    
	/**
	 * Handler, 处理返回消息
	 */
	Handler pageHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	        // Message 0 steps the font size up by one; setFontSize clamps to 1..5, so at 5 it
	        // stays 5. Only the stored value changes, and the page is restyled at its next load.
	        switch (msg.what) {
            case 0:
                mFontSize++;
                setFontSize(mFontSize);
                break;
	            
            default:
                break;
            }
	    }
	};
   
	//是否跳转到网页
	private boolean mGotoWebLink = false;
	
	protected void setGotoWebLink(boolean gotoWebLink){
		mGotoWebLink = gotoWebLink;
	}
	
	protected boolean isGotoWebLink(){
		return mGotoWebLink;
	}
	
	
	@Override 
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
        super.onSizeChanged(w, h, oldw, oldh); 
    }
	
    /**
     * setup runs before mContext is assigned, so setup and anything it calls must not use
     * mContext.
     */
    public LoadingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
        mContext=context;
    }

    public LoadingWebView(Context context) {
		this(context, null); //知识点回顾，同一个类中不同构造方法间的调用方式
		mContext=context;
	}
    
    /**
     * Stores the values only; they reach the page through initCustomStyle at the next HTML load
     * and also select which stored page counts apply.
     */
    public void setWebStyle(int fontSize, int lineHeightType, double lineHeight) {
       mFontSize = fontSize;
       mLineHeightType = lineHeightType;
       mLineHeight = lineHeight;
    }
    
    /**
     * setup keeps the result in mWebViewClient; each subclass override must still route requests
     * through onRequest for resources to load.
     */
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
        	/**
        	 * 当访问每一项资源，如image的时候，都会回调该函数，开销很大，
        	 */
        	@Override
        	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        	    // Every request, including the chapter document itself, goes through onRequest;
        	    // because a non-null response is returned, the WebView never fetches the URL on
        	    // its own.
        	    return onRequest(url);
        	}
        	
        	/**
        	 * 页面加载结束时回调
        	 */
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		Log.i(TAG,"[onPageFinished] url = "+url);
        		super.onPageFinished(view, url);
        		// Only HTML documents start the style, measure and count chain; finished loads of
        		// other URLs are ignored.
        		if(isMainPage(url)){
        		    onPageLoaded();
                }
        	}

        	@Override
        	public void onScaleChanged(WebView view, float oldScale, float newScale) {
        		super.onScaleChanged(view, oldScale, newScale);
        		mCurrentScale = newScale;
        	}
        };
    }
    
    /**
     * Example: "ch1.xhtml" and "ch2.htm?x=1" are main pages, "style.css" is not; ".html" URLs also
     * contain ".htm", so the second check alone would match them.
     */
    private boolean isMainPage(String url) {
        boolean result = false;
        if (url.endsWith(".xhtml") || url.contains(".html") || url.contains(".htm")) {
            result = true;
        }
        return result;
    }
    
    /**
     * 当加载任意URI时，都会回调，包括css,js,图片等资源
     * 该方法可以方便我们从epub中抽取资源loading到webview中
     * @param url
     * @return
     */
    private WebResourceResponse onRequest(String url) {
        // The response starts with an empty MIME type and null data; if fetch finds nothing, the
        // error goes to the client's onReceivedError with -14, the value of
        // WebViewClient.ERROR_FILE_NOT_FOUND, and the empty response is still returned.
        Uri resourceUri = Uri.parse(url);
        WebResourceResponse webResponse =
        new WebResourceResponse("", "UTF-8", null);
        ResourceResponse response = fetch(resourceUri);
        if (response == null) {
           mWebViewClient.onReceivedError(this, -14, "Unable to find resource in epub", url);
        } else {
           // The MIME type from the book or asset replaces the empty one; the encoding stays
           // UTF-8.
           webResponse.setData(response.getData());
           webResponse.setMimeType(response.getMimeType());
        }
        return webResponse;
    }
    
    protected WebChromeClient createWebChromeClient() {
		return new WebChromeClient() {
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			    // Forwards page console output to logcat, the only place errors from the injected
			    // scripts show up.
			    Log.i(TAG, message + " ---From line "
	                    + lineNumber + " of "
	                    + sourceID );
			    
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);  
			}
		};
	}
    
    /**
     * 保存每章页数和总页数信息
     */
    private void updatePageInfo() {
        // Builds a comma list of per-chapter page counts followed by the total, and a comma list
        // of URL-encoded chapter URIs, then hands both to the activity and marks the settings as
        // updated. Example: counts 3, 5, 2 give "3,5,2,10".
        int totalPageCount = 0;
        String pageCount = "";
        String pageUri = "";
        // The orientation flag selects which of the stored per-orientation counts are read.
        boolean land = ((EpubActivity)mContext).judgeTheORIENTATION();
        for(int i=0;i < getBook().getContentsState().size(); i++) {
            totalPageCount +=  getBook().getContentsState().getPageCount(land,getBook().getChapterUri(i)
                                                                        ,mFontSize, mLineHeightType);
            pageCount+=getBook().getContentsState().getPageCount(land,getBook().getChapterUri(i)
                                                                        , mFontSize, mLineHeightType)+",";
            try {
                // Encoding turns commas inside a URI into %2C, so they cannot break the
                // comma-separated list.
                pageUri+=URLEncoder.encode(getBook().getContentsState().getResourceUri(i).toString(),
                        "utf-8")+",";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } 
        // The total goes last, after the trailing comma of the final chapter.
        pageCount += totalPageCount;
        ((EpubActivity)mContext).updatePageCount(land, mFontSize,mLineHeightType,  pageCount);
        ((EpubActivity)mContext).updatePageUri(pageUri);
        ((EpubActivity)mContext).updateBookSettings();
        ((EpubActivity)mContext).setSettingUpdated(true);
        Log.i(TAG, "updatePageInfo orientation: "+land);
        Log.i(TAG, "updatePageInfo url: "+pageCount);
        Log.i(TAG, "updatePageInfo  page uri: "+pageUri);
    }
    
    /**
     * Moves the page-count pass forward by one chapter, first refreshing the activity's maximum
     * page number from the counts gathered so far.
     */
    private void loadNextPage(){
        boolean land = ((EpubActivity)mContext).judgeTheORIENTATION();
        Log.i(TAG, "[loadNextPage]loaded Page url: "+getCurrentResourceUri().toString());
        Log.i(TAG, "[loadNextPage]loaded Page count: "+getBook().getContentsState()
                                                                .getPageCount(land,getCurrentResourceUri()
                                                                        ,mFontSize, mLineHeightType));
        Log.i(TAG, "[loadNextPage]getSpine size: "+getBook().getSpine().size());
        Log.i(TAG, "[loadNextPage] index: "+mPageIndex );
        ((EpubActivity)mContext).updateMaxPageNumProgress(mFontSize,mLineHeightType,getBookPageCount(mFontSize, mLineHeightType));
        // When the chapter just measured is the one the reader will open, the pass detours through
        // JavaScript to locate the bookmark's page; setNewBookmarkIndex clears mActiveChapterIndex
        // and calls back here to continue.
        if (mActiveChapterIndex == mPageIndex) {  //计算当前章节截止到当前书签时的页数
            updatePageNumberAndLoadNext();
        } else {
            mPageIndex ++;
            // Example with a three-chapter spine: after chapter 0 is measured the index becomes 1
            // and chapter 1 loads; after chapter 2 it becomes 3, equal to the spine size, and
            // counting finishes.
            if (mPageIndex > 0 && mPageIndex < getBook().getSpine().size()) {  
                Log.i(TAG, "[loadNextPage]next url: "+getBook().getChapterUri(mPageIndex).toString());
                changeChapter(getBook().getChapterUri(mPageIndex));
            } else if (mPageIndex == getBook().getSpine().size()) {  //page index为epub的spin长度时，说明全部章节均已load
                finishCountingPage();
            }
        }
    }
    
    private void updatePageNumberAndLoadNext() {
        // The page's getBookmark result is handed straight back to setNewBookmarkIndex through the
        // JsonData bridge.
        String jsString = "javascript:window.JsonData.setNewBookmarkIndex(getBookmark(" + mBookmarkIndex +"));";
        loadUrl(jsString);
    }
    
    private void finishCountingPage() {  //totalpage =  0 + chapter0page+chapter1page+.....
        Log.i(TAG, "[finishCountingPage]: enter!!");
        // Publishes the counts before the reset so the activity has totals when the bookmark page
        // and catalog are applied.
        updatePageInfo();
        // Reset so a later counting pass starts again from the first chapter.
        mPageIndex = 0;
        if (mNewBookmarkIndex != -1) {
            ((MainActivity)mContext).getEpubPageView().getCurrentWebView().setPageNumProgress(mNewBookmarkIndex);
            mNewBookmarkIndex = -1;
        }
        ((EpubActivity)mContext).updateCatalog();
    }
    
    /***********执行在页面加载完成后*******************/
    private void requestJsPageContentWidth(){
    	Log.i(TAG, "[requestJsPageContentWidth] uri = "+mCurrentResourceUri.toString());
    	// The page answers by calling setScrollWidth with reason "update" and its document scroll
    	// width, which continues the counting chain.
    	loadUrl("javascript:window.JsonData.setScrollWidth(\"update\""+",document.documentElement.scrollWidth);");
    }

    private void initCustomStyle(){
        //初始化后初始化字体和行高
        float jsFontSize = getJsFontSizeByCustomFontSize(mFontSize);
        Log.i(TAG, "[initCustomStyle] jsFontSize="+jsFontSize+",mFontSize="+mFontSize);
        setJsFontSize(jsFontSize);
        setJsLineHeight(mLineHeight);
    }
    
    @JavascriptInterface
    public void setScrollWidth(String reason, String scrollWidth){
    	mScrollWidth = Integer.parseInt(scrollWidth);
        Log.i(TAG, "javascriptinterface: setScrollWidth = "+ scrollWidth+", url = "+getCurrentResourceUri().toString());
    	if (reason.equals("update")) {
    	    // Posted to the UI thread because updatePageNotes calls loadUrl and other view methods
    	    // that must run there.
    	    post(new Runnable() {
    	        @Override
    	        public void run() {
    	            LoadingWebView.this.updatePageNotes();
    	        }
    	    });
        }
    }
    
    /**
     * Stores the just-rendered chapter's page count, width and height in ContentsState, updates
     * progress, then moves to the next chapter.
     */
    private void updatePageCountAndLoadNext(){
    	requestLayout();
    	boolean land = ((EpubActivity)mContext).judgeTheORIENTATION();
    	int cnt = getTotalPageCount();
    	Log.i(TAG, "[updatePageCountAndLoadNext] setPageCount, mFontSize="+mFontSize+",uri="+getCurrentResourceUri().toString()+",cnt="+cnt);
    	getBook().getContentsState().setPageCount(land,  getCurrentResourceUri(), mFontSize, mLineHeightType, cnt);
    	// Width is stored in screen pixels: the page-pixel scroll width times the scale, for
    	// example 1620 * 2.0 = 3240.
    	getBook().getContentsState().setWidth(getCurrentResourceUri(), (int)(mScrollWidth*getScale()));
    	getBook().getContentsState().setHeight(getCurrentResourceUri(), getHeight());
    	((EpubActivity)mContext).updateMaxPageNumProgress(mFontSize,mLineHeightType,getBookPageCount(mFontSize, mLineHeightType));
    	((EpubActivity)mContext).setLoadingProgress(mPageIndex+1);
    	loadNextPage();
    }
    
    /**
     * 按照章节计算疑似(scrollwidth中包含图片等----待分析)最准确的总页数
     * @return 总页数
     */
    private int getTotalPageCount() {
         // Paged mode divides content width by the visible width in page pixels and rounds up;
         // continuous mode divides height the same way.
         float scrollWidth = getPageContentWidth();
         int width = convertToJsWidth(getWidth());
         int height = convertToJsWidth(getHeight());
         int totalPage = 0;
         int remain =0;
         if(mPagination){
          // Example: scroll width 2500 and page width 1000 give 2 with remainder 500, so 3 pages.
          totalPage = (int)(scrollWidth/width);
          remain = (int)(scrollWidth%width);
          if(remain > 0){
        	  totalPage ++;
          }
          Log.i(TAG, "[getTotalPageCount]scrollWidth: "+scrollWidth+",width:"+width+",totalPage: "+totalPage);
         }else{
        	 // Ceiling division: height 800 and content 2000 give (800 + 1999) / 800 = 3.49, cast
        	 // to 3.
        	 totalPage =(int) ((height + scrollWidth - 1f)/((float)height));
         }
      return totalPage;
    }
    
    /**
     * Converts a screen-pixel size to page pixels, rounding up; 1081 at scale 2.0 gives
     * ceil(540.5) = 541.
     */
    private int convertToJsWidth(int viewW) {
        float scale = getScale();
        return (int) Math.ceil(viewW / scale);
    }
    
    /**
     *获取当前整本书的总页数
     *  
     * @return 总页数
     */
    private int getBookPageCount(int fontSize, int lineHeight) {
       int totalPage = 0;
       boolean land = ((EpubActivity)mContext).judgeTheORIENTATION();
       for(int i=0;i < getBook().getSpine().size(); i++) {
         int pagecount =  getBook().getContentsState().getPageCount(land,getBook().getChapterUri(i)
                                                                      ,fontSize, lineHeight);
          totalPage +=  pagecount;
       }
       Log.i(TAG, "[getBookPageCount]totalPage: "+totalPage);
      return totalPage;
    }

    protected void onPageLoaded() {
        Log.i(TAG, "[onPageLoaded]: enter!!");
        // Style goes first so that the width requested next is asked for after the new font and
        // line height were sent.
        initCustomStyle();
       	requestJsPageContentWidth();
    }
    
    protected void setup(Context context) {
        WebSettings settings = getSettings();
        // JavaScript is required both for the style calls and for the JsonData callbacks that
        // drive page counting.
        settings.setJavaScriptEnabled(true); 
        // Resources are not taken from the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true); 
       
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
        
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);
        setScrollbarFadingEnabled(false);

        mWebViewClient = createWebViewClient();
		setWebViewClient(mWebViewClient);

		mWebChromeClient = createWebChromeClient();
		setWebChromeClient(mWebChromeClient);
		
        // The name must match window.JsonData in the javascript: strings here and in the page
        // scripts; renaming either side breaks every callback.
        addJavascriptInterface(this, "JsonData");
        // Filled only while the list is empty, so repeated setup calls do not duplicate names.
        setAssetFiles();
    }
    
    public void setBook(Book book) {
       mBook = book;
    }
   
    /**
     * Returns the activity's book, which can differ from mBook set through setBook.
     */
    public Book getBook() {
      return  ((EpubActivity)mContext).getBook();
    }
    
    protected Uri getCurrentResourceUri() {
    	return mCurrentResourceUri;
    }
     
    protected void setCurrentResourceUri(Uri resourceUri) {
    	mCurrentResourceUri = resourceUri;
    }
    
    protected String getCurrentResourceAnchor() {
    	return mCurrentResourceAnchor;
    }
    
    protected void setCurrentResourceAnchor(String resourceAnchor) {
    	mCurrentResourceAnchor = resourceAnchor;
    }
    
    /**
     * 连续滚动时根据滚动位置更新当前资源
     * @return 原始大小下在当前资源中的像素位置
     */
    protected int updateCurrentResourceUri() {
    	int pos = 0;
    	if (getBook() != null) {
    		if(mPagination == false){
    			pos = (int)(getScrollY()/getScale()); //原始大小下的y像素位置
    			ContentsState contentsState = getBook().getContentsState();
    			int numberOfResources = contentsState.size();
    			for (int i = 0; i < numberOfResources; i++) {
    				Uri resourceUri = contentsState.getResourceUri(i);
    				int height = contentsState.getHeight(resourceUri);
    				// If the position lies past every resource, the loop ends with the leftover
    				// value and the current URI is unchanged.
    				if (pos <= height) {
    					setCurrentResourceUri(resourceUri);
    					setCurrentResourceAnchor(null);
    					return pos;
    				}
    				pos -= height;
    			}
    		}else{
    			// Paged mode returns the horizontal offset in page pixels and leaves the current
    			// URI unchanged.
    			pos = (int)(getScrollX()/getScale());
    		}
        }
    	return pos;
    }
    
    protected int getPageContentWidth() {
    	int pageContentWidth;
    	if(mPagination){
    		// The JavaScript width is preferred because it is in page pixels, which
    		// getTotalPageCount divides by page-pixel widths.
    		if (mScrollWidth > 0) {
    		  pageContentWidth = mScrollWidth; // content的原始大小，getWidth()已经是scale之后真实呈现在屏幕上的大小，可以通过getScale()之后转换回来
    		  Log.i(TAG, "[getPageContentWidth] from js:"+pageContentWidth+", js w:"+mScrollWidth);
            }
    		else {
    		  pageContentWidth = computeHorizontalScrollRange();
    		  Log.i(TAG, "[getPageContentWidth] from android:"+pageContentWidth);
    		}
    	}else{
    		pageContentWidth = computeVerticalScrollRange();
    	}
    	return pageContentWidth;
    }
    
   /**
    * 如果resourceUri为null，就读取第一个章节
    * @param resourceUri
    * @param resourceAnchor
    */
    public void loadChapter(Uri resourceUri, String resourceAnchor) {
        if (getBook() != null) {
            if (resourceUri == null) {
                resourceUri = getBook().firstChapter();
            }
            if(mPagination == false){
		        getBook().reserveContentBuffer(resourceUri);
		    }
            //记录已经打开过的章节
            getBook().getContentsState().addState(resourceUri);
            setCurrentResourceUri(resourceUri);
            setCurrentResourceAnchor(resourceAnchor);
            // Must follow setCurrentResourceUri because render parameters compare the current URI
            // with the first resource to pick the column count.
            SetBookRenderParameters();
            // false clears only the in-memory cache and keeps disk files.
            clearCache(false);
            if (resourceUri != null) {
                Log.i(TAG, "loadChapter: "+resourceUri.toString());
            	LoadUri(resourceUri);
            }
         }
    }
    
    protected void LoadUri(Uri uri) {
    	loadUrl(uri.toString());
    }
    
    public void loadChapter(Uri resourceUri) {
    	loadChapter(resourceUri, null);
    }
    
    /**
     * Returns false for a null URI without loading, in which case no page callback follows and the
     * counting pass stops there.
     */
    private boolean changeChapter(Uri resourceUri) {
        boolean changed = false;
        if (resourceUri != null) {
            Log.i(TAG, "[changeChapter]: "+resourceUri.toString());
            loadChapter(resourceUri);
            changed = true;
        }
        return changed;
    }
    
    private void setAssetFiles() {
        if (mAssetFiles.isEmpty()) {
            Log.i(TAG, "setAssetFiles!!");
            // These paths are matched by file name only, so a book resource named, for example,
            // other.js anywhere in the EPUB is served from the bundled assets instead.
            mAssetFiles.add("epubjs/founderEpub.css");
            mAssetFiles.add("epubjs/jquery-2.1.1.js");
            mAssetFiles.add("epubjs/other.js");
            mAssetFiles.add("epubjs/rangy-core.js");
            mAssetFiles.add("epubjs/rangy-classapplier.js");
            mAssetFiles.add("epubjs/rangy-textrange.js");
            mAssetFiles.add("epubjs/rangy-serializer.js");
            mAssetFiles.add("epubjs/rangy-highlighter.js");
            mAssetFiles.add("epubjs/epub-JSBridge.js");
            mAssetFiles.add("epubjs/founderEpub.js");
            mAssetFiles.add("epubjs/other1.js");
            mAssetFiles.add("epubjs/epubimg/yellow1.png");
            mAssetFiles.add("epubjs/epubimg/yellow2.png");
            mAssetFiles.add("epubjs/epubimg/yellow3.png");
            mAssetFiles.add("epubjs/epubimg/yellow4.png");
            mAssetFiles.add("epubjs/epubimg/yellow5.png");
            mAssetFiles.add("epubjs/epubimg/yellow6.png");
            mAssetFiles.add("epubjs/epubimg/yellow7.png");
            mAssetFiles.add("epubjs/epubimg/yellow8.png");
            mAssetFiles.add("epubjs/epubimg/yellow9.png");
            mAssetFiles.add("epubjs/epubimg/yellow10.png");
            mAssetFiles.add("epubjs/epubimg/yellow11.png");
            mAssetFiles.add("epubjs/epubimg/yellow12.png");
            mAssetFiles.add("epubjs/epubimg/yellow13.png");
            mAssetFiles.add("epubjs/epubimg/yellow14.png");
            mAssetFiles.add("epubjs/epubimg/yellow15.png");
            mAssetFiles.add("epubjs/epubimg/yellow16.png");
            mAssetFiles.add("epubjs/epubimg/yellow17.png");
            mAssetFiles.add("epubjs/epubimg/yellow18.png");
            mAssetFiles.add("epubjs/epubimg/yellow19.png");
            mAssetFiles.add("epubjs/epubimg/yellow20.png");
        }
    }

    public int searchText(String find){
    	// findAll returns the number of matches on the current page.
    	return findAll(find);
    }
    
    public void setFontSize(int fontSize) {
    	// Clamps to the 1..5 range and stores; the page is restyled only at its next load.
    	if(fontSize < 1) fontSize = 1;
    	else if(fontSize > 5) fontSize = 5;
    	mFontSize = fontSize;
    	Log.i(TAG, "setFontSize---" + mFontSize);
    }

    /**
     * 在目录中选中某一章，并在跳转到下一页或上一页时，根据其index获取在该章对应的page number
     * @param index
     */
	public void setActiveChapter(int index) {
        mActiveChapterIndex = index;
	}
	 /**
     * 跳转到阅读，mBookmarkIndex为书签或停留页的index
     * @param index
     */
    public void setBookmarkIndex(int index) {
        mBookmarkIndex = index;
    }
    
    private float getJsFontSizeByCustomFontSize(int fontSize) {
        float jsFontSize = 0f;
        if (fontSize < 1) fontSize = 1;
        else if (fontSize > 5) fontSize = 5;
        // Levels 1 to 5 map to scales 1.0 through 1.4 in steps of 0.1.
        switch (fontSize) {
            case 1:
                jsFontSize = 1.0f;
                break;
            case 2:
                jsFontSize = 1.1f;
                break;
            case 3:
                jsFontSize = 1.2f;
                break;
            case 4:
                jsFontSize = 1.3f;
                break;
            case 5:
                jsFontSize = 1.4f;
                break;
        }
        return jsFontSize;
    }
    
    private void setJsFontSize(float size) {
        //目前我们使用字号
        String jsString = "javascript:setFontSize(" + size +");";
        loadUrl(jsString);
    }
    
    public void setLineHeight(int lhType, double height) {
        // Stores only; like the font size it applies at the next page load and keys page counts by
        // type.
        mLineHeightType = lhType;
        mLineHeight = height;
        Log.i(TAG, "setLineHeight---" + height);
    }
    
    private void setJsLineHeight(double height) {
        String jsString = "javascript:setLineHeight(" + height +");";
        loadUrl(jsString);
    }
    
    //把uri转化为resource name，
    private String url2ResourceName(Uri url) {
    	// Maps a request path to an asset name: no slash gives "epubjs/" plus the path; a path
    	// containing "epubimg" keeps everything from there, so "/a/epubimg/yellow3.png" becomes
    	// "epubjs/epubimg/yellow3.png"; otherwise the last segment is kept, so
    	// "/OEBPS/js/other.js" becomes "epubjs/other.js".
    	String resourceName = url.getPath();
    	if (resourceName.indexOf("/") == -1) {
    		resourceName = "epubjs/" + resourceName;
    	} else if (resourceName.indexOf("epubimg") != -1) { //图片特殊情况
    		resourceName = "epubjs/" + resourceName.substring(resourceName.indexOf("epubimg"));
    	} else {                    
    		resourceName = "epubjs/" + resourceName.substring(resourceName.lastIndexOf("/") + 1);
    	}
    	return resourceName;
    }
    
    //解析mime type
    private String parseMimeType(Uri url) {
    	String mimeType = null;
    	String resourceName = url.getPath();
        // The extension is taken from the last dot; with no dot, or a dot only at position 0, the
        // whole path is compared and matches none of the cases, giving null.
        int dotPos = resourceName.lastIndexOf(".");
        if(dotPos > 0)
        	resourceName = resourceName.substring(dotPos);
        if (resourceName.equalsIgnoreCase(".css")) {
            mimeType = "text/css";
        } else if (resourceName.equalsIgnoreCase(".js")) {
            mimeType = "text/javascript";
        } else if (resourceName.equalsIgnoreCase(".jpg")) {
            mimeType = "image/jpeg";
        } else if (resourceName.equalsIgnoreCase(".png")) {
            mimeType = "image/png";
        } else if (resourceName.equalsIgnoreCase(".mp4")) {
        	Log.i("loadingwebview", "video mp4");
        	mimeType = "video/mp4";
        } else if (resourceName.equalsIgnoreCase(".ogg")) {
        	mimeType = "video/ogg";
        }
    	return mimeType;
    }
    
    @Override
    public ResourceResponse fetch(Uri resourceUri) {
        ResourceResponse response = null;
        String fileName = url2ResourceName(resourceUri);
        if (mAssetFiles.contains(fileName)) {
        	response = getResponseFromAsset(resourceUri);
        } else {
        	response = mBook.fetch(resourceUri);
        	String mimeType = parseMimeType(resourceUri);
        	if(mimeType != null && response != null)
        		response.setMimeType(mimeType);
        }
        return response;
    }
    
    private void SetBookRenderParameters() {
    	// Converts the view size to page pixels and writes page width, height, a 1% margin and the
    	// column count into the book. Example: view width 1080 at scale 2.0 gives margin
    	// round(5.4) = 5 and page width 540.
    	Book myBook = getBook(); 
    	float scale = getScale();
    	Log.i(TAG, "[SetBookRenderParameters] scale :"+scale);

    	int screenDirection = this.getResources().getConfiguration().orientation;
    	int[] bookView = GetBookViewSize();
    	int viewW = bookView[0]; // The width is already scaled（by mult getScale()）, we should scale back the size 
    	int viewH = bookView[1]; // The width is already scaled
    	
    	int margin = Math.round(viewW*0.01f/scale);
    	viewW = Math.round(viewW/scale - 0);
    	viewH = Math.round(viewH/scale - 0); 
    	
    	myBook.mPageWidth = viewW;
    	myBook.mPageHeight = viewH;
    	myBook.mPageMargin = margin;
    	myBook.mColumnCount = 1;
    	ContentsState contentsState = myBook.getContentsState();
		// 在第一页显示单列(用户封面)
		if (DPSApplication.isPad && !contentsState.getResourceUri(0).toString().equals(getCurrentResourceUri().toString())) {
			if(screenDirection != Configuration.ORIENTATION_PORTRAIT) myBook.mColumnCount = 2; //not portrait
		}
    }
    
    /**
     * 获取页面可视区域的宽和高, 宽高为0时按屏幕尺寸计算，左右留下的空白为5%
     */
    private int[] GetBookViewSize(){
    	 // Before layout the view reports 0 by 0, so the size is estimated from the screen: 5%
    	 // margins left and right, one 5% margin plus a top margin below. Example: a 1000 wide
    	 // screen gives 50 margins and width 900.
    	 int[] resultSize = new int[2];
		 int w = getWidth();
         int h = getHeight();
         if(w == 0 || h == 0){
     		int[] wandh = AndroidUtils.getScreenWidthAndHeight(mContext);
     		int topMargin = AndroidUtils.transform(30);
        	int screenHeight =  wandh[1];
        	int screenWidth = wandh[0];
     		 
        	int layoutMargin = (int)(screenWidth*0.05f);
        	w = screenWidth -layoutMargin*2;
        	h = screenHeight -layoutMargin-topMargin;
        	Log.i(TAG, "[GetBookViewSize] w:"+w+", h:"+h);
        }
        
        resultSize[0] = w;
        resultSize[1] = h;
        return resultSize;
    }
    
    /**
     * 从assets中读取资源,路径分隔符为'/'
     * @param resourceUri
     * @return mimeType & data
     */
    private ResourceResponse getResponseFromAsset(Uri resourceUri) {
        // Returns null when the asset cannot be opened; the opened stream is handed to the
        // response, and its size is taken from available() right after opening.
        ResourceResponse response = null;
        String fileName = url2ResourceName(resourceUri);
        String mimeType = parseMimeType(resourceUri);
        try {
            InputStream stream = getContext().getResources().
                getAssets().open(fileName);
            if (stream != null) {
                response = new ResourceResponse(mimeType, stream);
                response.setSize(stream.available());
            }
        } catch (IOException e) {
            Log.e(TAG, "Error reading assets file " + fileName, e);
        }
        return response;
    }
    
    /**
     * 添加桥梁函数，在 JS函数中 window.JsonData.方法名() 调用
     */
    @JavascriptInterface
    public void setNewBookmarkIndex(final String result) {
        // Called on the bridge thread; the work is posted to the UI thread because it ends in
        // loadNextPage and view methods.
        Log.i(TAG, "[setNewBookmarkIndex] string:"+result);
        post(new Runnable() {
            @Override
            public void run() {
                // Only the second comma field is used, and the number after its first colon is the
                // bookmark's left position in page pixels; the offset is that divided by the page
                // width, rounded up. Example: left 1600 and width 541 give ceil(2.96) = 3.
                String[] res = result.split(",");
                int left = 0;
                int offset = 0;
                if (res.length > 1) {
                    left = Integer.parseInt(res[1].split(":")[1]);
                    int w = LoadingWebView.this.convertToJsWidth(LoadingWebView.this.getWidth());
                    offset = (int)Math.ceil(left/(double)w);
                }
                Log.i(TAG, "[setNewBookmarkIndex] offset:" + offset);
                mNewBookmarkIndex = offset;
                // Clearing both indexes makes the following loadNextPage take the advance branch
                // instead of asking JavaScript again.
                mBookmarkIndex = -1;
                mActiveChapterIndex = -1;
                loadNextPage();
            }
        });       
    }
    
    private void updatePageNotes() {
        Log.i(TAG, "[updatePageNotes] enter!!");
        // Reads the current user and book ids from the "data" preferences and loads the notes
        // stored for this chapter URI.
        int orientation = this.getResources().getConfiguration().orientation;
        SharedPreferences sp = mContext.getSharedPreferences("data",
                Context.MODE_PRIVATE);
        String user_id = sp.getString("user_id", null);
        String bookURI = sp.getString("bookID", null);
        String epubId = getCurrentResourceUri().toString(); // CHAPTERURI字段
        NoteRecordSQLiteDatabase mDb = ((EpubActivity)mContext).getNoteRecordDb();
        // Falls back to a fresh database helper when the activity has none.
        if(mDb == null) mDb = new NoteRecordSQLiteDatabase(mContext);
        List<NoteRecord> note_list = mDb.getNotesFromPage(user_id, bookURI, epubId);
        String bookmarks = getBookMarks();
        // Notes or bookmarks require a JavaScript round trip that returns through
        // setUpdatedNoteData; with neither, counting continues directly.
        if ((note_list != null && !note_list.isEmpty()) || !StringUtils.isEmpty(bookmarks)) {
            loadAndUpdatePageNotes(note_list, bookmarks);
        } else {
            Log.i(TAG, "[updatePageNotes] no note");
            updatePageCountAndLoadNext();
        }
    }
    
    /**
     * Joins note indexes with commas, for example notes 3, 7 and 12 give "3,7,12", and an empty
     * list gives "".
     */
    private String getBookmarkIndexString(List<NoteRecord> noteList) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<noteList.size(); i++) {
            NoteRecord note = noteList.get(i);
            String subIndex = note.getIndex();
            sb.append(subIndex);
            if (i < noteList.size()-1) {
                sb.append(",");
            }
        }
        String result = sb.toString();
        Log.i(TAG, "[getBookmarkIndexString] return :"+result);
        return result;
    }
    
    /**
     * Packs the chapter's notes and bookmarks into a page call whose result comes back through
     * setUpdatedNoteData.
     */
    private void loadAndUpdatePageNotes(List<NoteRecord> list,String bookmarks) {
        Log.i(TAG, "[loadAndUpdatePageNotes] enter!!");
        int orientation = this.getResources().getConfiguration().orientation;
        String founderNotes = "";
        SharedPreferences sp = mContext.getSharedPreferences("data",
                Context.MODE_PRIVATE);
        String user_id = sp.getString("user_id", null);
        String bookURI = sp.getString("bookID", null);
        String epubId = getCurrentResourceUri().toString(); // CHAPTERURI字段
        String loadData = null;
            if (list!=null && !list.isEmpty()) {
                // Highlight colour and serialized highlights are taken from the first note only.
                String htColor = list.get(0).getHtColor();
                String serializedHighlights = list.get(0).getSerializedHighlights();
                JSONObject jsonObj = null;
                JSONObject jsonObj1 = new JSONObject(); //所有note entity对象的JSONObject
                for(int i=0;i<list.size();i++){
                	Object pojo = list.get(i);
                	try {
                		if(pojo != null){
                			jsonObj = new JSONObject(); //单个note entity的JSONObject
                			jsonObj.put("index",list.get(i).getIndex());
                			jsonObj.put("cls",list.get(i).getCls());
                			// The mark key is left out when the mark is empty.
                			if(!list.get(i).getMark().equals("")) {
                			    jsonObj.put("mark", list.get(i).getMark());
                			} 
                			jsonObj.put("createtime",list.get(i).getCreatetime());
                			// Each note carries separate portrait and landscape positions; only
                			// the set for the current orientation is sent.
                			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                				jsonObj.put("left",list.get(i).getPortLeft());
                				jsonObj.put("top",list.get(i).getPortTop());
                			} else {
                				jsonObj.put("left",list.get(i).getLandLeft());
                				jsonObj.put("top",list.get(i).getLandTop());
                			}
                			// Keys are "ele" plus the note index, so two notes with the same index
                			// leave only the later one.
                			jsonObj1.put("ele"+list.get(i).getIndex(), jsonObj);
                		}
                	} catch (JSONException e) {
                		e.printStackTrace();
                	}
                }
                Log.i(TAG, "[loadAndUpdatePageNotes]founderNotes: "+jsonObj1.toString());
                try {
                    founderNotes = URLEncoder.encode(jsonObj1.toString(), "utf-8");
                    // URLEncoder writes spaces as "+", which percent-decoding in JavaScript does
                    // not turn back into spaces, so they become %20.
                    founderNotes = founderNotes.replace("+", "%20");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                JSONObject jo = new JSONObject();
                try {
                    jo.put("htColor", htColor);
                    jo.put("serializedHighlights", serializedHighlights);
                    jo.put("founderNotes",founderNotes);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The outer object is encoded again, which leaves no double quotes that could
                    // end the JavaScript string literal the value is placed in.
                    loadData = URLEncoder.encode(jo.toString(),"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                loadData = "";
            }
            if (StringUtil.isEmpty(bookmarks)) {
                bookmarks = "";
            }
            // bookmarks arrives already encoded by getBookMarks, or as "" when the chapter has
            // none.
            loadUrl("javascript:window.JsonData.setUpdatedNoteData(updateHLNoteAndBookMark(\"" +loadData +"\",\"" +bookmarks + "\"));");
    }

    /**
     * 更新当前章节笔记的位置和书签，然后继续计算页数并加载下一章
     * @param userData
     */
    @JavascriptInterface
    public void setUpdatedNoteData(String userData) {
        // Runs on the bridge thread; database updates happen here, while bookmark storage and page
        // counting are posted to the UI thread.
        Log.i(TAG, "[setUpdatedNoteData] data=" + userData);
        String user_id = "";
        String epubId = ""; //CHAPTERURI 字段
        String bookURI = "";
        NoteRecordSQLiteDatabase mDb=((EpubActivity)mContext).getNoteRecordDb();
              String index = "";
              SharedPreferences sp = mContext.getSharedPreferences("data",
                      Context.MODE_PRIVATE);
              user_id = sp.getString("user_id", null);
              bookURI = sp.getString("bookID", null);
              epubId = getCurrentResourceUri().toString();
              // Notes are re-read from the database rather than reused from the list sent to the
              // page.
              List<NoteRecord> list = mDb.getNotesFromPage(user_id, bookURI, epubId);
              try{
                    JSONObject jsonObj = new JSONObject(userData);
                    // One key is taken to be something other than a note entry, so n + 1 keys are
                    // read as "ele0" through "ele" + (n - 1); with three keys, ele0 and ele1 are
                    // read.
                    if (jsonObj.length()>1) {
                        // 更新list中NoteRecord的位置信息
                        for (int i = 0; i < (jsonObj.length() - 1); i++) {
                            JSONObject Value = new JSONObject(jsonObj
                                    .getString("ele" + i));
                            index = Value.getString("index");
                            String left = Value.getString("left");
                            String top = Value.getString("top");
                            if(list!=null && list.size()>0)
                            updateNotePosition(list, index, left, top);
                        }
                        /**
                         * 将list中的列表数据更新到对应的数据中
                         */
                        if (list!=null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                            	if(list.get(i)==null) continue;
                            	Log.i(TAG, "[setUpdatedNoteData]noteList: "+i);
                                // Every note of the chapter is written back, changed or not.
                                mDb.insertNoteOrUpdate(list.get(i));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
              try {
                  JSONObject jsonObj = new JSONObject(userData);
                  // getString throws when "bookmarks" is missing; the catch skips bookmark storage
                  // only.
                  String bookmarks = jsonObj.getString("bookmarks");
                  final String chapterUri = epubId;
                  if (!StringUtils.isEmpty(bookmarks)) {
                      // The JSON string is parsed into BookMarkEntity objects; an empty string
                      // skips storage, so the chapter's stored marks stay as they were.
                      final ArrayList<BookMarkEntity> book_marks = (ArrayList<BookMarkEntity>) CloudPlatformsUtils.getJSONArray(
                              BookMarkEntity.class, bookmarks);
                      if (book_marks != null) {
                      for (int i = 0; i < book_marks.size(); i++) {
                           Log.i(TAG, "bookmark i: "+i +"--index "+book_marks.get(i).getIndex());
                           Log.i(TAG, "bookmark i: "+i +"--left "+book_marks.get(i).getLeft());
                      }
                      }
                      // An empty list removes the chapter's marks.
                      post(new Runnable() {
                          @Override
                          public void run() {
                              setBookMarks(chapterUri, book_marks);
                          }
                      });
                  }
              } catch (JSONException e) {
                  e.printStackTrace();
              }
              // Outside both try blocks, so counting continues even when the page data fails to
              // parse; posted after setBookMarks, so the UI thread runs the bookmark update first.
              post(new Runnable() {
                  @Override
                  public void run() {
                      LoadingWebView.this.updatePageCountAndLoadNext();
                  }
              });
    }
     
    /**
     * 按照index更新所有的NoteRecord
     * @param list
     * @param index
     * @param left
     * @param top
     */
    private void updateNotePosition(List<NoteRecord> list, String index, String left,
            String top) {
        // Copies left and top onto every note whose index matches, into the portrait or landscape
        // fields according to the current orientation.
        Log.i(TAG, "[updateNotePosition] index=" + index + ", left=" + left + ", top=" + top);
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            for (int j = 0; j < list.size(); j++) {
                NoteRecord entity = list.get(j);
                // updatet与index相同的位置信息，还要注意设备方向
                if (entity.getIndex().equals(index)) {
                    entity.setPortLeft(left);
                    entity.setPortTop(top);
                }
            }
            
        } else {
            for (int j = 0; j < list.size(); j++) {
                NoteRecord entity = list.get(j);
                // updatet与index相同的位置信息，还要注意设备方向
                if (entity.getIndex().equals(index)) {
                    entity.setLandLeft(left);
                    entity.setLandTop(top);
                }
            }
        }
    }
    
    /**
     * 获取书签json数据，取得当前页的所有书签
     * @return
     */
    public String getBookMarks() {
    	// Produces the chapter's bookmarks as {"bookmarks": encoded {"0":{"index":..},"1":...}},
    	// encoded again as a whole; returns null with no bookmarks and "" if encoding fails, both
    	// treated as none by updatePageNotes.
    	String chapterUri = getCurrentResourceUri().toString();
    	List<BookMarkEntity> book_marks = ((EpubActivity)mContext).getBookMarksFromPage(chapterUri);
    	if(book_marks!=null && book_marks.size()>0){
        String bookmarksString ="";
        JSONObject data = new JSONObject();
        JSONObject bookmarks = new JSONObject();
        for(int i=0;i<book_marks.size();i++){
            JSONObject bookmark = new JSONObject();
            try {
                bookmark.put("index", book_marks.get(i).getIndex());
                bookmarks.put(""+i, bookmark);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        try {
            // The inner object is encoded before it is placed in data, so it is double-encoded in
            // the final string.
            String bookmarkStr = URLEncoder.encode(bookmarks.toString(), "utf-8").replace("+", "%20");
            data.put("bookmarks", bookmarkStr);
            bookmarksString = URLEncoder.encode(data.toString(), "utf-8");
            bookmarksString = bookmarksString.replace("+", "%20");
            return bookmarksString;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return bookmarksString;
        } catch (JSONException e) {
            e.printStackTrace();
            return bookmarksString;
        }
    	}
        return null;
    }
    
    /*
     * 将所有书签根据url分组存放读mBookMarkMaps中
     */
    public void setBookMarks(String resourceUri,ArrayList<BookMarkEntity> book_marks){
        // A null or empty list drops the chapter's entry; otherwise the list replaces the previous
        // one without merging.
        if(book_marks == null || book_marks.size() == 0){
        	mBookMarkMaps.remove(resourceUri);
        }else{
            mBookMarkMaps.put(resourceUri, book_marks);
        }
    }
    
    /*
     * 获取所有书签放到mBookMarks中，根据章序，页序排序，便于跳转
     */
	public ArrayList<BookMarkEntity> getAllBookMarks(){
		// Rebuilds the shared mBookMarks list in place; the returned list is that same field, so
		// later calls change what an earlier caller holds.
		mBookMarks.clear();
		for (Map.Entry<String, ArrayList<BookMarkEntity>> entry : mBookMarkMaps.entrySet()) {
        	for(BookMarkEntity bookMarkEnetity : entry.getValue()){
        		// Each entity is stamped with its map key so the comparator can find its chapter.
        		bookMarkEnetity.setResourceUri(entry.getKey());
        	}
			mBookMarks.addAll(entry.getValue());
		}
		if(mBookMarks!=null && mBookMarks.size()>0){
			// The comparator parses each index, so every stored bookmark needs a numeric index
			// here.
			Collections.sort(mBookMarks, comparator);
		}
		return mBookMarks;
	}
	
	/*
	 * 将书签按章节url分组加载到mBookMarkMaps中，方便之后跳转
	 */
	public void initAllBookMarks(ArrayList<BookMarkEntity> allBookMarks){
		// Groups the given bookmarks by spine chapter URI and stamps each with its spine index;
		// bookmarks that match no chapter are left out. The map is not cleared first, so chapters
		// with no match keep any earlier entry.
		if(allBookMarks !=null && allBookMarks.size() != 0){
			for(int i = 0;i < getBook().getSpine().size();i++){
				String resourceUri = getBook().getChapterUri(i).toString();
				if(!StringUtil.isEmpty(resourceUri)){
					ArrayList<BookMarkEntity> book_marks = new ArrayList<BookMarkEntity>();
					for(int j = 0;j < allBookMarks.size();j++){
						if(!StringUtil.isEmpty(allBookMarks.get(j).getResourceUri())&&allBookMarks.get(j).getResourceUri().equals(resourceUri)){
							allBookMarks.get(j).setChapterIndex(i);
							book_marks.add(allBookMarks.get(j));
						}
					}
					if(book_marks.size() > 0){
						// Replaces any earlier list for the chapter.
						mBookMarkMaps.put(resourceUri, book_marks);
					}
				}
			}
		}
	}
	
	public HashMap<String, ArrayList<BookMarkEntity>> getBookMarksMap(){
		// Returns the live map, so changes by the caller affect the lists getAllBookMarks reads.
		return mBookMarkMaps;
	}
	
}
