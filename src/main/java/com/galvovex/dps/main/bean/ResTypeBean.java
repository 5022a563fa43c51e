/*
 * Groups one resource type entry with its book lists and a selection flag; unlike most beans here
 * it is not Serializable.
 */
package com.galvovex.dps.main.bean;

import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.db.cloudplatforms.entity.ResAlias;

import java.util.ArrayList;
import java.util.List;

public class ResTypeBean {
	public ResAlias resType;// 资源下拉菜单有效(符合条件)数据
	public ArrayList<SaleBook> books;
	public boolean isSelect;
	public List<CategoryBookListBean.ItemData> categoryBooks;
	public List<CategoryRecommendResource.RecommendResource> categoryRecommentBooks;
}
