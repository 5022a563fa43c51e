/*
 * Holds a region list response in which each RegionInfoBean can nest its child regions in
 * cityData, forming a tree.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用戶地址
 *
 */
public class RegionListBean implements Serializable {
    public String status;//消息状态，如status为200则表示为OK,其他为ERROR
    public String msg;//消息，用于显示报错信息
    public List<RegionInfoBean> data;

    public static class RegionInfoBean implements Serializable, Comparable<RegionInfoBean> {
        public String name;
        public String code;
        public List<RegionInfoBean> cityData;
        @Override
        public int compareTo(RegionInfoBean arg0) {
            // Every pair compares equal, so a stable sort keeps the received order.
            return 0;
        }

    }
}
