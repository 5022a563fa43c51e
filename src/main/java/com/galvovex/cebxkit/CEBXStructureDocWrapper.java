/*
 * Wraps a native document handle. The Java methods forward to native calls and hand back their
 * results. FindText, GetElemRects and GetRowElemInfo each call a private native method that
 * reports an outcome, while the matching private Add* method appends items to a member list. The
 * wrapper then returns that list or null. These lists and the last find code persist between
 * calls, so a returned list is the same object the next call refills.
 */
package com.galvovex.cebxkit;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class CEBXStructureDocWrapper implements Serializable{
	private static final long serialVersionUID = -3359901700288108768L;
	/**
	 * Set once in the constructor and not read by any Java method here.
	 */
	private long mhandle;

	/**
	 * Values reported by GetLastFindRetcode: FindText maps native results 0, 1, 2 and 3 onto these
	 * four in order.
	 */
	public static final transient int XEK_FLOWSEARCH_SUCCESS = 1;
	public static final transient int XEK_FLOWSEARCH_NOMATCH = 2;
	public static final transient int XEK_FLOWSEARCH_END = 3;
	public static final transient int XEK_FLOWSEARCH_ERROR = 4;
	private ArrayList<CxFlowSearchResult> arraySearchResults;
	private int mFindRetcode;

	/**
	 * Bit flags that combine by OR: FONTFACE|SIZE gives 0x03. ALL is -1, which has every bit set
	 * and so covers all of them.
	 */
	public static final transient int XEK_DOCFONTSTYLEUSAGE_NONE = 0x00;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_FONTFACE = 0x01;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_SIZE = 0x02;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_ITALIC = 0x04;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_WEIGHT = 0x08;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_COLOR = 0x10;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_ALL = -1;

	public static final transient int DK_FLOWELEMTYPE_TEXT = 1;
	public static final transient int DK_FLOWELEMTYPE_IMAGE = 2;
	public static final transient int DK_FLOWELEMTYPE_ALL = -1;
	private ArrayList<CxRect> arrayElemRects;
	private ArrayList<CxFlowElemInfo> arrayFlowElemInfos;

	public CEBXStructureDocWrapper(long handle)
	{
		mhandle = handle;
		arraySearchResults = new ArrayList<CxFlowSearchResult>();
		// Until a search runs, GetLastFindRetcode reports ERROR.
		mFindRetcode = XEK_FLOWSEARCH_ERROR;

		arrayElemRects = new ArrayList<CxRect>();
		arrayFlowElemInfos = new ArrayList<CxFlowElemInfo>();
	}

	public ArrayList<CxFlowSearchResult> FindText(CxFlowPosition posSearch,CxSearchOption option)//查找
	{
		// Unlike GetElemRects and GetRowElemInfo, this does not clear its list first, so results
		// from earlier calls stay until ClearSearchResult.
		int resultType = XEKFindText(posSearch, option);	
		// Only native code 0 returns the list; every other code returns null, and the reason is
		// then read through GetLastFindRetcode.
		switch(resultType)
		{
		case 0:
			mFindRetcode = XEK_FLOWSEARCH_SUCCESS;
			return arraySearchResults;
		case 1:
			mFindRetcode = XEK_FLOWSEARCH_NOMATCH;
			break;
		case 2:
			mFindRetcode = XEK_FLOWSEARCH_END;
			break;
		case 3:
			mFindRetcode = XEK_FLOWSEARCH_ERROR;
			break;
		// Codes outside 0 to 3 are treated like 3.
		default:
			mFindRetcode = XEK_FLOWSEARCH_ERROR;
			break;
		}
		return null;
	}

	public int GetLastFindRetcode(){return mFindRetcode;}

	// 由本地代码回调，逐条添加查找结果
	private void AddSearchResult(CxFlowSearchResult searchresult){
		arraySearchResults.add(searchresult);
	}

	public void ClearSearchResult(){
		arraySearchResults.clear();
	}

	public ArrayList<CxRect> GetElemRects(CxFlowPosition posStart, CxFlowPosition posEnd, int elemtype)//获得相应查找到的区域
	{
		// Cleared first so the list holds only rects added during this native call. A caller still
		// holding an earlier result sees that result emptied, because it is the same object.
		arrayElemRects.clear();
		return XEKGetElemRects(posStart, posEnd, elemtype) ? arrayElemRects : null;
	}

	private void AddElemRect(CxRect elemrect){
		arrayElemRects.add(elemrect);
	}

	public void ClearElemRect(){
		arrayElemRects.clear();
	}

	public ArrayList<CxFlowElemInfo> GetRowElemInfo(int rownum, CxRect rowrect, CxFlowPosition rowpos)
	{
		// Uses the same clear-then-fill pattern as GetElemRects, with AddFlowElemInfo appending
		// each item; false yields null.
		arrayFlowElemInfos.clear();
		return XEKGetRowElemInfo(rownum, rowrect, rowpos) ? arrayFlowElemInfos : null;
	}

	private void AddFlowElemInfo(CxFlowElemInfo floweleminfo){
		arrayFlowElemInfos.add(floweleminfo);
	}

	public void ClearFlowElemInfo(){
		arrayFlowElemInfos.clear();
	}

	private native boolean XEKGetRowElemInfo(int rownum, CxRect rowrect, CxFlowPosition rowpos);

	private native int XEKFindText(CxFlowPosition posSearch,CxSearchOption option);

	private native boolean XEKGetElemRects(CxFlowPosition posStart, CxFlowPosition posEnd, int elemtype);

	public native boolean ResetStyles();//重置全文
	
	public native boolean GetFlowPosition(long pageID,CxGRefElemPos pgPos,CxFlowPosition outFlowPos);
	
	public native boolean GetFlowPosition(CxFixedPosition FixedPos,CxFlowPosition outFlowPos);

	public native long GetFixedPosition(CxFlowPosition FlowPos,CxGRefElemPos outPgPos);

	public native boolean GetFixedPosition(CxFlowPosition FlowPos,CxFixedPosition outFixedPos);

	public native boolean GetNextFlowPosition(CxFlowPosition flowPos);//光标移动
	
	public native boolean GetPreviousFlowPosition(CxFlowPosition flowPos);//光标移动

	public native boolean GetRowBounds(int dpi,CxRect rowbounds,CxFlowPosition rowpos);

	public native boolean GetSelectionPosition(double xfrom,double yfrom,double xto,double yto,CxFlowPosition startpos,CxFlowPosition endpos);

	public native boolean IsEmpty();

	public native boolean Render(CxBitmapInfoDev cxbInfo,int[] bitmapData,CxFlowRenderOption cxfRenderOption,CxFlowRenderResult cxfRenderResult);//渲染

	public native boolean RenderOnBitmap(Bitmap bitmap,CxFlowRenderOption cxfRenderOption,CxFlowRenderResult cxfRenderResult);

	public native boolean SetStyles(String fontface,double size,double weight,double italic);

	public native boolean SetTextColor(int r,int g,int b,int a);


	//set方法
	public native void SetLineCap(double paralinespace);//行距

	public native void SetParaSpacing(double parapspacing);//段距

	public native void SetUseDocumentFont(int usedocfont);//使用文档字体

	public native String GetTextContent(CxFlowPosition startPos,CxFlowPosition endPos);
}
