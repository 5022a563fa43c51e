/*
 * Int codes 0 to 6, one per kind of behavior record, from client activation to an abnormal end of
 * reading.
 */
package com.galvovex.dps.utils.statistic;

public interface BehaviorType {
     
     public int CLIENT_ACTIVATION = 0;  // 客户端激活
      
     public int READ_RESOURCE = 1;  // 阅读资源信息
     
     public int READ_PAGE = 2;  // 阅读页信息
     
     public int READ_PLUGIN = 3;  // 阅读插件信息
     
     public int SEND_EMAIL = 4; //  发送邮件信息
     
     public int READ_BUTTON = 5;     // 阅读按钮信息
     
     public int READ_CRASH = 6;  // 阅读异常结束
}
