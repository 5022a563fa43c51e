/*
 * Hosts the app's main screen: a bottom bar of up to five tabs, each paired with a fragment page
 * in a ViewPager. onCreate binds the slot views and calls initView, which sorts the column list by
 * orderno, wraps each accepted column in a Tab and hands the Tab fragments to a pager adapter.
 * selectTab is the one place that switches tabs; swipes, tab clicks, incoming intents and dialogs
 * all go through it, and it keeps mCurrentIndex and the icon highlights in step with the pager.
 * Broadcast receivers registered in onCreate and unregistered in exit() forward cart counts,
 * message flags and download events to the matching fragments. AsyncTasks fetch the cart count and
 * the column configuration off the UI thread, and updateData rebuilds the tabs from that
 * configuration.
 */
package com.galvovex.dps.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.shelf.view.ScrollOrNoViewPager;
import com.galvovex.dps.db.cf.business.NavTabSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.NavTab;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.CartGoods;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.entity.MainTab;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.bean.UserListBean;
import com.galvovex.dps.main.cart.CartFragment;
import com.galvovex.dps.main.category.CategoryFragment;
import com.galvovex.dps.main.home.HomeFragment;
import com.galvovex.dps.main.my.AlertDialog;
import com.galvovex.dps.main.my.MyFragment;
import com.galvovex.dps.main.shelf.ShelfFragmentNew;
import com.galvovex.dps.utils.ARUtil;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.DoubleClickExitHelper;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.ScreenManager;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.image.ImageWorker;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;
import com.galvovex.dps.utils.statistic.StatisticManager;
import com.galvovex.dps.utils.update.UpdateManager;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	
	private ScrollOrNoViewPager mViewPager;
	/**
	 * -1 means no tab is selected yet, so the first selectTab(0) passes the "already current"
	 * check; updateData resets it to -1 after rebuilding the tabs for the same reason.
	 */
	private int mCurrentIndex = -1;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Passed to setOffscreenPageLimit on every selection; the support ViewPager raises values
	 * below 1 to its default of 1, so neighbouring pages are still kept.
	 */
	private static final int DEFAULT_OFFSCREEN_PAGES = 0;
	
	/**
	 * This bar and the next are switched between visible, invisible and gone by hideMainTab and
	 * hideMainTab1.
	 */
	private LinearLayout mMainTabLayout;
	private LinearLayout mMainTabLayout1;
	private LinearLayout mTab1Layout;
	private LinearLayout mTab2Layout;
	private LinearLayout mTab3Layout;
	private LinearLayout mTab4Layout;
	private LinearLayout mTab5Layout;
	/**
	 * Tabs in display order; a Tab's index in this list equals its pager position and its tabPos.
	 */
	private List<Tab> mTabs;
	/**
	 * Column configuration: built-in defaults from initView, later replaced by GetDataTask with
	 * network or database rows.
	 */
	private ArrayList<NavTab> mNavTabs;
	private NavTabSQLiteDatabase mNavTabSql;
	private FragmentManager mFragmentManager;
	private Context mContext;
	private ImageView mTab1Image;
	private ImageView mTab2Image;
	private ImageView mTab3Image;
	private ImageView mTab4Image;
	private ImageView mTab5Image;
	/**
	 * Badge views fixed to the fourth slot; setCartNoticeView drives them whatever column occupies
	 * that slot.
	 */
	private ImageView mTab4NoticeImage;
	private TextView mTab1Text;
	private TextView mTab2Text;
	private TextView mTab3Text;
	private TextView mTab4Text;
	private TextView mTab5Text;
	private TextView mTab4NoticeText;
	private ProgressBar mProgressBar;
    /*这个变量控制一些初始化的动作，要在所有东西设置完之后，才进行*/
	private boolean initHomeData = false;
    /**
     * Set once GetDataTask has applied fresh column data; selectTab combines it with initHomeData.
     */
    private boolean isDataUpdated = false;
    private ImageWorker mImageWorker; 
    
    private DoubleClickExitHelper mExitHelper;
    
    
    //Tab排序用
    private Comparator<NavTab> comparator = new Comparator<NavTab>() {
		@Override
		public int compare(NavTab object1, NavTab object2) {
			// Orders columns by orderno parsed as an int, so "3" sorts before "10" (3 < 10 gives
			// -1), unlike string order; a null column or null orderno counts as 0, and a
			// non-numeric orderno throws NumberFormatException from parseInt.
			int firstOrderno = 0;
			int secondOrderno = 0;

			if (object1 != null && object1.getOrderno() != null) {
				firstOrderno = Integer.parseInt(object1.getOrderno());
			}
			if (object2 != null && object2.getOrderno() != null) {
				secondOrderno = Integer.parseInt(object2.getOrderno());
			}
			
			// An explicit three-way comparison rather than subtraction, so extreme values cannot
			// overflow the sign.
			return firstOrderno > secondOrderno ? 1 : (firstOrderno == secondOrderno ? 0 : -1);
		}
	};
	
	 /** 广播接收器，刷新书架 */
    private BroadcastReceiver updateDownloadStatusReceiver = new BroadcastReceiver() {
		// Refreshes the shelf when a download finishes by finding the first tab whose type is
		// "book"; the Tab constructor creates a ShelfFragmentNew for that type, which the cast
		// relies on.
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("", "updateDownloadStatusReceiver");
			if ("com.galvovex.action.downloadfinish".equals(intent.getAction())) {
				for (Tab tab : mTabs) {
					if (tab.getTabType().equals("book")) {
						Log.i("", "updateDownloadStatusReceiver 111");
						((ShelfFragmentNew) tab.getFragment()).refreshAllView();
						break;
					}
				}
			}
		}
	};
	
	 /** 广播接收器，刷新购物车上个数字 */
    private BroadcastReceiver cartNoticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("", "cartNoticeReceiver");
			if ("com.galvovex.action.cartcount".equals(intent.getAction())) {
				// A missing extra defaults to 0, which hides the cart badge.
				int count = intent.getIntExtra("cartCount", 0);
				Log.i("", "cartNoticeReceiver 111");
				setCartNoticeView(count);
			}
		}
	};
	
	 /** 广播接收器，刷新消息图片 */
    private BroadcastReceiver msgNoticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("", "msgNoticeReceiver");
			if ("com.galvovex.action.newmsg".equals(intent.getAction())) {
				// A missing extra defaults to false, which clears the message dot.
				boolean showMsg = intent.getBooleanExtra("showMsg", false);
				Log.i("", "msgNoticeReceiver 111");
				setMsgNoticeView(showMsg);
			}
		}
	};
	
	 /** 广播接收器，刷新下载图片 */
    private BroadcastReceiver updateDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("", "updateDownloadReceiver");
			if ("com.galvovex.action.downloadcount".equals(intent.getAction())) {
				for (Tab tab : mTabs) {
					// The Tab constructor creates a MyFragment for type "my", so the cast matches.
					if (tab.getTabType().equals("my")) {
						((MyFragment) tab.getFragment()).updateDownloadCount();
						break;
					}
				}
			}
		}
	};

	/**
	 * Divider above the tab bar, hidden and shown together with the bars.
	 */
	private ImageView mTvTopLine;
	/**
	 * Set by loadExternalBook when the launch intent is a VIEW action with a data URI; initView
	 * consumes it once by opening position 2 instead of 0.
	 */
	private boolean mLoadExternalBook=false;
	

	/**
	 * One-shot request to open the cloud shelf; set by gotoTab and the dialogs, consumed and
	 * cleared in selectTab when the selected tab has type ARRAY_TABS.get(2).
	 */
	private boolean gotoCloudShelf = false;


	/**
	 * Editor on the private "data" preferences, kept so the push callback can store the token.
	 */
	private SharedPreferences.Editor mEditor;
	private String deviceToken;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Picks the tablet layout when DPSApplication.isPadTemp is set; either layout must supply
		// all the ids looked up below.
		if(DPSApplication.isPadTemp)
			setContentView(R.layout.maintab_layout_pad);
		else
			setContentView(R.layout.maintab_layout);
				
		

		// 加载6.0权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    // 检测权限
			String[] permissions = new String[]{
				Manifest.permission.CAMERA,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_SETTINGS,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
			};
			// The permission request is asynchronous, so onCreate continues at once; 112 is the
			// request code that the result carries.
			requestPermissions(permissions, 112);
		}
		mProgressBar = (ProgressBar) findViewById(R.id.main_act_progress_bar);

		// 退出时，关闭整个应用的代码。这里加入临时的页面栈里面
		ScreenManager.getScreenManager().pushActivity(this);

		// loadExternalBook must run before initView, because initView reads mLoadExternalBook to
		// choose the first tab.
		StatusBarUtil.setAllTransparent(this);
		loadExternalBook();
		
		mContext = this;
		mViewPager = (ScrollOrNoViewPager) findViewById(R.id.main_viewpager);
		mMainTabLayout = (LinearLayout) findViewById(R.id.main_tab_layout);
		mMainTabLayout1 = (LinearLayout) findViewById(R.id.main_tab_layout1);
		mTvTopLine = (ImageView) findViewById(R.id.top_line_image);
		mTab1Layout = (LinearLayout) findViewById(R.id.tab_1);
		mTab2Layout = (LinearLayout) findViewById(R.id.tab_2);
		mTab3Layout = (LinearLayout) findViewById(R.id.tab_3);
		mTab4Layout = (LinearLayout) findViewById(R.id.tab_4);
		mTab5Layout = (LinearLayout) findViewById(R.id.tab_5);
		
		mTab1Image = (ImageView) findViewById(R.id.tab_1_image);
		mTab2Image = (ImageView) findViewById(R.id.tab_2_image);
		mTab3Image = (ImageView) findViewById(R.id.tab_3_image);
		mTab4Image = (ImageView) findViewById(R.id.tab_4_image);
		mTab5Image = (ImageView) findViewById(R.id.tab_5_image);
		
		mTab1Text = (TextView) findViewById(R.id.tab_1_text);
		mTab2Text = (TextView) findViewById(R.id.tab_2_text);
		mTab3Text = (TextView) findViewById(R.id.tab_3_text);
		mTab4Text = (TextView) findViewById(R.id.tab_4_text);
		mTab5Text = (TextView) findViewById(R.id.tab_5_text);
		
		mTab4NoticeImage = (ImageView) findViewById(R.id.tab_4_notice_image);
		mTab4NoticeText = (TextView) findViewById(R.id.tab_4_notice_text);
		
		mImageWorker = new ImageWorker(mContext);
		
		// Cache of the column configuration; GetDataTask reads it offline and getDataFromNet
		// rewrites it.
		mNavTabSql = new NavTabSQLiteDatabase(mContext);
		 
		// Must follow every slot view lookup, because the Tab constructor copies the mTabNLayout,
		// image and text fields by position.
		initView();
		// Sets up mExitHelper, which onKeyDown dereferences on the first back press.
		initDoubleClickExitHelper();
		// Fetches the cart count in the background and shows the badge only when it is positive.
		GetCartDataTask getCartDataTask = new GetCartDataTask();
		getCartDataTask.execute();
		
		/* 注册广播接收器，刷新购物车上个数字 */
		registerReceiver(cartNoticeReceiver, new IntentFilter("com.galvovex.action.cartcount"));
		
		/* 注册广播接收器，刷新消息图片 */
		registerReceiver(msgNoticeReceiver, new IntentFilter("com.galvovex.action.newmsg"));

		/* 注册广播接收器，刷新下载图片 */
		registerReceiver(updateDownloadReceiver, new IntentFilter("com.galvovex.action.downloadcount"));
		
		/* 注册广播接收器，刷新书架图片 */
		registerReceiver(updateDownloadStatusReceiver, new IntentFilter("com.galvovex.action.downloadfinish"));
		
		//推送
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        mEditor = sp.edit();
	    // On success the token is saved under "devicetoken" and uploaded through loadData; on
	    // failure deviceToken is cleared and nothing is uploaded.
	    XGPushManager.registerPush(mContext.getApplicationContext(), new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				deviceToken = XGPushConfig.getToken(mContext);
				mEditor.putString("devicetoken", deviceToken);
				mEditor.commit();
	    		//注册成功后 提交token
	    		loadData(deviceToken);
			}
				@Override
				public void onFail(Object data, int errCode, String msg) {
					Log.w("TPush", "+++ register push fail. token:" + data
							+ ", errCode:" + errCode + ",msg:"
							+ msg);
					deviceToken = null;
				}
			});
	    
	    // Restores the cached user name and face into ARUtil, then refreshes them from the server.
	    getInfo();
	    
	    StatService.start(this);
	    
	    String testDeviceId = StatService.getTestDeviceId(this);
	    // Logs the statistics SDK's test device id for debugging.
	    Log.d("BaiduMobStat", "Test DeviceId : " + testDeviceId);
	    
	    //常规检查更新
		new UpdateManager().checkAppUpdate(this);
	}
	
	 protected void onActivityResult(int arg0, int arg1, android.content.Intent arg2) 
	 {
		 // Result code 11111 marks a returned intent carrying a "url" extra; that URL goes to the
		 // confirmation dialog, and arg2 must be non-null in that case.
		 if(arg1 == 11111)
		 {
			 String result = arg2.getStringExtra("url");
			 checkLogin(result);
		 }
		 super.onActivityResult(arg0, arg1, arg2);
	 }
	 
	 
	/**
	 * Asks the user to confirm an authorised login; the dialog cannot be cancelled, "取消" does
	 * nothing and "确认" passes the URL to authorizedLogin.
	 */
	private void checkLogin(final String url) {
		AlertDialog ad = new AlertDialog(this).builder()
				.setTitle("授权登录确定")
				.setTvGravity(Gravity.CENTER)
		 .setNegativeButton("取消", new OnClickListener()
				{
					@Override
					public void onClick(View arg0) {
					}
				})
		 .setPositiveButton("确认", new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					authorizedLogin(url);
				}
			});
		ad.setCancelable(false);
		ad.show();
	}

	/**
	 * Shows the given text as the dialog title with a single cancel button; CheckLoginTask reports
	 * its outcome through it.
	 */
	private void showTimeErorr(final String tip) {
		AlertDialog ad = new AlertDialog(this).builder()
				.setTitle(tip)
				.setTvGravity(Gravity.CENTER)
		 .setNegativeButton("取消", new OnClickListener()
				{
					@Override
					public void onClick(View arg0) {
					}
		 });
		 ad.show();
	}
    /**
     * Sends the pieces built by authorizedLogin to the cloud service off the UI thread and shows
     * the server's "msg" or a default failure text.
     */
    class CheckLoginTask extends AsyncTask<String, Integer, String> {

		private static final String itname = "itname=checkLoginUrlPath";

		/**
		 * Positions in params; they hold only when the query listed platform, SessionID and
		 * TimeCode in that order and a user was appended, because authorizedLogin appends pieces
		 * in the order it meets them.
		 */
		private static final int I_pLATFORM = 0;
		private static final int I_SESSION = 1;
		private static final int I_TIME = 2;
		private static final int I_LOGIN_NAME = 3;
		private static final int I_USER_ID = 4;

		@Override
		protected void onPreExecute() {

		}
		@Override
		protected String doInBackground(String... params) {
			// Returned in every path, so the dialog is shown even on success, carrying whatever
			// "msg" the server sent.
			String failedMsg = "登录失败！";
			// Fewer than five pieces means no user was appended (three pieces), so the request is
			// skipped.
			if (params.length <= I_USER_ID) {
				return failedMsg;
			}
			CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
    		Object o = cloudPlatformsUtils.getCloudMessage(itname, params[I_pLATFORM],
					params[I_SESSION], params[I_TIME], params[I_LOGIN_NAME],
					params[I_USER_ID]);
    		 // A non-null reply is cast to JSONObject; the text is replaced only when it has a
    		 // "msg" field.
    		 if(o!=null)
    	    {  
        		 JSONObject jsonObject = (JSONObject) o;
        		 String msg=null;
        		 try {
					// A missing "msg" key throws JSONException, which is caught, so the default
					// text is kept.
					msg= jsonObject.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
        		 if(msg!=null)
        			 failedMsg=msg;
    	    }
			return failedMsg;
		}

		@Override
		protected void onPostExecute(String result) {
			showTimeErorr(result);
		}
	}
	 
	 /**
	  * Rewrites the query of a scanned login URL into key=value pieces. Example:
	  * "x?platform=a&SessionID=b&TimeCode=c" with user "u", id 7 becomes
	  * "platform=a&sessionId=b&timeCode=c&loginName=u&userId=7", split into five pieces for
	  * CheckLoginTask. Keys other than these three are dropped.
	  */
	 private  void  authorizedLogin(String code)
	 {
		 StringBuilder sb = new StringBuilder();
		 // lastIndexOf returns -1 when there is no '?', so +1 gives 0 and the whole string is
		 // parsed as the query.
		 String params = code.substring(code.lastIndexOf("?")+1);
		 String[] urls = params.split("&");
		
		 for (String url : urls) {
			String[] data = url.split("=");
			if("platform".equals(data[0]))
			{
				sb.append("platform="+data[1]);
				sb.append("&");
			}
			else if("SessionID".equals(data[0]))
			{
				sb.append("sessionId="+data[1]);
				sb.append("&");
			}
			else if("TimeCode".equals(data[0]))
			{
				sb.append("timeCode="+data[1]);
				sb.append("&");
			}
		}
		 ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);
		 // Without a user the text ends in "&"; String.split drops the trailing empty piece,
		 // leaving three pieces, which CheckLoginTask rejects.
		 if (user!=null) {
			 sb.append("loginName="+user.getLoginName()+"&");
			 sb.append("userId="+user.getUserid());
		}
		 CheckLoginTask authorizedLoginTask = new  CheckLoginTask();
		 authorizedLoginTask.execute(sb.toString().split("&"));
	 }
	 
	 /**
	  * Keeps ARUtil.NAME and ARUtil.FACE filled for the current user and caches them in "data"
	  * preferences under "name"+userid and "face"+userid. The local login name wins; otherwise the
	  * cached name is used. A POST then fetches the server profile, and any failed or empty reply
	  * falls back to the cached values. Without activation info nothing happens.
	  */
	 public void getInfo() {
			ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);
			if (user != null) {
				final SharedPreferences mSp=getSharedPreferences("data", Context.MODE_PRIVATE);
				if (user.getLoginName()!=null&&!"".equals(user.getLoginName())) {
					SharedPreferences.Editor edit = mSp.edit();
					edit.putString("name"+user.getUserid(), user.getLoginName());
					edit.commit();
					ARUtil.NAME=user.getLoginName();
				}else {
					String name = mSp.getString("name"+user.getUserid(), null);
					ARUtil.NAME=name;
				}
				
				NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
				String url = "http://reader.example/clientInterface/tbUserInfoClientController/getUserInfoClientList.do";
				netWorkTask.execute(url, "userid=" + user.getUserid());
				netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {

					@Override
					public void onSuccess(String result) {
						
						// Success needs status "1" and a non-empty data list; only the first
						// record is used.
						UserListBean userList= JsonTool.toBean(result, UserListBean.class);
						if (userList!=null&&"1".equals(userList.status)&&userList.data!=null&&userList.data.size()>0) {
							
							UserListBean.UserBean user2 = userList.data.get(0);
							// A relative face path is prefixed with the server host; a null or
							// empty path is stored as "" so readers can test for no avatar.
							String face="http://reader.example" + user2.face;
							if (user2.face==null||"".equals(user2.face)) {
								face="";
							}
							SharedPreferences.Editor edit = mSp.edit();
							edit.putString("face"+user.getUserid(), face);
							// The server login name overwrites the cached name, while ARUtil.NAME
							// keeps a non-empty local name.
							edit.putString("name"+user.getUserid(), user2.loginname);				
							edit.commit();
							ARUtil.FACE=face;
							if (ARUtil.NAME==null||"".equals(ARUtil.NAME)) {
								ARUtil.NAME=user2.loginname;
							}
						}else {
							// Bad or empty reply: restore the face and, when needed, the name from
							// the preferences cache.
							String face = mSp.getString("face"+user.getUserid(), null);
							ARUtil.FACE=face;
							if (ARUtil.NAME==null||"".equals(ARUtil.NAME)) {
								String name = mSp.getString("name"+user.getUserid(), null);
								ARUtil.NAME=name;
							}
						}
					}

					@Override
					public void onError(String error) {
						// Network error: same cache fallback as an unusable reply.
						String face = mSp.getString("face"+user.getUserid(), null);
						ARUtil.FACE=face;
						if (ARUtil.NAME==null||"".equals(ARUtil.NAME)) {
							String name = mSp.getString("name"+user.getUserid(), null);
							ARUtil.NAME=name;
						}
					}
				});
			}

		}
	 
	 /**
	  * Uploads the push token with the user's login name and id; with no activation info it
	  * returns without a request. Each argument after the URL is one key=value piece of the POST
	  * body.
	  */
	 private void loadData(String token) {
			// 在此异步加载处理耗时操作，更新token
			final Context context = mContext;
			ActivateInfos myActivateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
			if (myActivateInfos == null) {
				return;
			}
			NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
			  String url = "https://push.example/clientInterface/xingeController/upInfo.do";		
				netWorkTask.execute(url, "loginName="+myActivateInfos.getLoginName(), "userId="+myActivateInfos.getUserid(),"token="+token,"driveType=android","tag=cloudCollege","optype=0");
			

			netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {

				@Override
				public void onSuccess(String result) {
					UserListBean usering= JsonTool.toBean(result, UserListBean.class);
		    		// Only an unparseable reply is reported; any parseable body counts as
		    		// accepted.
		    		if (usering==null) {
						Toast.makeText(mContext, "提交token失败！",Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onError(String error) {
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
			});
		}
	
	protected int getRootLayout() {
		return R.layout.maintab_layout;
	}
	/**
	 * Marks that the app was opened to view an external file: the intent must be ACTION_VIEW and
	 * carry a data URI.
	 */
	private void loadExternalBook() {
		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				boolean flag = Intent.ACTION_VIEW.equals(intent.getAction());
				if (flag) {
					mLoadExternalBook = true;
				}
			}
		}
	}

	/**
	 * Lets a running instance be sent to a tab through the "goto" extra of a new intent.
	 */
	@Override  
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        gotoTab(intent);
    }
	
	/**
	 * Maps the "goto" extra to a column code (home→index, category→cat, shelf→book, cart→catcar,
	 * my→my) and selects the tab with that code. An unknown value leaves the code "", which no tab
	 * has, so nothing changes. "cloudShelf" is handled apart and never reaches the code search.
	 */
	private void gotoTab(Intent intent) {

		if (intent != null) {
			String gotoTabType = intent.getStringExtra("goto");
			if (gotoTabType != null) {
				String tab = "";
				if (gotoTabType.equals("home")) {
					tab = "index";
				} else if (gotoTabType.equals("category")) {
					tab = "cat";
				}  else if (gotoTabType.equals("shelf")) {
					tab = "book";
				} else if (gotoTabType.equals("cloudShelf")) {
					//扫云架参数
					String msg = intent.getStringExtra("msg");
					// A non-empty "type" means a scan result: the cloud shelf request is set and
					// position 2 is selected directly.
					String key = intent.getStringExtra("type");
					if (!StringUtil.isEmpty(key)) {
						gotoCloudShelf = true;
						selectTab(2);
						return;
					}
					//没扫码直接提示
					if (!StringUtil.isEmpty(msg)) {
						showDialog(msg);
					}
					
					tab = "book";
				}   else if (gotoTabType.equals("cart")) {
					tab = "catcar";
				}  else if (gotoTabType.equals("my")) {
					tab = "my";
				}
				
				boolean flag = gotoTabType.equals("cloudShelf");
				if (!flag) {
					// selectTab runs for each tab with a matching code, so with duplicate codes
					// the last match is selected.
					for (Tab tab2 : mTabs) {
						if (tab2.getTabType().equals(tab)) {
							selectTab(tab2.getTabPos());
						}
					}
				}
				
			}
		}
	
	}
	
	
	 @Override
	 public void onResume() {
        super.onResume();
        // Updates active-time statistics on each return to the foreground; onPause calls the same
        // check.
        DurationStatistisUtil.checkClientActiveTime();
        DurationStatistisUtil.check(this);
      //初始化公共数据
        StatisticDataUtil.initCommonData();
	 }
	 
	 /**
     * 此控件onPause的时候
     */
    @Override
    protected void onPause() {
        super.onPause();
        DurationStatistisUtil.check(this);
    }
   
	/**
	 * Builds the five built-in columns with orderno 1 to 5 and ison "1"; the filter keeps only
	 * ison "1", so all five are returned. The local list shadows the field mNavTabs.
	 */
	public ArrayList<NavTab> getDefaultNavTabs() {
		ArrayList<NavTab> mNavTabs = new ArrayList<NavTab>();
		
		NavTab nav1 = new NavTab();
		nav1.setId("1");nav1.setColumnName("首页");nav1.setColumnCode("index");nav1.setColumnDesc("首页栏目");nav1.setIson("1");nav1.setOrderno("1");
		
		NavTab nav2 = new NavTab();
		nav2.setId("2");nav2.setColumnName("分类");nav2.setColumnCode("cat");nav2.setColumnDesc("分类栏目");nav2.setIson("1");nav2.setOrderno("2");
		
		NavTab nav3 = new NavTab();
		nav3.setId("3");nav3.setColumnName("书架");nav3.setColumnCode("book");nav3.setColumnDesc("书架栏目");nav3.setIson("1");nav3.setOrderno("3");
		
		NavTab nav4 = new NavTab();
		nav4.setId("4");nav4.setColumnName("购物车");nav4.setColumnCode("catcar");nav4.setColumnDesc("购物车栏目");nav4.setIson("1");nav4.setOrderno("4");
		
		NavTab nav5 = new NavTab();
		nav5.setId("5");nav5.setColumnName("我的");nav5.setColumnCode("my");nav5.setColumnDesc("我的栏目");nav5.setIson("1");nav5.setOrderno("5");
		
		mNavTabs.add(nav1);mNavTabs.add(nav2);mNavTabs.add(nav3);mNavTabs.add(nav4);mNavTabs.add(nav5);
		
		ArrayList<NavTab> navTabs = new ArrayList<NavTab>();
		for (NavTab navTab : mNavTabs) {
			Log.i("", "navTab .. "+navTab.getColumnCode());
			if (navTab!=null&&navTab.getIson()!=null&&navTab.getIson().equals("1")) {
				navTabs.add(navTab);
			}
			
		}

		return navTabs;
	}
	
	private Object getMainTabFromNet() {
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		return cloudPlatformsUtils.getMainTab();
		
	}
		
	/**
	 * Runs on GetDataTask's background thread because it does network and file work. A JSONObject
	 * reply counts as failure and returns null, leaving the cache untouched. Otherwise the table
	 * is cleared, the column list is parsed, each column's two icons are downloaded and stored,
	 * and each column is upserted. Returns the parsed list, or null.
	 */
	private ArrayList<NavTab> getDataFromNet() {
		Log.i("", "getDataFromNet");
		ArrayList<NavTab> dataList = null;
		Object maintab = getMainTabFromNet();
		if (maintab instanceof JSONObject) {
			Log.i("", "getDataFromNet 1111");
		} else {
			Log.i("", "getDataFromNet 222");
			if (mNavTabSql != null) {
				// The table is cleared before parsing, so a reply that parses to null leaves it
				// empty.
				mNavTabSql.clearTableData();
			}
			MainTab cloud = (MainTab) maintab;
			dataList = (ArrayList<NavTab>) CloudPlatformsUtils.getJSONArray(
					NavTab.class, cloud.getData());
			if (dataList != null) {
				Log.i("", "getDataFromNet 333, data size: " + dataList.size());
				for (int i = 0; i < dataList.size(); i++) {
					NavTab data = dataList.get(i);
					Log.i("", "dataList " + i + " -id: "+ data.getId());
					Log.i("", "dataList " + i + " -ColumnName: "+ data.getColumnName());
					Log.i("", "dataList " + i + " -ColumnCode: "+ data.getColumnCode());
					Log.i("", "dataList " + i + " -getColumnDesc: "+ data.getColumnDesc());
					Log.i("", "dataList " + i + " -getIson: "+ data.getIson());
					Log.i("", "dataList " + i + " -getOrderno: "+ data.getOrderno());
					Log.i("", "dataList " + i + " -getIcon: "+ data.getIcon());
					Log.i("", "dataList " + i + " -getIconClick: "+ data.getIconClick());
					Log.i("", "dataList " + i + " -getLocalIcon: "+ data.getLocalIcon());
					Log.i("", "dataList " + i + " -getLocalIconClick: "+ data.getLocalIconClick());
					// Example: column id "3" stores its normal icon as navtab_3_1 and its pressed
					// icon as navtab_3_2 under Constant.TEXTBOOK_COVER.
					String fileName1 = "navtab_"+ data.getId()+ "_1";
					String fileName2 = "navtab_"+ data.getId()+ "_2";
					
					String localIcon = Constant.TEXTBOOK_COVER+ File.separator+ fileName1;

					String localIconClick = Constant.TEXTBOOK_COVER
							+ File.separator + fileName2;


					// Icons are fetched only when both URLs are non-blank; otherwise the local
					// paths stay as received and the row is still saved below.
					if (data.getIcon() != null
							&& !data.getIcon().trim().equals("")
							&& data.getIconClick() != null
							&& !data.getIconClick().trim().equals("")) {
						

						String iconUrl = data.getIcon();
						// One leading '/' is removed before Formater.formatUrl joins the relative
						// path to the host.
						if(iconUrl.startsWith("/")){
							iconUrl=iconUrl.substring(1);
						}
						String url = Formater.formatUrl("reader.example", iconUrl);
						Log.i("", "url icon: "+ url);
						// The format follows the last path segment: any segment containing "png"
						// in any case saves as PNG, e.g. "tab.Png"; everything else saves as JPEG.
						String imageString = "JPEG";
						if (url != null) {
							String ext = url.substring(url.lastIndexOf("/") + 1);
							if (ext != null) {
								if (ext.toUpperCase().contains("PNG")) {
									imageString = "PNG";
								}
							}
						}
						
						Bitmap icon = BitmapUtils.DownloadImage(url);
						// A failed download falls back to the bundled unpressed image for the
						// column code, which is saved as PNG.
						if(icon==null){
							Log.i("", "url icon 11199");
							String columnCode = data.getColumnCode();
							icon= getDefaultImage(columnCode, false);
							imageString = "PNG";
						}
						
						BitmapUtils.storeInSD(icon, Constant.TEXTBOOK_COVER, fileName1, "navtab",imageString);
						
						String iconClickUrl = data.getIconClick();
						if(iconClickUrl.startsWith("/")){
							iconClickUrl=iconClickUrl.substring(1);
						}
						String urlClick = Formater.formatUrl("reader.example", iconClickUrl);//拼接上主机和port
						Log.i("", "url icon click: "+ urlClick);
						String imageStringClick = "JPEG";
						if (urlClick != null) {
							String ext = urlClick.substring(urlClick.lastIndexOf("/") + 1);
							if (ext != null) {
								if (ext.toUpperCase().contains("PNG")) {
									imageStringClick = "PNG";
								}
							}
						}
						Bitmap iconClick = BitmapUtils.DownloadImage(urlClick);
						// Pressed fallback; unlike the normal icon, the format stays the one
						// derived from the URL.
						if(iconClick==null){
							Log.i("", "url icon click 11199");
							String columnCode = data.getColumnCode();
							iconClick= getDefaultImage(columnCode, true);
						}
						BitmapUtils.storeInSD(iconClick, Constant.TEXTBOOK_COVER, fileName2, "navtab",imageStringClick);

						// Records the paths under which the two files were stored.
						dataList.get(i).setLocalIcon(localIcon);
						dataList.get(i).setLocalIconClick(localIconClick);
						
					}
					
					if(mNavTabSql!=null){
						mNavTabSql.insertOrUpdate(data);
					}
				}
			}
		}

		return dataList;

	}

	

	/**
	 * 如果 Tab 显示的数量或者文字有更改，需要在这里修改
	 */
	private void initView() {//初始化界面
		
		// Starts from the built-in columns only; GetDataTask may later replace them through
		// updateData.
		mNavTabs = getDefaultNavTabs();
		Collections.sort(mNavTabs,comparator);
		
		mTabs = new ArrayList<Tab>();
		for (int i = 0; i < mNavTabs.size(); i++) {
			// A column becomes a tab only when its code is non-null and listed in
			// Constant.ARRAY_TABS and ison is "1". The position passed is i, its index in
			// mNavTabs, which equals the tab count while every column passes, as the five defaults
			// do.
			if (mNavTabs.get(i)!=null&&mNavTabs.get(i).getColumnCode()!=null&&mNavTabs.get(i).getIson()!=null&&Constant.ARRAY_TABS.contains(mNavTabs.get(i).getColumnCode())&&mNavTabs.get(i).getIson().equals("1")) {
				Log.i("", "initview "+mNavTabs.get(i).getColumnCode());
				
				Log.i("", "initview "+mNavTabs.get(i).getColumnName());
				mTabs.add(new Tab(mContext, mNavTabs.get(i), i));
				mShowTabs.add(mNavTabs.get(i).getColumnCode());
			}
		}
		mFragmentManager = getSupportFragmentManager();
		//设置适配器
		mAdapter = new FragmentPagerAdapter(mFragmentManager) {//fragment 初始化
			// Returns the fragment the Tab built, so the adapter never creates fragments itself.
			@Override
			public android.support.v4.app.Fragment getItem(int position) {
				Log.i("", "mAdapter 9999 : "+position);
				Log.i("", "mAdapter 9999 : "+mTabs.get(position).getText());
				return mTabs.get(position).getFragment();
			}


			// POSITION_NONE makes the pager drop and request every page again on
			// notifyDataSetChanged, which updateData needs after replacing every Tab and fragment.
			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}

			@Override
			public int getCount() {
				return mTabs.size();
			}

			
			// The superclass adds or reattaches the fragment; showing it undoes the hide from
			// destroyItem.
			@Override
			public android.support.v4.app.Fragment instantiateItem(ViewGroup container, int position) {
			    Fragment fragment = (Fragment)super.instantiateItem(container, position);
			    mFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
			    return fragment;
			}
			
			// Hides instead of calling the superclass, so a page leaving the pager keeps its
			// fragment attached and is shown again by instantiateItem.
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
			    Fragment fragment = (Fragment)object;
			    Log.i("", "destroyItem");
			    mFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
			}

		};
		
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Swipes go through selectTab so the icon highlight and mCurrentIndex follow the
			// pager.
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// An external book opens position 2, the shelf in the default order; the flag is cleared
		// so it acts once.
		if (mLoadExternalBook) {
			mLoadExternalBook = false;
			selectTab(2);
		} else {
			selectTab(0);
		}
	}

	
	/**
	 * Removes every current tab fragment in one transaction and runs it at once, so the manager
	 * holds no old fragments when the adapter asks for the new ones; commitAllowingStateLoss
	 * permits this after the state is saved.
	 */
	private void removeFragments() {
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		for (Tab tab : mTabs) {
			fragmentTransaction.remove(tab.getFragment());
		}
		fragmentTransaction.commitAllowingStateLoss();
		mFragmentManager.executePendingTransactions();
	}
	
	/**
	 * 数据与原来不同
	 */
	private void updateData() {
		// Rebuilds the tabs from the mNavTabs that GetDataTask loaded. With no columns the current
		// tabs stay and only the home page loads.
		if (mNavTabs != null && mNavTabs.size() > 0) {//初始化tab
			if (mTabs == null || mTabs.size() <= 0) {
				loadHomeData();//初始化第一个
				return;
			} 
			// Every slot is hidden first; the Tab constructor shows only the slots that get a new
			// tab, so unused slots stay hidden.
			if (mTabs != null && mTabs.size() > 0) {//需要隐藏
				for (Tab tab : mTabs) {
					Log.i("", "tab gone");
					if (tab!=null&&tab.getLayout() != null) {
						tab.getLayout().setVisibility(View.GONE);
					}
				}
				
				removeFragments();
				
				// Forces the next selectTab(0) through the "already current" check.
				mCurrentIndex = -1;

			}
					
			Collections.sort(mNavTabs, comparator);
			mTabs.clear();
			// Counts only accepted columns so positions stay 0..n-1. Example: ordered columns
			// index, cat (ison "0"), book give index at 0 and book at 1, in the second slot.
			int id = 0;//重新计算tab的id
			mShowTabs.clear();
			for (int i = 0; i < mNavTabs.size(); i++) {
				if (mNavTabs.get(i)!=null&&mNavTabs.get(i).getColumnCode()!=null&&mNavTabs.get(i).getIson()!=null&&Constant.ARRAY_TABS.contains(mNavTabs.get(i).getColumnCode())&&mNavTabs.get(i).getIson().equals("1")) {
					mTabs.add(new Tab(mContext, mNavTabs.get(i), id));//每个对象保存 tab 栏目对象
					mShowTabs.add(mNavTabs.get(i).getColumnCode());
					id++;
				}
			}
			
			// Together with POSITION_NONE this makes the pager request the new fragments.
			mAdapter.notifyDataSetChanged();
				
			loadHomeData();
		}else{
			loadHomeData();
		}
		
	}
	
	/**
	 * Starts loading the home page when the first tab is "index"; the Tab constructor creates a
	 * HomeFragment for that type. mTabs must hold at least one tab.
	 */
	private void loadHomeData(){//初始化首页
		String tabType = mTabs.get(0).getTabType();
		if (!StringUtil.isEmpty(tabType) && tabType.equals("index")) {
			HomeFragment homeFragment = (HomeFragment) mTabs.get(0).getFragment();
			homeFragment.loadData();
		}
	}
	
	/**
	 * Does nothing when i is already current. Example with five tabs, from 0 to 2: tabs 0, 1, 3
	 * and 4 get unpressed icons, tab 2 gets its pressed icon, the pager moves to page 2 and
	 * mCurrentIndex becomes 2.
	 */
	private void selectTab(int i) {//选择tab 高亮显示， fragment 显示
		Log.i("", "selecttab "+i);
		if (mCurrentIndex != i) {
			// Runs before the bounds check, so an index past the end only clears the other
			// highlights and leaves mCurrentIndex unchanged.
			resetTabImages(i);//设置点击效果
			if (i < mTabs.size()) {
				Tab tab = mTabs.get(i);
				
				tab.setImage(true);
				// initHomeData turns true the first time the first-listed tab type is selected
				// after fresh data arrived; it is only a flag.
				if (!initHomeData && isDataUpdated && tab.getTabType().equals(Constant.ARRAY_TABS.get(0))) {
					initHomeData = true;
				}
				LogTag.i("", "selecttab tab 111: " + tab.getText());
				mViewPager.setCurrentItem(i);//改变了view pager的内容
				mCurrentIndex = i;
				mViewPager.setOffscreenPageLimit(DEFAULT_OFFSCREEN_PAGES);
				// The cloud shelf request is consumed only when the selected tab has type
				// ARRAY_TABS.get(2); selecting any other tab leaves it pending.
				if (gotoCloudShelf && tab.getTabType().equals(Constant.ARRAY_TABS.get(2))) {
					ShelfFragmentNew fragmentNew = (ShelfFragmentNew)tab.getFragment();
					fragmentNew.goToCloudShelf();
					gotoCloudShelf = false;
				}
			}
			
		}
	}
	
	/**
	 * Sets every tab to its unpressed icon.
	 */
	private void resetTabImages() {
		int i=0;
		for (Tab tab : mTabs) {
			Log.i("", "tab "+i+": "+tab.getText());
			tab.setImage(false);
			i++;
		}
	}
	
	/**
	 * Sets every tab except the one at index to its unpressed icon; the chosen tab is highlighted
	 * by the caller.
	 */
	private void resetTabImages(int index) {//将点击的之外的取消高亮
		int i=0;
		for (Tab tab : mTabs) {
			Log.i("", "tab "+i+": "+tab.getText());
			if(i != index) {
				tab.setImage(false);
			}
			i++;
		}
	}
	
	/**
	 * Decodes the bundled pressed or unpressed icon for a column code; getDataFromNet uses it when
	 * an icon download fails. A null code returns null; an unknown code leaves the id at 0.
	 */
	public Bitmap getDefaultImage(String columnCode , boolean isClick) {

		if (columnCode==null) {
			 return null;
		}
		
		int id = 0;
		
		if (isClick) {
			if (columnCode.equals("index")) {
				id = R.drawable.navtab_home_pressed;
			} else if (columnCode.equals("cat")) {
				id = R.drawable.navtab_category_pressed;
			} else if (columnCode.equals("book")) {
				id = R.drawable.navtab_shelf_pressed;
			} else if (columnCode.equals("catcar")) {
				id = R.drawable.navtab_catcar_pressed;
			} else if (columnCode.equals("my")) {
				id = R.drawable.navtab_my_pressed;
			}
		}else{
			if (columnCode.equals("index")) {
				id = R.drawable.navtab_home_unpressed;
			} else if (columnCode.equals("cat")) {
				id = R.drawable.navtab_category_unpressed;
			} else if (columnCode.equals("book")) {
				id = R.drawable.navtab_shelf_unpressed;
			} else if (columnCode.equals("catcar")) {
				id = R.drawable.navtab_catcar_unpressed;
			} else if (columnCode.equals("my")) {
				id = R.drawable.navtab_my_unpressed;
			} 
		}
		
		Bitmap image = null;
		image = BitmapFactory.decodeResource(mContext.getResources(), id);

		return image;
	}

	
	/**
	 * Same code-to-drawable mapping as getDefaultImage, but returns the resource id; 0 means no
	 * match or a null code, which Tab.setImage skips.
	 */
	public int getDefaultImageResId(String columnCode, boolean b) {
		int id = 0;
		if (columnCode != null) {
			if (b) {
				if (columnCode.equals("index")) {
					id = R.drawable.navtab_home_pressed;
				} else if (columnCode.equals("cat")) {
					id = R.drawable.navtab_category_pressed;
				} else if (columnCode.equals("book")) {
					id = R.drawable.navtab_shelf_pressed;
				} else if (columnCode.equals("catcar")) {
					id = R.drawable.navtab_catcar_pressed;
				} else if (columnCode.equals("my")) {
					id = R.drawable.navtab_my_pressed;
				}
			} else {
				if (columnCode.equals("index")) {
					id = R.drawable.navtab_home_unpressed;
				} else if (columnCode.equals("cat")) {
					id = R.drawable.navtab_category_unpressed;
				} else if (columnCode.equals("book")) {
					id = R.drawable.navtab_shelf_unpressed;
				} else if (columnCode.equals("catcar")) {
					id = R.drawable.navtab_catcar_unpressed;
				} else if (columnCode.equals("my")) {
					id = R.drawable.navtab_my_unpressed;
				}
			}
		}

		return id;
	}
	
	/**
	 * Binds one column to a bar slot by position (0 to 4), creates the fragment for its column
	 * code and sends clicks on the slot to selectTab. A position above 4 gets no views, so text,
	 * image and click handling are skipped for it.
	 */
	private class Tab {
		private String text;
		private LinearLayout layout;
		private ImageView imageView;
		private TextView textView;
		private Fragment fragment;
		private NavTab tab;
		private int tabPos;
		private String tabType;
		
		private boolean initTab = true;

		private Tab(Context context, NavTab tab, int pos) {
			if (tab != null) {
				this.tab = tab;
				this.text = tab.getColumnName();
				this.tabPos  = pos;
				Log.i("", "tab pos: " + pos);
				this.tabType = tab.getColumnCode();
				if (pos == 0) {
					this.layout = mTab1Layout;
					this.imageView = mTab1Image;
					this.textView = mTab1Text;
				} else if (pos == 1) {
					this.layout = mTab2Layout;
					this.imageView = mTab2Image;
					this.textView = mTab2Text;
				} else if (pos == 2) {
					this.layout = mTab3Layout;
					this.imageView = mTab3Image;
					this.textView = mTab3Text;
				} else if (pos == 3) {
					this.layout = mTab4Layout;
					this.imageView = mTab4Image;
					this.textView = mTab4Text;
				} else if (pos == 4) {
					this.layout = mTab5Layout;
					this.imageView = mTab5Image;
					this.textView = mTab5Text;
				}
				
				// Re-shows the slot, which updateData may have hidden.
				if (this.layout != null) {
					this.layout.setVisibility(View.VISIBLE);
				}
				//初始化fragment中的属性
				Log.i("", "tab type: " + tabType);
				// An unknown column code leaves the fragment null; initView and updateData only
				// build Tabs for codes in Constant.ARRAY_TABS.
				if (tabType.equals("index")) {
					this.fragment = new HomeFragment();
					Log.i("", "tab type 9999 index ");
				} else if (tabType.equals("cat")) {
					
						this.fragment = new CategoryFragment();
					
					Log.i("", "tab type 9999 cat ");
				} else if (tabType.equals("book")) {
					this.fragment = new ShelfFragmentNew();
					Log.i("", "tab type 9999 book ");
				} else if (tabType.equals("catcar")) {
					this.fragment = new CartFragment();
					Log.i("", "tab type 9999 catcar ");
				} else if (tabType.equals("my")) {
					this.fragment = new MyFragment();
					Log.i("", "tab type 9999 my ");
				}
				if (textView != null) {
					textView.setText(tab.getColumnName());
				}
				if (layout != null) {
					// The listener reads the tabPos field at click time, so a later setTabPos
					// changes the target.
					layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							selectTab(tabPos);
						}
					});
				}
			}
		}

		public LinearLayout getLayout() {
			return layout;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			if (textView != null) {
				textView.setText(text);
			}
		}

		/**
		 * Uses the bundled drawables from getDefaultImageResId, not the icons getDataFromNet
		 * stores.
		 */
		public void setImage(boolean isClick) {
            if(imageView!=null){
            	Log.i("", "setImage: "+tab.getColumnCode());
            	int id = 0;
            	if (isClick) {
            		id = getDefaultImageResId(tab.getColumnCode(), true);
				}else{
					id = getDefaultImageResId(tab.getColumnCode(), false);
				}
            	
				if (id != 0) {
					imageView.setImageResource(id);
				}
            }
		}
		

		public Fragment getFragment() {
			return fragment;
		}

		public NavTab getNavTab() {
			return tab;
		}

		public String getTabType() {
			return tabType;
		}
		
		public void setTabPos(int pos) {
			this.tabPos = pos;
		}
		
		public int getTabPos() {
			return tabPos;
		}
	}

	/**
	 * Undoes onCreate's set-up: unregisters the four receivers it registered, drops the tab,
	 * column, adapter and image references, and closes the column database. Called from onDestroy.
	 */
	private void exit() {
		// 注销广播
		unregisterReceiver(cartNoticeReceiver);
		unregisterReceiver(msgNoticeReceiver);
		unregisterReceiver(updateDownloadReceiver);
		unregisterReceiver(updateDownloadStatusReceiver);

		if (mAdapter != null) {
			mAdapter = null;
		}
		
		if (mTabs!=null) {
			mTabs.clear();
			mTabs = null;
		}
		
		if (mNavTabs != null) {
			mNavTabs.clear();
			mNavTabs = null;
		}
		
		if (mImageWorker != null) {
			mImageWorker = null;
		}

		if (mNavTabSql != null) {
			mNavTabSql.close();
			mNavTabSql = null;
		}

	}
	/**
	 * The first back press shows a toast; a second one, as detected by DoubleClickExitHelper,
	 * stops downloads, records the session duration, uploads statistics on a new thread, finishes
	 * the activity and sets the app status to 301.
	 */
	private void initDoubleClickExitHelper() {
		mExitHelper = new DoubleClickExitHelper();
		mExitHelper.setOnDoubleClickedListener(new DoubleClickExitHelper.OnExitClickedListener() {

			@Override
			public void OnClicked() {
				Toast.makeText(mContext, "请再次点击退出应用",Toast.LENGTH_SHORT).show();

			}

			@Override
			public void OnDoubleClicked() {
				DownloadFileManager.getInstance().closeDownloadTask();

				// Duration is now minus clientUpdateTime plus clientDureation; e.g. an update
				// 60000 ms ago plus a stored 30000 gives 90000.
				DurationStatistisUtil.clientActive(DurationStatistisUtil.clientActiveTime, System.currentTimeMillis(), System.currentTimeMillis()-DurationStatistisUtil.clientUpdateTime+DurationStatistisUtil.clientDureation);
				StatisticManager statisticManager = new StatisticManager(MainActivity.this);
				new Thread(statisticManager).start();
				finish();
				DPSApplication.mStatus  = 301;
			}

		});

	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is delegated to the double-press helper; other keys return false, reporting them as
		// not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return mExitHelper.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, undoing the registrations and references set up in onCreate.
		exit();
	}

	public void showProgressBar() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * 
	 * @param isShow
	 *            是否显示消息中有红点
	 */
	public void setMsgNoticeView(boolean isShow) {
		// Sends the message dot to the fragments of the ARRAY_TABS.get(0) and ARRAY_TABS.get(4)
		// tab types; tabs without a slot layout are skipped.
		if (mTabs!=null&&mTabs.size()>0) {
			for (Tab tab : mTabs) {
				Log.i("", "setMsgNoticeView ");
					if (tab!=null&&tab.getLayout() != null) {
						if (tab.getTabType().equals(Constant.ARRAY_TABS.get(0))) {
							HomeFragment homeFragment = (HomeFragment) tab.getFragment();
							homeFragment.setMsgNotice(isShow);
						} else if (tab.getTabType().equals(Constant.ARRAY_TABS.get(4))) {
							MyFragment myFragment = (MyFragment) tab.getFragment();
							myFragment.setMsgNotice(isShow);
						}
					}

			}
		}
	}

	/**
	 * 
	 * @param count
	 *            个数
	 */
	public void setCartNoticeView(int count) {
		// A positive count shows the badge with the number, e.g. 3 shows "3"; zero or less hides
		// the badge and clears its text.
		if (count > 0) {//设置提示的购物车个数
			mTab4NoticeImage.setVisibility(View.VISIBLE);
			mTab4NoticeText.setVisibility(View.VISIBLE);
			mTab4NoticeText.setText(""+count);
		} else {
			mTab4NoticeImage.setVisibility(View.GONE);
			mTab4NoticeText.setVisibility(View.GONE);
			mTab4NoticeText.setText("");
		}
	}

	/**
	 * Loads the column configuration in the background, from the network when
	 * HttpUtils.checkWiFiActive passes and otherwise from the database cache, then rebuilds the
	 * tabs on the UI thread. mNavTabs is written here and read in onPostExecute.
	 */
	class GetDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String failedMsg = "";

			if (HttpUtils.checkWiFiActive(mContext)) {
				// A failed network read returns null, so updateData keeps the current tabs.
				mNavTabs = getDataFromNet();
				
			} else {
				failedMsg = "网络未连接";
				if (mNavTabSql != null) {
					mNavTabs = (ArrayList<NavTab>) mNavTabSql.getNavTabs();
				}
			}
			if (mNavTabs != null) {
				mNavTabs.size();
			}

			return failedMsg;
		}

		@Override
		protected void onPostExecute(String result) {
			// The returned message is not shown; updateData rebuilds the tabs and resets
			// mCurrentIndex so selectTab(0) takes effect.
			updateData();
				isDataUpdated = true;
              selectTab(0);
              
              //设置购物车图片
  			  GetCartDataTask getCartDataTask = new GetCartDataTask();
  			  getCartDataTask.execute();
		}
	}
	  /**
	   * Static, so it is shared by every instance and outlives the activity; initView appends to
	   * it and updateData clears and refills it.
	   */
	  public static ArrayList<String> mShowTabs = new ArrayList<String>();
	
	  public void updateCartCount() {
			
		}
	  /**
	   * Written in GetCartDataTask's background step and read in its onPostExecute.
	   */
	  private int mCartItemsCount;

		class GetCartDataTask extends AsyncTask<String, Integer, String> {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... params) {
				String failedMsg = "";

				// Without an active connection the count keeps its previous value, 0 at first.
				boolean flag = HttpUtils.checkWiFiActive(mContext);  
			    if(flag){
			    	mCartItemsCount = getCartData();
			    	getResourceType();
			    }

				return failedMsg;
			}

			@Override
			protected void onPostExecute(String result) {
			   // Only a positive count changes the badge; a zero count leaves it as it is.
			   if (mCartItemsCount > 0) {
					setCartNoticeView(mCartItemsCount);
				}
			}
		}
		
		 /**
		  * Counts the cart items of the activated user through getCartList; without activation
		  * info it returns 0 and makes no request.
		  */
		 private int getCartData() {
				
				ActivateInfos myActivateInfos = ActivateInfosDao.getInstance()
						.getMyActivateInfos(mContext);
				int cartItemsCount = 0;
				if (myActivateInfos != null) {
					String username = myActivateInfos.getLoginName();
					
					cartItemsCount = getCartList(username);
				
				}
		

				return cartItemsCount;
			}
		 private Object getCartListFromNet(String userName) {
				CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);

				return cloudPlatformsUtils.getCartList(userName);
			}
		 
		 /**
		  * A JSONObject reply counts as failure and gives 0; otherwise the reply is taken as
		  * CloudData, and the size of its parsed goods list is the count.
		  */
		 private int getCartList(String username) {
				Log.i("", "getCartList");
				ArrayList<CartGoods> dataList = new ArrayList<CartGoods>();
				int num = 0;

				Object cartlist = getCartListFromNet(username);
				if (cartlist instanceof JSONObject) {
					Log.i("", "getCartList 1111");

				} else {
					Log.i("", "getCartList 222");
					CloudData cloud = (CloudData) cartlist;
					dataList = (ArrayList<CartGoods>) CloudPlatformsUtils
							.getJSONArray(CartGoods.class, cloud.getData());
					if (dataList != null) {
						Log.i("", "getCartListFromNet 333, data size: "
								+ dataList.size());
						num = dataList.size();

					}
				}

				return num;
			}
		 
		 private void getResourceType() {
				CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
						mContext);
				cloudPlatformsUtils.getResourceType();
			}
		 

		 /**
		  * true hides the main bar but keeps its space (INVISIBLE), shows the second bar and hides
		  * the divider; false restores the main bar and divider and removes the second bar.
		  */
		 public void hideMainTab(boolean tag)
		 {
			 if(tag)
			 {
				 mMainTabLayout.setVisibility(View.INVISIBLE);
				 mMainTabLayout1.setVisibility(View.VISIBLE);
				 mTvTopLine.setVisibility(View.GONE);
			 }
			 else
			 {
				 mMainTabLayout.setVisibility(View.VISIBLE);
				 mMainTabLayout1.setVisibility(View.GONE);
				 mTvTopLine.setVisibility(View.VISIBLE);
			 }
		 }
		 

		 /**
		  * true removes both bars and the divider from the layout; false restores the same state
		  * as hideMainTab(false).
		  */
		 public void hideMainTab1(boolean tag)
		 {
			 if(tag)
			 {
				 mMainTabLayout.setVisibility(View.GONE);
				 mMainTabLayout1.setVisibility(View.GONE);
				 mTvTopLine.setVisibility(View.GONE);
			 }
			 else
			 {
				 mMainTabLayout.setVisibility(View.VISIBLE);
				 mMainTabLayout1.setVisibility(View.GONE);
				 mTvTopLine.setVisibility(View.VISIBLE);
			 }
		 }
		 

		/**
		 * Scan-success dialog; "前往" sets the cloud shelf request and selects position 2. When
		 * position 2 is already current, selectTab returns early and the request waits for the
		 * next selection of that tab.
		 */
		private void showDialog(String msg) {
			AlertDialog ad = new AlertDialog(mContext).builder()
					.setTitle("扫码成功").setMsg(msg).setTvGravity(Gravity.CENTER)
					.setNegativeButton("取消", new OnClickListener()
							{
								@Override
								public void onClick(View arg0) {
								}
							}).setPositiveButton("前往", new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							gotoCloudShelf = true;
							selectTab(2);
						}
					});
			ad.show();
		}

		 /**
		  * Non-cancellable notice dialog, 500 transformed units wide on tablets and 300 on phones;
		  * OK only sets the cloud shelf request, which runs the next time that tab is selected.
		  */
		 private void showMsgDialog(String msg) {
				if (msg != null) {
					final Dialog msgDialog = new Dialog(mContext,
							R.style.update_dialog);
					View v = LayoutInflater.from(mContext).inflate(
							R.layout.msg_show_notice_dialog, null);
					TextView textview = (TextView) v.findViewById(R.id.notice_msg);
					textview.setText(msg);
					TextView btnOk = (TextView) v.findViewById(R.id.btn_ok);
					btnOk.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoCloudShelf = true;
							msgDialog.dismiss();
						}
					});	
					if (DPSApplication.isPad) {
						msgDialog.setContentView(v, new ViewGroup.LayoutParams(AndroidUtils.transform(500),
								ViewGroup.LayoutParams.WRAP_CONTENT));
					} else {
						msgDialog.setContentView(v, new ViewGroup.LayoutParams(AndroidUtils.transform(300),
								ViewGroup.LayoutParams.WRAP_CONTENT));
					}	
					msgDialog.setCancelable(false);
					msgDialog.setCanceledOnTouchOutside(false);
					msgDialog.show();
				}
					
			}
		 
		 /**
		  * Explains a missing permission; the neutral button closes the dialog and "去设置" opens
		  * this app's system settings page.
		  */
		 public void showMissingPermissionDialog(String permissionReason) {
		        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		        builder.setTitle("权限申请");
		        builder.setMessage(permissionReason);
		        builder.setNeutralButton(com.syteria.readerx.R.string.cancel,
		                new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
					}
				});
		        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                startAppSettings();
		            }
		        });
		        builder.setCancelable(false);
		        builder.show();
		    }
		 
		    private void startAppSettings() {
		        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		        // The details screen takes the app as a "package:" URI built from the package
		        // name.
		        intent.setData(Uri.parse("package:" + getPackageName()));
		        startActivity(intent);
		    }



}
