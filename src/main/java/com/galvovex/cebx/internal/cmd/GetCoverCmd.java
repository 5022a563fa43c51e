/*
 * Builds the Cover for a journal from the Main and DocBase in the Environment. The article list
 * and page-to-title and page-to-channel maps come from the struct infos. Thumbnails in ThumbImage
 * are filtered by orientation suffix and sorted, and each thumbnail's page number maps to its
 * index. When there are no thumbnails, pages 1..magPage map to indices instead. Channels supply
 * the navigation titles and their pages.
 */
package com.galvovex.cebx.internal.cmd;

import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.internal.domain.journal.model.Channel;
import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.cebx.internal.domain.journal.model.DocBase;
import com.galvovex.cebx.internal.domain.journal.model.Main;
import com.galvovex.cebx.internal.domain.journal.model.StructInfo;
import com.galvovex.cebx.internal.utils.FileComparator;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class GetCoverCmd implements Command<Cover> {

	private static final long serialVersionUID = -3789446390058222548L;

	private boolean isVertical;
	/**
	 * Orientation letter used to read thumbnail suffixes; execute sets it to "H" for horizontal.
	 */
	private String DIRECTION = "V";

	public GetCoverCmd(boolean isVertical) {
		this.isVertical = isVertical;
	}

	@Override
	public Cover execute(Environment env) throws Exception {
		// 封面类中变量
		Main main = env.get(Main.class);
		DocBase docBase = env.get(DocBase.class);
		docBase.getThumbImgBaseLoc();
		ArrayList<StructInfo> structInfos = docBase.getStructInfos();
		ArrayList<Channel> channels = docBase.getChannels();
		String filepath = null;
		// Base directory of the journal's document data; ThumbImage and TitleImage lie under it.
		filepath = main.getJournalDataPath() + File.separator
				+ main.getDocBaseLoc();

		// With tag "V", a name such as "Thumb_3_V.png" passes and "Thumb_3_H.png" does not.
		CoverFlowFilter coverFilter=new CoverFlowFilter();
		
		if(!isVertical){
			DIRECTION ="H";
			coverFilter.setTagValue("H");
		}
		else{
			coverFilter.setTagValue("V");
		}

		/**
		 * 封面类所需所有的数据
		 */
		ArrayList<String> imagepaths = new ArrayList<String>();								//封面大图路径
		HashMap<String, Integer> imageCoverFlowMap = new HashMap<String, Integer>();			//封面大图和页数的对应
		HashMap<Integer, String> structInfosMap = new HashMap<Integer, String>();			//页数和稿件名称的对应
		HashMap<Integer, String> pageNavNumMap = new HashMap<Integer, String>();
		
		ArrayList<ArrayList> pageNumList = new ArrayList<ArrayList>();							//如果一篇稿件跨多页，存所有跨页
		ArrayList<String> titleNames = new ArrayList<String>();							//稿件名称
		ArrayList<String> titleImages = new ArrayList<String>();						//稿件图片
		ArrayList<Integer> titlePageNum = new ArrayList<Integer>();					//稿件在某页
		
		int structInfosNum = structInfos.size();
		for (int i = 0; i < structInfosNum; i++) {
			StructInfo structInfo = structInfos.get(i);
			ArrayList<String> pageNums = structInfo.getPageNums();
			pageNumList.add(pageNums);
			// The first listed page is the article's start page. parseInt throws on non-numeric
			// text, and an empty page list throws on get(0).
			titlePageNum.add(i, Integer.parseInt(pageNums.get(0)));
			titleNames.add(structInfo.getArticleTitle());
			
			String structedImages = filepath + File.separator + "TitleImage/"+ structInfo.getTitleImage(); //稿件图片路径
			titleImages.add(structedImages);
			
			Iterator<String> iter = pageNums.iterator();
			while (iter.hasNext()) {
				String pageNo = iter.next();
				// When two articles share a page, the later one overwrites that page's title and
				// channel.
				structInfosMap.put(Integer.parseInt(pageNo), structInfo.getArticleTitle());
				pageNavNumMap.put(Integer.parseInt(pageNo), structInfo.getArticleChannel());
			}
		}
		File coverImagesDir = new File(filepath + File.separator + "ThumbImage/");
		
		// 按方向过滤缩略图，并排序
		File[] fileLists = coverImagesDir.listFiles(coverFilter);
		if (fileLists != null && fileLists.length > 0) {
			// The sort order fixes the indices stored in imageCoverFlowMap and the order of
			// imagepaths.
			Arrays.sort(fileLists, new FileComparator());
		}
		
		if (fileLists != null && fileLists.length > 0) {
			String filter = null;
			if (fileLists[0].getAbsoluteFile().toString().contains("_H.png")) {
				filter = "_H.png";
			} else if (fileLists[0].getAbsoluteFile().toString()
					.contains("_V.png")) {
				filter = "_V.png";
			} else if (fileLists[0].getAbsoluteFile().toString()
					.contains("_H.jpg")) {
				filter = "_H.jpg";
			} else if (fileLists[0].getAbsoluteFile().toString()
					.contains("_V.jpg")) {
				filter = "_V.jpg";
			}

			String prefix = filepath + File.separator + "ThumbImage/"+"Thumb" + "_";
			// 有封面图片情况下的图片路径处理
			for (int i = 0; i < fileLists.length; i++) {
				String imageAbsolutePath = fileLists[i].getAbsolutePath();
				// The suffix is taken again from each file before that file is cut.
				filter = DIRECTION + (imageAbsolutePath.contains(DIRECTION + ".jpg") ? ".jpg" : ".png");
				// Example: ".../ThumbImage/Thumb_12_V.png" with DIRECTION "V" gives filter
				// "V.png", then "_V.png", because the path contains it.
				if (imageAbsolutePath.contains("_" + filter)) {
					filter = "_" + filter;
				}

				int startIndex = imageAbsolutePath.lastIndexOf(prefix);
				int endIndex = imageAbsolutePath.lastIndexOf(filter);
				// The page number is the text between the "Thumb_" prefix and the suffix, so the
				// example above yields "12".
				String pageNum = imageAbsolutePath.substring(startIndex + prefix.length(), endIndex);

				// The page text is kept as written, so "03" gives key "KEY_03", not "KEY_3".
				imageCoverFlowMap.put("KEY_" + (pageNum), i);
				imagepaths.add(imageAbsolutePath);

			}
		} else {
			// Without thumbnails, imagepaths stays empty and pages map to zero-based indices;
			// magPage 3 gives KEY_1→0, KEY_2→1, KEY_3→2.
			int pageNumber = main.getMagPage();
			for (int i = 0; i < pageNumber; i++) {
				int coverFlowPageNum = i + 1;
				imageCoverFlowMap.put("KEY_" + coverFlowPageNum, i);
			}
			// 没有封面图片的情况 只需对需要放置图片的地点作对应存储
		}

		HashMap<String, Integer> navPageNumMap = new HashMap<String, Integer>();
		ArrayList<String> navigationText = new ArrayList<String>();
		// 对HashMap放入元素,key-value=pageNum-String
		HashMap<String, String> navPageNumItemMap = new HashMap<String, String>();

		for (int i = 0; i < channels.size(); i++) {
			Channel channel = channels.get(i);
			Integer nCurrentPageNum = channel.getPageNum();
			String title = channel.getChannelTitle();
			// A repeated channel title keeps only the last channel's page.
			navPageNumMap.put(title, Integer.valueOf(nCurrentPageNum));
			navigationText.add(title);
			// The value is the channel's list index as text; the third channel on page 5 gives
			// PAGE_5 → "2".
			navPageNumItemMap.put("PAGE_" + nCurrentPageNum, i + "");
		}

		// 整个缩略图     封面中的每个导航和对应的页数     页数和封面导航的对应
		Cover cover = new Cover();
		cover.setImagepaths(imagepaths);
		// 整个导航  封面中的每个导航和对应的页数   页数和封面导航的对应
		cover.setNavigationText(navigationText);
		cover.setNavPageNumItemMap(navPageNumItemMap);
		cover.setNavPageNumMap(navPageNumMap);

		// 封面全部图片  对应哪个页数      页数和封面导航的对应
		cover.setImagePageNumMap(imageCoverFlowMap);
		// 整个文件的所有稿件文章title  对应页数
		cover.setStructInfos(structInfosMap);
		// PdfFlow的ListView中显示的文件文章名称
		cover.setTitleNames(titleNames);
		// List: 对应每个文章跨页时的 对应页数
		cover.setPageNums(pageNumList);
		// PdfFlow的ListView中显示的文件文章图片
		cover.setTitleImages(titleImages);
		// PdfFlow的ListView中显示的文件文章开始页数
		cover.setTitlePageNum(titlePageNum);
		// PdfFlow中总页数
		cover.setPageNumber(main.getMagPage());
		cover.setPageNavNumMap(pageNavNumMap);
		return cover;
	}
	
	
	/**
	 * Accepts file names containing tag + ".jpg" or tag + ".png"; the tag must be set before
	 * listFiles uses the filter.
	 */
	private class CoverFlowFilter implements FilenameFilter{
		private String tag;
		private void setTagValue(String tagValue){
			this.tag=tagValue;
		}
		
		private boolean isJPGFile(String filename,String tag){
			return filename.contains(tag+".jpg");
		} 
		
		private boolean isPNGFile(String filename, String tag){
			return filename.contains(tag+".png");
		}

		@Override
		public boolean accept(File dir, String filename) {
			return (isJPGFile(filename,tag) ||isPNGFile(filename,tag));
		}
		
	}
}
