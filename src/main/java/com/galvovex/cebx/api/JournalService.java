/*
 * Read side of an opened textbook: page content type, opening pages, layout and reading direction,
 * the cover, page count, package and title-image paths, the unique ID, an image size pair for each
 * orientation, the table of contents and keyword search. Results are plain models and collections
 * from the journal model package, and the int codes for layout and direction are named only in the
 * comments.
 */
package com.galvovex.cebx.api;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.cebx.internal.domain.journal.model.Search;
import com.galvovex.cebx.internal.domain.journal.model.StructInfo;

import java.util.ArrayList;
import java.util.HashMap;

public interface JournalService {
	//文档页面内容类型
	public String getPageCotentType();
	
	//打开指定的页面
	public Page openPage(int numVertVariety, boolean isSingle, int whichPage);
	
	//获取当前文档的页面版式;页面在竖版(VERTICAL_VIEW)时是单页还是双页(VERTICAL_1PAGE/VERTICAL_2PAGE);页面横版(HORIZONTAL_VIEW)是否有分页显示(HORIZONTAL_1PAGE/HORIZONTAL_2PAGE)
	public int getPagesLayout();
	
	//当期页面的阅读方向：从左向右(LEFT_TO_RIGHT),从右向左(RIGHT_TO_LEFT)
	public int getPageDirection();
	
	//获取课本标题信息，课本标题信息只在封面显示
	public Cover getCover(boolean isVertical);
	
	//获得文档的总页码数
	public int getPageCount();

	//获取资源包(zip)的存储路径,path/to/paging
	public String getDataPackagePath();
	
	//获取课本标题图片路径
	public String getTitleImageBasePath();
	
	//获取课本的唯一标示ID
	public String getMagGUID();
	
	//获得横版时显示的图片宽高尺寸的值.这个值为二维数组,其中标示分别为：Width Height
	public int[] getHorizontalViewSize();
	
	//获得竖版时显示的图片宽高尺寸的值.这个值为二维数组,其中标示分别为：Width Height
	public int[] getVerticalViewSize();
	
	//获得目录
	public ArrayList<StructInfo> getStructInfoList();
	
	//查找关键字后返回页码索引和需要显示关键字的前10和后10的数据<主要有页码、单数标题、关键词>
	public HashMap<Integer, ArrayList<Search>> searchPageData(boolean isBig5, int bookMark, String keyWord);
}
