package com.galvovex.dps.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 分享列表
 */
public class ShareListBean implements Serializable {
    public String msg;
    public String status;
    public List<ShareBean> data;

    public static class ShareBean implements Serializable, Comparable<ShareBean> {
        public String authorInfor;//作者信息
        public String buyStatus;
        public String discountPrice;//折扣价格
        public String iconUrl;//封面小图
        public int favorite_status;//收藏状态
        public String goods_uuid;//商品uuid
        public int merchandiseId;//文章id
        public String merchandiseName;//文章名称
        public String resourceAuthor;//文章作者
        public String resourcePrice;//标准价格
        public String url;//阅读链接
        public int resourceType;//文章所属资源类型，如ebook等
        public String resourceUuid;
        public int salesStatus;//销售状态 1：正常，2：下架 ， 3：编辑中
        /**
         * originType is an int but platformType is a String, though both carry numeric codes, so
         * compare each in its own type.
         */
        public int originType;//分享来源  1：笔记系统（内部app） ，2：不是内部app
        public String platformType;//来源平台  1:ebook, 2:news
        public String date;//历史记录日期,用于分组
        public String recordTime;//分享时间
        public String userName;//作者显示名称
        public String dateStr;//浏览历史时间
        public String dateline = "";
        public String publishName;
        public String loginname;
        public String id;
        public boolean add = false;//用于外层日期分组

        /**
         * Sorts newest first by dateline text. dateline defaults to "", so unset items sort last
         * instead of throwing.
         */
        @Override
        public int compareTo(ShareBean another) {
            return -dateline.compareTo(another.dateline);
        }
    }

}
