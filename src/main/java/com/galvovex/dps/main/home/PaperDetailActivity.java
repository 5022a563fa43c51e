/*
 * Shows the detail page of one paper item named by the "bookId" intent extra and lets the user
 * favor it, add it to the cart or buy it. All network work runs in AsyncTask subclasses.
 * GetDataTask loads the paper detail, the cart list and the favor list in the background, then its
 * onPostExecute renders them through updateView, the cart badge and the favor icon. When the extra
 * "fromMoodle" is "yes" and a "userMobile" extra is present, DealMoodleTask first logs in by
 * phone, stores the user (unbinding a different earlier user if needed) and then starts
 * GetDataTask. Background tasks write mPaperInfo, mCartItems, isFavored and mOrderInfo, which the
 * UI thread reads afterwards, and every network helper treats a JSONObject result as an error and
 * a CloudData result as success.
 */
package com.galvovex.dps.main.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.CartItem;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.dao.CPUserDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.cloudplatforms.entity.CartGoods;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.entity.FavorItem;
import com.galvovex.dps.db.cloudplatforms.entity.OrderInfo;
import com.galvovex.dps.db.cloudplatforms.entity.OrderItem;
import com.galvovex.dps.db.cloudplatforms.entity.PaperDetail;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.main.bean.UserListBean;
import com.galvovex.dps.main.cart.CartPayActivity;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.image.ImageUtils;
import com.galvovex.dps.utils.image.ImageWorker;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperDetailActivity extends Activity {
	/**
	 * Result codes for login messages; loginByPone writes the literal -1, which equals MSG_ERROR,
	 * on every failure it reports.
	 */
	private static final int MSG_INTERNET_NOT_CONNECT = 1;
	private static final int MSG_IS_ORGANIZATION = 2;
	private static final int MSG_ALL_CONDITIONS_GOOD = 3;
	private static final int MSG_ERROR = -1;
	private static final int MSG_CAN_USE_CLIENT_AND_SHOW_ALERTINFO = 4;
	private static final int MSG_CANNOT_USER_CLIENT_BUT_SHOW_ALERTINFO = 5;
	private static final int MSG_CANNOT_USER_CLIENT_AND_GO_TO_EMPOWERVIEW = 6;
	private static final int MSG_CANNOT_USER_CLIENT_NEED_REFLASH_CERT = 7;
	
	/**
	 * Direction for the next DealFavorTask: true adds the favor, false removes it. The favor click
	 * sets it from isFavored just before the task starts.
	 */
	private boolean mAddOrRemoveFavor = false; 
	private Context mContext;
	private RelativeLayout mProgressLayout;
	private ProgressBar mProgressBar;
	private RelativeLayout mGoodsContentLayout;
	private RelativeLayout mTopLayout;
	private LinearLayout mGoodsBottomLayout;
	private ScrollView mScrollview;
	private ImageView mIvHeaderList;
	private ImageView mIvReturn;
	private ImageView mIvCover;
	private TextView mTvType;
	private TextView mTvName;
	private TextView mTvAuthor;
	private TextView mTvPublish;
	private TextView mTvPrice;
	private TextView mTvPrice1;
	private TextView mTvPrice1Info;
	private TextView mTvDetail;
	private TextView mTvPaperType;
	private TextView mTvSubject;
	private TextView mTvGoodsBrief;
	private RelativeLayout mRlFavor;
	private ImageView mIvFavor;
	private RelativeLayout mRlCart;
	private TextView mTvAddCart;
	private TextView mTvBuy;
	private TextView mTvFavor;
	private ImageWorker mImageWorker;

	/**
	 * Id from the "bookId" extra. The click handlers refuse to act when it is empty, and
	 * checkIsInCart compares cart uuids against it rather than against the loaded paper id.
	 */
	private String mResourceId;
	private GoodsPopupMenu mGoodsPopMenuView;
	private int mBookType;
	/**
	 * Set by loginByPone after a successful phone login; UnbindTask saves it once the earlier user
	 * has been unbound.
	 */
	private CPUser mUser;
	/**
	 * Written by submitOrder on the background thread, null after any failure inside it, and read
	 * by SubmitOrderTask.onPostExecute to choose between opening the pay screen and showing a
	 * toast.
	 */
	private OrderInfo mOrderInfo;
	private ArrayList<OrderItem> mOrderItems;
	/**
	 * Null until GetDataTask has run; updateView hides the detail fields while it is null, and
	 * every click action that needs the paper id checks it first.
	 */
	private PaperDetail mPaperInfo;
	/**
	 * Last cart list fetched by getCartData; null when the server returned an error or no
	 * activation info exists. It feeds the badge count and the already-in-cart check.
	 */
	private ArrayList<CartItem> mCartItems = null;
	private ImageView mTab4NoticeImage;
	private TextView mTab4NoticeText;
	/**
	 * Recomputed from the server favor list by loadFavorData; it picks the favor icon and whether
	 * the next favor tap adds or removes.
	 */
	private boolean isFavored = false;
	private boolean isSupportFavor = true;
	/**
	 * Both in-progress flags are set in the click handler before the task starts and cleared in
	 * onPostExecute, so taps made while a request is running are ignored.
	 */
	private boolean isInAddCartOperation = false;
	private boolean isInAddFavorOperation = false;
	/**
	 * "yes" selects the phone-login start path and makes exit open the main screen before
	 * finishing.
	 */
	private String mFromMoodle = null;
	private String mUserMobile = null;
	private CloudPlatformsUtils mCloudPlatformsUtils = null;
	/**
	 * Editor over the private "data" preferences, shared by saveUserData, saveSharedPreferences
	 * and the push callback; each of them commits its own writes.
	 */
	private SharedPreferences mSp = null;
	private SharedPreferences.Editor mEditor = null;
	private String password;
	private boolean mAutoLoginNextTime = false;
	private String deviceToken;
	private String userName;
	/**
	 * Opened in onCreate and closed and nulled in onDestroy; clearAllData relies on it still being
	 * open.
	 */
	private TextBookSQLiteDatabase textBookSQLiteDatabase = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The no-title feature must be requested before setContentView, or Android rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paperdetail_layout);
		// 透明顶栏
		StatusBarUtil.setAllTransparent(this);
		// 白底黑字
		StatusBarUtil.StatusBarLightMode(this);
		mContext = this;
		textBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		mCloudPlatformsUtils = new CloudPlatformsUtils(mContext);
		mSp = mContext.getSharedPreferences("data", MODE_PRIVATE);
		mEditor = mSp.edit();
		// Extras are read before initView and dealMoodle because dealMoodle branches on
		// mFromMoodle and the tasks it starts read mResourceId and mUserMobile.
		Intent intent = getIntent();
		if(intent != null){
		    mResourceId = intent.getStringExtra("bookId");
		    mBookType = intent.getIntExtra("bookType", 0);
		    mFromMoodle = intent.getStringExtra("fromMoodle");
		    mUserMobile = intent.getStringExtra("userMobile");
	    }
		// Views must exist before any task starts, since every task's onPostExecute touches view
		// fields.
		initView();
		
		dealMoodle();
	}

	/**
	 * Picks the start path. With "fromMoodle" = "yes" and a null mUserMobile no task runs at all,
	 * so the progress overlay stays up. GetDataTask goes to the thread pool executor so it can run
	 * beside other AsyncTasks, while the other tasks use the default serial execute.
	 */
	private void dealMoodle() {
		if(mFromMoodle != null && mFromMoodle.equals("yes")){
			if(mUserMobile != null){
				DealMoodleTask dealMoodleTask = new DealMoodleTask();
				dealMoodleTask.execute();
			}
		} else {
			GetDataTask getDataTask = new GetDataTask();
			getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);		
	    if(intent != null){
		    mResourceId = intent.getStringExtra("bookId");
		    mBookType = intent.getIntExtra("bookType", 0);
		    mFromMoodle = intent.getStringExtra("fromMoodle");
		    mUserMobile = intent.getStringExtra("userMobile");
	    }
	    dealMoodle();
	}
	
	/**
	 * Finds every view and wires the shared click listener. It ends by showing the progress
	 * overlay and bringing it to the front, so it covers the content until a task's onPostExecute
	 * hides it.
	 */
	private void initView() {
		mProgressLayout = (RelativeLayout)this.findViewById(R.id.progress_layout);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressBar = (ProgressBar)this.findViewById(com.syteria.readerx.R.id.progress_bar);
		mGoodsContentLayout = (RelativeLayout)this.findViewById(R.id.goods_content_layout);
	    mTopLayout = (RelativeLayout)this.findViewById(com.syteria.readerx.R.id.top_layout);
		mScrollview = (ScrollView)this.findViewById(R.id.goods_scrollview);
		// Starts the content scrolled to the top.
		mScrollview.smoothScrollTo(0, 0);
		
		mIvReturn = (ImageView)this.findViewById(R.id.iv_topmenu_left_image);
		mTvDetail = (TextView)this.findViewById(R.id.tv_topmenu_detail);
		mIvHeaderList = (ImageView)this.findViewById(R.id.iv_topmenu_right_image);
		mIvCover = (ImageView)this.findViewById(R.id.iv_cover);
		mTvType = (TextView)this.findViewById(R.id.tv_type);
		mTvName = (TextView)this.findViewById(com.syteria.readerx.R.id.tv_name);
		mTvPrice = (TextView)this.findViewById(R.id.tv_price);
		mTvPrice1 = (TextView)this.findViewById(R.id.tv_price_1);
		mTvPrice1Info = (TextView)this.findViewById(R.id.tv_price_info_1);
		mTvPaperType = (TextView)this.findViewById(R.id.tv_papertype);
		mTvSubject = (TextView)this.findViewById(R.id.tv_subject);
		mTvGoodsBrief = (TextView)this.findViewById(R.id.tv_goods_brief);
		mRlFavor = (RelativeLayout)this.findViewById(R.id.rl_bottommenu_favor);
        mIvFavor = (ImageView)this.findViewById(R.id.iv_favor);
        mRlCart = (RelativeLayout)this.findViewById(R.id.rl_bottommenu_cart);
		mTvAddCart = (TextView)this.findViewById(R.id.tv_bottommenu_add_cart);
		mTvBuy = (TextView)this.findViewById(R.id.tv_bottommenu_buy);
		mGoodsBottomLayout = (LinearLayout)this.findViewById(com.syteria.readerx.R.id.bottom_layout);
		// Keeps the bottom menu drawn above the scroll view content.
		mGoodsBottomLayout.bringToFront();
		mTab4NoticeImage = (ImageView)this.findViewById(R.id.tab_4_notice_image);
        mTab4NoticeText = (TextView)this.findViewById(R.id.tab_4_notice_text);
		
        // All six clickable views share one listener that switches on the view id.
        mIvReturn.setOnClickListener(mClickListener);
        mIvHeaderList.setOnClickListener(mClickListener);
        mRlFavor.setOnClickListener(mClickListener);
        mRlCart.setOnClickListener(mClickListener);
        mTvAddCart.setOnClickListener(mClickListener);
        mTvBuy.setOnClickListener(mClickListener);
        if(mProgressLayout != null){
			mProgressLayout.setVisibility(View.VISIBLE);
		    mProgressLayout.bringToFront();
		    if(mProgressBar != null){
		        mProgressBar.setVisibility(View.VISIBLE);
		    }
		}
	}

	@Override
	public void onResume() { 
	    super.onResume();  
	    // Each time the activity resumes, a share popup created by an earlier tap gets addShare
	    // called again.
	    if(mGoodsPopMenuView != null){
	        mGoodsPopMenuView.addShare();
	    }
	}

	@Override
	protected void onPause() {
		super.onPause();
	}	
	
	View.OnClickListener mClickListener = new View.OnClickListener(){
	    @Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.iv_topmenu_left_image://从左往右，此按钮为返回按钮
			    exit();
				break; 
			case R.id.iv_topmenu_right_image://从左往右，此按钮为分享按钮	
			    // Share fields beyond the platform and type values are filled only once the paper
			    // has loaded; before that only the fixed fields are set.
			    GoodsPopupMenu.ShareParam share = new GoodsPopupMenu.ShareParam();
			    share.platformType = "weixin";
			    share.originType = 2;
			    share.resourceType = 1;
			    if(mPaperInfo != null){
			        share.resourceUuid = mPaperInfo.getTkPaperid();
			        share.title = mPaperInfo.getTkPapersubject();
				    share.description = mPaperInfo.getTkSystopic();
			    }
			    // The cover is set through setImageBitmap, which wraps the bitmap in a
			    // BitmapDrawable, so the cast holds once an image is shown; with no drawable yet
			    // the share goes out without a thumbnail.
			    BitmapDrawable bitmapDrawable = (BitmapDrawable) mIvCover
						.getDrawable();
				if (bitmapDrawable != null) {
					share.thumb = bitmapDrawable.getBitmap();
				}

			    // A new popup is built on every tap and replaces the stored reference that
			    // onResume and onDestroy use.
			    mGoodsPopMenuView = new GoodsPopupMenu(mContext,mIvHeaderList,share);
			    mGoodsPopMenuView.showPopupWindow();
				break; 
			case R.id.rl_bottommenu_favor://收藏按钮
				// The same three-part id check guards favor, add-cart and buy: intent id, loaded
				// paper and the paper's own id must all be present.
				if(StringUtils.isEmpty(mResourceId) || mPaperInfo == null || StringUtils.isEmpty(mPaperInfo.getTkPaperid())){
    				MyAlertMessage.showToast("资源id错误!", mContext);
    				break;
    			}
				// The direction comes from the current isFavored: a favored paper is removed, any
				// other is added. The in-progress flag keeps a second tap from starting another
				// task.
				if(isSupportFavor && !isInAddFavorOperation){
				    isInAddFavorOperation = true;
				    if(isFavored){
					    mAddOrRemoveFavor = false;
	                } else {
				        mAddOrRemoveFavor = true;
	                }
				    DealFavorTask addFavorTask = new DealFavorTask();
				    addFavorTask.execute();
				}
				break;
			case R.id.rl_bottommenu_cart://购物车按钮
    			// Opens the main screen with goto = "cart".
    			gotoMain("cart");
			    break;	
			case R.id.tv_bottommenu_add_cart://加入购物车
				if (StringUtils.isEmpty(mResourceId)
						|| mPaperInfo == null
						|| StringUtils.isEmpty(mPaperInfo.getTkPaperid())) {
					MyAlertMessage.showToast("资源id错误!", mContext);
					break;
				}

				// A buyStatus of exactly "1" means already bought; any other value, or none, lets
				// the add go ahead.
				if (!StringUtils.isEmpty(mPaperInfo.getBuyStatus())
						&& mPaperInfo.getBuyStatus().equals("1")) {
					MyAlertMessage.showToast("此商品已购买!", mContext);
					break;
				}
				// Checks only the cached mCartItems from the last refresh; DealCartTask refreshes
				// that cache after each add, so a second tap is caught here.
				if (checkIsInCart()) {
					MyAlertMessage.showToast("此商品已存在购物车!", mContext);
					break;
				}
				if (!isInAddCartOperation) {
					isInAddCartOperation = true;
					DealCartTask dealCartTask = new DealCartTask();
					dealCartTask.execute();
				}
                break;
			case R.id.tv_bottommenu_buy://购买
				if(StringUtils.isEmpty(mResourceId) || mPaperInfo == null || StringUtils.isEmpty(mPaperInfo.getTkPaperid())){
    				MyAlertMessage.showToast("资源id错误!", mContext);
    				break;
    			}
				if (!StringUtils.isEmpty(mPaperInfo.getBuyStatus())
						&& mPaperInfo.getBuyStatus().equals("1")) {
					MyAlertMessage.showToast("此商品已购买!", mContext);
					break;
				}
				// Buying has no in-progress flag; SubmitOrderTask instead shows a progress dialog
				// in onPreExecute and dismisses it when done.
				SubmitOrderTask submitOrderTask = new SubmitOrderTask();
				submitOrderTask.execute();
					
				break;				
			default:
				break;
			}
		}	    
	};

	/**
	 * Handles only what = 0, refreshing the favor icon on the handler's thread; any other code is
	 * ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setFavorStatus();
				break;
			default:
				break;
			}
		}
	};

	    /**
	     * Thin wrapper over CloudPlatformsUtils.submitOrder, always passing 0 as the last
	     * argument.
	     */
	    private Object createOrder(String userName,String goodsuuid,String userType,String userId){
	    	CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
	    	return cloudPlatformsUtils.submitOrder(userName,goodsuuid,userType,userId,0);
	    }
	    
	    /**
	     * Runs on the background thread. It needs activation info with a login name and user id
	     * plus a non-empty book id; otherwise it returns the default failure text and clears
	     * mOrderInfo. For book id P1 the request body is an array holding one object with uuid P1,
	     * resourceType 1 and count 1.
	     */
	    private String submitOrder(String bookId){
	    	ActivateInfos activateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
	    	OrderInfo orderInfo = null;
	    	String retMsg = "生成订单失败";
	    	Log.i("","submitOrder");
	    	if(activateInfos != null){
	    	    String loginName = activateInfos.getLoginName();
	    	    String userType = activateInfos.getUserType();
	    	    String userId = activateInfos.getUserid();
	    	    if(!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(userId)&& !TextUtils.isEmpty(bookId)){
	    		    JSONArray jsonArray = new JSONArray();
		    		JSONObject jsonObject = new JSONObject();
		    		try{	    
						jsonObject.put("uuid", bookId);
						jsonObject.put("resourceType", 1);
						jsonObject.put("count", 1);
						jsonArray.put(jsonObject);
		    		} catch(JSONException e){
		    			e.printStackTrace();
		    		}				

		    		Log.i("","userName: "+loginName);
		    		Log.i("","json: "+jsonArray.toString());
		    		
		    		// A JSONObject result is the error shape, and its "errorcode" becomes the
		    		// returned text; any other result is read as CloudData and parsed into an
		    		// OrderInfo.
		    		Object paperOrderinfo = createOrder(loginName,jsonArray.toString(),userType,userId);
		    		boolean isError = paperOrderinfo instanceof JSONObject;
		    		if(isError){
		    			Log.i("","生成订单失败");
		    			JSONObject jsonInfo = (JSONObject)paperOrderinfo;
		    			try {
							// If "errorcode" is absent, getString throws, the exception is only
							// printed, and the default failure text is returned.
							retMsg = jsonInfo.getString("errorcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
		    		} else {
		    	    	Log.i("","生成订单成功");
		    			orderInfo = CloudPlatformsUtils.getJsonItem(OrderInfo.class,
				    				((CloudData) paperOrderinfo).getData());
						if(orderInfo != null){
			    			Log.i("","orderInfo -getOrderNo: "+orderInfo.getOrderNo());
				    	    Log.i("","orderInfo  -getIsfree: "+orderInfo.getIsfree());
				    	    Log.i("","orderInfo  -getTotalMoney: "+orderInfo.getTotalMoney());
				    	    Log.i("","orderInfo  -getAccountMoney: "+orderInfo.getAccountMoney());
				    	    Log.i("","orderInfo  -getIosMoney: "+orderInfo.getIosMoney());
				    	    retMsg = "生成订单成功";
						}
		    		}
	    	    }
	    	}
            // Assigned on every path, so a failed attempt leaves null here and onPostExecute shows
            // a toast instead of opening a payment screen.
            mOrderInfo = orderInfo;
	    	return retMsg;
	    }
	    
	    private void gotoCartPayActivity(OrderInfo orderInfo){
	    	// Opens payment only when the order number is non-empty; the order id, total money and
	    	// account money go along as extras with orderType 0.
	    	if(orderInfo != null && !StringUtil.isEmpty(orderInfo.getOrderNo())){
	    		Intent intent = new Intent(mContext,CartPayActivity.class);
				intent.putExtra("orderId", orderInfo.getOrderNo());
				intent.putExtra("totalMoney", orderInfo.getTotalMoney());
				intent.putExtra("accountMoney", orderInfo.getAccountMoney());
				intent.putExtra("orderType", 0);
				startActivity(intent);
	    	}
	    }
		private void exit(){
			// When started from the "fromMoodle" path, main is opened with goto = "home" before
			// this screen finishes.
			if(mFromMoodle != null && mFromMoodle.equals("yes")){
				gotoMain("home");
			}
			finish(); 
		}
	
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back runs exit, and the super result is still returned so default key handling
			// continues.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				exit();
			}
			return super.onKeyDown(keyCode, event);
		}


		
		/**
		 * Runs on the UI thread from GetDataTask.onPostExecute. A null paper hides the name, type,
		 * price and subject views; otherwise each field is filled, with an empty value written as
		 * "" so text left from an earlier item is cleared.
		 */
		private void updateView() {
			if (mPaperInfo == null) {
				mTvName.setVisibility(View.INVISIBLE);
				mTvPaperType.setVisibility(View.INVISIBLE);
				mTvPrice.setVisibility(View.INVISIBLE);
				mTvPrice1.setVisibility(View.INVISIBLE);
				mTvPrice1Info.setVisibility(View.INVISIBLE);
				mTvSubject.setVisibility(View.INVISIBLE);
			} else {
				// 名称
				if (!StringUtil.isEmpty(mPaperInfo.getTkSystopic())) {
					mTvName.setText(mPaperInfo.getTkSystopic());
				} else {
					mTvName.setText("");
				}

				// 价格
				String price = mPaperInfo.getPrice();
				// Both strings come from getPrice, so when the price is non-empty they are equal
				// and the equality check below hides the second price row and its label.
				String price1 = mPaperInfo.getPrice();
				if (StringUtil.isEmpty(price)) {
					price = price1;
				}
				if (!StringUtil.isEmpty(price)) {
					mTvPrice.setVisibility(View.VISIBLE);
					try {
						// Formats with two decimals: "12.5" shows 12.50 and "0" gives 0.00, which
						// is replaced by the free label with the compound drawables removed. A
						// value such as "abc" makes parseFloat throw, and the raw text is shown
						// instead.
						DecimalFormat decimalFormat = new DecimalFormat("0.00");
						String currentPrice = decimalFormat.format(Float
								.parseFloat(price));
						if (!StringUtil.isEmpty(currentPrice)
								&& currentPrice.equals("0.00")) {
							currentPrice = "免费";
							mTvPrice.setCompoundDrawables(null, null, null,
									null);
						}
						mTvPrice.setText(currentPrice);
					} catch (Exception e) {
						mTvPrice.setCompoundDrawables(null, null, null, null);
						mTvPrice.setText(price);
					}
					// ORs the strike-through flag into the existing paint flags so the other flags
					// are kept.
					mTvPrice1.getPaint().setFlags(mTvPrice1.getPaint().getFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					mTvPrice.setVisibility(View.GONE);
				}
				if (!StringUtil.isEmpty(price1)) {
					if (!StringUtil.isEmpty(price)
							&& price.equals(price1)) {
						mTvPrice1Info.setVisibility(View.INVISIBLE);
						mTvPrice1.setVisibility(View.INVISIBLE);
					} else {
						mTvPrice1Info.setVisibility(View.VISIBLE);
						mTvPrice1.setVisibility(View.VISIBLE);
						try {
							DecimalFormat decimalFormat = new DecimalFormat(
									"0.00");
							// When this branch is reached, "8" would display as ¥8.00, a zero
							// value hides the row, and an unparsable value is shown raw with the
							// label text cleared.
							String currentPrice1 = decimalFormat.format(Float
									.parseFloat(price1));
							if (!StringUtil.isEmpty(currentPrice1)
									&& currentPrice1.equals("0.00")) {
								price1 = "免费";
								mTvPrice1Info.setVisibility(View.GONE);
								mTvPrice1.setVisibility(View.GONE);
								mTvPrice1.setText(price1);
							} else {
								mTvPrice1.setText("¥" + currentPrice1);
							}
						} catch (Exception e) {
							mTvPrice1.setText(price1);
							mTvPrice1Info.setText("");
						}

					}
				} else {
					mTvPrice1.setText("");
					mTvPrice1.setVisibility(View.INVISIBLE);
					mTvPrice1Info.setVisibility(View.INVISIBLE);
				}

				// 试卷类型
				if (!StringUtil.isEmpty(mPaperInfo.getTkPaperkind())) {
					mTvPaperType.setText(mPaperInfo.getTkPaperkind());
				} else {
					mTvPaperType.setText("");
				}

				// 科目
				if (!StringUtil.isEmpty(mPaperInfo.getTkPapersubject())) {
					mTvSubject.setText(mPaperInfo.getTkPapersubject());
				} else {
					mTvSubject.setText("");
				}

				// 简介
				if (!StringUtil.isEmpty(mPaperInfo.getTkPapermemo())) {
					mTvGoodsBrief.setText(mPaperInfo.getTkPapermemo());
				} else {
					mTvGoodsBrief.setText("");
				}
				

				// Cover images are cached in memory and on disk and decoded as ARGB_8888.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.ARGB_8888).build();
				// The image URL is built by Formater.formatUrl from the fixed host string and the
				// paper's full icon URL.
				ImageLoader.getInstance().displayImage(
						Formater.formatUrl("cloud.example",
								mPaperInfo.getFullIconUrl()), mIvCover,
						options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// Failed and cancelled loads both fall back to the bundled
								// book_cover drawable.
								Bitmap b = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.book_cover);
								mIvCover.setImageBitmap(b);

							}

							@SuppressLint("NewApi")
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									// copy creates a separate immutable ARGB_8888 bitmap, so
									// drawImageShadow gets its own bitmap rather than the one the
									// loader handed over.
									Bitmap bitmap = loadedImage
											.copy(Bitmap.Config.ARGB_8888,
													false);
									Bitmap blurbBitmap;
									blurbBitmap = ImageUtils
											.drawImageShadow(bitmap,
													PaperDetailActivity.this);
									mIvCover.setImageBitmap(blurbBitmap);

								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								Bitmap b = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.book_cover);
								mIvCover.setImageBitmap(b);
							}
						});
			}
		}	
	
	
	private Object getPaperDetailInfoFromNet(String resourceId,String loginName){
	    // Thin wrapper; getPaperInfoFromNet interprets the result.
	    CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
    	return cloudPlatformsUtils.getPaperDetailById(resourceId,loginName);
    }
	
	/**
	 * Runs on the background thread and returns null unless activation info has a login name, the
	 * id is non-empty and the server answers with a CloudData. The fields are only logged here;
	 * updateView reads them later.
	 */
	private PaperDetail getPaperInfoFromNet(String resourceId) {
		PaperDetail paperDetail = null;
		Object bookDetailInfo = null;
		Log.i("","getPaperInfoFromNet");
		ActivateInfos activateInfos = ActivateInfosDao.getInstance()
				.getMyActivateInfos(mContext);
		if (activateInfos != null
				&& !TextUtils.isEmpty(activateInfos.getLoginName())
				&& !TextUtils.isEmpty(resourceId)) {
			bookDetailInfo = getPaperDetailInfoFromNet(resourceId,
					activateInfos.getLoginName());
			boolean isError = bookDetailInfo instanceof JSONObject;
			if(isError){
				Log.i("","getPaperInfoFromNet 1111");
			} else if(!isError){
				Log.i("","getPaperInfoFromNet 222");
				paperDetail = CloudPlatformsUtils.getJsonItem(PaperDetail.class,
                 ((CloudData) bookDetailInfo).getData());
				if(paperDetail != null){
					Log.i("","getDataFromNet 333 " );
	    			Log.i("","getId: "+paperDetail.getId());
	    			Log.i("","getIconUrl: "+paperDetail.getIconUrl());
	    			Log.i("","getPrice: "+paperDetail.getPrice());
	    			Log.i("","getTkPaperid: "+paperDetail.getTkPaperid());
	    			Log.i("","getTkPaperkind: "+paperDetail.getTkPaperkind());	    			
	    			Log.i("","getTkPapermemo: "+paperDetail.getTkPapermemo());
	    			Log.i("","getTkPapersubject: "+paperDetail.getTkPapersubject());
	    			Log.i("","getTkSystopic: "+paperDetail.getTkSystopic());
				}
			}
		}
		return paperDetail;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onDestroy()
	{ 
		// Releases the popup and closes the database; tasks still running after this can no longer
		// use textBookSQLiteDatabase.
		if(mGoodsPopMenuView != null){
		    mGoodsPopMenuView.releaseRes();
		    mGoodsPopMenuView = null;
		}
		if(textBookSQLiteDatabase != null){
			textBookSQLiteDatabase.close();
			textBookSQLiteDatabase = null;
		}
		mCloudPlatformsUtils = null;
        super.onDestroy();
	}
	
	//跳转到搜索界面
	public void gotoSearchActivity(){
		// Opens SearchActivity.
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}
	//添加收藏的网络请求
	private Object addFavorFromNet(String userId,String bookId,String resType){
        // Thin wrapper; the caller passes "1" as the resource type.
        CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
    	return cloudPlatformsUtils.addFavorGoods(userId,bookId,resType);
    }
	
	private Object removeFavorFromNet(String userName,String bId){
		 CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
	     return cloudPlatformsUtils.removeFavorGoods(userName, bId);
	}   
	

	/**
	 * Returns true only when activation info holds a user id and the server result is not the
	 * JSONObject error shape.
	 */
	private boolean addFavorGoods(String bookId){
		Log.i("","addFavor");
    	ActivateInfos activateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(
                    mContext);
		if(activateInfos != null){
			String userId = activateInfos.getUserid();
		    if(!TextUtils.isEmpty(userId)){
		    	Object favorData = addFavorFromNet(userId,bookId,"1");
		    	boolean isError = favorData instanceof JSONObject;
		    	if(!isError){
		    	    Log.i("","收藏成功");
		    	    return true;
		    	}
			}
		}
		return false;
	}
	/**
	 * Same check as addFavorGoods, except that the user id goes into the userName parameter of
	 * removeFavorFromNet.
	 */
	private boolean removeFavorGoods(String bookId){
		Log.i("","addFavor");
    	ActivateInfos activateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(
                    mContext);
		if(activateInfos != null){
			String userId = activateInfos.getUserid();
		    if(!TextUtils.isEmpty(userId)){
		    	Object favorData = removeFavorFromNet(userId,bookId);
		    	boolean isError = favorData instanceof JSONObject;
		    	if(!isError){
		    	    Log.i("","收藏成功");
		    	    return true;
		    	}
			}
		}
		return false;
	} 
	/**
	 * Adds or removes the favor in the background, then reloads the favor list so that isFavored
	 * follows the server instead of being toggled locally. onPostExecute shows the result, redraws
	 * the icon and clears the in-progress flag.
	 */
	class DealFavorTask extends AsyncTask<String,Integer,String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String ...params) {
            String msg = null;
        	// No network skips both the request and the reload, so isFavored and the icon stay
        	// unchanged.
        	boolean isNetworkActive = HttpUtils.checkWiFiActive(mContext);
            if(isNetworkActive){
        	    if (mAddOrRemoveFavor) {
        	    	// mPaperInfo is non-null here because the click handler checked it before
        	    	// starting the task.
        	    	if (addFavorGoods(mPaperInfo.getTkPaperid()))
        	    		msg = "收藏成功";
        	    	else 
        	    		msg = "收藏失败";
                } else {
    				if (removeFavorGoods(mPaperInfo.getTkPaperid()))
    					msg = "取消收藏成功";
    				else 
    					msg = "取消收藏失败";
                }
        	    // Reloads the list even after a failed request, so the icon always reflects what
        	    // the server reports.
        	    loadFavorData();            
            } else {
        	    msg =  "网络未连接,请检查网络！";
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String result) {
        	MyAlertMessage.showToast(result, mContext);
            setFavorStatus();
            // Cleared last so a new tap can only start after the toast and icon update.
            isInAddFavorOperation = false;
        }
    }
	/**
	 * 通过接口把商品加入购物车
	 * @param username
	 * @param json
	 * @return
	 */	
	private Object addCartGoodsFromNet(String username,String json){
	    // Thin wrapper; addCartGoods builds the JSON and reads the result.
	    CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
    	return cloudPlatformsUtils.addCartGoods(username,json);
    }
	/**
	 * Runs on the background thread. The body is one object keyed "id" (the order request uses
	 * "uuid") with resourceType 1 and count 1. Only a JSONObject result is inspected: status "0"
	 * returns its errorcode or msg, any other status returns the success text, and a missing
	 * status again returns errorcode or msg. A CloudData result keeps the default failure text.
	 */
	private String addCartGoods(String bookId){
    	ActivateInfos activateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
    	String retMsg = "添加购物车失败";
    	Log.i("","addCartGoods");
    	if(activateInfos != null){
    	    String loginName = activateInfos.getLoginName();
    	    if(!TextUtils.isEmpty(loginName)&& !TextUtils.isEmpty(bookId)){
    	    	JSONArray jsonArray = new JSONArray();
	    		JSONObject jsonObject = new JSONObject();
	    		try{	    
					jsonObject.put("id", bookId);
					jsonObject.put("resourceType", 1);
					jsonObject.put("count", 1);
					jsonArray.put(jsonObject);
	    		} catch(JSONException e){
	    			e.printStackTrace();
	    		}				

	    		Log.i("","userName: "+loginName);
	    		Log.i("","json: "+jsonArray.toString());
	    		Object cartListData = addCartGoodsFromNet(loginName,jsonArray.toString());
	    		boolean isError = cartListData instanceof JSONObject;
	    		if(isError){
	    			Log.i("","添加购物车成功");
	    			JSONObject jsonInfo = (JSONObject)cartListData;
	    			try {
	    				// For example, status "1" returns the success text, while status "0" with
	    				// errorcode "E" returns "E".
	    				if (jsonInfo.has("status")) {
	    					if (jsonInfo.getString("status").equals("0")) {
	    						if (jsonInfo.has("errorcode")) {
									retMsg = jsonInfo.getString("errorcode");
	    						} else if (jsonInfo.has("msg")) {
									retMsg = jsonInfo.getString("msg");
								}
	    					} else {
								retMsg = "添加购物车成功";
	    					}

						} else {
							if (jsonInfo.has("errorcode")) {
								retMsg = jsonInfo.getString("errorcode");
							} else if (jsonInfo.has("msg")) {
								retMsg = jsonInfo.getString("msg");
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
	    		} 
    	    }
    	}
    	return retMsg;
    }
	
	/**
	 * Adds the item, then refreshes the cart cache and broadcasts the count. onPostExecute toasts
	 * the result, updates the badge when the cart is non-empty and clears the in-progress flag.
	 */
	class DealCartTask extends AsyncTask<String,Integer,String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String ...params) {
            String msg = "";
        	boolean isNetworkActive = HttpUtils.checkWiFiActive(mContext);
            if(isNetworkActive){
        	    if(mPaperInfo != null && mPaperInfo.getTkPaperid() != null){
            	    // The returned text is empty when the paper or its id is missing.
            	    msg = addCartGoods(mPaperInfo.getTkPaperid());
        	    }
        	    // Refetching here puts the new item into mCartItems, so the next add-cart tap is
        	    // rejected by checkIsInCart.
        	    updateCartCountView();
            } else {
        	    msg =  "网络未连接,请检查网络!";
            }
            return msg;
        }
        @Override
        protected void onPostExecute(String result) {
        	MyAlertMessage.showToast(result, mContext);
        	// An empty or null cart leaves the badge as it was.
        	if(mCartItems != null && mCartItems.size() > 0){
        		setCartNoticeView(mCartItems.size());
        	}
            isInAddCartOperation = false;
        }
    }

	
	/**
	 * Scans the cached cart for an item whose uuid equals the intent id. It returns false when the
	 * id is empty or the cache is null or empty.
	 */
	private boolean checkIsInCart(){
		boolean isExist = false;
		if(!StringUtils.isEmpty(mResourceId) && mCartItems != null && mCartItems.size()>0){
			for(CartItem cartItem:mCartItems){
				if(cartItem != null){
					if(!StringUtils.isEmpty(cartItem.getUuid()) && cartItem.getUuid().equals(mResourceId)){
				        isExist = true;
				        break;
					}
				}

			}
		}
		return isExist;
	}
	
	/**
	 * Runs on the background thread. It replaces mCartItems and broadcasts the "cartcount" action
	 * with the size, but only when the list has items, so a count of zero is never broadcast.
	 */
	private void updateCartCountView(){
        mCartItems = getCartData();
        if(mCartItems != null && mCartItems.size() >0){
            Intent intent = new Intent();
		    intent.putExtra("cartCount",mCartItems.size());
		    intent.setAction("com.galvovex.action.cartcount");
			mContext.sendBroadcast(intent);  
        }
	}

	/**
	 * Returns null without a network call when no activation info exists; otherwise the login name
	 * is passed on even if empty.
	 */
	private ArrayList<CartItem> getCartData(){
        ActivateInfos activateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
        ArrayList<CartItem> paperData = null;
        if(activateInfos != null){
    	    String loginName = activateInfos.getLoginName();
    	    paperData = getCartList(loginName);
        }
        return paperData;
    }
	private Object getCartListFromNet(String username) {
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		return cloudPlatformsUtils.getCartList(username);
	}
	/**
	 * A JSONObject result returns null. A CloudData result is mapped item by item into CartItem;
	 * null entries are skipped and a null data list yields an empty list.
	 */
	private ArrayList<CartItem> getCartList(String userName) {
		Log.i("", "getCartList");
		ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
		Object cartListData = getCartListFromNet(userName);
		boolean isError = cartListData instanceof JSONObject;
		if (isError) {
			Log.i("", "getCartList 1111");
			cartItems = null;
		} else {
			Log.i("", "getCartList 222");
			ArrayList<CartGoods> dataList = (ArrayList<CartGoods>) CloudPlatformsUtils
					.getJSONArray(CartGoods.class,
							((CloudData) cartListData).getData());
			if (dataList != null) {
				Log.i("", "getCartListFromNet 333, data size: "
						+ dataList.size());
				for (int i = 0; i < dataList.size(); i++) {
					CartGoods cartGoods = dataList.get(i);
					if (cartGoods != null) {
						Log.i("", "dataList " + i + " -getId: "
								+ cartGoods.getId());
						Log.i("", "dataList " + i + " -getCreatedate: "
								+ cartGoods.getCreatedate());
						Log.i("", "dataList " + i + " -getModifydate: "
								+ cartGoods.getModifydate());
						Log.i("", "dataList " + i + " -getQuantity: "
								+ cartGoods.getQuantity());
						Log.i("", "dataList " + i + " -getGoodsorpackage: "
								+ cartGoods.getGoodsorpackage());
						Log.i("", "dataList " + i + " -getSumYear: "
								+ cartGoods.getSumYear());
						Log.i("", "dataList " + i + " -getUserNumBeginYear: "
								+ cartGoods.getUserNumBeginYear());
						Log.i("", "dataList " + i + " -getGoodsname: "
								+ cartGoods.getGoodsname());
						Log.i("", "dataList " + i + " -getGoodsuuid: "
								+ cartGoods.getGoodsuuid());
						Log.i("", "dataList " + i + " -getGoodIcon: "
								+ cartGoods.getGoodsIcon());
						Log.i("", "dataList " + i + " -getUsername: "
								+ cartGoods.getUsername());
						Log.i("", "dataList " + i + " -getType: "
								+ cartGoods.getType());
						Log.i("", "dataList " + i + " -getPrice: "
								+ cartGoods.getPrice());
						Log.i("", "dataList " + i + " -getStartDate: "
								+ cartGoods.getStartDate());
						Log.i("", "dataList " + i + " -getEndDate: "
								+ cartGoods.getEndDate());
						CartItem item = new CartItem();
						item.setId(cartGoods.getId());
						item.setUuid(cartGoods.getGoodsuuid());
						item.setCover(cartGoods.getGoodsIcon());
						item.setName(cartGoods.getGoodsname());
						// A null price, quantity or modify date becomes 0. "12.5" gives 12.5f and
						// "2" gives 2, while a non-numeric string throws NumberFormatException out
						// of this method, and nothing here catches it.
						if (cartGoods.getPrice() != null) {
							item.setPrice(Float.parseFloat(cartGoods.getPrice()));
						} else {
							item.setPrice(0);
						}

						if (cartGoods.getQuantity() != null) {
							item.setQuantity(Integer.parseInt(cartGoods.getQuantity()));
						} else {
							item.setQuantity(0);
						}

						item.setType(cartGoods.getType());
						item.setInfo(null);
						if (cartGoods.getModifydate() != null) {
							item.setUpdateTime(Long.parseLong(cartGoods.getModifydate()));
						} else {
							item.setUpdateTime(0);
						}

						Log.i("", "dataList " + i + " -getId: " + item.getId());
						Log.i("", "dataList " + i + " -getUuid: "
								+ item.getUuid());
						Log.i("", "dataList " + i + " -getCover: "
								+ item.getCover());
						Log.i("", "dataList " + i + " -getPrice: "
								+ item.getPrice());
						Log.i("", "dataList " + i + " -getName: "
								+ item.getName());
						Log.i("", "dataList " + i + " -getQuantity: "
								+ item.getQuantity());
						Log.i("", "dataList " + i + " -getType: "
								+ item.getType());
						Log.i("", "dataList " + i + " -getInfo: "
								+ item.getInfo());
						Log.i("", "dataList " + i + " -getUpdateTime: "
								+ item.getUpdateTime());
						cartItems.add(item);
					}
				}
			}
		}
		return cartItems;
	}


	/**
	 * A positive count shows the badge with the number; zero or less hides it and clears the text.
	 * Callers in this class pass only positive sizes.
	 */
	public void setCartNoticeView(int count){
		if(count >0){
            mTab4NoticeImage.setVisibility(View.VISIBLE);
            mTab4NoticeText.setVisibility(View.VISIBLE);
            mTab4NoticeText.setText(count+"");
		} else {
            mTab4NoticeImage.setVisibility(View.GONE);
            mTab4NoticeText.setVisibility(View.GONE);
            mTab4NoticeText.setText("");
		}
	}

	private Object getFavorListFromNet(String userName){
	    // The parameter is named userName, but loadFavorData passes the user id.
	    CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
    	return cloudPlatformsUtils.getFavorList(userName);
    } 	
        //获取收藏夹数据，判断当前试卷是否已收藏
		private void loadFavorData() {
			ActivateInfos activateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(this);
			Log.i("","loadFavorData");
			if (activateInfos != null && !StringUtil.isEmpty(activateInfos.getUserid())){
					Object favorListData = getFavorListFromNet(activateInfos.getUserid());
					boolean isError = favorListData instanceof JSONObject;
					if(isError){
						Log.i("","loadFavorData 1111");	
						Log.i("","loadFavorData失败");	
							JSONObject jsonInfo = (JSONObject)favorListData;
							try {
								String retMsg = jsonInfo.getString("errorcode");
								Log.i("","loadFavorData retMsg: "+retMsg);	
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							
					} else if(!isError){
						Log.i("","loadFavorData 222");	
						ArrayList<FavorItem> dataList = (ArrayList<FavorItem>)CloudPlatformsUtils
								.getJSONArray(FavorItem.class,
										((CloudData) favorListData).getData());
						if (dataList != null) {
							Log.i("", "loadFavorData 333, data size: " + dataList.size());
							isFavored = false;
							for(int i = 0;i < dataList.size();i++){	
								FavorItem favroItem = dataList.get(i);
								if(favroItem != null){
									Log.i("","favorList " + i +" -getMerchandiseUuid: "+favroItem.getMerchandiseUuid());	
									Log.i("","favorList " + i +" -getMerchandiseName: "+favroItem.getMerchandiseName());
									if(mPaperInfo != null && !StringUtil.isEmpty(mPaperInfo.getTkPaperid()) && !StringUtil.isEmpty(favroItem.getMerchandiseUuid()) && favroItem.getMerchandiseUuid().equals(mPaperInfo.getTkPaperid())){
										Log.i("","onSuccess faovred");
										isFavored = true;
										return;
									} 
								}
							}
						} 
					}
						
				}
		}
	/**
	 * 设置收藏状态的图标
	 */
	public void setFavorStatus() {
		Drawable picture = null;
		Log.i("","setFavorStatus unfavor");
		Rect bounds = new Rect(0,0,AndroidUtils.transform(20), AndroidUtils.transform(20));
		picture = this.getResources().getDrawable(R.drawable.goods_favor);
		if (this.isFavored) {
			Log.i("","setFavorStatus favored");
			picture = this.getResources().getDrawable(R.drawable.goods_favored);
		}
		picture.setBounds(bounds);
		if(mIvFavor != null){
		    mIvFavor.setImageDrawable(picture);
		}
		
	}
	private void gotoMain(String flag){
	    // Opens MainActivity with a "goto" extra; this class passes "cart" or "home".
	    Intent intent = new Intent(mContext,MainActivity.class);
	    intent.putExtra("goto", flag);
	    mContext.startActivity(intent);
	}
	/**
	 * Runs inside DealMoodleTask's background work and returns a Message that carries only
	 * failures. what stays 0 on success, or -1 with an error text. The login call uses the field
	 * mUserMobile, and the phone argument is not read.
	 */
	public Message loginByPone(String phone){
		boolean mNetworkConnected = HttpUtils
				.checkWiFiActive(mContext);
		Message myMessage = new Message();
		CPUser oldUser  = CPUserDao.getInstance().getCPUserByUserType(mContext,"0");
		if (!mNetworkConnected) {
			myMessage.what = -1;
			myMessage.obj = mContext.getString(R.string.no_wifi_connecting);
		} else {//通过手机号登录
			Object loginCloudPlatformsData = loginPhone(mUserMobile);
			boolean isError = (loginCloudPlatformsData != null && loginCloudPlatformsData instanceof JSONObject) ? true : false;
			try {
				if (isError){
					JSONObject json = (JSONObject) loginCloudPlatformsData;
					// An error whose errorcode matches the specific timeout text leaves what at 0,
					// so DealMoodleTask shows no toast for it.
					if (!json.getString("errorcode").equals("网络超时，请重试。")){
						myMessage.what = -1;
						myMessage.obj = json.getString("errorcode");
					}
				}else {
					CPUser user = CloudPlatformsUtils
							.getJsonItem(CPUser.class,
									((CloudData) loginCloudPlatformsData).getData());
					if (user != null) {
						mUser = user;
						// A different earlier type "0" user (compared by user id) is unbound
						// through dealLogOut before the new user is saved, unless the new user's
						// type is "4". Otherwise the user is saved and the detail load starts at
						// once.
						if(oldUser != null && !"4".equals(mUser.getUsertype()) && !oldUser.getUserid().equals(mUser.getUserid())){
			    			dealLogOut();
			            } else {
			            	saveUserData(mUser);
			            	GetDataTask getDataTask = new GetDataTask();
	    					getDataTask.execute();
			            }
					}
				} 
			} catch (Exception e) {
				LogTag.i("", "login Exception:"+e.getMessage());
				myMessage.what = -1;
				myMessage.obj = "登录失败";
			}
		}	
		return myMessage;
	}
	private Object loginPhone(String phone) {
		return mCloudPlatformsUtils.getPhoneLoginData(phone);
	}
	
	/**
	 * 
	*<br>方法说明：存储登录信息
	*<br>输入参数：登录用户信息
	*<br>返回类型：void
	 */
	private void  saveUserData(CPUser cpUser){
			// A getter failure is caught here, so the commit below still runs.
			try {
				mEditor.putLong(Constant.LOGINSERVERTIME, cpUser.getSystime());
				mEditor.putInt(Constant.LOGINPERSONALOFFLINETIME, cpUser
						.getPersonlOfflineUseTime());
				Log.i("servertime", "调用了");
			} catch (Exception e) {
				e.printStackTrace();
			}
			mEditor.commit();
		
			CPUserDao.getInstance().saveCPUser(cpUser, mContext);
			// Registration completes asynchronously. For type "0" users the activation record that
			// loadData reads is written further down this method, and the callback runs whenever
			// registration finishes.
			XGPushManager.registerPush(mContext.getApplicationContext(),
					new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							deviceToken = XGPushConfig.getToken(mContext);
							mEditor.putString("devicetoken", deviceToken);
							mEditor.commit();
							loadData(deviceToken);
						}
						@Override
						public void onFail(Object data, int errCode, String msg) {
							Log.w(
									"TPush",
									"+++ register push fail. token:" + data
											+ ", errCode:" + errCode + ",msg:"
											+ msg);
							// On failure only the field is cleared; the token stored earlier in
							// preferences is kept.
							deviceToken = null;
						}
					});
			if ("0".equals(cpUser.getUsertype())) {
				cpUser.setLoginDate(System.currentTimeMillis());
				CPUserDao.getInstance().saveCPUser(cpUser, mContext);
				
				if ("0".equals(cpUser.getUsertype())) {
					// 登录成功时保存用户名、Id、角色
					this.saveSharedPreferences(cpUser);

					// 根据返回的角色设置用户类型
					this.setUserType(cpUser.getPersonRole());

					// ActivateInfo，有效信息写入
					ActivateInfos activateInfos = new ActivateInfos();
					activateInfos.setActivateState(1);
					activateInfos.setCloudversion(cpUser.getCloudversion());
					activateInfos.setGeneralKey(cpUser.getSecretKey());
					activateInfos.setUserid(cpUser.getUserid());
					activateInfos.setUserType(cpUser.getUsertype());
					activateInfos.setLoginName(cpUser.getLoginname());
					mEditor.putString("source_platform", cpUser.getSourcePlatform());
					mEditor.putString("source_orgcode", cpUser.getSourceOrgCode());
					mEditor.putString("source_loginname", cpUser.getSourceLoginName());
					ActivateInfosDao.getInstance().saveActivateInfos(activateInfos, mContext);

					DPSApplication.mStatus = 302;
					mEditor.putBoolean("is_loginout", false); //false为登入
					mEditor.commit();
				}
			}
		}

	/**
	 * POSTs the login name, user id and push token to the push endpoint with optype=0; logout
	 * sends the same fields with optype=1. Nothing is sent when no activation info exists, and
	 * errors are shown as a toast.
	 */
	private void loadData(String deviceToken) {
		final Context context = mContext;
		ActivateInfos activateInfos = ActivateInfosDao.getInstance()
				.getMyActivateInfos(mContext);
		if (activateInfos != null) {
			NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
			String url = "https://push.example/clientInterface/xingeController/upInfo.do";
			netWorkTask.execute(url, "loginName=" + activateInfos.getLoginName(),
					"userId=" + activateInfos.getUserid(),
					"token=" + deviceToken, "driveType=android",
					"tag=cloudCollege", "optype=0");
			netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
				@Override
				public void onSuccess(String result) {
					final UserListBean favList = JsonTool.toBean(
							result, UserListBean.class);
					if ("1".equals(favList.status) && favList.data != null) {
						favList.data.size();
					}
				}

				@Override
				public void onError(String strError) {
					Toast.makeText(context, strError, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * 
	*<br>方法说明：登录信息保存
	*<br>输入参数：CPUser对象
	*<br>返回类型：void
	 */
		private void saveSharedPreferences(CPUser user) {
			mEditor.putString("user_name", user.getLoginname());
			mEditor.putString("user_id", user.getUserid());
			mEditor.putString("user_role", user.getPersonRole());
			mEditor.putString("user_type", user.getUsertype());
			mEditor.commit();
		}

		/**
		 * 
		*<br>方法说明：用户身份类型判定
		*<br>输入参数：角色类型
		*<br>返回类型：void
		 */
		private void setUserType(String roleType) {
			if ("0".equals(roleType)) {
				DPSApplication.mUserType = "teacher";
			} else if ("1".equals(roleType)) {
				DPSApplication.mUserType = "student";
			} else if("2".equals(roleType)){
				DPSApplication.mUserType = "other";
			}
		}
	private void dealLogOut(){
    	// Active downloads are stopped before the unbind starts.
    	DownloadFileManager.getInstance().closeDownloadTask();
		UnbindTask unbindTask = new UnbindTask();
		unbindTask.execute();
    }
    /**
     * Runs the phone login and returns text only for failures. onPostExecute hides the progress
     * overlay only when there is text; on success the overlay stays until the GetDataTask started
     * by loginByPone hides it.
     */
    class DealMoodleTask extends AsyncTask<String,Integer,String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String ...params) {
            String msg = "";
        	boolean isNetworkActive = HttpUtils.checkWiFiActive(mContext);
            if(isNetworkActive){
            	Message loginMsg = loginByPone(mUserMobile);
            	if(loginMsg.what == -1 && loginMsg.obj != null){
            		msg = loginMsg.obj.toString();
            	}
            } else {
        	    msg =  "网络未连接,请检查网络!";
            }
            return msg;
        }
        @Override
        protected void onPostExecute(String result) {
        	if(!TextUtils.isEmpty(result)){
        		MyAlertMessage.showToast(result, mContext);
        		if(mProgressLayout != null){
        			if(mProgressBar != null){
        				mProgressBar.setVisibility(View.GONE);
        			}
        			mProgressLayout.setVisibility(View.GONE);
        		}
        	}
        }
    }

    /**
     * Detail must load before loadFavorData, which compares favor items against mPaperInfo.
     * onPostExecute ignores the returned text, so with no network it still renders and hides the
     * progress overlay, and updateView hides the fields because mPaperInfo is null.
     */
    class GetDataTask extends AsyncTask<String,Integer,String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String ...params) {
            String msg = "";
        	boolean isNetworkActive = HttpUtils.checkWiFiActive(mContext);
            if(isNetworkActive){
        	    mPaperInfo = getPaperInfoFromNet(mResourceId);
        	    updateCartCountView();
        	    loadFavorData();
            } else {
        	    msg =  "网络未连接";
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String result) {
            updateView();
    		if(mCartItems != null && mCartItems.size() > 0){
        		setCartNoticeView(mCartItems.size());
        	}
            setFavorStatus();
            // The overlay is hidden only while it is visible, so a second run does no extra work.
            if(mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE){
            	if(mProgressBar != null){
                    mProgressBar.setVisibility(View.GONE);
    			}
                mProgressLayout.setVisibility(View.GONE);
            }

        }
    }

	/**
	 * Shows a progress dialog, creates the order in the background, then opens payment when
	 * mOrderInfo is set or toasts the failure text. An empty result, for example when the paper id
	 * was missing, gets the generic failure toast.
	 */
	class SubmitOrderTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			MyAlertMessage.showCustomProgressBar("生成订单中...", mContext);
		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			boolean isNetworkActive = HttpUtils.checkWiFiActive(mContext);
			if (isNetworkActive) {
				if (mPaperInfo != null && mPaperInfo.getTkPaperid() != null) {
					msg = submitOrder(mPaperInfo.getTkPaperid());
				}
			} else {
				msg = "网络未连接";
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			MyAlertMessage.dismissProgress();
			if (mOrderInfo != null) {
			    gotoCartPayActivity(mOrderInfo);
			} else {
				if (!TextUtils.isEmpty(result)) {
					MyAlertMessage.showToast(result, mContext);
				} else {
					MyAlertMessage.showToast("生成订单失败!", mContext);
				}
			}
		}
	}
    
	/**
	 * Clears every database table, deletes some directories whole and only the contents of others,
	 * then clears the "data" preferences. SharedPreferences.Editor applies clear() before the puts
	 * on commit, so afterwards the file holds only has_insert_default_book_group = false.
	 */
	public void clearAllData(){
		textBookSQLiteDatabase.clearAllTableData();
		
		File download = new File(Constant.DOWNLOADSPATH);
	    if(download.exists()){
	        FileHandlerUtil.deleteDirectory(Constant.DOWNLOADSPATH);
	    }
	    File data = new File(Constant.DATAPATH);
	    if(data.exists()){
	        FileHandlerUtil.deleteDirectory(Constant.DATAPATH);
	    }
	    File user_data = new File(Constant.USER_DATA);
	    if(user_data.exists()){
	        FileHandlerUtil.deleteDirectory(Constant.USER_DATA);
	    }
	    File textbook_cover = new File(Constant.TEXTBOOK_COVER);
	    if(textbook_cover.exists()){
	        FileHandlerUtil.deleteDirectory(Constant.TEXTBOOK_COVER);
	    }	
	    File userdata = new File(Constant.USER_DATA);
	    if(userdata.exists()){
	        FileHandlerUtil.deleteDirectory(Constant.USER_DATA);
	    }
	    File audio = new File(Constant.TEXTBOOK_DOWNLAOD_DPUBS);
	    if(audio.exists()){
	        FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_DOWNLAOD_DPUBS);
	    }
	    File textbook_audiopath = new File(Constant.TEXTBOOK_AUDIOPATH);
	    if(textbook_audiopath.exists()){
	        FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_AUDIOPATH);
	    }
	    File textbook_dpubpath = new File(Constant.TEXTBOOK_DPUBPATH);
	    if(textbook_dpubpath.exists()){
	        FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_DPUBPATH);
	    }
	    File epub = new File(Constant.TEXTBOOK_EPUBPATH);
	    if(epub.exists()){
	        FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_EPUBPATH);
	    }
	    File imagepath = new File(Constant.TEXTBOOK_IMAGEPATH);
	    if(imagepath.exists()){
	        FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_IMAGEPATH);
	    }
	    File pdfpath = new File(Constant.TEXTBOOK_PDFPATH);
	    if(pdfpath.exists()){
	        FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_PDFPATH);
	    }
	    File videopath = new File(Constant.TEXTBOOK_VIDEOPATH);
	    if(videopath.exists()){
	        FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_VIDEOPATH);
	    }
		SharedPreferences sp = mContext.getSharedPreferences("data", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("has_insert_default_book_group", false);
		editor.clear(); 
		editor.commit();  
	}
    
    /**
     * Unbinds the earlier user's device on the server. A null result, including the
     * NullPointerException caught when no type "0" user exists, gives the failure text. On status
     * "1" it sends the push logout, resets the login preference keys, wipes local data and sets
     * the status to 301.
     */
    class UnbindTask extends AsyncTask<String, Integer, Void>{
    	private String message = null;
    	
    	@Override
    	protected void onPreExecute() {
    	}
    	
		@Override
		protected Void doInBackground(String... params) {
			Object cloudMessageObject = null;

			// The lookup uses the stored type "0" user, which is the earlier account, not the one
			// just logged in.
			CPUser cpUser = CPUserDao.getInstance().getCPUserByUserType(mContext, "0");
			try {
				CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
				cloudMessageObject = cloudPlatformsUtils.getCloudMessage("itname=unbindUserUdid",
																         "useId=" + cpUser.getUserid(),
				                                                         "udid=" + AndroidUtils.getDeviceId(mContext),
				                                                         "loginName=" + cpUser.getLoginname(),
				                                                         "udidtype=2");
			} catch (Exception e) {
				LogTag.e("SettingPopupMenu", "getPersonCert error");
				e.printStackTrace();
			}
			if (cloudMessageObject == null) {
				message = "注销失败！";
			} else {
				JSONObject msg = (JSONObject) cloudMessageObject;
				try {
					message = msg.getString("msg");
					// Matches only when status is the string "1"; a numeric 1 from the JSON does
					// not match, and message keeps the server's msg text.
					if ("1".equals(msg.get("status"))) {
						message = "注销成功！";
						final SharedPreferences sp = mContext.getSharedPreferences(
								"data", MODE_PRIVATE);
						// The token is read before clearAllData wipes the preferences; after the
						// wipe it would no longer be there.
						String deviceToken1 = sp.getString("devicetoken", "");
						logout(deviceToken1);
						SharedPreferences.Editor ed = sp.edit();
						ed.putBoolean("is_loginout", true);
						ed.putBoolean("check_update", false);
						ed.putString("source_platform", "");
						ed.putString("source_orgcode", "");
						ed.putString("source_loginname", "");
						ed.commit();
						try {
							clearAllData();		
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Set in finally so the status changes even if deleting files throws.
							DPSApplication.mStatus = 301;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Only a successful unbind saves the new user; GetDataTask runs either way, so the
			// detail page still loads after a failed unbind.
			if(message != null && message.equals("注销成功！")){
				saveUserData(mUser);
			}
			GetDataTask getDataTask = new GetDataTask();
			getDataTask.execute();
		}  
    }

    /**
     * Same push endpoint and fields as loadData but with optype=1 and the token passed in; errors
     * are shown as a toast.
     */
    private void logout(String devicetoken) {

		final Context context = mContext;
		ActivateInfos activateInfos = ActivateInfosDao.getInstance()
				.getMyActivateInfos(mContext);
		if (activateInfos != null) {
			NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
			String url = "https://push.example/clientInterface/xingeController/upInfo.do";
			netWorkTask.execute(url, "loginName=" + activateInfos.getLoginName(),
					"userId=" + activateInfos.getUserid(),
					"token=" + devicetoken, "driveType=android",
					"tag=cloudCollege", "optype=1");
			netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
				@Override
				public void onSuccess(String result) {
					final UserListBean favList = JsonTool.toBean(
							result, UserListBean.class);
					if ("1".equals(favList.status) && favList.data != null) {
						favList.data.size();
					}
				}

				@Override
				public void onError(String strError) {
					Toast.makeText(context, strError, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
