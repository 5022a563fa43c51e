package com.galvovex.cebxkit;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Wraps one opened document, held as native document and structure-document handles, and hands out
 * page, outline and structure wrappers built from further native handles. Page wrappers are cached
 * one per page in a vector sized to the page count at construction. GetPage refreshes the cached
 * wrapper's native handle on every call. Text search runs in native code, which reports matches
 * into a list kept by this object; FindTextInPage returns that list and records the outcome for
 * GetLastFindRetcode.
 */
public class CEBXDocWrapper implements Serializable
{
	private static final long serialVersionUID = 8612365785736851184L;

	/**
	 * Smoothing options are separate bits (2, 4, 8), so several can be combined into one value;
	 * for example, image plus text gives 0x0A.
	 */
	public static final transient int DK_SMOOTH_NONE            =0x00000000;
    public static final transient int DK_SMOOTH_IMAGE           =0x00000002;
    public static final transient int DK_SMOOTH_GRAPH           =0x00000004;
    public static final transient int DK_SMOOTH_TEXT            =0x00000008;
	
	public static final transient int XEK_PAGEBOX_PHYSICALBOX	     = 0;
	public static final transient int XEK_PAGEBOX_APPLICATIONBOX     = 1;
	public static final transient int XEK_PAGEBOX_CONTENTBOX	     = 2;
	public static final transient int XEK_PAGEBOX_BLEEDBOX	         = 3;
	
    //字形
	public static final transient int XEK_CHARSET_ANSI      = 0x0000;
    public static final transient int XEK_CHARSET_SHITJIS   = 0x0080;
    public static final transient int XEK_CHARSET_JOHAB     = 0x0082;
    public static final transient int XEK_CHARSET_GB        = 0x0086;
    public static final transient int XEK_CHARSET_BIG5      = 0x0088;
	
    /**
     * These are the outcome codes of a page search. Any other code from the native search is
     * treated as XEK_FIND_ERROR.
     */
    public static final transient int XEK_FIND_SUCCESS      = 1;	// 查找完毕
    public static final transient int XEK_FIND_NOMATCHWORD  = 2;	// 页面中没有匹配的关键字
    public static final transient int XEK_FIND_USERSTOP     = 3;	// 用户停止查找。
    public static final transient int XEK_FIND_ERROR        = 4;	// 严重的错误
	
	/**
	 * Index i holds the wrapper for page i + 1. Slots stay null until that page is first
	 * requested.
	 */
	private Vector<CEBXPageWrapper> mPageVector;		// 文档页面指针队列。
	private CEBXStructureDocWrapper mStructureDocWrapper;	// 构架文档对象。

	private long mXEKDoc;
    private long mXEKStructureDoc;
    
    private ArrayList<CxSearchResult> arraySearchResults = null;   //文字查找的结果，由本地代码通过AddSearchResult填充。
    /**
     * Starts as XEK_FIND_ERROR, so GetLastFindRetcode reports an error until a search has run.
     */
    private int nFindRetcode;

	public CEBXDocWrapper(long adochandle, long astructuredoc)
	{
	    mXEKDoc = adochandle;
	    mXEKStructureDoc = astructuredoc;

	    mStructureDocWrapper = null;
	    arraySearchResults = new ArrayList<CxSearchResult>();

        // 创建页面列表，大小为文档的页面数
	    mPageVector = new Vector<CEBXPageWrapper>();
        // setSize fills the vector with nulls, one per page, so GetPage can index any valid page
        // without growing the vector; a document with three pages gets slots 0 to 2.
        mPageVector.setSize(GetPageCount());
        nFindRetcode = XEK_FIND_ERROR;
	}

	/**
	 * 获取页面。<br>
	 * @param apageno 页码。
	 * @return 成功的话返回对应页面信息
	 */
	public CEBXPageWrapper GetPage(int apageno)
	{
	    // Pages are numbered from 1, so page 1 is slot 0. A page number of 0, or one above the
	    // page count, makes Vector.get throw ArrayIndexOutOfBoundsException.
	    CEBXPageWrapper pagewrapper = mPageVector.get(apageno - 1);
	
	    if (pagewrapper == null)
	    {
		    pagewrapper = new CEBXPageWrapper();
		    mPageVector.set(apageno - 1, pagewrapper);
	    }

	    // The handle is fetched again on each call, even for a cached wrapper, so the wrapper
	    // carries the handle the native side returns now.
	    long handle = GetXEKPage(apageno);
	    pagewrapper.SetXEKPage(handle);	
	    return pagewrapper;
	}
	
	public void ReleasePage(int apageno)
	{
	    ReleaseXEKPage(apageno);
	}
	
	public void SetXEKDoc(long aXEKDoc)
	{
	    mXEKDoc = aXEKDoc; 
	}
	public void SetXEKStructureDoc(long aXEKStructureDoc)
	{
	    mXEKStructureDoc = aXEKStructureDoc;
	}
	public long GetXEKDoc()
	{
        return mXEKDoc;
    }
	public CEBXStructureDocWrapper GetStructureDoc()
	{
	       // Without a structure handle there is no structure document, and null is returned.
	       // Otherwise one wrapper is created on first use and reused afterwards.
	       if (mXEKStructureDoc != 0){
		   if (mStructureDocWrapper == null)
		       mStructureDocWrapper = new CEBXStructureDocWrapper(mXEKStructureDoc);
		
	          return mStructureDocWrapper;
	       } else{
			return null;
	       }
	}
	
	//该函数并不是每个cebx文档都会有返回值，所以返回值需要仔细检验是否为0
	public CEBXOutlineWrapper GetOutline()
	{
	    long handle = GetXEKOutline();
	    // A zero handle means the document has no outline, so null is returned instead of a
	    // wrapper around 0.
	    return handle != 0 ? new CEBXOutlineWrapper(handle) : null;
	}

	/**
	 * 查找文字。<br>
	 * @param apageno 在此页面中查找
	 * @param aoption 查找的详细参数
	 * @return 查找成功时返回查找结果，否则返回null
	 */
	public ArrayList<CxSearchResult> FindTextInPage(int apageno, CxSearchOption aoption)
    {
	    int nReturn = XEKFindTextInPage(apageno, aoption);
	    // Only success returns the result list. No match, user stop and errors all return null,
	    // and the caller tells them apart through GetLastFindRetcode.
	    switch( nReturn )
	    {
	    case XEK_FIND_SUCCESS:
	        nFindRetcode = XEK_FIND_SUCCESS;
	        // The returned list is this object's own list, not a copy. This method does not clear
	        // it, so entries remain until ClearSearchResult is called.
	        return arraySearchResults;

	    case XEK_FIND_NOMATCHWORD:
	        nFindRetcode = XEK_FIND_NOMATCHWORD;
	        break;
	
	    case XEK_FIND_USERSTOP:
	        nFindRetcode = XEK_FIND_USERSTOP;
	        break;
	
	    case XEK_FIND_ERROR:
	    default:
	        nFindRetcode = XEK_FIND_ERROR;
	        break;
	    }
	    return null;
    }
	
    public int GetLastFindRetcode()
    {
        return nFindRetcode;
    }
	
    private void AddSearchResult(CxSearchResult aresult)
    {
	    this.arraySearchResults.add(aresult);
    }

    public void ClearSearchResult()
    {
    	this.arraySearchResults.clear();
    }

	/*------------------------- native code ---------------------------------*/
	private native long GetXEKPage(int apageno);
    private native void ReleaseXEKPage(int apageno);
	private native long GetXEKOutline();
    private native int XEKFindTextInPage(int apageno, CxSearchOption aoption);

	public native void GetDocInfo(CxDocInfo adocinfo);	
	public native int GetPageCount();
	public native float GetDocUnit();
	
    public native boolean GetPageBox(long apage, int apageboxtype, CxRect apageboxrect);
	public native boolean RenderPage(CxBitmapInfoDev pbitmapinfo, int[] abuf, int awidth, int dheight, CxRect aClipRect, double adisplayTransX, double adisplayTransY, double displayscale, long flags);
	public native boolean RenderPageOnBitmap(Bitmap bitmap, int awidth, int dheight, CxRect aClipRect, double adisplayTransX, double adisplayTransY, double displayscale, long flags);
	
	public native boolean SetDefaultFontFaceName(String aDefaultFontFaceName, int acharset);
	
	public native boolean GetExtensionPart(CxExtensionPart aextensionpart);
	public native boolean SetExtensionPart(CxExtensionPart aextensionpart);
	public native boolean Save(boolean isForceSave);
	/*------------------------- native code ---------------------------------*/
}
