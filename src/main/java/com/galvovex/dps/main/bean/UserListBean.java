package com.galvovex.dps.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息
 *
 */
public class UserListBean implements Serializable {
    public String status;//消息状态，如status为200则表示为OK,其他为ERROR
    public String msg;//消息，用于显示报错信息
    public List<UserBean> data;

    public static class UserBean implements Serializable {
        public String username;//真实姓名
        public String collegeName;//院校名称
        public String email;//email
        public String face;//头像地址
        public String fullname;
        public String loginname;//登录名，用于查询该用户信息
        public String majorName;//专业名称
        public String mechandiseLogNum;//笔记数量
         public String myCollectionNum;//收藏的数量
        public String noPayNum;//未支付的数量
        public String notCreditNum;//未评论的数量
        public String organizationName;//机构名称
        public String sex;//性别
        public String telphone;//手机号码
        public String userdesc;
        public String yesPayNum;//已支付的数量
        /**
         * Stored in fen as a String, so "1050" means 10.50 yuan; divide by 100 for display.
         */
        public String androidMoney;//充值余额，单位分
        public String userLevelIcon;//勋章地址
        /**
         * These three history and share counts are ints, while the other counts are Strings that
         * need parsing.
         */
        public int recordsNum;//浏览历史数量
        public int recordsSharedNum;//分享的历史记录数量
        public int shareGoodsNum;//分享的书籍数量

    }

}
