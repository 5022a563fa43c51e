/*
 * Wraps one native page handle, set by CEBXDocWrapper.GetPage, and gives access to the page's
 * graphic references, clickable actions and text. Graphic references are walked through the native
 * Restart, MoveNext and End calls, with Current wrapping the present item, or they are fetched by
 * ID. Text extraction uses two lists owned by this object: the selection rectangles and the
 * text-code stream. Each list is cleared before its native query and appended to by the private
 * Add methods, so every call returns the same list instance with fresh contents.
 */
package com.galvovex.cebxkit;

import java.io.Serializable;
import java.util.ArrayList;

public class CEBXPageWrapper implements Serializable
{
	private static final long serialVersionUID = -8742227621603240702L;
	
    /**
     * Selection types for GetTextContentEx: raw selection or rectangle selection.
     */
    public static final transient int XEK_TEXT_SELECTION_RAW       = 1;
    public static final transient int XEK_TEXT_SELECTION_RECT      = 2;
		
    /**
     * Action event codes run from 0 for unknown to 16; the trailing comments name the event each
     * code stands for.
     */
    public static final transient int DK_ACTION_EVENT_UNKNOWN = 0;
    public static final transient int DK_ACTION_EVENT_ME      = 1;  //MouseEnter
    public static final transient int DK_ACTION_EVENT_MX      = 2;  //MouseExit
    public static final transient int DK_ACTION_EVENT_LMD     = 3;  //LButtonDown
    public static final transient int DK_ACTION_EVENT_LMU     = 4;  //LButtonUp
    public static final transient int DK_ACTION_EVENT_RMD     = 5;  //RButtonDown
    public static final transient int DK_ACTION_EVENT_RMU     = 6;  //RButtonUp
    public static final transient int DK_ACTION_EVENT_FO      = 7;  //Focus
    public static final transient int DK_ACTION_EVENT_FL      = 8;  //Leave
    public static final transient int DK_ACTION_EVENT_DO      = 9;  //DblClick
    public static final transient int DK_ACTION_EVENT_WC      = 10; //Will close
    public static final transient int DK_ACTION_EVENT_WS      = 11; //Will save
    public static final transient int DK_ACTION_EVENT_DS      = 12; //Did save
    public static final transient int DK_ACTION_EVENT_WP      = 13; //Will print
    public static final transient int DK_ACTION_EVENT_DP      = 14; //Did print
    public static final transient int DK_ACTION_EVENT_FWC     = 15; //Will close
    public static final transient int DK_ACTION_EVENT_FDC     = 16; //Did close
	
    /**
     * All three handles start at 0, and only mXEKPage can be set from Java, through SetXEKPage.
     */
    private long mXEKPage;
    private long mXEKPageDistiller;
    private long mXEKGRefEnumerator;
    
    private ArrayList<CxTextCodeInfo> arrayTextCodeInfos;   //文字内容流信息
    private ArrayList<CxRect> arrayTextContentRects;		//文字选取框信息
	
	public CEBXPageWrapper()
	{
	    mXEKPage = 0;
	    mXEKPageDistiller = 0;
	    mXEKGRefEnumerator = 0;

		arrayTextCodeInfos = new ArrayList<CxTextCodeInfo>();
		arrayTextContentRects = new ArrayList<CxRect>();	
	}
	
	//---------------------------------------
	
	public CEBXGraphicRefWrapper Current()
	{
        // A zero handle means there is no current graphic reference, so null is returned instead
        // of a wrapper.
        long handle = XEKCurrent();
        CEBXGraphicRefWrapper graphicrefwrapper = null;
        if (handle != 0){
            graphicrefwrapper = new CEBXGraphicRefWrapper();
            graphicrefwrapper.SetXEKGraphicRef(handle);
        }
        return graphicrefwrapper;
	}
	
	//获取一个点所在的控件
	public native long GetFirstClickableActionOp(double px, double py, int eventflag);
	
    public native void End();

    //检测单击点是否落在mapCr中isClickable=true的矩形框之间，并据此判断是否启动Page中的ActionOp对象序列的执行流程
    public native boolean CheckPointOnClickable(double x, double y, CxClickInfo aClickInfo);
    
    /*------------------------- native code ---------------------------------*/
    
    public native void Restart();
    public native boolean MoveNext();

    public native boolean CheckPointOnText(double x, double y);

    /**
     * 计算框选的内容.<br>
     * @param startx 框选的起始点坐标
     * @param starty 
     * @param endx 框选的结束点坐标
     * @param endy 
     * @param aSelectionType 框选类型
     * @param aAutoBreakLine 文本是否自动换行
     * @return 框选的文本内容
     */
    public String GetTextContentEx(double startx, double starty, double endx, double endy, int aSelectionType, boolean aAutoBreakLine, boolean useCGUText)
    {
    	// Rectangles from the previous selection are dropped first, so after the call
    	// GetTextContentRects holds only those for this selection.
    	this.arrayTextContentRects.clear();
    	return XEKGetTextContentEx(startx, starty, endx, endy, aSelectionType, aAutoBreakLine, useCGUText);
    }

    public ArrayList<CxRect> GetTextContentRects()
    {
    	// Returns the live list, not a copy. The next GetTextContentEx or ClearTextContentRect
    	// call empties it.
    	return this.arrayTextContentRects;
    }
    
    private void AddTextContentRect(CxRect apagerect)
    {
    	this.arrayTextContentRects.add(apagerect);
    }
    
    public void ClearTextContentRect()
    {
    	this.arrayTextContentRects.clear();
    }

    public CEBXGraphicRefWrapper GetGraphicREFByID(long grefID)
    {
        // Uses the same wrapping rule as Current: a zero handle for the ID gives null.
        long handle = XEKGetGraphicREFByID(grefID);
        CEBXGraphicRefWrapper graphicrefwrapper = null;
        if (handle != 0)
        {
            graphicrefwrapper = new CEBXGraphicRefWrapper();
            graphicrefwrapper.SetXEKGraphicRef(handle);
        }
        return graphicrefwrapper;	
    }

    public native boolean GetSelectionEndpoint(double startx, double starty, double endx, double endy, CxGRefElemPos aStartPos, CxGRefElemPos aEndPos, boolean aAutoBreakLine);

    public native long  GetActionCount();
    public native long  GetActionOpCountByIndex(long aactionindex);
    public native long  GetActionEventType(long aactionindex);
    public native long  GetActionOpByIndex(long aactionindex, long aactionopindex);
	
    public void SetXEKPage(long aXEKPage) 
    { 
    	mXEKPage = aXEKPage; 
    }
	
    public long GetXEKPage() 
    { 
    	return mXEKPage;
    }
    
    public ArrayList<CxTextCodeInfo> GetPageTextCodeContentStream()
    {
        // The list is cleared before the native query. On success the same list instance is
        // returned with the new entries; on failure null is returned and the list stays as the
        // native call left it.
        this.arrayTextCodeInfos.clear();
        return (XEKGetPageTextCodeContentStream()) ? this.arrayTextCodeInfos : null;
    }

    private void AddTextCodeInfo(CxTextCodeInfo atextcodeinfo)
    {
    	this.arrayTextCodeInfos.add(atextcodeinfo);
    }
    
    public void ClearTextCodeInfo()
    {
    	this.arrayTextCodeInfos.clear();
    }

    /*------------------------- native code ---------------------------------*/
    private native long XEKCurrent();
    
    private native long		XEKGetGraphicREFByID(long grefID);
    private native String	XEKGetTextContentEx(double startx, double starty, double endx, double endy, int aSelectionType, boolean aAutoBreakLine, boolean useCGUText);
    private native boolean	XEKGetPageTextCodeContentStream();
	
}
