/*
 * Reads a document-base property list into a DocBase holding two image base locations, a list of
 * Channel entries and a list of StructInfo entries. The shared instance comes from getInstance,
 * and parseDocument fills everything in one pass over the loaded map. Each StructInfo's IsAd flag
 * decides which page-number list and which title-image key are read for it.
 */
package com.galvovex.cebx.internal.domain.journal.parser;

import com.galvovex.cebx.internal.domain.journal.model.Channel;
import com.galvovex.cebx.internal.domain.journal.model.DocBase;
import com.galvovex.cebx.internal.domain.journal.model.StructInfo;
import com.galvovex.cebx.internal.utils.TypeConverter;
import com.galvovex.cebx.internal.xml.FileParser;
import com.galvovex.cebx.internal.xml.Parse;
import com.galvovex.xmlwise.Plist;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class DocBaseParser extends FileParser<DocBase> {
	
	/**
	 * Created eagerly; the private constructor keeps this the only instance.
	 */
	private static DocBaseParser INSTANCE = new DocBaseParser();
	
	private DocBaseParser() {
	}
	
	public static DocBaseParser getInstance() {
		return INSTANCE;
	}

	@Override
	protected DocBase parseDocument(File file, Parse parse) throws Exception {
		@SuppressWarnings("unchecked")
		Map<String, Object> properties = Plist.load(file);
		
		DocBase docBase = new DocBase();
		docBase.setThumbImgBaseLoc(TypeConverter.parseString(properties.get("ThumbImgBaseLoc")));
		docBase.setTitleImgBaseLoc(TypeConverter.parseString(properties.get("TitleImgBaseLoc")));
		
		ArrayList<Channel> channels = new ArrayList<Channel>();
		
		ArrayList<Map<String, Object>> channelList = TypeConverter.parseArrayList(properties.get("ChannelList"));
		// Each ChannelList entry becomes one Channel, in the same order, holding its title and
		// page number.
		for (Map<String, Object> map : channelList) {
			Channel channel = new Channel();
			channel.setChannelTitle(TypeConverter.parseString(map.get("ChannelTitle")));
			channel.setPageNum(TypeConverter.parseInt(map.get("PageNum")));
			channels.add(channel);
		}
		
		docBase.setChannels(channels);
		
		ArrayList<Map<String, Object>> structInfoList = TypeConverter.parseArrayList(properties.get("StructInfo"));
		ArrayList<StructInfo> structInfos = new ArrayList<StructInfo>();
		
		for (Map<String, Object> map : structInfoList) {
			StructInfo structInfo = new StructInfo();
			structInfo.setAd(TypeConverter.parseBoolean(map.get("IsAd")));
			structInfo.setAdUID(TypeConverter.parseString(map.get("AdUID")));
			structInfo.setAdMaster(TypeConverter.parseString(map.get("AdMaster")));
			structInfo.setAdTitle(TypeConverter.parseString(map.get("AdTitle")));
			structInfo.setAdChannel(TypeConverter.parseString(map.get("AdChannel")));
			
			// Read for every entry but applied only to ads. The article branch below is skipped
			// for ads, so the two lists never both set page numbers on one entry.
			String adpageNumList = TypeConverter.parseString(map.get("AdPageNumList"));
			if (structInfo.isAd() && adpageNumList != null) {
				// Splits on single spaces, so "12 13" gives ["12", "13"]. The numbers stay
				// strings, and two adjacent spaces would leave an empty string between them.
				String[] nums = adpageNumList.split(" ");
				ArrayList<String> pageNums = new ArrayList<String>();
				for (String num : nums) {
					pageNums.add(num);
				}
				structInfo.setPageNums(pageNums);
			}
			
			structInfo.setArticleChannel(TypeConverter.parseString(map.get("ArticleChannel")));
			structInfo.setArticleTitle(TypeConverter.parseString(map.get("ArticleTitle")));
			
			String articlepageNumList = TypeConverter.parseString(map.get("ArticlePageNumList"));
			// Non-ad entries take their page numbers from ArticlePageNumList; when that parses to
			// null, pageNums is never set for the entry.
			if (!structInfo.isAd() && articlepageNumList != null) {
				String[] nums = articlepageNumList.split(" ");
				ArrayList<String> pageNums = new ArrayList<String>();
				for (String num : nums) {
					pageNums.add(num);
				}
				structInfo.setPageNums(pageNums);
			}
			
			structInfo.setArticleNote(TypeConverter.parseString(map.get("Note")));
			
			// The title image follows the same IsAd split: ads read AdTitleImage, and all other
			// entries read TitleImage.
			if (structInfo.isAd()) {
				structInfo.setTitleImage(TypeConverter.parseString(map.get("AdTitleImage")));
			} else {
				structInfo.setTitleImage(TypeConverter.parseString(map.get("TitleImage")));
			}
			
			structInfos.add(structInfo);
		}
		
		docBase.setStructInfos(structInfos);
		
		return docBase;
	}
}
