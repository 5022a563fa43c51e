/*
 * Converts parsed category responses into the models that screens consume. Book and course
 * third-level menus both become ThirdLevelData lists, and banner items become a LoopData for the
 * looping banner. Each method builds a new list in input order and expects a non-null input list.
 */
package com.galvovex.dps.main.bean;

import com.galvovex.dps.main.widget.loopview.internal.LoopData;
import com.galvovex.dps.utils.Formater;

import java.util.ArrayList;
import java.util.List;

public class BeanAdapter {


	/**
	 * 图书栏目
	 * @param list
	 * @return
	 */
    public static List<ThirdLevelData> getBookThirdLevelData(List<CategoryBookSubMenu.ThirdLevel> list){
        List<ThirdLevelData> dataList = new ArrayList<ThirdLevelData>();
        
        for (CategoryBookSubMenu.ThirdLevel thirdLevel : list) {
        	ThirdLevelData  thirdLevelData = new ThirdLevelData();
        	thirdLevelData.id = thirdLevel.id;
        	thirdLevelData.name = thirdLevel.name;
			dataList.add(thirdLevelData);
		}
        
        return dataList;
    }
    
    
    /**
     * 课程栏目
     * @param list
     * @return
     */
    public static List<ThirdLevelData> getInstitutionThirdLevelData(List<CategoryInstitutionDetial.ThirdLevel> list){
    	 List<ThirdLevelData> dataList = new ArrayList<ThirdLevelData>();
         
         for (CategoryInstitutionDetial.ThirdLevel thirdLevel : list) {
        	 ThirdLevelData  thirdLevelData = new ThirdLevelData();
        	 thirdLevelData.id = thirdLevel.id;
         	 // Course entries have no plain name field, so coursemajorName fills name and the code
         	 // goes into coursemajorCode. Book entries leave coursemajorCode unset.
         	 thirdLevelData.name = thirdLevel.coursemajorName;
         	 thirdLevelData.coursemajorCode = thirdLevel.coursemajorCode;
 			dataList.add(thirdLevelData);
 		}
         return dataList;
    }
    
	/**
	 * 设置滚动广告
	 * @param data
	 * @return
	 */
    public static LoopData getLoopData(List<CategoryBanner.BannerItem> data) {
    	LoopData loopData = new LoopData();
		loopData.items = new ArrayList<LoopData.ItemData>();
		for (CategoryBanner.BannerItem bannerItem: data) {
			// ItemData is an inner class of LoopData, so each item is created through the loopData
			// instance.
			LoopData.ItemData itemData = loopData.new ItemData();
			// Appending an empty string turns the int id into text, so 7 becomes "7".
			itemData.id = bannerItem.id + "";
			// The icon path is passed through Formater.formatUrl with a fixed first argument
			// before it is stored.
			itemData.imgUrl = Formater.formatUrl("media.example", bannerItem.bannerIcon);
			itemData.link = bannerItem.bannerUrl;
			itemData.type = bannerItem.categoryType;
			loopData.items.add(itemData);
		}
		return loopData;
	}
}
