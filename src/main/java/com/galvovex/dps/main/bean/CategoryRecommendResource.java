package com.galvovex.dps.main.bean;

import java.util.List;

/**
 * 分类专题
 */
public class CategoryRecommendResource {
	/**
	 * Every field is a String, including counts and prices, so parse them before doing arithmetic
	 * or sorting by number.
	 */
	public List<RecommendResource> data;//推荐资源列表
	public String msg;//消息，用于显示报错信息
	/**
	 * status is an int here, so compare it with 200 directly. Most other list beans hold status as
	 * a String.
	 */
	public int status;//状态，如status为200则表示为OK,其他为ERROR
	
	public static class RecommendResource {
		public String authorInfor;//作者信息
		public String businessSystemType;//业务系统来源
		public String commentCount;//评论数
		public String subject;//所属专业
		public String gcommentCountRate;//指定时间内的评论数与全部评论数的比率
		public String iconUrl;//资源缩略图
		public String discountPrice;//折扣价格
		public String discountRate;//折扣
		public String discountRateText;//折扣价格描述
		public String url;//资源详情
		public String merchandiseId;//资源id
		public String merchandiseName;//资源名称
		public String merchandiseUuid;//资源的goods_uuid
		public String goodsForm;//资源类型中文
		public String goods_form_alias;//资源类型英文
		public String dateTime;//资源添加时间
		public String salesCount;//销量
		public String salesStatus;//销量状态
		public String standardPrice;//标准价格
		public String userId;//资源出版社id
		public String publishShowName;//资源出版社显示名
		public String approveStatus;
		public String userLogin;
	}

}
