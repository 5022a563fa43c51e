/*
 * Searches a journal for a text page by page, where each page is its own cebx file somewhere under
 * the journal's page directory, and returns the hits keyed by page number. execute works out the
 * usable screen size from Config, orientation and SDK level, gathers the files into the static
 * fileList through listFile, and takes a page number from each path. It then hands each file to
 * getRenderPage. getRenderPage opens the file, derives a document-unit-to-pixel factor from the
 * page box (getRect) and the journal's view sizes (docUnit2Pixel), searches the single page and
 * stores converted Search objects in searchResult. The screen fields and pixelValue are instance
 * state that execute sets before getRenderPage reads them.
 */
package com.galvovex.cebx.internal.cmd;

import android.util.Log;

import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.internal.cfg.Config;
import com.galvovex.cebx.internal.domain.journal.model.Main;
import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.cebx.internal.domain.journal.model.Search;
import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.utils.TypeConverter;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.CxRect;
import com.galvovex.cebxkit.CxSearchOption;
import com.galvovex.cebxkit.CxSearchResult;
import com.galvovex.dps.utils.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 检索整篇文档
 *
 */
public class SearchPageDataCmd implements Command<HashMap<Integer, ArrayList<Search>>> {

    private static final long serialVersionUID = 303629961021485072L;
    /**
     * Each cebx file is searched on one page only: OpenDoc gets this index minus one (0), while
     * GetPageBox and FindTextInPage get it as 1.
     */
    private static final int CEBX_PAGE_INDEX = 1;
    private String mSearchText;// 检索内容
    private int deviceWidth;// 设备屏幕宽度
    private int deviceHeight;// 设备屏幕高度
    private int sdkVersion;// 安卓系统版本号
    private boolean isPortrait;// 是否竖屏显示
    private int statusBarHeight;// 系统运行状态栏高度
    /**
     * Never cleared, so a second execute on the same instance keeps the earlier pages; a repeated
     * page number replaces its previous entry.
     */
    private HashMap<Integer, ArrayList<Search>> searchResult = new HashMap<Integer, ArrayList<Search>>();
    private Main main;// 书目信息
    private CxRect cxRect;// 坐标大小对象
    /**
     * Static, so one value applies to every instance; it is multiplied into pixelValue.
     */
    public static int scale = 1;//设置刊物缩放大小，该值为缩放倍数
    private float pixelValue;//缩放系数
    /**
     * Static accumulator that listFile appends to; execute clears it before collecting, so it
     * holds only the latest search's files.
     */
    public static List<String> fileList = new ArrayList<String>();

	public SearchPageDataCmd(boolean isPortrait, int sdkVersion,
			String searchText) {
		this.isPortrait = isPortrait;
		this.sdkVersion = sdkVersion;
		this.mSearchText = searchText;
	}

    /* 
     * (non-Javadoc)
     * 
     * @see com.galvovex.cebx.api.cmd.Command#execute(com.galvovex.cebx.api.cmd
     * .Environment)
     */
    @Override
    public HashMap<Integer, ArrayList<Search>> execute(Environment environment)
	    throws Exception {
	Config config = environment.get(Config.class);
	CEBXFileWrapper fileWrapper = new CEBXFileWrapper();
	main = environment.get(Main.class);
	statusBarHeight = config.getStatusBarHeight();
	fileList.clear();
	// 得到本机屏幕宽度和高度
	if (isPortrait) {
	    if (config.getWidth() < config.getHeight()) {// 竖屏显示
		deviceWidth = config.getWidth();
		if (sdkVersion < 10) {
		    deviceHeight = config.getHeight();
		} else {
		    deviceHeight = config.getHeight() - statusBarHeight;
		}
	    } else {
		deviceWidth = config.getHeight();
		if (sdkVersion <= 10) {
		    deviceHeight = config.getWidth();
		} else {
		    deviceHeight = config.getWidth() - statusBarHeight;
		}
	    }
	} else {
	    if (config.getWidth() < config.getHeight()) {
		deviceWidth = config.getHeight();
		if (sdkVersion <= 10) {
		    deviceHeight = config.getWidth();
		} else {
		    deviceHeight = config.getWidth() - statusBarHeight;
		}
	    } else {
		deviceWidth = config.getWidth();
		if (sdkVersion < 10) {
		    deviceHeight = config.getHeight();
		} else {
		    deviceHeight = config.getHeight() - statusBarHeight;
		}
	    }
	}

	// 收集刊物页面目录下所有的cebx文件，逐个检索
	List cebxFiles = getListFiles(main.getJournalDataPath() + File.separator
		+ main.getPageBaseLoc() + File.separator, "cebx", true);
  
	// With no cebx files the method returns searchResult unchanged, which is empty for a new
	// instance.
	if (cebxFiles.isEmpty()) {
	    System.out.println("没有符号要求的文件");
	} else {

	    Iterator iterator = cebxFiles.iterator();
	    while (iterator.hasNext()) {
		// The page number is the text between the last "_" before the last "/" and that "/".
		// For example, ".../p_12/a.cebx" gives 12. A non-numeric part makes the parse throw
		// and stops the search.
		String temp = (String) iterator.next();

		// 页码取自路径中"_"之后到最后一个"/"之前的部分
		int index = Integer.valueOf(temp.substring(temp.lastIndexOf("_", temp.lastIndexOf("/"))+1, temp.lastIndexOf("/")));
		
		Log.i("AAAA", "temp = " + temp);
		// The return value is ignored; hits arrive only through searchResult.
		getRenderPage(fileWrapper, temp,index);
	    }
	}

	return searchResult;
    }

    /**
     * 返回物理像素到逻辑像素的系数
     * 
     * @param rcPage
     * @return
     */
    private Float docUnit2Pixel(CxRect rcPage) {
		// Page size in document units, taken from the normalized page box.
		float pageWidth = rcPage.right - rcPage.left;
		float pageHeight = rcPage.bottom - rcPage.top;
		float pixValue;
	
		// A missing view size for the current orientation yields null, and getRenderPage then
		// skips the page.
		int[] hviewsize = main.getHorizontalViewSize();
		if(!isPortrait && (hviewsize == null||hviewsize.length<1)){
		    return null;
		}//横屏展示的需求的宽和高
		int[] vviewsize = main.getVerticalViewSize();
		if(isPortrait && (vviewsize == null||vviewsize.length<1)){
		    return null;
		}//竖屏展示的需求的宽和高

		// Fits the design view into the screen. When the screen is relatively wider than the view,
		// height limits the fit. Example: screen 1080x1800 (0.6) and view 600x1200 (0.5) give
		// 600*1800/(1200*pageWidth), so the page is drawn 900 px wide. Otherwise the page fills
		// deviceWidth.
		if(deviceWidth < deviceHeight){//竖屏显示
		    if((float)deviceWidth / deviceHeight > (float)vviewsize[0] / vviewsize[1]){
			pixValue = (float)vviewsize[0] * deviceHeight / (vviewsize[1] * pageWidth);
		    }else{
			pixValue = deviceWidth / pageWidth;
		    }
		}else if((float)deviceHeight / deviceWidth > (float)hviewsize[1] / hviewsize[0]){//横屏显示
		    pixValue = deviceWidth / pageWidth;
		}else{
		    pixValue = (float)hviewsize[0] * deviceHeight / (hviewsize[1] * pageWidth);
		}

		// With LAYOUT_ID 1 and a screen larger than the design view, the page is drawn at the
		// view's own width rather than stretched.
		if(Constant.LAYOUT_ID == 1){
		    if(deviceWidth < deviceHeight && deviceWidth > vviewsize[0]) {
			pixValue = (float) (vviewsize[0]) / pageWidth;
		    } else if(deviceWidth > deviceHeight && deviceHeight > hviewsize[1]) {
			pixValue = (float)(hviewsize[0] ) / pageWidth;
		    }
		}
		
		return pixValue;
    }

	/**
	 * 打开cebx文件，检索其中的文本并把结果按页码存入searchResult
	 * 
	 * @param fileWrapper
	 * @param cebxPath
	 * @param pageNume
	 * @return
	 * @throws Exception
	 */
	private synchronized Page getRenderPage(CEBXFileWrapper fileWrapper, String cebxPath,int pageNume) throws Exception {
		// Never assigned, so every path returns null; callers get results only through
		// searchResult.
		Page mImpPage = null;
		// 打开cebx文件
		if (fileWrapper.Open(cebxPath, 0)) {
			// 打开文档
			CEBXDocWrapper docWrapper = fileWrapper
					.OpenDoc(CEBX_PAGE_INDEX - 1);
			// The file is already open here, so it is closed before leaving.
			if (docWrapper == null) {
				fileWrapper.Close();
				return null;
			}
			cxRect = getRect(docWrapper);//坐标系解析
			Float docUnit2pixel = docUnit2Pixel(cxRect);//缩放系数
			if(docUnit2pixel == null){//缺少展示所需的宽和高
				fileWrapper.CloseDoc(docWrapper);
				fileWrapper.Close();
				return null;
			}
			// Example: factor 0.5 with scale 2 gives 1.0 pixel per document unit.
			pixelValue = docUnit2pixel.floatValue() * scale;
			// Finds every case-insensitive match, including matches inside words, with 10
			// characters of context.
			CxSearchOption cxSearchOption = new CxSearchOption();
			cxSearchOption.wholeword = false;
			cxSearchOption.multimatch = true;
			cxSearchOption.caseSensitive = false;
			cxSearchOption.contextlen = 10;
			cxSearchOption.pattern = mSearchText;
			ArrayList<Search> searchist = new ArrayList<Search>();
			ArrayList<CxSearchResult> searchResultList = docWrapper.FindTextInPage(CEBX_PAGE_INDEX, cxSearchOption);
			// The results are Java objects, so the document and file are closed before they are read.
			fileWrapper.CloseDoc(docWrapper);
			fileWrapper.Close();
			// A page without hits gets no entry in searchResult.
			if (searchResultList == null || searchResultList.size() <= 0) {
				return null;
			}

			for (int i = 0; i < searchResultList.size(); i++) {
				CxSearchResult cxSearchResult = searchResultList.get(i);
				Search search = new Search();
				search.setMatchBegin(cxSearchResult.matchBegin);
				search.setMatchLength(cxSearchResult.matchLength);
				search.setRectCount(cxSearchResult.rectcount);
				search.setText(cxSearchResult.text);
				// Stored as a display label such as "第12页", not as a number.
				search.setPageNume("第" + pageNume + "页");
				Log.i("WWWW", "text,matchBegin, matchLength, rectcount =" + pageNume + "========, " + cxSearchResult.text +", " + cxSearchResult.matchBegin + ", " + cxSearchResult.matchLength + ", " + cxSearchResult.rectcount); 
				ArrayList<Box> boxList = new ArrayList<Box>();
				for (int j = 0; j < cxSearchResult.rects.size(); j++) {
					// Each match rectangle becomes a Box converted with pixelValue, so boxes
					// follow the on-screen size of the page.
					Box box = TypeConverter.parseBoxFromCxRect(cxSearchResult.rects.get(j), pixelValue);
					boxList.add(box);
				}
				search.setBoxList(boxList);
				searchist.add(search);
			}
			
			searchResult.put(pageNume, searchist);

		}
		return mImpPage;
	}

    /**
	 * 刊物匹配坐标系
	 * 
	 * @param docWrapper
	 * @return
	 */
    private CxRect getRect(CEBXDocWrapper docWrapper) {
	CxRect rcPage = new CxRect();
	// Fills rcPage in place; it is normalized before docUnit2Pixel subtracts its edges.
	docWrapper.GetPageBox(1, CEBX_PAGE_INDEX, rcPage);
	rcPage.normalize();
	return rcPage;
    }
    /** 
	     * 获取目录下所有文件
	     * 
	     * @param path
	     * @param suffix
	     * @param isdepth
	     */
	    public static List getListFiles(String path, String suffix,
		    boolean isdepth) {
		File file = new File(path);
		return listFile(file, suffix, isdepth);
	    }
    
	    /**
	     * Walks directories depth-first when isdepth is true. It adds absolute paths whose text
	     * after the last '.' equals suffix exactly, case-sensitively, or adds every path reached
	     * when suffix is null. The return value is the static fileList, so it also holds earlier
	     * entries not removed by a clear.
	     */
	    public static List listFile(File f, String suffix, boolean isdepth) {
		// 是目录，同时需要遍历子目录
		if (f.isDirectory() && isdepth == true) {
		    File[] t = f.listFiles();
		    for (int i = 0; i < t.length; i++) {
			listFile(t[i], suffix, isdepth);
		    }
		} else {
		    String filePath = f.getAbsolutePath();
		    if (suffix != null) {
			// For example, "/j/p_3/a.cebx" yields "cebx"; a path with no dot never matches a
			// non-empty suffix.
			int begIndex = filePath.lastIndexOf(".");// 最后一个.(即后缀名前面的.)的索引
			String tempsuffix = "";
			if (begIndex != -1) {
			    tempsuffix = filePath.substring(begIndex + 1,
				    filePath.length());
			}

			if (tempsuffix.equals(suffix)) {
			    fileList.add(filePath);
			}
		    } else {
			fileList.add(filePath);
		    }

		}
		return fileList;
	    }
}
