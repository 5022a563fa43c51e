/*
 * Paged resource list response with a base URL, total and page counters, and dataList entries
 * describing each resource's names, icon path, prices, rates, counts, and favourite and cart
 * flags.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;
import java.util.List;

public class CategoryBookListBean implements Serializable {

    public String baseUrl;
    public String msg;
    public String status;

    /**
     * Paging counters for this response, all plain ints that default to 0 when absent.
     */
    public int total;
    public int pages;
    public int pageNo;
    public int pageSize;
    public int prePage;

    public List<ItemData> dataList;

    public static class ItemData implements Serializable{
        /**
         * pubDate : {"time":1344355200000}
         * resourcePublishShowName : 四川大学出版社
         * resourceIconUrl : /opt/www/simplemall/simplemall-web/WEB-INF/views/images/00000/00003/253836.jpg
         * resourceDescription : 当前木兰办公软件作为国内唯一一个可与微软Office办公套件媲美的办公协作软件，占据了国产办公软件的第一名。
         * resourceForm : 电子书
         * discountPrice : 0
         * discountRate : 0
         * salesCount : 1
         * commentCount : 0
         * gcommentCountRate : 60
         * resourceAuthor : 四川大学出版社
         * resourceType : 1
         * resourceId : 00003
         * resourceUuid : 4
         * resourcePublishName : 四川大学出版社
         * goods_form_alias : ebook
         * resourceName : 木兰office办公软件学习之旅——Writer篇
         * standardPrice : 9.00
         * goodsForm : 301
         * isFavorite : n
         * isCartItem : n
         */
        public String resourcePublishShowName;
        public String resourceIconUrl;
        public String resourceDescription;
        public String resourceForm;
        public String discountPrice;
        public String discountRate;
        public String salesCount;
        public String commentCount;
        public String commentCountGoodRate;
        public String resourceAuthor;
        public int resourceType;
        public int resourceId;
        public String resourceUuid;
        public String resourcePublishName;
        public String goods_form_alias;
        public String resourceName;
        public String standardPrice;
        public String goodsForm;
        /**
         * The favourite and cart flags are strings rather than booleans, so callers compare text
         * values.
         */
        public String isFavorite;
        public String isCartItem;
        public PubDate pubDate;

        /**
         * Serializable like its enclosing item, so the whole entry serializes together. Any field
         * not filled keeps the Java default of 0.
         */
        public static class PubDate implements Serializable{
            /**
             * time : 1344355200000
             */
            public long time;
            public int year;
            public int month;
            public int date;
            public int day;
            public int hours;
            public int minutes;
            public int seconds;
            public int timezoneOffset;
        }
    }
}
