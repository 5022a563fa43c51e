/*
 * Keeps the list of page start marks for the current book as a JSON array in the app's private
 * shared preferences, under a key built from the book id, and caches it in a static list.
 * calcPageTotalPageNo loads the list into the cache, and other lookups read through getPageList.
 * The cache is not keyed by book, so resetPageNo must run before another book's marks are read.
 */
package org.zenvovel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrevio.LinksRerader;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.json.JSONArray;
import org.json.JSONException;

public class PageUtill {

	private static ArrayList<MyPageMark> pageList = new ArrayList<MyPageMark>();
	public static boolean isOldPage = true;
	

	public static int calcPageTotalPageNo(ZLTextView zlTextView) {
		int totalNum;
		// Fills the cache from storage when it is empty, so the count is the number of stored
		// marks, or 0 if there are none.
		pageList = getPageList(zlTextView.activity);
		if (pageList.size() > 0 ) {
			totalNum = pageList.size();
			return totalNum;
		}else {
			totalNum = pageList.size();
		}
		return totalNum;
	}

	public static int getPageNoByPIndex(Context context,int pIndex) {
		// Returns the 1-based number of the first page starting at or after paragraph pIndex-1. If
		// no page does, it returns the page count, and 0 when there are no pages. Example: pages
		// at paragraphs 0, 10 and 20 with pIndex 15 give page 3.
		MyPageMark mypMark = 	new MyPageMark(pIndex-1, 0, 0);
		int count = 0;
		ArrayList<MyPageMark> pageList = getPageList(context);
		for (int i = 0; i < pageList.size(); i++) {
			MyPageMark p = pageList.get(i);
			count = i+1;
			if (mypMark.after(p)) {
				break;
			}
		}
		return count;
	}
	public static String getChapterName(TOCTree tocTree){
		// Walks up to the top-most ancestor and returns its text.
		if (tocTree.Parent == null) {
			return tocTree.getText();
		}
		return getChapterName(tocTree.Parent);
	}
    public static String getParaIndexRatio(int pIndex)
    {  		
    	ZLTextView mtextView = ((FBReaderApp)FBReaderApp.Instance()).getTextView();
 	
    	if (mtextView.getModel() == null)
    		return "";
    	 int totalNum = mtextView.getModel().getParagraphsNumber();
      	// Example: paragraph 250 of 1000 gives 25.00%. An index of 1 or less, or a ratio of 1% or
      	// less, gives 0.00%. An end cursor at the end of the text gives 100%, and a view with no
      	// model gives an empty string.
      	double d = (double) pIndex / (double) totalNum;
     	DecimalFormat df= new DecimalFormat("0.00%");  
     	String ratioStr = "0.00%";
     	if (pIndex > 1) {
     		if (d > 0.01) {
     			ratioStr = df.format(d)+"";
     			ZLTextWordCursor endCursor = mtextView.getEndCursor();
     			if (endCursor != null && endCursor.isEndOfText()) {
     				ratioStr = "100%";
    			}else if (d > 100) {
    				ratioStr = "100%";
				}
     		}else {
				ratioStr = "0.00%";
			}
     	}
     	
     	return ratioStr;
    }

	public MyPageMark getPageNoByPMark(Context context,int index) {
		// Returns the first stored mark at or after paragraph index-1, or null when no page
		// qualifies.
		MyPageMark mypMark = 	new MyPageMark(index-1, 0, 0);
		int count = 0;
		MyPageMark pagerMark = null;
		ArrayList<MyPageMark> pageList = getPageList(context);
		for (int i = 0; i < pageList.size(); i++) {
			MyPageMark p = pageList.get(i);
			if (mypMark.after(p)) {
				count = i+1;
				return p;
			}
		}
		return pagerMark;
	}

	public static MyPageMark getPageMark(Context context,int pageIndex) {
		ArrayList<MyPageMark> res = getPageList(context);
		// pageIndex is zero-based; an index at or past the list size gives null.
		if (res.size() <= pageIndex) {
			return null;
		}
		return res.get(pageIndex);
	}

	public static MyPageMark getCurPageMark(ZLTextView zlTextView) {
		return zlTextView.calcCurPageMark();
	}

	public static void resetPageNo() {
		pageList.clear();
	}

	public static void savePageList(Context context,ArrayList<MyPageMark> pageList) {
		// Writes to storage only, with a synchronous commit; the cache keeps its old contents
		// until resetPageNo clears it.
		String bookid = "links.page.list.d."+LinksRerader.bookID;
		SharedPreferences pre = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		JSONArray js = new JSONArray();
		for (MyPageMark mp : pageList) {
			js.put(mp.parseJSONObject());
		}
		SharedPreferences.Editor et = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		et.putString(bookid, js.toString());
		et.commit();
	}
	/**
	 * Returns the shared static list itself while it holds marks, so callers that modify it change
	 * the cache. An empty cache gives a new list read from the saved marks.
	 */
	public static  ArrayList<MyPageMark> getPageList(Context context) {
		if (pageList.size() > 0) {
			return pageList;
		}
		String bookid = "links.page.list.d."+LinksRerader.bookID;
		ArrayList<MyPageMark> pageList_temp = new ArrayList<MyPageMark>();
		String info = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(bookid, "");
		JSONArray js;
		try {
			js = new JSONArray(info);
			int pageNum = js.length();
			for (int i = 0; i < pageNum; i++) {
				MyPageMark mpageMark = new MyPageMark(js.getJSONObject(i));
				pageList_temp.add(mpageMark);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return pageList_temp;
	}
		
        
}
