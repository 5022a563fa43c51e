/*
 * Sends requests to a cloud platform's HTTP interfaces and turns the JSON replies into entity
 * objects or into JSONObject results. Most calls start with an "itname=<name>" argument. The name
 * is looked up in mMethodToInterfaceMap to get the URL path and in mMethodToReturnMap to get the
 * result type. getCloudMessage and getCloudMessageByUrl send a form-encoded POST, and handleResult
 * reads the "status" field. On a positive status it either builds a small JSONObject or creates an
 * entity class by reflection and fills it through getData. Failures of any kind come back as a
 * JSONObject carrying an error text, so callers tell success apart by the type of the returned
 * object. A few methods instead send a GET with a hand-built query and return the raw JSON or
 * null, and the static ERROR_COUNT lets callers see repeated network failures across all
 * instances.
 */
package com.galvovex.dps.db.cloudplatforms.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.entity.ResAlias;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds its own copy of the two lookup maps, filled in the constructor. Requests
 * build a fresh HttpClient per call and shut it down in a finally block, so no connection state is
 * kept between calls.
 */
public class CloudPlatformsUtils
{
  /**
   * Log tag used when handleSpecialCase cannot unwrap a reply.
   */
  private static final String TAG = "CloudPlatFormsUtils";
  /**
   * handleResult treats any parsed status greater than FAIL as success, so "1" and also "2" take
   * the success branch, while "0", "-1" or non-numeric text take the failure branch.
   */
  private static final int FAIL = 0;
  private static final int SUCCESS = 1;
  /**
   * These codes use the same numbers as the keys of BINDUUIDRETURN, which is the table that turns
   * such a code into a message.
   */
  private static final int ERROR_EXCEPTION = -1;//服务器出现异常
  private static final int ERROR_NO_BATCH = 2; //还没有账号设置批量认证
  private static final int ERR0R_TYPE = 3; //方式错误，不是设置批量认证
  private static final int ERROR_ALREADY_BIND = 4;//已经授权
  private static final int ERROR_BATCH_RUN_OUT = 5;//已经无可授权的id
  private static final int ERROR_DB = 6;//数据库错误
  /**
   * Separator between a parameter's name and its value in the "name=value" strings that callers
   * pass.
   */
  private final String separate = "=";
  /**
   * Maps the "errorcode" string of a failed "msg"-type reply to the text shown to the user. A code
   * with no entry, such as "9", comes out as the string "null", because handleResult wraps the
   * lookup in String.valueOf.
   */
  public static Map<String, String> BINDUUIDRETURN = new HashMap<String, String>();
  /**
   * Holds the text "1", built from SUCCESS.
   */
  private String IS_SUCCESSED = SUCCESS + ""; //接口返回值字段 status的值
  /**
   * Passed to ActivateInfosDao to read the locally stored activation record, which holds the login
   * name and user id of the current user.
   */
  private Context mContext;
  /**
   * Maps an interface name to the simple class name of its result in
   * com.galvovex.dps.db.cloudplatforms.entity, or to "msg". handleResult creates that class by
   * reflection, so each value must name an existing entity class with a public no-argument
   * constructor.
   */
  private Map<String,String> mMethodToReturnMap = new HashMap<String,String>();
  /**
   * Maps an interface name to the path that Formater.formatUrl joins to the host. Some paths begin
   * with "/" and one, phoneLoging, already carries a query string. Names that appear only here and
   * not in mMethodToReturnMap, such as checkLoginUrlPath or phonevalidatenew, work only through
   * the early returns in getCloudMessage.
   */
  private Map<String,String> mMethodToInterfaceMap = new HashMap<String,String>();
  /**
   * Static, so it is shared by all instances. It is incremented only on the IOException path of
   * getCloudMessage and is reset only by clearNetErrorCount.
   */
  private static int ERROR_COUNT=0;
  static{
	  BINDUUIDRETURN.put("1", "授权成功");
	  BINDUUIDRETURN.put("-1", "出现异常");
	  BINDUUIDRETURN.put("0", "授权失败");
	  BINDUUIDRETURN.put("2", "该用户没有证书");
	  BINDUUIDRETURN.put("3", "授权方式不对，学习中心授权");
	  BINDUUIDRETURN.put("4", "该设备用户已经授权过");
	  BINDUUIDRETURN.put("5", "证书已经用完，无法授权");
	  BINDUUIDRETURN.put("6", "进行授权数据库操作时失败");
  }
  /**
   * Both tables are filled here, before any request method can run. A key that is put twice, such
   * as getAppsList, keeps the last value, which is the same in both puts.
   */
  public CloudPlatformsUtils(Context mContext)
  {
    this.mContext = mContext;
    mMethodToReturnMap.put("getBatchCert", "BatchCert");
    mMethodToReturnMap.put("getPersonCert", "PersonCert");
    mMethodToReturnMap.put("getMainXML", "MainXML");//获取配置文件路径
    mMethodToReturnMap.put("getGoodsInfo", "Goods");// 获取Goods对象
    mMethodToReturnMap.put("bindUuid", "msg");// 绑定UUID
    mMethodToReturnMap.put("unbindUserUdid", "msg");// 解绑定UUID 门锁
    mMethodToReturnMap.put("authorsbycard", "msg");// 解绑定UUID 身份证
    mMethodToReturnMap.put("regist", "CPUser");//注册
    mMethodToReturnMap.put("phonevalidate", "msg");// 激活验证返回msg
    mMethodToReturnMap.put("phoneregist", "CPUser");// 注册返回CPUser
    mMethodToReturnMap.put("phoneresetpwd", "msg");//修改密码
    mMethodToReturnMap.put("login", "CPUser");//登录
    mMethodToReturnMap.put("getFaceURL", "FaceURL");//获取头像
    mMethodToReturnMap.put("authorClient", "msg");//客户端同步更新map标识
    mMethodToReturnMap.put("authoResByUser", "AuthoResByUserMsg");//首次登录更新用户资源权限
    mMethodToReturnMap.put("getAuthorUserDpubs", "AuthorUserDpubs");//验证单个用户权限
    mMethodToReturnMap.put("getBatchCertByType", "BatchCertByType");//验证批量认证的Res
    mMethodToReturnMap.put("getDpubMsg", "DpubMsgRes");//获取单个RES的信息
    mMethodToReturnMap.put("getresourcepackagemsg", "DpubMsgRes");//获取单个RES的信息
    mMethodToReturnMap.put("getMainTab", "MainTab");//获取主TAB的信息
    mMethodToReturnMap.put("getHomeModule", "CloudData");//获取首页模块数据
    mMethodToReturnMap.put("getModuleResources", "CloudData");//首页模块资源
    mMethodToReturnMap.put("getMoreModuleResources", "CloudData");//非首页模块资源
    mMethodToReturnMap.put("getRecommendMoreModuleResources", "CloudData");//个人中心-》为你推荐
    mMethodToReturnMap.put("getGuessLikeMoreModuleResources", "CloudData");//个人中心-》猜你喜欢
    mMethodToReturnMap.put("getAppsList", "CloudData");//首页app
    mMethodToReturnMap.put("getBanners", "CloudData");//首页推荐
    mMethodToReturnMap.put("getSearchData", "CloudData");//首页搜索
    mMethodToReturnMap.put("searchBysort", "CloudData");//搜索分类接口
    mMethodToReturnMap.put("getHotSearchData", "CloudData");//热门搜索
    mMethodToReturnMap.put("getAppsList", "CloudData");//app商店
    mMethodToReturnMap.put("getCartList", "CloudData");//购物车列表
    mMethodToReturnMap.put("delCartGoods", "CloudData");//删除购物车
    mMethodToReturnMap.put("addCartGoods", "msg");//添加购物车
    mMethodToReturnMap.put("addFavorGoods", "CloudData");//收藏商品
    mMethodToReturnMap.put("removeFavorGoods", "CloudData");//移除收藏商品
    mMethodToReturnMap.put("getResourceDetail", "CloudData");//获取资源详情信息
    mMethodToReturnMap.put("getBookDetailById", "CloudData");//获取商品详情信息
    mMethodToReturnMap.put("getARGoodsDetailById", "CloudData");//获取商品详情信息
    mMethodToReturnMap.put("addOrder", "CloudData");//添加订单
    mMethodToReturnMap.put("getBookComments", "CloudData");//获取评论列表
    mMethodToReturnMap.put("getPaperDetailById", "CloudData");//获取实体书详情
    mMethodToReturnMap.put("getCourse", "CloudData");//我的课程
    mMethodToReturnMap.put("getCourseResources", "CloudData");//更多课程
    mMethodToReturnMap.put("getRelateResource", "CloudData");//相关推荐/热门
    mMethodToReturnMap.put("submitOrder", "CloudData");//结算
    mMethodToReturnMap.put("submitVirtualPay", "msg");//结算
    mMethodToReturnMap.put("getAlipayData", "CloudData");//结算
    mMethodToReturnMap.put("getFavorList", "CloudData");//收藏列表
    mMethodToReturnMap.put("getGoodsAliasAndgoodsOrder", "CloudData");//获取资源冠名
    mMethodToReturnMap.put("getNewSearchData", "CloudData");//搜索
    mMethodToReturnMap.put("phoneLoging", "CloudData");//手机号登录
    mMethodToReturnMap.put("getPaperBookDetailById", "CloudData");//获取实体书商品详情信息
    mMethodToReturnMap.put("addPaperBookCart", "CloudData");//添加实体书到购物车
    mMethodToReturnMap.put("delPaperBookCart", "CloudData");//删除购物车中的实体书
    mMethodToReturnMap.put("getPaperBookCartList", "CloudData");//获取当前用户购物车中的实体书列表
    mMethodToReturnMap.put("getCpExpressTypeList", "CloudData");//获取下单页中实体商品展示配送方式
    mMethodToReturnMap.put("addPaperBookOrders", "CloudData");//添加实体商品订单
    mMethodToReturnMap.put("getPaperBookCommentById", "CloudData");//获取商品评价
    mMethodToReturnMap.put("getPaperBookExpressAddressList", "CloudData");//获取实体商品地址
    mMethodToReturnMap.put("updatePaperBookCartNum", "CloudData");//更新购物车中商品数量
    mMethodToReturnMap.put("getResourceDetailByClickBanner", "CloudData");//获取专题模块资源
    mMethodToReturnMap.put("getClientQueryShowGoodsByType22", "CloudData");//获取22+资源

    // Each key here must match the text after "itname=" in the first request argument, exactly and
    // with the same case.
    mMethodToInterfaceMap.put("getBatchCert", "userCenter/SingleVersion");
    mMethodToInterfaceMap.put("getPersonCert", "userCenter/SingleVersion");
    mMethodToInterfaceMap.put("getMainXML", "userCenter/SingleVersion");//获取配置文件路径
    mMethodToInterfaceMap.put("getGoodsInfo", "userCenter/SingleVersion");// 获取Goods对象
    mMethodToInterfaceMap.put("bindUuid", "userCenter/SingleVersion");// 绑定UUID
    mMethodToInterfaceMap.put("regist", "userCenter/SingleVersion");//注册
    mMethodToInterfaceMap.put("phonevalidate", "userCenter/SingleVersion");// 激活验证返回msg
    mMethodToInterfaceMap.put("phoneregist", "userCenter/SingleVersion");// 注册返回CPUser
    mMethodToInterfaceMap.put("phoneresetpwd", "userCenter/SingleVersion");//修改密码
    mMethodToInterfaceMap.put("phonevalidatenew", "userCenter/SingleVersion");// 激活验证返回msg
    mMethodToInterfaceMap.put("phoneregistnew", "userCenter/SingleVersion");// 注册返回CPUser
    mMethodToInterfaceMap.put("phoneresetpwdnew", "userCenter/SingleVersion");//修改密码
    mMethodToInterfaceMap.put("login", "userCenter/SingleVersion");//登录
    mMethodToInterfaceMap.put("getFaceURL", "userCenter/SingleVersion");//获取头像
    mMethodToInterfaceMap.put("authorClient", "userCenter/IT");//客户端同步更新map标识
    mMethodToInterfaceMap.put("authoResByUser", "userCenter/IT");//首次登录更新用户资源权限
    mMethodToInterfaceMap.put("getAuthorUserDpubs", "userCenter/IT");//验证单个用户权限
    mMethodToInterfaceMap.put("getBatchCertByType", "userCenter/IT");//验证批量认证的Res
    mMethodToInterfaceMap.put("getDpubMsg", "userCenter/IT");//获取单个RES的信息
    mMethodToInterfaceMap.put("getresourcepackagemsg", "userCenter/IT");//获取单个RES的信息
    mMethodToInterfaceMap.put("unbindUserUdid", "userCenter/IT");//解绑定UUID 门锁
    mMethodToInterfaceMap.put("authorsbycard", "userCenter/IT");//解绑定UUID 身份证
    mMethodToInterfaceMap.put("getMainTab", "clientInterface/tbMobileColumnClientController/getMobileColumnClientList.do");//获取主TAB信息
    mMethodToInterfaceMap.put("getHomeModule", "clientInterface/tbMobileModuleAndTagClientController/getMobileModuleAndTagList.do");//获取首页模块
    mMethodToInterfaceMap.put("getModuleResources", "clientInterface/tbTagShowResourceClientController/getResourceByTagId.do");//获取首页模块资源
    mMethodToInterfaceMap.put("getMoreModuleResources", "clientInterface/tbTagShowResourceClientController/getAllResourceByTagId.do");//获取首页更多模块资源
    mMethodToInterfaceMap.put("getRecommendMoreModuleResources", "/clientInterface/tbTagShowResourceClientController/getAllRecommendDataByLoginName.do");//个人中心-》为你推荐
    mMethodToInterfaceMap.put("getGuessLikeMoreModuleResources", "/clientInterface/tbTagShowResourceClientController/getAllGuessYouLikeDataByLoginName.do");//个人中心-》猜你喜欢
    mMethodToInterfaceMap.put("getAppsList", "clientInterface/tbApplicationCenterClientController/getApplicationCenterClientList.do");//获取首页app应用
    mMethodToInterfaceMap.put("getBanners", "clientInterface/tbMobileBannerClientController/getMobileBannerClientList.do");//获取首页推荐
    mMethodToInterfaceMap.put("getSearchData", "clientInterface/searchController/search.do");//首页搜索
    mMethodToInterfaceMap.put("searchBysort", "clientInterface/searchController/searchBysort.do");//搜索分类接口
    mMethodToInterfaceMap.put("getAppsList", "clientInterface/tbApplicationCenterClientController/getApplicationCenterClientList.do");//app商店
    mMethodToInterfaceMap.put("getCartList", "clientInterface/tbMobileCartClientController/getTbMobileCartByUserName.do");//购物车列表
    mMethodToInterfaceMap.put("delCartGoods", "clientInterface/tbMobileCartClientController/delbMobileCartByuuid.do");//删除购物车
    mMethodToInterfaceMap.put("addCartGoods", "clientInterface/tbMobileCartClientController/addTbMobileCart.do");//添加购物车
    mMethodToInterfaceMap.put("addFavorGoods", "clientInterface/tbCollectionController/getAddCollectionList.do");//收藏商品
    mMethodToInterfaceMap.put("removeFavorGoods", "clientInterface/tbCollectionController/getRemoveCollectionList.do");//移除收藏商品
    mMethodToInterfaceMap.put("getResourceDetail", "clientInterface/tbShowResourceDetailClientController/getResourceDetail.do");//获取资源详情信息
    mMethodToInterfaceMap.put("getBookDetailById", "clientInterface/tbShowResourceDetailClientController/getBookDetailById.do");//获取商品详情信息
    mMethodToInterfaceMap.put("getARGoodsDetailById", "clientInterface/tbShowResourceDetailClientController/getARGoodsDetailById.do");//获取商品详情信息
    mMethodToInterfaceMap.put("addOrder", "clientInterface/tbOrderController/addOrder.do");//添加订单
    mMethodToInterfaceMap.put("getBookComments", "clientInterface/tbShowResourceDetailClientController/getBookComment.do");//获取评论列表
    mMethodToInterfaceMap.put("getPaperDetailById", "clientInterface/tbShowResourceDetailClientController/getPaperDetailById.do");//获取实体书详情
    mMethodToInterfaceMap.put("getCourse", "clientInterface/tbCourseClientController/getCourse.do");//我的课程
    mMethodToInterfaceMap.put("getCourseResources", "clientInterface/tbCourseClientController/getCourseResourceByCourseId.do");//更多课程
    mMethodToInterfaceMap.put("getRelateResource", "clientInterface/tbShowResourceDetailClientController/getRelateResource.do");//相关推荐/热门
    mMethodToInterfaceMap.put("getHotSearchData", "clientInterface/tbSearchKeysClientController/getSearchKeys.do");//热门搜索
    mMethodToInterfaceMap.put("submitOrder", "ossFront/service/OrderClient/submitOrders");//提交订单
    mMethodToInterfaceMap.put("submitVirtualPay", "ossFront/service/OrderClient/pay");//提交订单
    mMethodToInterfaceMap.put("getAlipayData", "ossFront/service/OrderClient/AlipayTopay");//提交订单
    mMethodToInterfaceMap.put("getFavorList", "clientInterface/tbCollectionController/getMyCollectionList.do");//收藏列表
    mMethodToInterfaceMap.put("getGoodsAliasAndgoodsOrder", "clientInterface/goodsFormController/getGoodsAliasAndgoodsOrder.do");//获取资源冠名
    mMethodToInterfaceMap.put("getNewSearchData", "clientInterface/searchController/newSearch.do");//搜索
    mMethodToInterfaceMap.put("phoneLoging", "/userCenter/SingleVersion?itname=phoneLoging");//手机号登录
    mMethodToInterfaceMap.put("getPaperBookDetailById", "clientInterface/tbPaperBookClientController/getPaperBookDetailById.do");//获取实体书商品详情信息
    mMethodToInterfaceMap.put("addPaperBookCart", "clientInterface/tbPaperBookClientController/addPaperBookCart.do");//添加实体书到购物车
    mMethodToInterfaceMap.put("delPaperBookCart", "clientInterface/tbPaperBookClientController/delPaperBookCart.do");//删除购物车中的实体书
    mMethodToInterfaceMap.put("getPaperBookCartList", "clientInterface/tbPaperBookClientController/getPaperBookCartList.do");//获取当前用户购物车中的实体书列表
    mMethodToInterfaceMap.put("getCpExpressTypeList", "clientInterface/tbPaperBookClientController/getCpExpressTypeList.do");//获取下单页中实体商品展示配送方式
    mMethodToInterfaceMap.put("addPaperBookOrders", "clientInterface/tbPaperBookClientController/addPaperBookOrders.do");//添加实体商品订单
    mMethodToInterfaceMap.put("getPaperBookCommentById", "clientInterface/tbPaperBookClientController/getPaperBookCommentById.do");//获取商品评价
    mMethodToInterfaceMap.put("getPaperBookExpressAddressList", "clientInterface/tbPaperBookClientController/getPaperBookExpressAddressList.do");//获取实体商品地址
    mMethodToInterfaceMap.put("updatePaperBookCartNum", "clientInterface/tbPaperBookClientController/updatePaperBookCartNum.do");//更新购物车中商品数量
    mMethodToInterfaceMap.put("getResourceDetailByClickBanner", "clientInterface/tbShowResourceDetailClientController/getResourceDetailByClickBanner.do");//获取专题模块资源
    mMethodToInterfaceMap.put("getClientQueryShowGoodsByType22", "clientInterface/searchController/getClientQueryShowGoodsByType22.do");//获取22+资源
    // This name has no entry in mMethodToReturnMap. getCloudMessage returns its raw JSON before
    // handleResult would need one.
    mMethodToInterfaceMap.put("checkLoginUrlPath", "clientInterface/swaplogin/login.do");//判断是由来自IT被授权的用户激活的还是自有平台的用户激活的
    
  }

  /**
   * 加密方法（未实现，始终返回null）
   *
   * @param originalData 将要加密的数据
   */
  public String encryption(String originalData)
  {
    return null;
  }

  /**
   * Posts all arguments as form fields to the path named by the first argument, which must have
   * the form "itname=<name>". The server address comes from DPSApplication.cloudPlatformIPAddress.
   * The result is an entity object, a JSONObject built by handleResult, the raw reply JSON for the
   * phone and checkLoginUrlPath interfaces, or {"status":"-1","errorcode":<text>} on any failure.
   * At least one argument is required: with none, paramss[0] throws
   * ArrayIndexOutOfBoundsException, and no catch clause here handles it.
   */
  public Object getCloudMessage(String... paramss)
  {
	// errorType is never changed from FAIL, so the finally block builds the error object whenever
	// no result was set.
	int errorType = FAIL;
    Object mCloudPlatFormsRes = null;
    String errorcode = null;
    HttpClient httpClient = null;
    try
    {
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      // Each argument becomes one form pair, and the first argument, "itname=...", is sent as
      // well. "a" and "a=" both become ("a", "") because split drops trailing empty strings. The
      // limit of 2 keeps later '=' signs in the value, so "q=a=b" gives ("q", "a=b").
      for (String params1 : paramss)
      {
        String[] p = null;
        if (params1.split(separate).length == 1)
        {
          p = new String[]{params1.split(separate)[0], ""};
        }
        else
        {
          p = params1.split(separate, 2);
        }

        params.add(new BasicNameValuePair(p[0], p[1]));
      }

      // 设置连接时长
      if (paramss[0].equals("itname=login"))
      {
          ActivateInfos activateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
          if(activateInfos != null){
              HttpParams httpParameters = new BasicHttpParams();
              HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
              HttpConnectionParams.setSoTimeout(httpParameters,3000);
              httpClient = new DefaultHttpClient(httpParameters);
          }else{
              HttpParams httpParameters = new BasicHttpParams();
              HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
              HttpConnectionParams.setSoTimeout(httpParameters,15000);
              httpClient = new DefaultHttpClient(httpParameters);
          }

      }
      else
      { 	HttpParams httpParameters = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
	        HttpConnectionParams.setSoTimeout(httpParameters,20000);
	      
	        httpClient = new DefaultHttpClient(httpParameters);
      }

      // Values are percent-encoded here as UTF-8, so callers can pass raw text that holds '&' or
      // spaces.
      HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
        //使用IP
        String regularUrlPath = Formater.formatUrl(DPSApplication.cloudPlatformIPAddress,mMethodToInterfaceMap.get(paramss[0].split(separate)[1]));
      HttpPost httppost = new HttpPost(regularUrlPath);
      httppost.setEntity(entity);
      // Network failures here land in the IOException catch, which counts toward isNetErrorOccur.
      HttpResponse response = httpClient.execute(httppost);
      Log.i("SDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD", "" + response.getStatusLine().getStatusCode());
      // A 200 reply without an entity falls through to the generic response error at the last
      // else.
      if (response.getStatusLine().getStatusCode() == 200 && response.getEntity() != null)
      {
        String strResult = EntityUtils.toString(response.getEntity(), "utf-8");
        JSONObject resJson = new JSONObject(strResult);
        //如果返回的itname中含有phonevalidate phoneregist phoneresetpwd 则返回的错误信息额别处显示；提示特殊
        if((paramss[0].contains("phonevalidate")||paramss[0].contains("phoneregist")||paramss[0].contains("phoneresetpwd"))){
        	return resJson;
        }else{//其余返回的提示信息放在CPUser
        	// Returned raw because checkLoginUrlPath has no entry in mMethodToReturnMap for
        	// handleResult to use.
        	if(paramss[0].contains("checkLoginUrlPath")){
        		return resJson;
        	}
        	// Can return null for a "msg" interface whose failed reply has neither "errorcode" nor
        	// "msg". The finally block then replaces the null with an error object whose errorcode
        	// is "null".
        	mCloudPlatFormsRes = handleResult(mCloudPlatFormsRes, resJson, paramss);
        }
      }
      else if (response.getStatusLine().getStatusCode() == 404)
      {
        errorcode = "系统维护中，请稍后访问。";
      }
      else if (response.getStatusLine().getStatusCode() == 502)
      {
        errorcode = "系统当前访问用户较多，排队处理中……";
      }
      else
      {
        errorcode = "获取网络数据失败,云平台响应异常。";
      }
    }
    catch (UnsupportedEncodingException e1)
    {
      errorcode = "不支持的数据请求类型。";
      e1.printStackTrace();
    }
    catch (JSONException e2)
    {
      errorcode = "获取的网络数据错误。";
      e2.printStackTrace();
    }
    catch (IllegalAccessException e3)
    {
      errorcode = "获取的网络数据错误。";
      e3.printStackTrace();
    }
    catch (InstantiationException e4)
    {
      errorcode = "获取的网络数据错误。";
      e4.printStackTrace();
    }
    catch (ClassNotFoundException e5)
    {
      errorcode = "获取的网络数据错误。";
      e5.printStackTrace();
    }
    catch (ClientProtocolException e6)
    {
      errorcode = "获取的网络数据错误。";
      e6.printStackTrace();
    }
    catch (IOException e8)
    {
      ERROR_COUNT++;
      errorcode = "系统当前访问用户较多，排队处理中……";
      e8.printStackTrace();
    }
    finally
    {
      // The client is created per call, and shutting down its connection manager releases its
      // connections on every path, including the early returns.
      if (httpClient != null)
      {
        httpClient.getConnectionManager().shutdown();
      }
      // The status is the string "-1", the same key BINDUUIDRETURN uses. errorcode is placed
      // inside quotes, so a null errorcode becomes the text "null".
      if (errorType == FAIL&&mCloudPlatFormsRes==null)
      {
        try
        {
        	mCloudPlatFormsRes = new JSONObject("{'status':'-1','errorcode':'"+errorcode+"'" + "}");
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
    }
    // Relies on the finally block having set a non-null result.
    LogTag.w("CloudPlatFroms-res-handle:",mCloudPlatFormsRes.toString());
    return mCloudPlatFormsRes;
  }
  /**
   * Works like getCloudMessage with these differences. The first "itname=" argument only selects
   * the path and is not sent as a form field. The host is a fixed string rather than
   * DPSApplication.cloudPlatformIPAddress. Every reply goes through handleResult, and both waits
   * are 20 s. A failure returns {"errorcode":<text>} with no "status" key, and I/O errors do not
   * change ERROR_COUNT.
   */
  public Object getCloudMessageByUrl(String... paramss)
  {
	int errorType = FAIL;
    Object mCloudPlatFormsRes = null;
    String errorcode = null;
    HttpClient httpClient = null;
    try
    {
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      for (int i=0;i<paramss.length;i++)
      {
    	  // Index 0 is skipped so that "itname=..." stays out of the form body. The other
    	  // arguments are split the same way as in getCloudMessage.
    	  if(i!=0){
        String[] p = null;
        if (paramss[i].split(separate).length == 1)
        {
          p = new String[]{paramss[i].split(separate)[0], ""};
        }
        else
        {
          p = paramss[i].split(separate, 2);
        }

        params.add(new BasicNameValuePair(p[0], p[1]));
    	  }
      }

      // 设置连接时长
          HttpParams httpParameters = new BasicHttpParams();
          HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
          HttpConnectionParams.setSoTimeout(httpParameters,20000);
        httpClient = new DefaultHttpClient(httpParameters);

      HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
        
      //使用固定域名
        String regularUrlPath = Formater.formatUrl("cloud.example",mMethodToInterfaceMap.get(paramss[0].split(separate)[1]));
      HttpPost httppost = new HttpPost(regularUrlPath);
      httppost.setEntity(entity);
      
      // Only parameter names are logged, not their values.
      StringBuilder log = new StringBuilder();
      log.append("url: "+Formater.formatUrl("cloud.example",mMethodToInterfaceMap.get(paramss[0].split(separate)[1])));
      log.append("\nreq: {");
      for (NameValuePair nvp : params) {
    	  log.append(nvp.getName()+", ");
      }
      log.append("}");
      LogTag.w("CloudPlatFroms",log.toString());
      
      
      HttpResponse response = httpClient.execute(httppost);

      Log.i("SDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD", "" + response.getStatusLine().getStatusCode());
      // Unlike getCloudMessage, this branch does not check for a null entity before reading the
      // body.
      if (response.getStatusLine().getStatusCode() == 200)
      {
        String strResult = EntityUtils.toString(response.getEntity(), "utf-8");
        LogTag.w("CloudPlatFroms-res", strResult);
        JSONObject resJson = new JSONObject(strResult);
          
          // Here every interface passes through handleResult, including the phone interfaces,
          // which getCloudMessage returns raw.
          mCloudPlatFormsRes = handleResult(mCloudPlatFormsRes, resJson, paramss);
      }
      else if (response.getStatusLine().getStatusCode() == 404)
      {
        errorcode = "系统维护中，请稍后访问。";
      }
      else if (response.getStatusLine().getStatusCode() == 502)
      {
        errorcode = "系统当前访问用户较多，排队处理中……";
      }
      else
      {
        errorcode = "获取网络数据失败,云平台响应异常。";
      }
    }
    catch (UnsupportedEncodingException e1)
    {
      errorcode = "不支持的数据请求类型。";
      e1.printStackTrace();
    }
    catch (JSONException e2)
    {
      errorcode = "获取的网络数据错误。";
      e2.printStackTrace();
    }
    catch (IllegalAccessException e3)
    {
      errorcode = "获取的网络数据错误。";
      e3.printStackTrace();
    }
    catch (InstantiationException e4)
    {
      errorcode = "获取的网络数据错误。";
      e4.printStackTrace();
    }
    catch (ClassNotFoundException e5)
    {
      errorcode = "获取的网络数据错误。";
      e5.printStackTrace();
    }
    catch (ClientProtocolException e6)
    {
      errorcode = "获取的网络数据错误。";
      e6.printStackTrace();
    }
    catch (IOException e8)
    {
      // This catch does not increment ERROR_COUNT, so failures on this path never trigger
      // isNetErrorOccur.
      errorcode = "系统当前访问用户较多，排队处理中……";
      e8.printStackTrace();
    }
    finally
    {
      if (httpClient != null)
      {
        httpClient.getConnectionManager().shutdown();
      }
      if (errorType == FAIL&&mCloudPlatFormsRes==null)
      {
        try
        {
        	// This error object has no "status" key, unlike the one in getCloudMessage. Code
        	// reading "status" from it must allow for that.
        	mCloudPlatFormsRes = new JSONObject("{"+"'errorcode':'"+errorcode+"'" + "}");
        }
        catch (JSONException e)
        { 
          e.printStackTrace();
        }
      }
    }
    LogTag.w("CloudPlatFroms-res-handle:",mCloudPlatFormsRes.toString());
    return mCloudPlatFormsRes;
  }
/**
 * Turns a parsed reply into the caller's result. With a positive status, a "msg" interface gets
 * {"status","msg"} and any other gets a new entity filled by getData. With any other status, a
 * "msg" interface gets {"status","errorcode"} translated through BINDUUIDRETURN, or
 * {"status","msg"}. Any other interface gets {"errorcode"} taken from "msg", from "error" or from
 * a generic text. A reply with no "status" throws JSONException, which the callers report as a
 * data error. Example: bindUuid with {"status":"0","errorcode":"4"} returns
 * {"status":"0","errorcode":"该设备用户已经授权过"}.
 */
private Object handleResult(Object mCloudPlatFormsRes, JSONObject resJson,
		String... paramss) throws JSONException, IllegalAccessException,
		InstantiationException, ClassNotFoundException {
	String status;
	// For getGoodsInfo the reply is first replaced by its data.goods object, so "status" is then
	// read from inside goods.
	if(paramss[0].contains("getGoodsInfo")){
		  resJson = handleSpecialCase(resJson);
	  }
	  status = resJson.getString("status");
	  int s = 0;
	  try {
		  // Non-numeric text such as "ok" leaves s at 0 and is treated as failure.
		  s = Integer.parseInt(status);
	  }catch (Exception e){
		  // 非数字的status按失败处理
	  }
	  if (s > FAIL)
	  {
	    // The key is the interface name after "itname=". A success reply without "msg" throws
	    // JSONException here.
	    if ("msg".equals(mMethodToReturnMap.get(paramss[0].split(separate)[1])))
	    {
	      mCloudPlatFormsRes = new JSONObject().put("status", status).put("msg", resJson.getString("msg"));
	      return mCloudPlatFormsRes;
	    }
	    // The class is loaded by name from the entity package, so "getMainTab" loads
	    // com.galvovex.dps.db.cloudplatforms.entity.MainTab. A name missing from mMethodToReturnMap
	    // loads a class named "...entity.null" and fails with ClassNotFoundException, which
	    // callers report as a generic data error.
	    mCloudPlatFormsRes = Class.forName("com.galvovex.dps.db.cloudplatforms.entity." + mMethodToReturnMap.get(paramss[0].split(separate)[1]))
	        .newInstance();
	    // Fields that have no matching JSON key or no String setter stay at their defaults.
	    getData(mCloudPlatFormsRes, resJson);
	  }
	  else {
		  // If the reply has neither "errorcode" nor "msg", the mCloudPlatFormsRes that was passed
		  // in is returned unchanged, which is null for every caller here.
		  if ("msg".equals(mMethodToReturnMap.get(paramss[0].split(separate)[1]))){
			  if(resJson.has("errorcode")){
				  // Example: errorcode "5" gives "证书已经用完，无法授权". An unknown code gives the text
				  // "null".
				  mCloudPlatFormsRes = new JSONObject().put("status", status).put("errorcode", String.valueOf(BINDUUIDRETURN.get(resJson.getString("errorcode"))));
			  }else if(resJson.has("msg")){
				  mCloudPlatFormsRes = new JSONObject().put("status", status).put("msg", resJson.getString("msg"));
			  }
			  return mCloudPlatFormsRes;
			  
		  }else{
			  
		  
			  String errByZhCn = null;
			  if (resJson.has("msg")) {
			      errByZhCn = resJson.getString("msg");
			  } else if (resJson.has("error")) {
			      errByZhCn = resJson.getString("error");
			  } else {
			      errByZhCn = "获取的网络数据错误。";
			  }
			  //uft-8解码
			  try {
			      errByZhCn = new String(errByZhCn.getBytes("utf-8"),"utf-8");
			  } catch (UnsupportedEncodingException e) {
			      e.printStackTrace();
			  }
			  // An empty message from the server becomes the text "null", so the caller never sees
			  // an empty error.
			  if (errByZhCn == null || errByZhCn.equals("")) {
			      errByZhCn = "null";
			  }
			  // Non-"msg" failures carry no "status" key, only "errorcode".
			  mCloudPlatFormsRes = new JSONObject().put("errorcode", errByZhCn);
		  }
	  }
      return mCloudPlatFormsRes;
}
/**
 * Unwraps resJson.data.goods. Each level is turned into text and parsed again, so a value stored
 * as a JSON string also works. If "data" parses but "goods" does not, the data object is returned,
 * because resJson was already reassigned. If "data" is missing, the original reply is returned.
 */
private JSONObject handleSpecialCase(JSONObject resJson) {
	try {
		resJson = new JSONObject(resJson.get("data").toString());
		resJson = new JSONObject(resJson.get("goods").toString());
	} catch (JSONException e) {
		LogTag.i(TAG, "json解析错误");
	}
	return resJson;
}
  /**
   * Sends a GET with the stored login name appended to the query as it is. It returns the raw
   * reply JSON on 200. It returns null when no activation record is stored and on every failure,
   * where the error text is only logged.
   */
  public JSONObject getMoneyAmount(){  //获取云平台的余额
	 String errorcode=null;
	 HttpClient httpClient = null;
	 try {
	    ActivateInfos activateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
	 	if(activateInfos==null)return null;
	    HttpParams httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
	    HttpConnectionParams.setSoTimeout(httpParameters, 10000);
	    httpClient = new DefaultHttpClient(httpParameters);

	    HttpGet httpGet = new HttpGet(Formater.formatUrl(DPSApplication.cloudPlatformIPAddress,"ossFront/service/resta/getUserAccount?loginName="+activateInfos.getLoginName()));
	    HttpResponse response = httpClient.execute(httpGet);
	    Log.i("SDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD", "" + response.getStatusLine().getStatusCode());
	    if (response.getStatusLine().getStatusCode() == 200)
	    {
	      String strResult = EntityUtils.toString(response.getEntity(), "utf-8");
	      LogTag.w("CloudPlatFroms-res", strResult);
	      JSONObject resJson = new JSONObject(strResult);
	      LogTag.w("CloudPlatFroms:", resJson.toString());
	      return resJson;
	    }
	    else if (response.getStatusLine().getStatusCode() == 404)
	    {
	      errorcode = "系统维护中，请稍后访问。";
	    }
	    else if (response.getStatusLine().getStatusCode() == 502)
	    {
	      errorcode = "系统当前访问用户较多，排队处理中……";
	    }
	    else
	    {
	      errorcode = "获取网络数据失败,云平台响应异常。";
	    }
	 }catch (UnsupportedEncodingException e1)
	    {
	      errorcode = "不支持的数据请求类型。";
	      e1.printStackTrace();
	    }
	    catch (JSONException e2)
	    {
	      errorcode = "获取的网络数据错误。";
	      e2.printStackTrace();
	    }
	    catch (ClientProtocolException e6)
	    {
	      errorcode = "获取的网络数据错误。";
	      e6.printStackTrace();
	    }
	    catch (IOException e8)
	    {
	      errorcode = "系统当前访问用户较多，排队处理中……";
	      e8.printStackTrace();
	    }
	    finally
	    {
	      if (httpClient != null)
	        httpClient.getConnectionManager().shutdown();
	    }
	LogTag.w("CloudPlatFroms err:",errorcode);
	return null;
  }
  /**
   * Same GET pattern as getMoneyAmount, with a fixed type=0 and both login name and user id from
   * the activation record. It returns the raw JSON on 200, otherwise null.
   */
  public JSONObject getSysMsgCount(){ //获取系统未读消息数量
		 String errorcode=null;
		 HttpClient httpClient = null;
		 try {
		    ActivateInfos activateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
		 	if(activateInfos==null)return null;
		    HttpParams httpParameters = new BasicHttpParams();
		    HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		    HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		    httpClient = new DefaultHttpClient(httpParameters);
	
		    HttpGet httpGet = new HttpGet(Formater.formatUrl(DPSApplication.cloudPlatformIPAddress,"userCenter/IT?itname=getUnreadMsgCount&type=0&loginName="+activateInfos.getLoginName()+"&userId="+activateInfos.getUserid()));
		    HttpResponse response = httpClient.execute(httpGet);
		    Log.i("SDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD", "" + response.getStatusLine().getStatusCode());
		    if (response.getStatusLine().getStatusCode() == 200)
		    {
		      String strResult = EntityUtils.toString(response.getEntity(), "utf-8");
		      LogTag.w("CloudPlatFroms-res", strResult);
		      JSONObject resJson = new JSONObject(strResult);
		      LogTag.w("CloudPlatFroms:", resJson.toString());
		      return resJson;
		    }
		    else if (response.getStatusLine().getStatusCode() == 404)
		    {
		      errorcode = "系统维护中，请稍后访问。";
		    }
		    else if (response.getStatusLine().getStatusCode() == 502)
		    {
		      errorcode = "系统当前访问用户较多，排队处理中……";
		    }
		    else
		    {
		      errorcode = "获取网络数据失败,云平台响应异常。";
		    }
		 }catch (UnsupportedEncodingException e1)
		    {
		      errorcode = "不支持的数据请求类型。";
		      e1.printStackTrace();
		    }
		    catch (JSONException e2)
		    {
		      errorcode = "获取的网络数据错误。";
		      e2.printStackTrace();
		    }
		    catch (ClientProtocolException e6)
		    {
		      errorcode = "获取的网络数据错误。";
		      e6.printStackTrace();
		    }
		    catch (IOException e8)
		    {
		      errorcode = "系统当前访问用户较多，排队处理中……";
		      e8.printStackTrace();
		    }
		    finally
		    {
		      if (httpClient != null)
		        httpClient.getConnectionManager().shutdown();
		    }
		LogTag.w("CloudPlatFroms err:",errorcode);
		return null;
  }
  /**
   * Same GET pattern. Only msg is URL-encoded, as UTF-8, while loginName and userId are appended
   * as they are. Null is returned when nothing is activated or the call fails.
   */
  public JSONObject sendFeedbackMsg(String msg){  //发送意见反馈信息
		 String errorcode=null;
		 HttpClient httpClient = null;
		 try {
		    ActivateInfos activateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
		 	if(activateInfos==null)return null;
		    HttpParams httpParameters = new BasicHttpParams();
		    HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		    HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		    httpClient = new DefaultHttpClient(httpParameters);
	
		    HttpGet httpGet = new HttpGet(Formater.formatUrl(DPSApplication.cloudPlatformIPAddress,"userCenter/IT?itname=sendFeedbackMsg&loginName="+activateInfos.getLoginName()+"&userId="+activateInfos.getUserid()+"&msg="+URLEncoder.encode(msg, "UTF-8")));
		    HttpResponse response = httpClient.execute(httpGet);
		    Log.i("SDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD", "" + response.getStatusLine().getStatusCode());
		    if (response.getStatusLine().getStatusCode() == 200)
		    {
		      String strResult = EntityUtils.toString(response.getEntity(), "utf-8");
		      LogTag.w("CloudPlatFroms-res", strResult);
		      JSONObject resJson = new JSONObject(strResult);
		      LogTag.w("CloudPlatFroms:", resJson.toString());
		      return resJson;
		    }
		    else if (response.getStatusLine().getStatusCode() == 404)
		    {
		      errorcode = "系统维护中，请稍后访问。";
		    }
		    else if (response.getStatusLine().getStatusCode() == 502)
		    {
		      errorcode = "系统当前访问用户较多，排队处理中……";
		    }
		    else
		    {
		      errorcode = "获取网络数据失败,云平台响应异常。";
		    }
		 }catch (UnsupportedEncodingException e1)
		    {
		      errorcode = "不支持的数据请求类型。";
		      e1.printStackTrace();
		    }
		    catch (JSONException e2)
		    {
		      errorcode = "获取的网络数据错误。";
		      e2.printStackTrace();
		    }
		    catch (ClientProtocolException e6)
		    {
		      errorcode = "获取的网络数据错误。";
		      e6.printStackTrace();
		    }
		    catch (IOException e8)
		    {
		      errorcode = "系统当前访问用户较多，排队处理中……";
		      e8.printStackTrace();
		    }
		    finally
		    {
		      if (httpClient != null)
		        httpClient.getConnectionManager().shutdown();
		    }
		LogTag.w("CloudPlatFroms err:",errorcode);
		return null;
  }
  /**
   * For each field declared directly on the object's class, not on superclasses, reads the JSON
   * value of the same name and passes it to set<Name>(String). Example: field "loginName" leads to
   * setLoginName(json.getString("loginName")). Each field's errors are caught separately, so a
   * missing key or a missing String setter skips only that field. A static field such as
   * serialVersionUID is also tried and is skipped when no setter exists.
   */
  public static void getData(Object cloudPlatFormsRes, JSONObject jsonObject)
  {
    Field[] fields = cloudPlatFormsRes.getClass().getDeclaredFields();

    for (Field field : fields)
    {
      try
      {
        String value = jsonObject.getString(field.getName());
        cloudPlatFormsRes.getClass()
            .getMethod("set" + CloudPlatformsUtils.firstLetterToUpper(field.getName()), new Class[]{String.class})
            .invoke(cloudPlatFormsRes, new Object[]{value});
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SecurityException e)
      {
        e.printStackTrace();
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
      }
      catch (InvocationTargetException e)
      {
        e.printStackTrace();
      }
      catch (NoSuchMethodException e)
      {
        e.printStackTrace();
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  // JSON数组转换成相对应的对象实例的集合
  public static <E> List<E> getJSONArray(Class<E> clazz, String jsonString)
  {
    if (StringUtil.isEmpty(jsonString))
    {
      return null;
    }
    List<E> cloudPlatFormsRes = new ArrayList<E>();
    try
    {
      JSONArray array = new JSONArray(jsonString);
      for (int i = 0; i < array.length(); i++)
      {
        E item = clazz.newInstance();
        JSONObject jsonObject = new JSONObject(array.get(i).toString());
        getData(item, jsonObject);
        cloudPlatFormsRes.add(item);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InstantiationException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return cloudPlatFormsRes;
  }

  // JSON字符串转换成对应的对象
  public static <E> E getJsonItem(Class<E> clazz, String jsonString)
  {
    E cloudPlatFormsRes = null;
    try
    {
      cloudPlatFormsRes = clazz.newInstance();
      JSONObject jsonObject = new JSONObject(jsonString);
      getData(cloudPlatFormsRes, jsonObject);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return cloudPlatFormsRes;
  }

  /**
   * JSON数组转换成对应的对象(只解析JSON数组中的第一条数据)
   */
  public static <E> E getJsonItems(Class<E> clazz, String jsonString)
  {
    E cloudPlatFormsRes = null;
    try
    {
      cloudPlatFormsRes = clazz.newInstance();
      JSONArray jsonArray = new JSONArray(jsonString);
      JSONObject jsonObject = jsonArray.getJSONObject(0);
      getData(cloudPlatFormsRes, jsonObject);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return cloudPlatFormsRes;
  }

  /**
   * 首字母改成大写
   */
  public static String firstLetterToUpper(String str)
  {
    char[] chars = str.toCharArray();
    if ((96 < chars[0]) && (chars[0] < 123))
    {
      chars[0] -= 32;
    }
    return String.valueOf(chars);
  }

  //是否发生网络异常
  public static boolean isNetErrorOccur()
  {
    boolean result = false;
    if (ERROR_COUNT >= 5)
    {
      Log.i("", "ERROR_COUNT : " + ERROR_COUNT);
      result = true;
    }
    return result;
  }

  /**
   * 清空网络错误次数
   */
  public static void clearNetErrorCount()
  {
    ERROR_COUNT = 0;
  }

  /**
   * The wrappers below pass "itname=<key>" first and then one "name=value" string per field.
   * getCloudMessageByUrl drops the first argument from the form and splits each of the others at
   * the first '='. A null argument is sent as the literal text "null", for example "q=null".
   */
  public Object getMainTab()
  {
    return getCloudMessageByUrl("itname=getMainTab");
  }

  public Object getHomeModule()
  {
    return getCloudMessageByUrl("itname=getHomeModule");
  }

  public Object getModuleResources(String tagId, int showNum)
  {
    // showNum is an int, so it is sent as its decimal text.
    return getCloudMessageByUrl("itname=getModuleResources", "tagId=" + tagId, "showNum=" + showNum);
  }

  public Object getMoreModuleResources(String tagId)
  {
    return getCloudMessageByUrl("itname=getMoreModuleResources", "tagId=" + tagId);
  }

  public Object getRecommendMoreModuleResources()
  {
    // Returns null without any request when no activation record or login name is stored.
    ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
    if(user == null || TextUtils.isEmpty(user.getLoginName())) {
        return null;
    }
    return getCloudMessageByUrl("itname=getRecommendMoreModuleResources", "loginName=" + user.getLoginName());
  }

  public Object getGuessLikeMoreModuleResources()
  {
      // Same guard as getRecommendMoreModuleResources: no stored login name means no request and a
      // null result.
      ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
      if(user == null || TextUtils.isEmpty(user.getLoginName())) {
          return null;
      }
      return getCloudMessageByUrl("itname=getGuessLikeMoreModuleResources", "loginName=" + user.getLoginName());
  }

  /**
   * Returns null without a request when the banner URL is empty.
   */
  public Object getTopicModuleResources(String topicUrl){
      if(StringUtil.isEmpty(topicUrl)){
          return null;
      }
      return getCloudMessageByUrl("itname=getResourceDetailByClickBanner", "bannerUrl=" + topicUrl);
  }
  /**
   * Goes through the GET path in getClientQueryShowGoodsByType22, not through the POST helpers.
   */
  public Object get22PlusResources(){
      return getClientQueryShowGoodsByType22();
  }
  public Object getAppsList()
  {
    return getCloudMessageByUrl("itname=getAppsList", "device=android");
  }

  public Object getBanners()
  {
    return getCloudMessageByUrl("itname=getBanners");
  }

  public Object getSearchData(String q, int page, int rows)
  {
    // page and rows are ints and are sent as their decimal text.
    return getCloudMessageByUrl("itname=getSearchData", "q=" + q, "page=" + page,
                                "rows=" + rows);
  }

  public Object searchBySort(String q, int pageNumber, int pageSize, String param, String bysort)
  {
    return getCloudMessageByUrl("itname=searchBysort", "q=" + q, "pageNumber=" + pageNumber,
                                "pageSize=" + pageSize, "param=" + param, "bysort=" + bysort);
  }

  public Object getNewSearchData(String q, int pageNumber, int pageSize, String sortby, String bysort)
  {
    return getCloudMessageByUrl("itname=getNewSearchData", "q=" + q, "pageNumber=" + pageNumber,
                                "pageSize=" + pageSize, "sortby=" + sortby, "bysort=" + bysort);
  }

  public Object getHotSearchData()
  {
    return getCloudMessageByUrl("itname=getHotSearchData");
  }

    public Object getPaperBookDetailInfo(String paperBookId, String loginName)
    {
        return getCloudMessageByUrl("itname=getPaperBookDetailById", "paperBookId=" + paperBookId, "loginName=" + loginName);
    }

  public Object getBookDetailInfo(String goodsId, String loginName)
  {
    return getCloudMessageByUrl("itname=getBookDetailById", "bookId=" + goodsId, "loginName=" + loginName);
  }
  public Object getARBookDetailInfo(String goodsId, String loginName)
  {
    return getCloudMessageByUrl("itname=getARGoodsDetailById", "arGoodsId=" + goodsId, "loginName=" + loginName);
  }

  public Object getPaperDetailById(String paperId, String loginName)
  {
    return getCloudMessageByUrl("itname=getPaperDetailById", "paperId=" + paperId, "loginName=" + loginName);
  }

  public Object getCartList(String username)
  {
    return getCloudMessageByUrl("itname=getCartList", "username=" + username);
  }

    public Object getPaperCartList(String username)
    {
        return getCloudMessageByUrl("itname=getPaperBookCartList", "username=" + username);
    }

  public Object delCartGoods(String username, String goodsUuid)
  {
    return getCloudMessageByUrl("itname=delCartGoods", "username=" + username, "goodsuuid=" + goodsUuid);
  }

  public Object addCartGoods(String username, String json)
  {
    // The JSON text may contain '=' and '&'. The split limit of 2 and the form encoding keep it
    // whole.
    return getCloudMessageByUrl("itname=addCartGoods", "username=" + username, "json=" + json);
  }

    public Object updatePaperBookCartNum(String username, String paperBookId, String count)
    {
        return getCloudMessageByUrl("itname=updatePaperBookCartNum", "username=" + username, "paperBookId=" + paperBookId, "count=" + count);
    }


    public Object delPaperCartGoods(String username, String paperBookId)
    {
        return getCloudMessageByUrl("itname=delPaperBookCart", "username=" + username, "paperBookId=" + paperBookId);
    }

    public Object addPaperCartGoods(String username, String json)
    {
        return getCloudMessageByUrl("itname=addPaperBookCart", "username=" + username, "json=" + json);
    }

    public Object getCpExpressTypeList(String cpOssLoginName)
    {
        return getCloudMessageByUrl("itname=getCpExpressTypeList", "cpLoginName=" + cpOssLoginName);
    }

    public Object addOrder(String username, String preOrderData)
  {
    // The order data goes under the field name "json", like the other cart calls.
    return getCloudMessageByUrl("itname=addOrder", "username=" + username, "json=" + preOrderData);
  }

  public Object addFavorGoods(String userId, String uuid, String resourceType)
  {
    return getCloudMessageByUrl("itname=addFavorGoods", "userId=" + userId, "merchandiseUuid=" + uuid,
                                "resourceType=" + resourceType);
  }

  public Object removeFavorGoods(String userId, String bookUuid)
  {
    return getCloudMessageByUrl("itname=removeFavorGoods", "userId=" + userId, "ids=" + bookUuid);
  }

  public Object getFavorList(String userId)
  {
    return getCloudMessageByUrl("itname=getFavorList", "userId=" + userId);
  }

  public Object getResourceDetail(String resId, int resType)
  {
    return getCloudMessageByUrl("itname=getResourceDetail", "resourceId=" + resId, "resourceTypeCode=" + resType);
  }

  public Object getBookComments(String uuid)
  {
    return getCloudMessageByUrl("itname=getBookComments", "uuid=" + uuid);
  }

    public Object getPaperBookCommentById(String paperBookId)
    {
        return getCloudMessageByUrl("itname=getPaperBookCommentById", "paperBookId=" + paperBookId);
    }

  public Object getCourse(String userId)
  {
    return getCloudMessageByUrl("itname=getCourse", "userid=" + userId);
  }

  public Object getCourseResources(String courseId)
  {
    return getCloudMessageByUrl("itname=getCourseResources", "courseId=" + courseId);
  }

  public Object getRelateResource(String resourceType, String resourceId)
  {
    return getCloudMessageByUrl("itname=getRelateResource", "resourceType=" + resourceType,
                                "resourceId=" + resourceId);
  }

  public Object addPaperBookOrders(String buyerLoginName, String expressJson, String cpPaperBookJson)

  {
    return getCloudMessageByUrl("itname=addPaperBookOrders", "buyerLoginName=" + buyerLoginName, "expressJson=" + expressJson,
            "cpPaperBookJson=" + cpPaperBookJson);
  }


    public Object getPaperBookExpressAddressList(String userName)
    {
        return getCloudMessageByUrl("itname=getPaperBookExpressAddressList", "username=" + userName);

    }

    public Object submitOrder(String userName, String goodsJson, String userType, String userId, int orderType)
  {
    // orderType is sent first in the form, before userName.
    return getCloudMessageByUrl("itname=submitOrder", "orderType=" + orderType, "userName=" + userName, "goodsJson=" + goodsJson, "userType=" + userType, "userId=" + userId);
  }


  public Object submitVirtualPay(String id, String loginName, String type, String orderNo)
  {
    // payType, orderFrom and orderPlatform are always sent with the fixed values shown.
    return getCloudMessageByUrl("itname=submitVirtualPay", "userId=" + id, "userName=" + loginName, "userType=" + type, "orderNo=" + orderNo, "payType=" + 0, "orderFrom=" + 4, "orderPlatform=" + 3);
  }

  public Object getAliPayData(String id, String loginName, String type, String orderNo,String orderType)
  {
      // When orderType is null the field is left out entirely instead of being sent as "null".
      if(orderType!=null){
          return getCloudMessageByUrl("itname=getAlipayData", "userId=" + id, "loginName=" + loginName, "userType=" + type, "orderNo=" + orderNo, "orderType=" + orderType);

      }else{
          return getCloudMessageByUrl("itname=getAlipayData", "userId=" + id, "loginName=" + loginName, "userType=" + type, "orderNo=" + orderNo);

      }
  }

  public Object getGoodsAlias()
  {
    return getCloudMessageByUrl("itname=getGoodsAliasAndgoodsOrder");
  }

  public Object getPhoneLoginData(String phoneNo)
  {
    // The path for phoneLoging already holds "itname=phoneLoging" as a query string, and the phone
    // number goes in the form body.
    return getCloudMessageByUrl("itname=phoneLoging", "phone=" + phoneNo);
  }
  /**
   * Sends a GET for index data with the stored login name, or an empty one when there is none. It
   * returns the raw reply on 200. On any failure it returns {"error":<text>,"status":10}, which
   * uses the key "error" and a numeric status, unlike the other helpers. I/O errors here do not
   * change ERROR_COUNT.
   */
  public JSONObject getIndexData()
  {
      String errorcode=null;
      JSONObject res =null;
      HttpClient httpClient = null;
      try {
          HttpParams httpParameters = new BasicHttpParams();
          HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
          HttpConnectionParams.setSoTimeout(httpParameters, 10000);
          httpClient = new DefaultHttpClient(httpParameters);
          String loginname = "";
          ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
          if(user != null && !TextUtils.isEmpty(user.getLoginName())){
              loginname = user.getLoginName();
          }
          HttpGet httpGet = new HttpGet(Formater.formatUrl(
                  DPSApplication.cloudPlatformIPAddress,
                  "clientInterface/clientIndexDataController/getIndexDate.do?loginName="+loginname));

          HttpResponse response = httpClient.execute(httpGet);
          Log.i("SDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD",
                  "" + response.getStatusLine().getStatusCode());
          if (response.getStatusLine().getStatusCode() == 200) {
              String responseText = EntityUtils.toString(response.getEntity(),
                      "utf-8");
              LogTag.w("CloudPlatFroms-res", responseText);
              JSONObject resJson = new JSONObject(responseText);
              res = resJson;
              LogTag.w("CloudPlatFroms:",
                      resJson.toString());

          } else if (response.getStatusLine().getStatusCode() == 404) {
              errorcode = "系统维护中，请稍后访问。";
          } else if (response.getStatusLine().getStatusCode() == 502) {
              errorcode = "系统当前访问用户较多，排队处理中……";
          } else {
              errorcode = "获取网络数据失败,云平台响应异常。";
          }

      } catch (UnsupportedEncodingException e1) {
          errorcode = "不支持的数据请求类型。";
          e1.printStackTrace();
      } catch (JSONException e) {
          errorcode = "获取的网络数据错误。";
          e.printStackTrace();
      } catch (ClientProtocolException e) {
          errorcode = "获取的网络数据错误。";
          e.printStackTrace();
      } catch (IOException e) {
          errorcode = "系统当前访问用户较多，排队处理中……";
          e.printStackTrace();
      } finally {
          if (httpClient != null)
              httpClient.getConnectionManager().shutdown();
      }
      // res stays null on every non-200 code and after every caught exception, so the error object
      // is built only in those cases.
      if (res == null) {
          try {
              res = new JSONObject("{'error': '"+errorcode+"','status':10}");
          } catch (JSONException e) {
              e.printStackTrace();
          }
      }
      return res;
  }

    /**
     * 获得资源冠名的映射数据
     */
    public void getResourceType(){
        Log.i("", "getResourceType");
        Object obj = getGoodsAlias();
        if(obj instanceof JSONObject){
            Log.i("", "getResTypeFromNet 1111");
        } else{
            Log.i("", "getResTypeFromNet 222");
            // The tables are cleared before parsing, so an empty or unparsable data list leaves
            // them empty.
            Constant.RES_TYPE.clear();
            Constant.RES_TYPE_MAP.clear();
            Constant.RES_TYPE_ALIAS_MAP.clear();
            CloudData cloudData = (CloudData) obj;
            List<ResAlias> dataList = getJSONArray(ResAlias.class, cloudData.getData());
            if (dataList != null) {
                Log.i("", "getResourceType 333, data size: " + dataList.size());
                for (int i = 0; i < dataList.size(); i++) {
                    ResAlias resAlias = dataList.get(i);
                    // Entries with an empty alias are skipped, so they never reach any of the
                    // three tables.
                    if(resAlias != null && !StringUtil.isEmpty(resAlias.getGoods_form_alias())) {
                        Log.i("", "dataList " + i + " -getGoods_form_alias: " + resAlias.getGoods_form_alias());
                        Log.i("", "dataList " + i + " -getGoods_form: " + resAlias.getGoods_form());
                        Constant.RES_TYPE.add(resAlias.getGoods_form_alias());
                        Constant.RES_TYPE_MAP.put(resAlias.getGoods_form_alias(), resAlias.getGoods_form());
                        String[] values = resAlias.getGoods_form().split(",");
                        if(values != null && values.length > 0) {
                            for(String value: values) {
                                Constant.RES_TYPE_ALIAS_MAP.put(value, resAlias.getGoods_form_alias());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a GET to the getClientQueryShowGoodsByType22 path. Only the status "1" counts as
     * success, and the result is then a CloudData whose data holds the whole response text, not
     * just its "data" field. Everything else returns {"error":<text>}, where a failed status reply
     * without a "msg" key falls to the generic data error.
     */
    public Object getClientQueryShowGoodsByType22()
    {
        String msg = null;
        Object res = null;
        HttpClient httpClient = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);
            httpClient = new DefaultHttpClient(httpParameters);
            HttpGet get = new HttpGet(Formater.formatUrl(
                            DPSApplication.cloudPlatformIPAddress,
                            mMethodToInterfaceMap.get("getClientQueryShowGoodsByType22"))
            );
            HttpResponse response = httpClient.execute(get);
            Log.i("SDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD",
                    "" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(response.getEntity(), "utf-8");
                LogTag.w("CloudPlatFroms-res", result);
                JSONObject json = new JSONObject(result);
                LogTag.w("CloudPlatFroms:", json.toString());
                String status = json.getString("status");
                // StringUtils.isEmpty is true for null or "", so only the exact text "1" is
                // treated as success.
                if(!StringUtils.isEmpty(status) && status.equals("1")) {
                    CloudData cloudData = new CloudData();
                    cloudData.setData(result);
                    return cloudData;
                } else {
                    msg = json.getString("msg");
                }
            } else if (response.getStatusLine().getStatusCode() == 404) {
                msg = "系统维护中，请稍后访问。";
            } else if (response.getStatusLine().getStatusCode() == 502) {
                msg = "系统当前访问用户较多，排队处理中……";
            } else {
                msg = "获取网络数据失败,云平台响应异常。";
            }

        } catch (UnsupportedEncodingException e1) {
            msg = "不支持的数据请求类型。";
            e1.printStackTrace();
        } catch (JSONException e) {
            msg = "获取的网络数据错误。";
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            msg = "获取的网络数据错误。";
            e.printStackTrace();
        } catch (IOException e) {
            msg = "系统当前访问用户较多，排队处理中……";
            e.printStackTrace();
        } finally {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
        LogTag.w("CloudPlatFroms err:", msg);
        // Reached only when no CloudData was returned above, so msg always holds the reason for
        // the failure.
        JSONObject json = new JSONObject();
        try {
            json.put("error", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        res = json;
        return res;
    }
    /**
     * Sends a GET for getMainXML with all five values appended to the query as they are. The reply
     * goes through handleResult as "itname=getMainXML". A positive status returns a filled MainXML
     * entity, and a failure returns {"errorcode":<text>}. Request and parse failures also end in
     * {"errorcode":<text>} through the finally block.
     */
    public Object getMainXml(String uuid, String udid,
			String schoolId, int type, String itver) {
		Object mCloudPlatFormsRes = null;
		String errorcode = null;
		HttpClient httpClient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			httpClient = new DefaultHttpClient(httpParameters);

			HttpGet httpGet = new HttpGet(Formater.formatUrl(DPSApplication.cloudPlatformIPAddress,"userCenter/SingleVersion?itname=getMainXML&uuid="+uuid
					+"&udid="+udid+"&schoolId="+schoolId+"&type="+type+"&itver="+itver));

			HttpResponse response = httpClient.execute(httpGet);
			Log.i("SDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD",
					"" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				String responseText = EntityUtils.toString(response.getEntity(),
						"utf-8");

				JSONObject resJson = new JSONObject(responseText);
				// The fixed "itname=getMainXML" lets handleResult find "MainXML" in
				// mMethodToReturnMap.
				mCloudPlatFormsRes = handleResult(mCloudPlatFormsRes,
						resJson,"itname=getMainXML");

				
			} else if (response.getStatusLine().getStatusCode() == 404) {
				errorcode = "系统维护中，请稍后访问。";
			} else if (response.getStatusLine().getStatusCode() == 502) {
				errorcode = "系统当前访问用户较多，排队处理中……";
			} else {
				errorcode = "获取网络数据失败,云平台响应异常。";
			}

		} catch (UnsupportedEncodingException e1) {
			errorcode = "不支持的数据请求类型。";
			e1.printStackTrace();
		} catch (JSONException e) {
			errorcode = "获取的网络数据错误。";
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			errorcode = "获取的网络数据错误。";
			e.printStackTrace();
		} catch (InstantiationException e) {
			errorcode = "获取的网络数据错误。";
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			errorcode = "获取的网络数据错误。";
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			errorcode = "获取的网络数据错误。";
			e.printStackTrace();
		} catch (IOException e) {
			errorcode = "系统当前访问用户较多，排队处理中……";
			e.printStackTrace();
		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
			// Replaces a missing result with the error object. A null errorcode becomes the text
			// "null".
			if (mCloudPlatFormsRes == null) {
				try {
					mCloudPlatFormsRes = new JSONObject("{" + "'errorcode':'"
							+ errorcode + "'" + "}");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		LogTag.w("CloudPlatFroms-res-handle:", mCloudPlatFormsRes.toString());
		Log.i("timetest","----77777777777777777777777----");
		return mCloudPlatFormsRes;
	}
}
