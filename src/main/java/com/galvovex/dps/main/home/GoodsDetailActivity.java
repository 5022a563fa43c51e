/*
 * Shows the detail page of one sellable book. From that page the user can favor it, add it to the
 * cart, order it, download it, open it in a reader or share it. onCreate and onNewIntent read the
 * resource id and type from Intent extras, then pass through dealMoodle, which either logs in by
 * phone first or goes straight to loadData. GetGoodsInfoTask fills mGoodsInfo off the main thread
 * and draws it with updateGoodsInfoView, then posts mTaskRunnable, which starts the comments and
 * recommendation tasks. Each network action runs in an AsyncTask whose background part writes
 * shared fields (mGoodsInfo, the comment lists, mSaleBooks, mCartItems, isFavored, mOrderInfo),
 * and its onPostExecute renders them. onDestroy sets isDestroy, which makes the background helpers
 * stop early and the later tasks skip their UI updates.
 */
package com.galvovex.dps.main.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.CartItem;
import com.galvovex.dps.db.cf.entity.GoodsInfo;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.dao.CPUserDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.cloudplatforms.entity.CartGoods;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.entity.CommentsItem;
import com.galvovex.dps.db.cloudplatforms.entity.FavorItem;
import com.galvovex.dps.db.cloudplatforms.entity.GoodsComments;
import com.galvovex.dps.db.cloudplatforms.entity.GoodsDetail;
import com.galvovex.dps.db.cloudplatforms.entity.OrderInfo;
import com.galvovex.dps.db.cloudplatforms.entity.RelatedResource;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.founderreader.UnityPlayerNativeActivity;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.main.adapter.BookCommentsAdapter;
import com.galvovex.dps.main.bean.AssociateResource;
import com.galvovex.dps.main.bean.UserListBean;
import com.galvovex.dps.main.cart.CartPayActivity;
import com.galvovex.dps.main.my.AlertDialog;
import com.galvovex.dps.utils.ARUtil;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.SdcardUtils;
import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.utils.image.ImageUtils;
import com.galvovex.dps.utils.image.ImageWorker;
import com.galvovex.dps.utils.share.QQShareUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.gradationscroll.MyListView;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.galvovex.dps.view.gradationscroll.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.oblefen.ToastUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields here are written both on the UI thread and inside AsyncTask.doInBackground. The flags
 * isInAddCartOperation, isInAddFavorOperation and isBuy each allow only one request of their kind
 * to run at a time, and each is released in the matching task's onPostExecute.
 */
public class GoodsDetailActivity extends Activity{

	/**
	 * Resource type sent with every related-resource query in getBookRelatedResource;
	 * recommendations are always requested as books, whatever mBookType is.
	 */
	private static final String RES_TYPE="book";
	private Context mContext;
	
	/**
	 * Key from the stored activation record. It is passed to the reader either as the "generalkey"
	 * extra or into AndroidUtils.getPassport. It stays null when no activation record exists at
	 * creation time.
	 */
	private String mGeneralkey;
	private ImageWorker mImageWorker;
	
	/**
	 * Codes for the Message that loginByPone returns. In the code here only MSG_ERROR and
	 * MSG_ALL_CONDITIONS_GOOD are ever assigned, and DealMoodleTask reacts only to MSG_ERROR.
	 */
	private static final int MSG_IS_ORGANIZATION = 2;
	private static final int MSG_INTERNET_NOT_CONNECT = 1;
	private static final int MSG_ERROR = -1;
	private static final int MSG_ALL_CONDITIONS_GOOD = 3;
	
	private static final int MSG_CANNOT_USER_CLIENT_AND_GO_TO_EMPOWERVIEW = 6;
	private static final int  MSG_CANNOT_USER_CLIENT_NEED_REFLASH_CERT = 7;
	private static final int MSG_CAN_USE_CLIENT_AND_SHOW_ALERTINFO = 4;
	private static final int MSG_CANNOT_USER_CLIENT_BUT_SHOW_ALERTINFO = 5;
	
	/**
	 * Server codes for a related resource's type, which getRelatedResourceType maps to local book
	 * types: 5 and 6 become 1, 7 becomes 4, 8 becomes 7, and anything else becomes 0.
	 */
	private static final int RELATED_RES_TYPE_BOOK=5;
	private static final int RELATED_RES_TYPE_MEDIA=6;
	private static final int RELATED_RES_TYPE_PAPER=7;
	private static final int RELATED_RES_TYPE_PAPERBOOK=8;
	
	
	private TextView mTvCommentsHeaderLeft,mTvCommentsHeaderRight;
	private ImageView mIvHeaderList,mIvReturn;
	private ImageView mIvCover;
	private TextView mTvType;
	private TextView mTvName,mTvPrice,mTvPrice1,mTvPrice1Info;
	private TextView mTvAuthor,mTvAuthorInfo;
	private TextView mTvPublish,mTvPublishInfo;
	private TextView mTvGoodsBrief,mTvGoodsMore,mTvGoodsRecommendTitle,mTvGoodsCatalog;
	private TextView mTvCommentsMore;
	private MyListView mCommentsListView;
	/**
	 * Preview list under the goods tab, holding at most the first three comments.
	 * updateGoodsCommentsView and updateView refill it in place.
	 */
	private ArrayList<CommentsItem> mCommentsList = new ArrayList<CommentsItem>();
	/**
	 * Full list for the comment level currently selected in the comments tab. setAllComments
	 * rebuilds it in place, so mCommentsAdapter1, which holds this same list object, sees the new
	 * rows.
	 */
	private ArrayList<CommentsItem> mCommentsList1 = new ArrayList<CommentsItem>();
	private RelativeLayout mRlFavor;
	private ImageView mIvFavor;
	private RelativeLayout mRlCart;
	private TextView mTvFavor,mTvAddCart,mTvBuy,mTvBuyStatus;
	private View afterBuy;
	private ImageView mTvBuyDivider;
	private View tvShare;
	private TextView mTvDetail,mTvGoods,mTvComments;
	private RelativeLayout mGoodsDetailLayout,mGoodsCommentsLayout,mGoodsContentLayout,mCatalogLayout,mGoodsBriefLayout;
	private TextView mTvDetailDesc,mTvDetailAuthorInfo,mTvDetailCatalog,mTvDetailBookInfo,mTvInfo;
	private TextView mTvDetailDescTitle,mTvDetailAuthorInfoTitle,mTvDetailCatalogTitle,mTvDetailBookInfoTitle;
	private BookCommentsAdapter mCommentsAdapter,mCommentsAdapter1;
	private TextView mTvCommentsAll,mTvCommentsGood,mTvCommentsMid,mTvCommentsBad;
	private ListView mCommentsListView1;
	private RelativeLayout mProgressLayout,mGoodsRecommendLayout;
	private LinearLayout mRecommendLayout,mGoodsBottomLayout,mBottomBuyLayout;
	private TextView mTvGoodsAssociate;
	private LinearLayout mCommentLayout;
	private ImageView mTab4NoticeImage;
	private TextView mTab4NoticeText;
	private RelativeLayout mTopLayout;
	/**
	 * Comment filter levels, used by setCommentsView for tab styling and by setAllComments to pick
	 * the source list; any other value is treated as ALL.
	 */
	private static final int COMMENTS_TYPE_ALL = 0;
	private static final int COMMENTS_TYPE_GOOD = 1;
	private static final int COMMENTS_TYPE_MID = 2;
	private static final int COMMENTS_TYPE_BAD = 3;
	private int mCurrentCommentsLevel = COMMENTS_TYPE_ALL; 
	/**
	 * Direction of the next DealFavorTask: true adds the goods to favorites, false removes it. It
	 * is set from isFavored just before the task starts.
	 */
	private boolean mAddOrRemoveFavor = false;
	/**
	 * Whether the goods is in the user's favorites. updateGoodsInfoView sets it from
	 * favorite_status, and loadFavorData from the server favorites list. setFavorStatus turns it
	 * into the heart icon.
	 */
	private boolean isFavored = false;
	/**
	 * True only between onResume and onPause; openBook acts only while it is true.
	 */
	private boolean isFront = false;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Cart contents last fetched by updateCartCountView. It is null before the first fetch or
	 * after a failed one, and checkIsInCart scans it for the current uuid.
	 */
	private ArrayList<CartItem> mCartItems = null;		
	private boolean isInAddCartOperation = false;
	private boolean isInAddFavorOperation = false;
	/**
	 * Single listener for every clickable view in the page; it dispatches on the view id.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	switch (v.getId()) {
			case R.id.iv_topmenu_left_image:
				exit();
				break;		
			// Selecting a top tab enlarges and bolds its label, colours it blue and shows only its
			// layout. The other two layouts become INVISIBLE, so they keep their space in the
			// parent.
			case R.id.tv_topmenu_detail:
				mTvDetail.setTextSize(14);
				mTvDetail.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				mTvGoods.setTextSize(12); 
				mTvGoods.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				mTvComments.setTextSize(12); 
				mTvComments.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				mTvDetail.setTextColor(Color.parseColor("#0099ff"));
				mTvGoods.setTextColor(Color.parseColor("#4a4a4a"));
				mTvComments.setTextColor(Color.parseColor("#4a4a4a"));
				mGoodsDetailLayout.setVisibility(View.VISIBLE);
				mGoodsContentLayout.setVisibility(View.INVISIBLE);
				mGoodsCommentsLayout.setVisibility(View.INVISIBLE);
				break;
			case R.id.tv_topmenu_goods:
				mTvDetail.setTextSize(12); 
				mTvDetail.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				mTvGoods.setTextSize(14);
				mTvGoods.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				mTvComments.setTextSize(12); 
				mTvComments.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				mTvDetail.setTextColor(Color.parseColor("#4a4a4a"));
				mTvGoods.setTextColor(Color.parseColor("#0099ff"));
				mTvComments.setTextColor(Color.parseColor("#4a4a4a"));
				mGoodsDetailLayout.setVisibility(View.INVISIBLE);
				mGoodsContentLayout.setVisibility(View.VISIBLE);
				mGoodsCommentsLayout.setVisibility(View.INVISIBLE);
				// The goods tab also scrolls its ScrollView back to the top.
				mScrollview.smoothScrollTo(0, 0);
				break;
			case R.id.tv_topmenu_comments:
				mTvDetail.setTextSize(12); 
				mTvDetail.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				mTvGoods.setTextSize(12); 
				mTvGoods.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				mTvComments.setTextSize(14);
				mTvComments.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				mTvDetail.setTextColor(Color.parseColor("#4a4a4a"));
				mTvGoods.setTextColor(Color.parseColor("#4a4a4a"));
				mTvComments.setTextColor(Color.parseColor("#0099ff"));
				mGoodsDetailLayout.setVisibility(View.INVISIBLE);
				mGoodsContentLayout.setVisibility(View.INVISIBLE);
				mGoodsCommentsLayout.setVisibility(View.VISIBLE);
				break;
			// Opens the share popup anchored on the header icon. The cover was set through
			// setImageBitmap, so it is read back as a BitmapDrawable for the thumbnail; if no
			// cover is set yet, thumb stays unset.
			case R.id.iv_topmenu_right_image:
				GoodsPopupMenu.ShareParam share = new GoodsPopupMenu.ShareParam();
				share.platformType = "weixin";
				share.originType = 2;
				share.resourceType = 0;
				if(mGoodsInfo!=null){
					share.resourceUuid = mGoodsInfo.getUuid();
					share.title = mGoodsInfo.getName();
					share.description = mGoodsInfo.getDescritpion();
				}
				BitmapDrawable bd = (BitmapDrawable) mIvCover.getDrawable();
				if(bd!=null){
					share.thumb = bd.getBitmap();
				}
				mGoodsPopMenuView = new GoodsPopupMenu(mContext, mIvHeaderList, share);
				mGoodsPopMenuView.showPopupWindow();
				break;
			// Toggles the favorite only when the goods has a uuid and no favor request is running.
			// isFavored decides whether the task adds or removes it.
			case R.id.rl_bottommenu_favor:
				if(mGoodsInfo!=null&&!StringUtils.isEmpty(mGoodsInfo.getUuid())){
					if(!isInAddFavorOperation){
						isInAddFavorOperation = true;		
						if(isFavored){    //已收藏则取消收藏
							mAddOrRemoveFavor = false;
						}else{
							mAddOrRemoveFavor = true;
						}
						DealFavorTask addFavorTask = new DealFavorTask();
						addFavorTask.execute();
					}
				}
				break;
			// The cart icon leaves for the main screen on its cart tab; gotoMain also finishes
			// this activity.
			case R.id.rl_bottommenu_cart:
				gotoMain("cart");
				break;
			
			case R.id.tv_bottommenu_share:
				share();
				break;
			case R.id.tv_bottommenu_buy_status:
				// Tag written by updateGoodsInfoView: 1 means bought but not downloaded, so start
				// the download; 2 means downloaded, so open the reader. The tag is always set
				// before this listener is attached.
				Integer buyStatus = (Integer) v.getTag();
				if(1 == buyStatus){ // 已购买未下载，开始下载
					if(!HttpUtils.checkWiFiActive(GoodsDetailActivity.this)){
						MyAlertMessage.showToast("网络异常!", GoodsDetailActivity.this);
						return;
					}
					// The download stub can be inflated only once, so the field is cleared
					// afterwards. A second click then finds the already inflated views through
					// findViewById.
					if (mVsDownload != null) {
						mVsDownload.inflate();
						mVsDownload = null;
					}
					ImageView btnDownloadState = (ImageView) findViewById(R.id.iv_download_state);
					TextView tvDownloadState = (TextView) findViewById(R.id.tv_download_state);
					ProgressBar pbBookDownload = (ProgressBar) findViewById(R.id.pb_book_download);	
					if (btnDownloadState != null) {
						btnDownloadState.setVisibility(View.GONE);
						tvDownloadState.setVisibility(View.VISIBLE);
						tvDownloadState.setText("准备下载中");
						pbBookDownload.setVisibility(View.VISIBLE);
						afterBuy.setVisibility(View.GONE);
						// BookDownloadView drives the progress bar and status text for mBook.
						// afterBuy is hidden while downloading and is handed over so the view can
						// restore it.
						mBookDownloadView = new BookDownloadView(mContext,btnDownloadState,pbBookDownload, 
								tvDownloadState,mTvBuyStatus,afterBuy,mBook);
						mBookDownloadView.startDownloadBook();
					}
				}else if(2 == buyStatus){ // 已下载，打开阅读
					gotoReader();
				}				
				break;					
			case R.id.tv_bottommenu_add_cart:
				// Add-to-cart is refused in three cases: buyStatus "1" (already bought); sales
				// status "8", which shows the server's message if any; and a uuid already in
				// mCartItems. Otherwise DealCartTask runs, guarded by isInAddCartOperation.
				if(mGoodsInfo!=null&&!StringUtils.isEmpty(mGoodsInfo.getUuid())){
					if(!StringUtils.isEmpty(mGoodsInfo.getBuyStatus()) 
							&& mGoodsInfo.getBuyStatus().equals("1")){
						MyAlertMessage.showToast("此商品已购买!", mContext);
						return;
					}		
					if (!StringUtils.isEmpty(mGoodsInfo.getIntSalesStatus())
							&& mGoodsInfo.getIntSalesStatus().equals("8")) {

						if (!StringUtils.isEmpty(mGoodsInfo
								.getSalesStatusShowMsg())) {
							MyAlertMessage.showToast(
									mGoodsInfo.getSalesStatusShowMsg(), mContext);
						}

						return;
					} 
					else if(checkIsInCart()){
						MyAlertMessage.showToast("购物车中已存在!", mContext);
					}else{
						if(!isInAddCartOperation){
							isInAddCartOperation = true;
							DealCartTask task = new DealCartTask();
							task.execute();
						}
					}
				}	
				break;
			case R.id.tv_bottommenu_buy:
			    // isBuy is true while SubmitOrderTask runs and is reset in its onPostExecute, so a
			    // second tap only shows a wait toast.
			    if(isBuy)
			    {
				   Toast.makeText(GoodsDetailActivity.this, "正在生成订单请稍等", Toast.LENGTH_SHORT).show();	
				   return;
			    }
				// Ordering uses the same bought and status-8 checks as the cart button. It does
				// not check the cart, and on success it opens the payment screen.
				if(mGoodsInfo!=null&&!StringUtils.isEmpty(mGoodsInfo.getUuid())){
					if(!StringUtils.isEmpty(mGoodsInfo.getBuyStatus()) 
							&& mGoodsInfo.getBuyStatus().equals("1")){
						MyAlertMessage.showToast("此商品已购买!", mContext);
						return;
					}
					// 检查商品状态
					if (!StringUtils.isEmpty(mGoodsInfo.getIntSalesStatus())
							&& mGoodsInfo.getIntSalesStatus().equals("8")) {

						if (!StringUtils.isEmpty(mGoodsInfo
								.getSalesStatusShowMsg())) {
							MyAlertMessage.showToast(
									mGoodsInfo.getSalesStatusShowMsg(), mContext);
						}

						return;
					}
					isBuy = true;
					SubmitOrderTask orderTask = new SubmitOrderTask();
					orderTask.execute();
				}	
				break;
			case R.id.tv_associate:
				gotoPaperGoodsDetailActivity();
				break;
			case R.id.tv_goods_more:
				mTvDetail.performClick();
				break;
			// Switches to the detail tab first so its ScrollView is visible, then scrolls it to
			// the catalog text.
			case R.id.tv_goods_catalog:
				mTvDetail.performClick();
				ViewUtils.scrollToView(mDetailScrollview,
						mTvDetailCatalog);
				break;
			case R.id.tv_goods_comments_more:
				mTvComments.performClick();
				break;
			// The level must be stored before setAllComments runs, because setAllComments reads
			// mCurrentCommentsLevel to choose which list to copy into mCommentsList1.
			case R.id.tv_goodscomments_all:
				setCommentsView(COMMENTS_TYPE_ALL);
				mCurrentCommentsLevel = COMMENTS_TYPE_ALL;
				setAllComments();
				setComments1(mCommentsList1);
				break;
			case R.id.tv_goodscomments_good:
				setCommentsView(COMMENTS_TYPE_GOOD);
				mCurrentCommentsLevel = COMMENTS_TYPE_GOOD;
				setAllComments();
				setComments1(mCommentsList1);
				break;
			case R.id.tv_goodscomments_middle:
				setCommentsView(COMMENTS_TYPE_MID);
				mCurrentCommentsLevel = COMMENTS_TYPE_MID;
				setAllComments();
				setComments1(mCommentsList1);
				break;
			case R.id.tv_goodscomments_bad:
				setCommentsView(COMMENTS_TYPE_BAD);
				mCurrentCommentsLevel = COMMENTS_TYPE_BAD;
				setAllComments();
				setComments1(mCommentsList1);
				break;
			default:
				break;
			}
        }
    };
    
    /**
     * Bottom share dialog, built once by share() and reused on later taps.
     */
    private Dialog shareDialg;		
	
	private GoodsPopupMenu mGoodsPopMenuView;
	
	/**
	 * mDetailScrollview belongs to the detail tab and mScrollview to the goods tab.
	 */
	private ScrollView mDetailScrollview,mScrollview;	
	private GoodsInfo mGoodsInfo;
	/**
	 * Comment lists per level, replaced by getBookComments on a worker thread. Each stays null
	 * until the server returns that level, and all are cleared in onDestroy.
	 */
	private ArrayList<CommentsItem> mAllCommentsItems;
	private ArrayList<CommentsItem> mGoodCommentsItems;
	private ArrayList<CommentsItem> mMidCommentsItems;
	private ArrayList<CommentsItem> mBadCommentsItems;
	
	/**
	 * Related resources converted to SaleBook rows for the recommendation strip. It is null on
	 * failure or after destroy.
	 */
	private ArrayList<SaleBook> mSaleBooks;
	/**
	 * Linked paper or e-book resource. getBookInfoFromNet sets it as a side effect, only when the
	 * detail carries that field, and never resets it.
	 */
	private AssociateResource mAssociateResource;
	private SubModuleContentView4 mRecommendContentView;
	
	/**
	 * Set first thing in onDestroy. Background helpers check it before and after network calls and
	 * inside their loops, and return early once it is set.
	 */
	private boolean isDestroy = false;	
	private GetCommentsDataTask mGetCommentsDataTask;
	private GetRecommentDataTask mGetRecommentDataTask;
	private CloudPlatformsUtils mCloudPlatformsUtils = null;	
	private SharedPreferences mSp = null;
	private SharedPreferences.Editor mEditor = null;
	private IWXAPI api;
	private boolean mAutoLoginNextTime = false;
	
	private TextBookSQLiteDatabase textBookSQLiteDatabase = null;
	private TextBook mBook;
	private BookDownloadView mBookDownloadView;
	private ViewStub mVsDownload;
	
	private OrderInfo mOrderInfo;
	private CPUser mUser;
	private String deviceToken;
	/**
	 * Created during field initialisation on the UI thread, so the delayed runnable runs on the
	 * main looper. onDestroy removes the runnable and nulls the handler.
	 */
	private Handler mTaskHandler = new Handler();
	private ProgressBar mProgressBar;
	/**
	 * Each share target first checks that its client app package is installed. The dialog is
	 * dismissed after any click, including cancel, which falls into the default branch.
	 */
	View.OnClickListener mShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.xinlang:
				if(SdcardUtils.isInstall(mContext,"com.tencent.mobileqq")
						||SdcardUtils.isInstall(mContext,"com.tencent.tim") ){
					ToastUtil.showMessage(mContext, "分享到QQ好友");
					postToQQ();
				}else{
					ToastUtil.showMessage(mContext, "未安装QQ客户端！");
				}
				break;
			case R.id.wc:
				if(SdcardUtils.isInstall(mContext,"com.tencent.mm")){
					ToastUtil.showMessage(mContext, "分享到微信");
					postToWX();
				}else{
					ToastUtil.showMessage(mContext, "未安装微信客户端！");
				}
				break;
			case R.id.wc_circle:
                ToastUtil.showMessage(mContext, "分享到朋友圈");
				break;
			case R.id.other:
				ToastUtil.showMessage(mContext, "分享到其他");
				break;	
			default:
				break;
			}			
			shareDialg.dismiss();
		}
	};
	
	/**
	 * Starts the comments and recommendation tasks together and keeps both references so onDestroy
	 * can cancel them.
	 */
	Runnable mTaskRunnable = new Runnable() {
		@Override
		public void run() {
			mGetCommentsDataTask = new GetCommentsDataTask();
			mGetCommentsDataTask.execute();
			mGetRecommentDataTask = new GetRecommentDataTask();
			mGetRecommentDataTask.execute();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must exist before dealMoodle, because every task it may start renders into
		// them from onPostExecute.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goodsdetail_layout);
		StatusBarUtil.setAllTransparent(this);
		StatusBarUtil.StatusBarLightMode(this);
		mContext = this;
		textBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		mCloudPlatformsUtils = new CloudPlatformsUtils(mContext);
		// The "data" preferences file is shared with saveUserData, UnbindTask and clearAllData;
		// mEditor stays open for the life of the activity.
		mSp = mContext.getSharedPreferences("data", MODE_PRIVATE);
		mEditor = mSp.edit();
		ActivateInfos activateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
		if(activateInfos!=null){
			mGeneralkey = activateInfos.getGeneralKey();
		}
		
		mImageWorker = new ImageWorker(mContext);	
		// bookType 4 switches detail loading to the AR endpoint and sends resourceType 4 in cart,
		// order and favor requests; any other value, including the default 0, uses 0.
		Intent intent = getIntent();
		if(intent!=null){
			mResourceId = intent.getStringExtra("bookId");
			mBookType = intent.getIntExtra("bookType",0);
			mFromMoodle = intent.getStringExtra("fromMoodle");
			mUserMobile = intent.getStringExtra("userMobile");
		}
		initView();
		dealMoodle();
	}
	
	/**
	 * Creates the dialog once and reuses it. A dialog already showing is dismissed and shown
	 * again. The custom layout is set after show(), once the ProgressDialog has built its own
	 * content, so the custom view replaces it.
	 */
	public void showProgressDialog(){
		if(mProgressDialog==null){
			mProgressDialog = new ProgressDialog(this,com.galvovex.mobile.study.R.style.dialog);
			mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			mProgressDialog.setProgressStyle(0);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		if(mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		mProgressDialog.show();
		mProgressDialog.setContentView(R.layout.login_progressdialog);
	}
		
	public void dismissProgressDialog(){
		if(mProgressDialog!=null&&mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	/**
	 * Resource id of the goods, from the "bookId" extra; every detail, comment and
	 * related-resource request uses it.
	 */
	private String mResourceId;
	private String mFromMoodle = null;
	private String mUserMobile = null;
	private int mBookType=0;
	/**
	 * True while an order is being created; see the buy button and SubmitOrderTask.
	 */
	private boolean isBuy = false;
	
	/**
	 * With fromMoodle "yes" and a mobile number, DealMoodleTask logs in before loading. With "yes"
	 * but no number, nothing is loaded and the progress overlay stays. Any other value loads the
	 * page at once.
	 */
	private void dealMoodle(){
		if(mFromMoodle!=null&&mFromMoodle.equals("yes")){
			if(mUserMobile!=null){
				DealMoodleTask moodleTask = new DealMoodleTask();
				moodleTask.execute();
			}
		}else{
			loadData(); 
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent!=null){
			mResourceId = intent.getStringExtra("bookId");
			mBookType = intent.getIntExtra("bookType",0);
			mFromMoodle = intent.getStringExtra("fromMoodle");
			mUserMobile = intent.getStringExtra("userMobile");
		}
		dealMoodle();
	}
	//测试时间
	private long testTime;
	private long tesAllTime;
	
	/**
	 * Runs on THREAD_POOL_EXECUTOR, so the detail request is not queued behind other AsyncTasks
	 * started with execute(), which share one serial executor.
	 */
	private void loadData(){
		testTime=System.currentTimeMillis();
		 tesAllTime=System.currentTimeMillis();
		Log.i("", "goodsde GetGoodsInfoTask in start: "+testTime);
		GetGoodsInfoTask infoTask = new GetGoodsInfoTask();
		infoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Binds every view and wires the click listener. The progress overlay also gets the listener,
	 * which makes it clickable, so it swallows taps meant for the page beneath until it is hidden.
	 */
	private void initView(){
		mVsDownload = (ViewStub) findViewById(R.id.vs_download);
		
		mProgressLayout = (RelativeLayout)findViewById(R.id.progress_layout);
		mProgressLayout.setVisibility(View.VISIBLE);
		mProgressBar = (ProgressBar)findViewById(com.syteria.readerx.R.id.progress_bar);
		mProgressLayout.setOnClickListener(mClickListener);
		mGoodsContentLayout = (RelativeLayout)findViewById(R.id.goods_content_layout);
		mTopLayout = (RelativeLayout)findViewById(com.syteria.readerx.R.id.top_layout);
		mCatalogLayout = (RelativeLayout)findViewById(R.id.goods_layout_3);
		mGoodsBriefLayout = (RelativeLayout)findViewById(R.id.goods_layout_2);
		
		mBottomBuyLayout = (LinearLayout)findViewById(R.id.ll_bottommenu_11);
		mScrollview = (ScrollView)findViewById(R.id.goods_scrollview);
		// The page starts at the top with the goods tab styled as selected, matching the layout's
		// initially visible content.
		mScrollview.smoothScrollTo(0, 0);
		mDetailScrollview = (ScrollView)findViewById(R.id.detail_scrollview);
		mIvReturn = (ImageView)findViewById(R.id.iv_topmenu_left_image);
		mTvDetail = (TextView)findViewById(R.id.tv_topmenu_detail);
		mTvGoods = (TextView)findViewById(R.id.tv_topmenu_goods);
		mTvComments = (TextView)findViewById(R.id.tv_topmenu_comments);
		mIvHeaderList = (ImageView)findViewById(R.id.iv_topmenu_right_image);
		mTvGoods.setTextSize(14);
		mTvGoods.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		mIvCover = (ImageView)findViewById(R.id.iv_cover);
		mTvType = (TextView)findViewById(R.id.tv_type);
		mTvType.setVisibility(View.GONE);
		mTvName = (TextView)findViewById(com.syteria.readerx.R.id.tv_name);
		mTvPrice = (TextView)findViewById(R.id.tv_price);
		mTvPrice1 = (TextView)findViewById(R.id.tv_price_1);
		mTvPrice1Info = (TextView)findViewById(R.id.tv_price_info_1);
		mTvAuthorInfo = (TextView)findViewById(R.id.tv_author_info);
		mTvAuthor = (TextView)findViewById(R.id.tv_author);
		mTvPublishInfo = (TextView)findViewById(R.id.tv_publish_info);
		mTvPublish = (TextView)findViewById(R.id.tv_publish);
		mTvGoodsBrief = (TextView)findViewById(R.id.tv_goods_brief);
		
		mTvGoodsMore = (TextView)findViewById(R.id.tv_goods_more);	
		mTvGoodsCatalog = (TextView)findViewById(R.id.tv_goods_catalog);		
		mTvCommentsHeaderLeft = (TextView)findViewById(R.id.tv_goods_comments_header_left);
		mTvCommentsHeaderRight = (TextView)findViewById(R.id.tv_goods_comments_header_right);
		mTvCommentsMore = (TextView)findViewById(R.id.tv_goods_comments_more);
		mCommentsListView = (MyListView)findViewById(R.id.goods_comments_listview);
		mRlFavor = (RelativeLayout)findViewById(R.id.rl_bottommenu_favor);
		mIvFavor = (ImageView)findViewById(R.id.iv_favor);
		
		mRlCart = (RelativeLayout)findViewById(R.id.rl_bottommenu_cart);
		mTvAddCart = (TextView)findViewById(R.id.tv_bottommenu_add_cart);
		mTvBuy = (TextView)findViewById(R.id.tv_bottommenu_buy);
		mTvBuyStatus = (TextView)findViewById(R.id.tv_bottommenu_buy_status);
		afterBuy = findViewById(R.id.ll_after_buy);
		tvShare = findViewById(R.id.tv_bottommenu_share);
		mTvBuyDivider = (ImageView)findViewById(R.id.iv_divider_2);
	
		
		mGoodsDetailLayout = (RelativeLayout)findViewById(R.id.gooddetail_layout);
		mTvDetailDesc = (TextView)findViewById(R.id.tv_detail_desc);
		mTvDetailAuthorInfo = (TextView)findViewById(R.id.tv_detail_author);
		mTvDetailCatalog = (TextView)findViewById(R.id.tv_detail_catalog);
		mTvDetailBookInfo = (TextView)findViewById(R.id.tv_detail_book);
		mTvDetailDescTitle = (TextView)findViewById(R.id.tv_detail_desc_info);
		mTvDetailAuthorInfoTitle = (TextView)findViewById(R.id.tv_detail_author_info);
		mTvDetailCatalogTitle = (TextView)findViewById(R.id.tv_detail_catalog_info);
		mTvDetailBookInfoTitle = (TextView)findViewById(R.id.tv_detail_book_info);
		
		mGoodsCommentsLayout = (RelativeLayout)findViewById(R.id.goodscomments_layout);
		mTvCommentsAll = (TextView)findViewById(R.id.tv_goodscomments_all);
		mTvCommentsGood = (TextView)findViewById(R.id.tv_goodscomments_good);
		mTvCommentsMid = (TextView)findViewById(R.id.tv_goodscomments_middle);
		mTvCommentsBad = (TextView)findViewById(R.id.tv_goodscomments_bad);
		
		mCommentsListView1 = (ListView)findViewById(R.id.goodscomments_listview);	
		
		mGoodsBottomLayout = (LinearLayout)findViewById(com.syteria.readerx.R.id.bottom_layout);
		// Keeps the bottom bar drawn above the scrolling content.
		mGoodsBottomLayout.bringToFront();
		mGoodsRecommendLayout = (RelativeLayout)findViewById(R.id.goods_recommend_layout);
		mRecommendLayout = (LinearLayout)findViewById(R.id.recommend_content_layout);

		mCommentLayout = (LinearLayout)findViewById(R.id.comments_layout);
		mTab4NoticeImage = (ImageView)findViewById(R.id.tab_4_notice_image);
		mTab4NoticeText = (TextView)findViewById(R.id.tab_4_notice_text);
		
		mTvGoodsRecommendTitle = (TextView)findViewById(R.id.tv_goods_recommend_title);
		mTvGoodsAssociate = (TextView)findViewById(R.id.tv_associate);
		mTvInfo = (TextView)findViewById(R.id.tv_info);
		mTvGoodsAssociate.setOnClickListener(mClickListener);
		mIvReturn.setOnClickListener(mClickListener);
		mTvDetail.setOnClickListener(mClickListener);
		mTvGoods.setOnClickListener(mClickListener);
		mTvComments.setOnClickListener(mClickListener);
		mIvHeaderList.setOnClickListener(mClickListener);
		mTvGoodsMore.setOnClickListener(mClickListener);
		mTvGoodsCatalog.setOnClickListener(mClickListener);
		mTvCommentsMore.setOnClickListener(mClickListener);
		mRlFavor.setOnClickListener(mClickListener);
		mRlCart.setOnClickListener(mClickListener);
		mTvAddCart.setOnClickListener(mClickListener);
		mTvBuy.setOnClickListener(mClickListener);
		mTvCommentsAll.setOnClickListener(mClickListener);
		mTvCommentsGood.setOnClickListener(mClickListener);
		mTvCommentsMid.setOnClickListener(mClickListener);
		mTvCommentsBad.setOnClickListener(mClickListener);
		tvShare.setOnClickListener(mClickListener);
		
		// The comment filter starts on ALL, matching the default of mCurrentCommentsLevel.
		setCommentsView(COMMENTS_TYPE_ALL);
		if(mProgressLayout!=null){
			mProgressLayout.setVisibility(View.VISIBLE);
			mProgressLayout.bringToFront();
			if(mProgressBar!=null){
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isFront = true;
		if (mGoodsPopMenuView != null) {
			mGoodsPopMenuView.addShare();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		isFront = false;
	}
	/**
	 * Callable from outside: it repeats a tap on the buy-status button, which downloads or opens
	 * the book according to its tag. It does nothing while the page is in the background.
	 */
	public void openBook(){
		if(isFront){
			mTvBuyStatus.performClick();
		}
	}
	
	/**
	 * Builds the dialog once. It inflates the share layout, wires each target and cancel, sets the
	 * window animation and gravity, and makes the window span the display width, with y set to the
	 * display height. Later calls only show it again.
	 */
	public void share(){
		if (shareDialg == null) {
	shareDialg = new Dialog(mContext,R.style.AlertDialogStyle);
	LinearLayout	share = (LinearLayout) LayoutInflater.from(mContext).inflate(
		R.layout.share_layout, null);
	share.findViewById(R.id.xinlang).setOnClickListener(mShareClickListener);
	share.findViewById(R.id.wc).setOnClickListener(mShareClickListener);
	share.findViewById(R.id.wc_circle).setOnClickListener(
		mShareClickListener);
	share.findViewById(R.id.other).setOnClickListener(mShareClickListener);
	share.findViewById(R.id.cancle).setOnClickListener(
		mShareClickListener);
	shareDialg.setContentView(share);
	Window window = shareDialg.getWindow();
	window.setWindowAnimations(R.style.DialogAnim);
	window.setGravity(Gravity.CENTER);
	WindowManager.LayoutParams params = window.getAttributes();
	params.width = ((Activity) mContext).getWindowManager()
			.getDefaultDisplay().getWidth();
	params.x = 0;
	params.y = ((Activity) mContext).getWindowManager()
			.getDefaultDisplay().getHeight();

	shareDialg.onWindowAttributesChanged(params);
		}
		shareDialg.show();
	}
	/**
	 * Shares mBook's name as both title and summary, with its share URL and no image, through
	 * QQShareUtil. The result callbacks are empty, and nothing happens while mBook is null.
	 */
	private void postToQQ() {
		if (mBook != null) {
			String title = mBook.getTextBookName();
			String summary = mBook.getTextBookName();
			String targetUrl = mBook.getShareUrl();
			String imageUrl = null;
			String appName = "示例应用";			
			QQShareUtil.getInstantce().shareToQQ((Activity) mContext, title,
					summary, targetUrl, imageUrl, appName, "",
					new IUiListener() {
						@Override
						public void onCancel() {

						}

						@Override
						public void onComplete(Object arg0) {

						}

						@Override
						public void onError(UiError arg0) {

						}
					});
		}
	}

	/**
	 * Builds a WeChat webpage message from mBook's share URL and name. Setting session to true
	 * makes the scene the chat session rather than the timeline. The transaction id is the title
	 * plus the current millis, so each request is distinct.
	 */
	private void postToWX(){
		GoodsPopupMenu.ShareParam share = new GoodsPopupMenu.ShareParam();
		share.platformType = "weixin";
		share.originType = 2;
		share.resourceType = 0;
		
		if(mBook!=null){
			share.resourceUuid = mBook.getTextBookId();
			share.title = mBook.getTextBookName();
			share.description = mBook.getTextBookName();
		}
		DPSApplication.share=false;
		api=WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID",false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		WXWebpageObject webpage = new WXWebpageObject();

		share.url = mBook.getShareUrl();
		webpage.webpageUrl = share.url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = share.title;
		msg.description = share.description;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = share.title+System.currentTimeMillis();
		req.message = msg;

		share.session = true;
		req.scene = share.session ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		boolean b = api.sendReq(req);
		Log.i("aaa","b="+b);
	}
	/**
	 * True only when the goods has a uuid and an entry in mCartItems has the same uuid. It returns
	 * false for null or empty lists and for entries without a uuid.
	 */
	private boolean checkIsInCart(){
		boolean ret = false;
		if(mGoodsInfo!=null&&!StringUtils.isEmpty(mGoodsInfo.getUuid())){
			if(mCartItems!=null&&mCartItems.size()>0){
				for(CartItem itemNode :mCartItems){
					if(itemNode!=null&&!StringUtils.isEmpty(itemNode.getUuid())&&itemNode.getUuid().equals(mGoodsInfo.getUuid())){
						return true;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Opens the locally stored copy of this goods, looked up by the goods uuid. Nothing happens
	 * unless the row is both accredited and decompressed (both 1). The book type then picks the
	 * viewer.
	 */
	private void gotoReader(){		
		TextBook tbook =textBookSQLiteDatabase.getTextBookById(mGoodsInfo.getUuid());
		if(tbook==null){
			MyAlertMessage.showToast("此书不存在!", mContext);	
			return;
		}
			if(tbook.getHasAccredit()==1&&tbook.getHasDeCompressed()==1){
				int type = tbook.getBookType();
				// A local file must exist unless the type is 6 or an external type 1 or 2.
				// Example: type 1 with meta "external" skips the check and uses the file URL as
				// the path; type 1 without that meta needs localPath to exist.
				String localPath = textBookSQLiteDatabase.getTextBookLocalPath(tbook.getId());
				// 类型6及外部链接的类型1、2不检查本地文件
				if(type!=6&&
						(type!=1&&type!=2||tbook.getMeta()==null||!tbook.getMeta().equals("external"))&&
						(localPath==null||!(new File(localPath).exists()))){
					MyAlertMessage.showToast("此书不存在!",mContext);
					
					return;
				}
				if((type==1||type==2)&&tbook.getMeta()!=null&&tbook.getMeta().equals("external")){
					localPath = tbook.getFileUrl();
				}
				Log.i("book", "eeee====>>>>>>>textbook: "+ localPath);
				Log.i("book", "eeee====>>>>>>>bookType: "+ type );
				// Type 0 goes through gotoMainActivity, type -1 is rejected as not a valid
				// textbook, and types 1 and 2 open LoadingActivity with a passport built from the
				// book and mGeneralkey.
				if(type==0){				
					Log.i("dpub", "dpub====>>>>>>>textbook: "+ localPath);
					gotoMainActivity(localPath, tbook, tbook.getId());
				}else if(type==-1){
					MyAlertMessage.showToast("非有效电子教材", mContext);
				}else if(type==1||type==2){
					String passpwd = AndroidUtils.getPassport(mContext,
							tbook, mGeneralkey);
					Intent intent = new Intent(mContext, LoadingActivity.class);
					intent.putExtra("FILEDATA", localPath);
					intent.putExtra("bookID", tbook.getId());
					intent.putExtra("passport", passpwd);
					// Each branch that opens LoadingActivity first saves the book id under
					// "bookID" in preferences, committed before the activity starts.
					SharedPreferences.Editor editor = mSp.edit();
					editor.putString("bookID", tbook.getId());
					editor.commit();
					mContext.startActivity(intent);
				}else if(type==9){

					if (Build.VERSION.SDK_INT < 24) {
						Intent intent = new Intent("android.intent.action.VIEW");  
						intent.addCategory("android.intent.category.DEFAULT");  
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
						Uri uri = Uri.fromFile(new File(localPath));  
						intent.setDataAndType(uri, "application/vnd.ms-powerpoint");  
						mContext.startActivity(intent);
					}else{
						
						String provider = "com.galvovex.dps.founderreader";

						Intent intent = new Intent(Intent.ACTION_VIEW);

						Uri pptURI = FileProvider.getUriForFile(
								getApplicationContext(), provider, new File(localPath));

						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						intent.setDataAndType(pptURI,
								"application/vnd.ms-powerpoint");

						mContext.startActivity(intent);
					}

				}else if(type==13){
						String hint = "文件已下载，请进入"+ Constant.TEXTBOOK_ZIP+ "目录查看";
						AlertDialog eDialog = new AlertDialog(mContext).builder().setTitle("提示")
								.setMsg(hint).setTvGravity(Gravity.CENTER).setPositiveButton("确认", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});
						eDialog.show();
				}		
				else if(type==11){
					// Type 11 is passed to the AR screen through static fields in ARUtil, which
					// must be set before that activity starts. The book is then marked read in the
					// database.
					ARUtil.MODEL= "book";
					ARUtil.BOOK_PATH=localPath;
					//ar view 
					mContext.startActivity(new Intent(mContext,UnityPlayerNativeActivity.class));
					
					TextBookSQLiteDatabase textBookSQLiteDatabase = new TextBookSQLiteDatabase((DPSApplication.mContext));
					textBookSQLiteDatabase.updateTextBookColumnItem("read_progress", "已读", mGoodsInfo.getUuid());
				}
				
				else{
					// Any other type opens LoadingActivity with the general key instead of a
					// passport.
					Intent intent = new Intent(mContext, LoadingActivity.class);					
					intent.putExtra("FILEDATA", localPath);
					intent.putExtra("bookID", tbook.getId());
					intent.putExtra("generalkey", mGeneralkey);
					SharedPreferences.Editor	editor = mSp.edit();
					editor.putString("bookID", tbook.getId());
					editor.commit();
					startActivity(intent);
				}
			}
	}
	
	/**
	 * Opens a type 0 package. When downloadType is not 0 the main XML comes from the passport and
	 * must be non-empty; otherwise the folder must contain Main.xml. The journal is then loaded,
	 * and a non-null page content type rejects it as not a valid textbook.
	 */
	private void gotoMainActivity(String textbook,TextBook tbook,String bookId){
		if(tbook.getDownloadType()!=0){
			//不携带XML
			Constant.readMainxmlFromLocalFile=false;
			Constant.currentMainxml = AndroidUtils.getPassport(this, tbook, mGeneralkey);

			if(TextUtils.isEmpty(Constant.currentMainxml)){
				MyAlertMessage.showToast("mainxml错误!", mContext);	
				return;
			}
		}else{
			Constant.readMainxmlFromLocalFile=true;
			File f = new File(textbook+"/Main.xml");
			if(!f.exists()){
				MyAlertMessage.showToast("MainXml不存在,无效数据包!", mContext);	
				return;
			}
		}
		
	    File dir=new File(textbook);
	    Log.i("aaa",textbook+"="+dir.exists());
		// Loading the journal data comes before asking the engine's JournalService for the page
		// content type, since that check reads what was just loaded.
		DPSApplication.excutionService.loadJournalData(new File(textbook));
		JournalService journalService=DPSApplication.engine.getJournalService();
		String pageCotentType=journalService.getPageCotentType();
		if(pageCotentType!=null){
			MyAlertMessage.showToast("非有效电子教材", mContext);
		}else{
			Intent intent = new Intent(mContext, LoadingActivity.class);
			intent.putExtra("FILEDATA", textbook);
			intent.putExtra("bookID", bookId);
			SharedPreferences.Editor	editor = mSp.edit();
			editor.putString("bookID", bookId);
			editor.commit();
			startActivity(intent);
		}
	}
	
	/**
	 * Highlights the selected filter with the selected background and orange text and resets the
	 * other three. The default label sits just before the ALL case, so an unknown level styles as
	 * ALL.
	 */
	private void setCommentsView(int type){
		switch (type) {
		case COMMENTS_TYPE_GOOD:
			mTvCommentsAll.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsGood.setBackgroundResource(R.drawable.salebook_comments_style); 
			mTvCommentsMid.setBackgroundResource(R.drawable.salebook_comments_style1); 
			mTvCommentsBad.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsAll.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsGood.setTextColor(Color.parseColor("#e69b2e"));
			mTvCommentsMid.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsBad.setTextColor(Color.parseColor("#7d7d7d"));
			break;
	
		case COMMENTS_TYPE_MID:
			mTvCommentsAll.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsGood.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsMid.setBackgroundResource(R.drawable.salebook_comments_style);
			mTvCommentsBad.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsAll.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsGood.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsMid.setTextColor(Color.parseColor("#e69b2e"));
			mTvCommentsBad.setTextColor(Color.parseColor("#7d7d7d"));
			break;
		case COMMENTS_TYPE_BAD:
			mTvCommentsAll.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsGood.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsMid.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsBad.setBackgroundResource(R.drawable.salebook_comments_style);
			mTvCommentsAll.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsGood.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsMid.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsBad.setTextColor(Color.parseColor("#e69b2e"));
			break;
	
		default:
		case COMMENTS_TYPE_ALL:
			mTvCommentsAll.setBackgroundResource(R.drawable.salebook_comments_style);
			mTvCommentsGood.setBackgroundResource(R.drawable.salebook_comments_style1); 
			mTvCommentsMid.setBackgroundResource(R.drawable.salebook_comments_style1); 
			mTvCommentsBad.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsAll.setTextColor(Color.parseColor("#e69b2e"));
			mTvCommentsGood.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsMid.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsBad.setTextColor(Color.parseColor("#7d7d7d"));
			break;
		}
	}
	
	 /**
	  * Sends the order JSON for the given user. The trailing 0 is passed through unchanged, and a
	  * fresh CloudPlatformsUtils is built for each call.
	  */
	 private Object createOrder(String userName, String json,String userType,String userId) {
	        CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(mContext);
	        return cloudPlatformsUtils.submitOrder(userName, json,userType, userId, 0);
	    }
	 /**
	  * Runs on a worker thread. For bookType 4 and uuid "abc" the body is
	  * [{"uuid":"abc","resourceType":4,"count":1}]. A JSONObject result means failure and its
	  * errorcode becomes the message; otherwise the data parses into OrderInfo. mOrderInfo is
	  * always overwritten, so it stays null on any failure.
	  */
	 private String submitOrder(String uuid){
		 ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
		 String retMsg = "生成订单失败";
		 OrderInfo orderInfo = null;
		 Log.i("", "submitOrder");
		 if(user!=null){
			 String userName = user.getLoginName();
			 String userType = user.getUserType();
			 String userId   =user.getUserid();
			 if(!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(userId)&&!TextUtils.isEmpty(uuid)){
				JSONArray json = new JSONArray();
				JSONObject itemObj = new JSONObject();
				try {
					 itemObj.put("uuid", uuid);
					 if(mBookType==4){
						   itemObj.put("resourceType", 4);
					 }else{
						   itemObj.put("resourceType", 0);
					 }
					 itemObj.put("count", 1);
					 json.put(itemObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 Log.i("", "userName: "+userName);
				 Log.i("", "json: "+json.toString());
				 Object obj = createOrder(userName, json.toString(),userType,userId);
				 // Responses from CloudPlatformsUtils are told apart by type in the code here: a
				 // JSONObject is an error node, and anything else is taken as CloudData.
				 boolean isFail = obj instanceof JSONObject;
				 if (isFail) {// 失败
						Log.i("", "生成订单失败");
				     JSONObject retNode =  (JSONObject) obj;
						try {
							retMsg = retNode.getString("errorcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
				 }else{// 成功
					 Log.i("", "生成订单成功");
					 CloudData result = (CloudData) obj;			
					 orderInfo = CloudPlatformsUtils.getJsonItem(OrderInfo.class, result.getData());
					 if(orderInfo!=null){
						 Log.i("", "orderInfo -getOrderNo: "+orderInfo.getOrderNo());
						 Log.i("", "orderInfo  -getIsfree: "+orderInfo.getIsfree());
						 Log.i("", "orderInfo  -getTotalMoney: "+orderInfo.getTotalMoney());
						 Log.i("", "orderInfo  -getAccountMoney: "+orderInfo.getAccountMoney());
						 Log.i("", "orderInfo  -getIosMoney: "+orderInfo.getIosMoney());
						 retMsg = "生成订单成功";
					 }
			
				 }
			 }
		 }
		 // SubmitOrderTask decides between payment and an error toast by whether this field is
		 // null, not by the returned message.
		 mOrderInfo = orderInfo;
		 return retMsg;
	 }
	 
	 /**
	  * Opens payment only for an order with a number, passing its totals and overtime; orderType 0
	  * marks a single-goods order.
	  */
	 private void gotoCartPayActivity(OrderInfo orderInfo){
		if(orderInfo!=null&&!StringUtil.isEmpty(orderInfo.getOrderNo())){
			Intent intent = new Intent(mContext,CartPayActivity.class);
			intent.putExtra("orderId", orderInfo.getOrderNo());
			intent.putExtra("totalMoney", orderInfo.getTotalMoney());
			intent.putExtra("accountMoney", orderInfo.getAccountMoney());
			intent.putExtra("orderType", 0);
			intent.putExtra("overtime", orderInfo.getOvertime());
			startActivity(intent);
		}
	}
	 
	 /**
	  * Opens the linked goods in PaperGoodsDetailActivity; nothing happens without a resource id.
	  */
	 private void gotoPaperGoodsDetailActivity(){
			if(mAssociateResource!=null&&!StringUtil.isEmpty(mAssociateResource.getResourceId())){
				Intent intent = new Intent(mContext,PaperGoodsDetailActivity.class);
				intent.putExtra("bookId", mAssociateResource.getResourceId());
				startActivity(intent);
			}
		}
	 /**
	  * When the page was opened with fromMoodle "yes", the main screen's home tab is started
	  * before finishing.
	  */
	 private void exit(){
			if(mImageWorker!=null){
				mImageWorker=null;
			}
			if(mFromMoodle!=null&&mFromMoodle.equals("yes")){
				gotoMain("home");
			}
			finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs exit() and then still passes the key on to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Renders the goods from GetGoodsInfoTask. The displayed price falls back to price1 when
	 * empty, "0.00" shows a free label, and price1 is hidden when the strings match. Example:
	 * price "9.9", price1 "19.9" gives "9.90" and struck "¥19.90"; price "", price1 "12.5" gives
	 * "12.50" with no struck price.
	 */
	private void updateGoodsInfoView(){
		if(mGoodsInfo==null){
			mTvName.setVisibility(View.INVISIBLE);
			mTvPrice.setVisibility(View.GONE);
			mTvPrice1.setVisibility(View.INVISIBLE);
			mTvPrice1Info.setVisibility(View.INVISIBLE);
			mTvAuthor.setVisibility(View.INVISIBLE);
			mTvAuthorInfo.setVisibility(View.INVISIBLE);
			mTvPublish.setVisibility(View.INVISIBLE);
			mTvPublishInfo.setVisibility(View.INVISIBLE);
		}else{
			if(!StringUtil.isEmpty(mGoodsInfo.getName())){
				mTvName.setText(mGoodsInfo.getName());
			}else{
				mTvName.setText("");
			}
			String price = mGoodsInfo.getPrice();
			String price1 = mGoodsInfo.getPrice1();
			if(StringUtil.isEmpty(price)){
				price = price1;
			}
			if(!StringUtil.isEmpty(price)){
				mTvPrice.setVisibility(View.VISIBLE);
				try{
					// A price that does not parse as a float is shown as raw text; in both paths
					// the compound drawable is removed.
					DecimalFormat df = new DecimalFormat("0.00");
					String temp = df.format(Float.parseFloat(price));
					if(!StringUtil.isEmpty(temp)&&temp.equals("0.00")){
						temp = "免费";
						mTvPrice.setCompoundDrawables(null, null, null, null); 
					}
					mTvPrice.setText(temp);
				}catch(Exception e){
					mTvPrice.setCompoundDrawables(null, null, null, null);
					mTvPrice.setText(price);
				}
				// The strike-through flag goes on price1's paint, so the original price reads as
				// crossed out whenever it is visible.
				mTvPrice1.getPaint().setFlags(mTvPrice1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}else{
				mTvPrice.setVisibility(View.GONE);
			}
			if(!StringUtil.isEmpty(price1)){
				// The comparison is on the raw strings, so "10" and "10.00" count as different and
				// both stay visible.
				if(!StringUtil.isEmpty(price)&&price.equals(price1)){
					mTvPrice1Info.setVisibility(View.INVISIBLE);
					mTvPrice1.setVisibility(View.INVISIBLE);
				}else{
					mTvPrice1Info.setVisibility(View.VISIBLE);
					mTvPrice1.setVisibility(View.VISIBLE);
					try{
						DecimalFormat df = new DecimalFormat("0.00");
						String temp = df.format(Float.parseFloat(price1));
						// When the original price formats to "0.00" it is hidden together with its
						// label, and a free label is set.
						if(!StringUtil.isEmpty(temp)&&temp.equals("0.00")){
							temp = "免费";
							mTvPrice1Info.setVisibility(View.GONE);
							mTvPrice1.setVisibility(View.GONE);
							mTvPrice1.setText(temp);
						}else{
							mTvPrice1.setText("\u00a5"+temp);
						}
						
					}catch(Exception e){
						mTvPrice1.setText(price1);
						mTvPrice1Info.setText("");
					}
				}	
			}else{
				mTvPrice1.setText("");
				mTvPrice1.setVisibility(View.INVISIBLE);
				mTvPrice1Info.setVisibility(View.INVISIBLE);
			}
			
			// The author and publisher caption views stay hidden in both branches; only the value
			// text is shown or blanked.
			if(!StringUtil.isEmpty(mGoodsInfo.getAuthor())){
				mTvAuthor.setVisibility(View.VISIBLE);
				mTvAuthorInfo.setVisibility(View.GONE);
				mTvAuthor.setText(mGoodsInfo.getAuthor());
			}else{
				mTvAuthor.setVisibility(View.INVISIBLE);
				mTvAuthorInfo.setVisibility(View.GONE);
			}

			if(!StringUtil.isEmpty(mGoodsInfo.getPublish())){
				mTvPublishInfo.setVisibility(View.GONE);
				mTvPublish.setVisibility(View.VISIBLE);
				mTvPublish.setText(mGoodsInfo.getPublish());
			}else{
				mTvPublish.setVisibility(View.INVISIBLE);
				mTvPublishInfo.setVisibility(View.GONE);
			}
			
			// setTextMore decides from the brief's text whether the "more" link is needed. Without
			// a brief, the whole brief block is removed.
			if(!StringUtil.isEmpty(mGoodsInfo.getBrief())){
				mTvGoodsBrief.setText(mGoodsInfo.getBrief());
				ViewUtils.setTextMore(mTvGoodsBrief, mTvGoodsMore);
			}else{
				mTvGoodsBrief.setText("");
				mTvGoodsMore.setVisibility(View.GONE);
				mGoodsBriefLayout.setVisibility(View.GONE);
			}
			if(!StringUtil.isEmpty(mGoodsInfo.getDescritpion())){
				mTvDetailDesc.setText(mGoodsInfo.getDescritpion());
				mTvDetailDesc.setVisibility(View.VISIBLE);
				mTvDetailDescTitle.setVisibility(View.VISIBLE);
			}else{
				mTvDetailDesc.setText("");
				mTvDetailDesc.setVisibility(View.GONE);
				mTvDetailDescTitle.setVisibility(View.GONE);
			}
			if(!StringUtil.isEmpty(mGoodsInfo.getAuthorInfo())){
				mTvDetailAuthorInfo.setText(mGoodsInfo.getAuthorInfo());
				mTvDetailAuthorInfo.setVisibility(View.VISIBLE);
				mTvDetailAuthorInfoTitle.setVisibility(View.VISIBLE);
			}else{
				mTvDetailAuthorInfo.setText("");
				mTvDetailAuthorInfo.setVisibility(View.GONE);
				mTvDetailAuthorInfoTitle.setVisibility(View.GONE);
			}
			if(!StringUtil.isEmpty(mGoodsInfo.getCatalog())){
				mTvDetailCatalog.setText(mGoodsInfo.getCatalog());
				mCatalogLayout.setVisibility(View.VISIBLE);
				mTvDetailCatalog.setVisibility(View.VISIBLE);
				mTvDetailCatalogTitle.setVisibility(View.VISIBLE);
			}else{
				mTvDetailCatalog.setText("");
				mCatalogLayout.setVisibility(View.GONE);
				mTvDetailCatalog.setVisibility(View.GONE);
				mTvDetailCatalogTitle.setVisibility(View.GONE);
			}
			if(!StringUtil.isEmpty(mGoodsInfo.getBookInfo())){
				mTvDetailBookInfo.setText(mGoodsInfo.getBookInfo());
				mTvDetailBookInfo.setVisibility(View.VISIBLE);
				mTvDetailBookInfoTitle.setVisibility(View.VISIBLE);
			}else{
				mTvDetailBookInfo.setText("");
				mTvDetailBookInfo.setVisibility(View.GONE);
				mTvDetailBookInfoTitle.setVisibility(View.GONE);
			}
			// Loads the cover through the shared ImageLoader with memory and disk caching,
			// resolving the icon URL with Formater.formatUrl. A failed or cancelled load shows the
			// bundled default cover.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
			ImageLoader.getInstance().displayImage(
                    Formater.formatUrl("cloud.example", mGoodsInfo.getIconUrl()),
                    mIvCover,options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {}

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.book_cover);
					mIvCover.setImageBitmap(bitmap);
                }

                @SuppressLint("NewApi")
				@Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                	if(bitmap!=null){
                		// Works on a copy so the shadow is drawn on a new bitmap rather than the
                		// one the loader handed over.
                		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                		bitmap = ImageUtils.drawImageShadow(bitmap, GoodsDetailActivity.this);
                		mIvCover.setImageBitmap(bitmap);
                	}
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.book_cover);
					mIvCover.setImageBitmap(bitmap);
                }
            });		
			
			// Comment and recommendation sections start hidden; GetCommentsDataTask and
			// GetRecommentDataTask show them once their data arrives.
			mCommentLayout.setVisibility(View.GONE);
			mTvGoodsRecommendTitle.setVisibility(View.GONE);
			mRecommendLayout.setVisibility(View.GONE);
			mGoodsRecommendLayout.setVisibility(View.GONE);

			// Only favorite_status "1" counts as favored; anything else, including empty, clears
			// the flag before the icon is refreshed.
			if(!StringUtil.isEmpty(mGoodsInfo.getFavorite_status())
					&&mGoodsInfo.getFavorite_status().equals("1")){
				isFavored = true;
			}else{
				isFavored = false;
			}			

			setFavorStatus();
			// The cart count from the detail drives the badge. A missing or non-numeric value
			// stays 0, which hides it.
			int size = 0;
			if(!StringUtil.isEmpty(mGoodsInfo.getShopcarNum())){
				try{
					size = Integer.parseInt(mGoodsInfo.getShopcarNum());
				}catch(Exception e){
					
				}
				
			}
			setCartNoticeView(size);
			

			// The linked resource's label uses the discount price first, then the list price. A
			// price equal to the free literal, or one formatting to "0.00", gets a free label;
			// otherwise the formatted amount is shown.
			if(mAssociateResource!=null&&!StringUtil.isEmpty(mAssociateResource.getResourceId())){
				String price_t = "";
				if(!StringUtil.isEmpty(mAssociateResource.getResourceDiscountPrice())){
					price_t = mAssociateResource.getResourceDiscountPrice();
				}else if(!StringUtil.isEmpty(mAssociateResource.getResourcePrice())){
					price_t = mAssociateResource.getResourcePrice();
				}
				if(!StringUtil.isEmpty(price_t)){
					if(price_t.equals("免费")){
						mTvGoodsAssociate.setText("购买纸书(免费)");
					}else{
						String temp = Formater.formatPrice(price_t);
						if(!StringUtil.isEmpty(temp)&&temp.equals("0.00")){
							temp = "免费";
						}
						if(temp.equals("免费")){
							mTvGoodsAssociate.setText("购买电子书(免费)");
						}else{
							mTvGoodsAssociate.setText("购买电子书("+temp+"元)");
						}
					}
					
                    mTvGoodsAssociate.setVisibility(View.VISIBLE);
				}
			}
			
			// The bought-or-sales-status-"1" branch changes buttons only when the goods is
			// actually bought. A goods with sales status "1" that is not bought keeps both buttons
			// enabled. Any other status disables and greys them and shows the server message, with
			// a fixed message for "99".
			if ((!StringUtils.isEmpty(mGoodsInfo.getBuyStatus())
					&& mGoodsInfo.getBuyStatus().equals("1"))
					|| (!StringUtils.isEmpty(mGoodsInfo.getIntSalesStatus()) &&  "1".equals(mGoodsInfo.getIntSalesStatus()))) {
				// Multi-file goods cannot be read from here, so both purchase buttons are disabled
				// and greyed, and the info line is hidden.
				if (!StringUtils.isEmpty(mGoodsInfo.getBuyStatus()) && mGoodsInfo.getBuyStatus().equals("1")) {
					// 是否有第二步：材料包下载
					if (mGoodsInfo.isMultiFile()) {
						// 设为购买商品,设置商品的销售状态
						mTvAddCart.setEnabled(false);
						mTvBuy.setEnabled(false);
						mTvAddCart.setBackgroundColor(Color
								.parseColor("#cccccc"));
						mTvBuy.setBackgroundColor(Color
								.parseColor("#cccccc"));
						mTvBuyDivider.setVisibility(View.VISIBLE);
						mTvInfo.setVisibility(View.GONE);
					} else {
						// Single-file goods: the local row with the goods uuid decides the state
						// of the reading button.
						if (textBookSQLiteDatabase != null
								&& !StringUtils.isEmpty(mGoodsInfo.getUuid())) {
							mBook = textBookSQLiteDatabase
									.getTextBookById(mGoodsInfo.getUuid());
						}
						// A decompressed copy gets tag 2, so the button opens the reader. The
						// share button appears only for book type 1 with a non-empty share URL.
						if (mBook != null
								&& 1 == mBook.getHasDeCompressed()
								) {// 已下载
							mTvBuyStatus.setText("开始阅读");
							mTvBuyStatus.setBackgroundColor(Color
									.parseColor("#0099ee"));
							afterBuy.setVisibility(View.VISIBLE);
							mTvBuyStatus.setTag(2);
							mTvBuyStatus.setOnClickListener(mClickListener);
							if(mBook.getBookType()==1 
									&& mBook.getShareUrl() != null && !"".equals(mBook.getShareUrl())){
								tvShare.setVisibility(View.VISIBLE);
							}else{
								tvShare.setVisibility(View.GONE);
							}
						} else {
							mTvBuyStatus.setBackgroundColor(Color
									.parseColor("#0099ee"));
							// If the book id is already in the application's download queue, the
							// progress views are inflated and attached to the running download
							// instead of offering a new one.
							if (mBook != null
									&& !StringUtil.isEmpty(mBook
											.getTextBookId())
									&& DPSApplication.downloadingBooks != null
									&& DPSApplication.downloadingBooks
											.contains(mBook.getTextBookId())) {
								// 图书正在下载队列中
								if (mVsDownload != null) {
									mVsDownload.inflate();
									mVsDownload = null;
									ImageView btnDownloadState = (ImageView) findViewById(R.id.iv_download_state);
									TextView tvDownloadState = (TextView) findViewById(R.id.tv_download_state);
									ProgressBar pbBookDownload = (ProgressBar) findViewById(R.id.pb_book_download);
									btnDownloadState.setVisibility(View.GONE);
									tvDownloadState
											.setVisibility(View.VISIBLE);
									tvDownloadState.setText("准备下载中");
									pbBookDownload
											.setVisibility(View.VISIBLE);

									afterBuy.setVisibility(View.GONE);
									mBookDownloadView = new BookDownloadView(
											mContext, btnDownloadState,
											pbBookDownload, tvDownloadState,
											mTvBuyStatus, afterBuy, mBook);
									mBookDownloadView.refreshDownloadView();
								}

							} else {
								// 未下载
								mTvBuyStatus.setText("开始阅读");

								// A book that is not downloaded gets tag 1, so the button starts a
								// download. A missing local row is created by insertTextBook so
								// the download and reader find it later.
								if(mBook != null && mBook.getBookType()==1 
										&& mBook.getShareUrl() != null && !"".equals(mBook.getShareUrl())){
									tvShare.setVisibility(View.VISIBLE);
								}else{
									tvShare.setVisibility(View.GONE);
								}
								afterBuy.setVisibility(View.VISIBLE);
								mTvBuyStatus.setTag(1);
								mTvBuyStatus.setOnClickListener(mClickListener);
								// 数据库添加该书信息
								if (mBook == null) {
									insertTextBook();
								}
							}
						}
						// 设为购买商品
						mBottomBuyLayout.setVisibility(View.GONE);
						// Bought single-file goods no longer show the buy bar or its buttons.
						mTvBuy.setVisibility(View.GONE);
						mTvAddCart.setVisibility(View.GONE);
					}
				}
			} else {
				mTvAddCart.setEnabled(false);
				mTvBuy.setEnabled(false);
				mTvAddCart.setBackgroundColor(Color.parseColor("#cccccc"));
				mTvBuy.setBackgroundColor(Color.parseColor("#cccccc"));
				mTvBuyDivider.setVisibility(View.VISIBLE);
				if("99".equals(mGoodsInfo.getIntSalesStatus())){
					mGoodsInfo.setSalesStatusShowMsg("该商品暂不支持购买");
				}
				if (!StringUtils.isEmpty(mGoodsInfo.getSalesStatusShowMsg())) {
					mTvInfo.setText(mGoodsInfo.getSalesStatusShowMsg());
					mTvInfo.setVisibility(View.VISIBLE);
				}
			}
		}
		
		
	}
	
	/**
	 * Fills the comment preview after GetCommentsDataTask. With 5 comments the preview shows the
	 * first 3 and the filter reads "全部  (5)". It also sets the count on each level's button and
	 * refreshes both adapters.
	 */
	private void updateGoodsCommentsView(){
		if(mGoodsInfo!=null){
			if(mGoodsComments!=null){
				if(mAllCommentsItems!=null&&mAllCommentsItems.size()>0){
					mCommentLayout.setVisibility(View.VISIBLE);
					if(!StringUtil.isEmpty(mGoodsComments.getCommentCount())){
						mTvCommentsHeaderLeft.setText("商品评论 ("+mGoodsComments.getCommentCount()+"条)");
					}
					
					if(!StringUtil.isEmpty(mGoodsComments.getGcommentCountRate())){
						mTvCommentsHeaderRight.setText(mGoodsComments.getGcommentCountRate()+"好评");
					}
					if(mCommentsList==null){
						mCommentsList = new ArrayList<CommentsItem>();
					}
					mCommentsList.clear();
					// The preview is capped at three rows; the full list is only in the comments
					// tab.
					if(mAllCommentsItems.size()>3){
						for(int i=0;i<3;i++){
							mCommentsList.add(mAllCommentsItems.get(i));
						}
					}else{
						Log.i("", "");
						mCommentsList.addAll(mAllCommentsItems);
					}						
					mTvCommentsAll.setText("全部  ("+mAllCommentsItems.size()+")");
				}else{
					mTvCommentsAll.setText("全部 (0)");
				}
				if(mGoodCommentsItems!=null&&mGoodCommentsItems.size()>0){
					mTvCommentsGood.setText("好评  ("+mGoodCommentsItems.size()+")");
				}else{
					mTvCommentsGood.setText("好评 (0)");
				}
				if(mMidCommentsItems!=null&&mMidCommentsItems.size()>0){
					mTvCommentsMid.setText("中评  ("+mMidCommentsItems.size()+")");
				}else{
					mTvCommentsMid.setText("中评 (0)");
				}
				if(mBadCommentsItems!=null&&mBadCommentsItems.size()>0){
					mTvCommentsBad.setText("差评  ("+mBadCommentsItems.size()+")");
				}else{
					mTvCommentsBad.setText("差评 (0)");
				}			
				setAllComments();
				setComments(mCommentsList);
				setComments1(mCommentsList1);
			}else{
				mCommentLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Shows the recommendation strip. The content view is created once, sized by the first list,
	 * and later calls only hand it new books; an empty or null list hides the strip.
	 */
	private void updateRecommentView(){
		if(mGoodsInfo!=null){
			if(mSaleBooks!=null&&mSaleBooks.size()>0){
				mTvGoodsRecommendTitle.setVisibility(View.VISIBLE);
				mRecommendLayout.setVisibility(View.VISIBLE);
				mGoodsRecommendLayout.setVisibility(View.VISIBLE);
				if(mRecommendContentView==null){
					mRecommendContentView = new SubModuleContentView4(mContext,mSaleBooks.size(),"style2");
					mRecommendLayout.addView(mRecommendContentView);
				}
				mRecommendContentView.setBooks(mSaleBooks);
			}else{
				mTvGoodsRecommendTitle.setVisibility(View.GONE);
				mRecommendLayout.setVisibility(View.GONE);
				mGoodsRecommendLayout.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Renders goods, comments, recommendations, favor icon and cart badge in one pass for
	 * GetDataTask. Unlike updateGoodsInfoView, it has no price fallback or free label, keeps the
	 * caption views visible and does not touch the buy state.
	 */
	private void updateView(){	
		if(mGoodsInfo==null){
			mTvName.setVisibility(View.INVISIBLE);
			mTvPrice.setVisibility(View.GONE);
			mTvPrice1.setVisibility(View.INVISIBLE);
			mTvPrice1Info.setVisibility(View.INVISIBLE);
			mTvAuthor.setVisibility(View.INVISIBLE);
			mTvAuthorInfo.setVisibility(View.INVISIBLE);
			mTvPublish.setVisibility(View.INVISIBLE);
			mTvPublishInfo.setVisibility(View.INVISIBLE);
		}else{
			if(!StringUtil.isEmpty(mGoodsInfo.getName())){
				mTvName.setText(mGoodsInfo.getName());
			}else{
				mTvName.setText("");
			}
			if(!StringUtil.isEmpty(mGoodsInfo.getPrice())){
				mTvPrice.setVisibility(View.VISIBLE);
				try{
					DecimalFormat df = new DecimalFormat("0.00");
					String temp = df.format(Float.parseFloat(mGoodsInfo.getPrice()));
					mTvPrice.setText(temp);
				}catch(Exception e){
					mTvPrice.setText(mGoodsInfo.getPrice());
				}
				mTvPrice1.getPaint().setFlags(mTvPrice1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}else{
				mTvPrice.setVisibility(View.GONE);
			}
			if(!StringUtil.isEmpty(mGoodsInfo.getPrice1())){
				mTvPrice1Info.setVisibility(View.VISIBLE);
				mTvPrice1.setVisibility(View.VISIBLE);
				try{
					DecimalFormat df = new DecimalFormat("0.00");
					String temp = df.format(Float.parseFloat(mGoodsInfo.getPrice1()));
					mTvPrice1.setText("\u00a5"+temp);
				}catch(Exception e){
					mTvPrice1.setText(mGoodsInfo.getPrice1());
				}
			}else{
				mTvPrice1.setText("");
				mTvPrice1.setVisibility(View.INVISIBLE);
				mTvPrice1Info.setVisibility(View.INVISIBLE);
			}
			if(!StringUtil.isEmpty(mGoodsInfo.getAuthor())){
				mTvAuthor.setVisibility(View.VISIBLE);
				mTvAuthorInfo.setVisibility(View.VISIBLE);
				mTvAuthor.setText(mGoodsInfo.getAuthor());
			}else{
				mTvAuthor.setVisibility(View.INVISIBLE);
				mTvAuthorInfo.setVisibility(View.INVISIBLE);
			}
			if(!StringUtil.isEmpty(mGoodsInfo.getPublish())){
				mTvPublishInfo.setVisibility(View.VISIBLE);
				mTvPublish.setVisibility(View.VISIBLE);
				mTvPublish.setText(mGoodsInfo.getPublish());
			}else{
				mTvPublish.setVisibility(View.INVISIBLE);
				mTvPublishInfo.setVisibility(View.INVISIBLE);
			}
			if(!StringUtil.isEmpty(mGoodsInfo.getBrief())){
				mTvGoodsBrief.setText(mGoodsInfo.getBrief());
			}else{
				mTvGoodsBrief.setText("");
				mTvGoodsMore.setVisibility(View.GONE);
				mGoodsBriefLayout.setVisibility(View.GONE);
			}
			if(!StringUtil.isEmpty(mGoodsInfo.getDescritpion())){
				mTvDetailDesc.setText(mGoodsInfo.getDescritpion());
			}else{
				mTvDetailDesc.setText("");
			}
			if(!StringUtil.isEmpty(mGoodsInfo.getAuthorInfo())){
				mTvDetailAuthorInfo.setText(mGoodsInfo.getAuthorInfo());
			}else{
				mTvDetailAuthorInfo.setText("");
			}
			if(!StringUtil.isEmpty(mGoodsInfo.getCatalog())){
				mTvDetailCatalog.setText(mGoodsInfo.getCatalog());
				mCatalogLayout.setVisibility(View.VISIBLE);
			}else{
				mTvDetailCatalog.setText("");
				mCatalogLayout.setVisibility(View.GONE);
			}
			if(!StringUtil.isEmpty(mGoodsInfo.getBookInfo())){
				mTvDetailBookInfo.setText(mGoodsInfo.getBookInfo());
			}else{
				mTvDetailBookInfo.setText("");
			}
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
			ImageLoader.getInstance().displayImage(
                    Formater.formatUrl("cloud.example", mGoodsInfo.getIconUrl()),
                    mIvCover,options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {}

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.book_cover);
					mIvCover.setImageBitmap(bitmap);
                }

                @SuppressLint("NewApi")
				@Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                	if(bitmap!=null){
                		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                		bitmap = ImageUtils.drawImageShadow(bitmap, GoodsDetailActivity.this);
                		mIvCover.setImageBitmap(bitmap);
                	}
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.book_cover);
					mIvCover.setImageBitmap(bitmap);
                }
            });		
			
			// 评论部分
			if(mGoodsComments!=null){
				if(!StringUtil.isEmpty(mGoodsComments.getCommentCount())){
					mTvCommentsHeaderLeft.setText("商品评论 ("+mGoodsComments.getCommentCount()+"条)");
				}
				
				if(!StringUtil.isEmpty(mGoodsComments.getGcommentCountRate())){
					mTvCommentsHeaderRight.setText(mGoodsComments.getGcommentCountRate()+"好评");
				}
				if(mAllCommentsItems!=null&&mAllCommentsItems.size()>0){					
					mCommentsList.clear();
					if(mAllCommentsItems.size()>3){
						for(int i=0;i<3;i++){
							mCommentsList.add(mAllCommentsItems.get(i));
						}
					}else{
						Log.i("", "");
						mCommentsList.addAll(mAllCommentsItems);
					}						
					mTvCommentsAll.setText("全部  ("+mAllCommentsItems.size()+")");
				}else{
					mTvCommentsAll.setText("全部 (0)");
				}
				if(mGoodCommentsItems!=null&&mGoodCommentsItems.size()>0){
					mTvCommentsGood.setText("好评  ("+mGoodCommentsItems.size()+")");
				}else{
					mTvCommentsGood.setText("好评 (0)");
				}
				if(mMidCommentsItems!=null&&mMidCommentsItems.size()>0){
					mTvCommentsMid.setText("中评  ("+mMidCommentsItems.size()+")");
				}else{
					mTvCommentsMid.setText("中评 (0)");
				}
				if(mBadCommentsItems!=null&&mBadCommentsItems.size()>0){
					mTvCommentsBad.setText("差评  ("+mBadCommentsItems.size()+")");
				}else{
					mTvCommentsBad.setText("差评 (0)");
				}			
				setAllComments();
				setComments(mCommentsList);
				setComments1(mCommentsList1);
			}else{
				mCommentLayout.setVisibility(View.GONE);
			}
			
			// 推荐部分
			if(mSaleBooks!=null&&mSaleBooks.size()>0){
				mGoodsRecommendLayout.setVisibility(View.VISIBLE);
	
				if(mRecommendContentView==null){
					mRecommendContentView = new SubModuleContentView4(mContext,mSaleBooks.size(),"style2");
					mRecommendLayout.addView(mRecommendContentView);
				}
				mRecommendContentView.setBooks(mSaleBooks);
			}else{
				mTvGoodsRecommendTitle.setVisibility(View.GONE);
				mRecommendLayout.setVisibility(View.GONE);
				mGoodsRecommendLayout.setVisibility(View.GONE);
			}
			
			setFavorStatus();
			// The badge is set only for a non-empty cart, so an empty fetch leaves the earlier
			// badge as it was.
			if(mCartItems!=null&&mCartItems.size()>0){
				setCartNoticeView(mCartItems.size());
			}
		}
	}
	
	/**
	 * Rebuilds mCommentsList1 from the list for mCurrentCommentsLevel. A null or empty source
	 * leaves it empty.
	 */
	private void setAllComments(){
		if(mCommentsList1!=null){
			mCommentsList1.clear();
		}else{
			mCommentsList1 = new ArrayList<CommentsItem>();
		}
		switch (mCurrentCommentsLevel) {
		case COMMENTS_TYPE_ALL:
			if(mAllCommentsItems!=null&&mAllCommentsItems.size()>0){
				mCommentsList1.addAll(mAllCommentsItems);
			}
			break;
		case COMMENTS_TYPE_GOOD:
			if(mGoodCommentsItems!=null&&mGoodCommentsItems.size()>0){
				mCommentsList1.addAll(mGoodCommentsItems);
			}
			break;
		case COMMENTS_TYPE_MID:
			if(mMidCommentsItems!=null&&mMidCommentsItems.size()>0){
				mCommentsList1.addAll(mMidCommentsItems);
			}
			break;
		case COMMENTS_TYPE_BAD:
			if(mBadCommentsItems!=null&&mBadCommentsItems.size()>0){
				mCommentsList1.addAll(mBadCommentsItems);
			}
			break;
		default:
			if(mAllCommentsItems!=null&&mAllCommentsItems.size()>0){
				mCommentsList1.addAll(mAllCommentsItems);
			}
			break;
		}
	}
	
	/**
	 * An empty or null list returns without touching the adapter, so an earlier preview stays on
	 * screen.
	 */
	public void setComments(
			ArrayList<CommentsItem> CommentsList) {
		if (CommentsList == null||CommentsList.size()==0) {
			return;
		} else {
			if (mCommentsAdapter == null) {
				mCommentsAdapter = new BookCommentsAdapter(
						mContext, CommentsList,"style1");
				mCommentsListView.setAdapter(mCommentsAdapter);
			} else {
				mCommentsAdapter.setComments(CommentsList);
			}
		}
	}
	/**
	 * Unlike setComments, an empty list is still passed on, so a filter with no comments empties
	 * the list view.
	 */
	public void setComments1(
			ArrayList<CommentsItem> CommentsList) {
		if (CommentsList == null) {
            return;
		} else {
			if (mCommentsAdapter1 == null) {
				mCommentsAdapter1 = new BookCommentsAdapter(
						mContext, CommentsList,"style2");
				mCommentsListView1.setAdapter(mCommentsAdapter1);
			} else {
				mCommentsAdapter1.setComments(CommentsList);
			}
		}
	}
	
	private void getGoodsDetailData(){
		HttpUtils.checkWiFiActive(mContext);
	}
	
    /**
     * bookType 4 fetches the AR detail; every other type uses the regular book detail.
     */
    private Object  getGoodsDetailInfoFromNet(String bookId,String userName){
    	CloudPlatformsUtils cloudPlatformsUtils=new CloudPlatformsUtils(mContext);
    	if(mBookType==4){
    		return  cloudPlatformsUtils.getARBookDetailInfo(bookId, userName);
    	}
        return cloudPlatformsUtils.getBookDetailInfo(bookId, userName);
    }
    
    private  Object getBookCommentsFromNet(String bookId){
    	CloudPlatformsUtils cloudPlatformsUtils=new CloudPlatformsUtils(mContext);
        return cloudPlatformsUtils.getBookComments(bookId);
    }

	private  Object getBookRelatedResourceFromNet(String resourceType,String resourceId){
	    	CloudPlatformsUtils cloudPlatformsUtils=new CloudPlatformsUtils(mContext);
	        return cloudPlatformsUtils.getRelateResource(resourceType, resourceId);
	}
	
    /**
     * Runs on a worker thread and returns null when the request fails or the data does not parse.
     * The brief and the description both come from the merchandise description. The user name is
     * null when no activation record exists.
     */
    private GoodsInfo getBookInfoFromNet(String bookId) {

        GoodsInfo goodsInfo = null;
        Log.i("", "getBookInfoFromNet");
        String userName =null;
        ActivateInfos info = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
        if(info!=null){
            userName = info.getLoginName();
        }

        Log.i("", "goodsde getGoodsDetailInfoFromNet in: "+System.currentTimeMillis());
        Object result = getGoodsDetailInfoFromNet(bookId,userName);
        Log.i("", "goodsde getGoodsDetailInfoFromNet out: "+System.currentTimeMillis());

        boolean isFail = result instanceof JSONObject;
        if (isFail) {// 失败
            Log.i("", "getDataFromNet 1111");
        } else {// 成功
            Log.i("", "getDataFromNet 222");
            CloudData saleBooks = (CloudData) result;
            GoodsDetail goodsDetail = CloudPlatformsUtils.getJsonItem(GoodsDetail.class, saleBooks.getData());
            if (goodsDetail != null) {
            	 Log.i("", "getDataFromNet 333 ");
            	goodsInfo = new GoodsInfo();
            	goodsInfo.setUuid(goodsDetail.getMerchandiseUuid());
            	goodsInfo.setName(goodsDetail.getMerchandiseName());
            	goodsInfo.setPrice(goodsDetail.getDiscountPrice());
            	goodsInfo.setPrice1(goodsDetail.getStandardPrice());
            	goodsInfo.setAuthor(goodsDetail.getAuthorInfor());
            	goodsInfo.setPublish(goodsDetail.getPublishShowName());
            	goodsInfo.setIconUrl(goodsDetail.getIconUrl());
            	goodsInfo.setType(goodsDetail.getGoodsForm());
            	goodsInfo.setBrief(goodsDetail.getMerchandiseDescription());
            	goodsInfo.setDescritpion(goodsDetail.getMerchandiseDescription());
            	goodsInfo.setAuthorInfo(goodsDetail.getAuthorDesc());
            	goodsInfo.setCatalog(goodsDetail.getDirectoryStructure());
            	goodsInfo.setBookInfo(goodsDetail.getBookMsgStructure());
            	goodsInfo.setFavorite_status(goodsDetail.getFavorite_status());
            	goodsInfo.setShopcarNum(goodsDetail.getShopcarNum());
            	goodsInfo.setIntSalesStatus(goodsDetail.getIntSalesStatus());
				goodsInfo.setSalesStatusShowMsg(goodsDetail.getSalesStatusShowMsg());
				goodsInfo.setBuyStatus(goodsDetail.getBuyStatus());
				goodsInfo.setMultiFile(goodsDetail.isMultiFile());
				 Log.i("", "goodsInfo -isMultiFile: "+goodsDetail.isMultiFile());

            	// Side effect: the linked resource is stored only when present, so a reload
            	// without it keeps the earlier value.
            	if(!StringUtil.isEmpty(goodsDetail.getAssociateResource())){
            		mAssociateResource = CloudPlatformsUtils.getJsonItem(AssociateResource.class, goodsDetail.getAssociateResource());
                	
                }
            }
            
        }
        return goodsInfo;
    }
    private GoodsComments mGoodsComments;
    /**
     * Runs on a worker thread. isDestroy is checked before and after the request. Each level list
     * is replaced only when the server sent that level; otherwise the previous list is kept.
     */
    private void getBookComments(String bookId){
    	Log.i("", "getBookCommentsFromNet");
    	if(isDestroy){
    		return ;
    	}
    	ArrayList<CommentsItem> booksList = new ArrayList<CommentsItem>();
        Object result = getBookCommentsFromNet(bookId);

        boolean isFail = result instanceof JSONObject;
        if (isFail) {// 失败
            Log.i("", "getBookComments 1111");
        } else {// 成功
            Log.i("", "getBookComments 222");
            if(isDestroy){
        		return ;
        	}
            CloudData saleBooks = (CloudData) result;
            mGoodsComments = CloudPlatformsUtils.getJsonItem(GoodsComments.class, saleBooks.getData());
            if (mGoodsComments != null) {
            	 Log.i("", "mGoodsComments 333 ");
                if(mGoodsComments.getAllComment()!=null){
                	mAllCommentsItems = (ArrayList<CommentsItem>)CloudPlatformsUtils.getJSONArray(CommentsItem.class, mGoodsComments.getAllComment());
                }     
				if(mGoodsComments.getGComment()!=null){
					mGoodCommentsItems = (ArrayList<CommentsItem>)CloudPlatformsUtils.getJSONArray(CommentsItem.class, mGoodsComments.getGComment());
                }     
                if(mGoodsComments.getMComment()!=null){
                	mMidCommentsItems = (ArrayList<CommentsItem>)CloudPlatformsUtils.getJSONArray(CommentsItem.class, mGoodsComments.getMComment());
                }     
                if(mGoodsComments.getBComment()!=null){
                	mBadCommentsItems = (ArrayList<CommentsItem>)CloudPlatformsUtils.getJSONArray(CommentsItem.class, mGoodsComments.getBComment());
                }     
                if(mAllCommentsItems!=null){
	                for(int i=0;i<mAllCommentsItems.size();i++){
	        			CommentsItem dataList = mAllCommentsItems.get(i);
	        			if(dataList!=null){
	        				Log.i("", "dataList "+ i+ " -getBuyer: "+dataList.getBuyer());
	        				Log.i("", "dataList "+ i+ " -getBuyerCredit: "+dataList.getBuyerCredit());
	        				Log.i("", "dataList "+ i+ " -getBuyerEvaltime: "+dataList.getBuyerEvaltime());
	        				Log.i("", "dataList "+ i+ " -getBuyerEvaluate: "+dataList.getBuyerEvaluate());
	        				Log.i("", "dataList "+ i+ " -getBuyerExplanation: "+dataList.getBuyerExplanation());
	        				Log.i("", "dataList "+ i+ " -getSeller: "+dataList.getSeller());
	        				Log.i("", "dataList "+ i+ " -getSellerCredit: "+dataList.getSellerCredit());
	        				Log.i("", "dataList "+ i+ " -getSellerEvaltime: "+dataList.getSellerEvaltime());
	        				Log.i("", "dataList "+ i+ " -getSellerEvaluate: "+dataList.getSellerEvaluate());
	        				Log.i("", "dataList "+ i+ " -getSellerExptime: "+dataList.getSellerExptime());
	        				Log.i("", "dataList "+ i+ " -getOrderId: "+dataList.getOrderId());
	        			}
	                }
                } 
            }
            
        }
    }
    
    /**
     * Returns null after destroy or on failure, and an empty list when the server sends none.
     * Items without a resource type keep SaleBook's default book type, and price is the resource
     * price with no discount.
     */
    private ArrayList<SaleBook> getBookRelatedResource(String resourceId){
    	Log.i("", "getBookRelatedResource");
    	if(isDestroy){
    		return null;
    	}
    	ArrayList<SaleBook> booksList = null;
     
        Object result = getBookRelatedResourceFromNet(RES_TYPE,resourceId);
        
        if(isDestroy){
    		return null;
    	}
        boolean isFail = result instanceof JSONObject;
        if (isFail) {// 失败
            Log.i("", "getBookRelatedResource 1111");
        } else {// 成功
            Log.i("", "getBookRelatedResource 222");
            CloudData saleBooks = (CloudData) result;
            ArrayList<RelatedResource> dataLists = (ArrayList<RelatedResource>)CloudPlatformsUtils.getJSONArray(RelatedResource.class, saleBooks.getData());
			if (dataLists != null) {
				 Log.i("", "getMoreBooksFromNet 333, relatedResources size: "+ dataLists.size());
				 booksList= new ArrayList<SaleBook>();
				 for(int i=0;i<dataLists.size();i++){
		        			RelatedResource dataList = dataLists.get(i);
		        			if(isDestroy){
		        	    		return null;
		        	    	}
		        			if(dataList!=null){
		        				Log.i("", "dataList "+ i+ " -getResourceId: "+dataList.getResourceId());
		        				Log.i("", "dataList "+ i+ " -getResourceName: "+dataList.getResourceName());
		        				Log.i("", "dataList "+ i+ " -getGroupId: "+dataList.getGroupId());
		        				Log.i("", "dataList "+ i+ " -getResourcePrice: "+dataList.getResourcePrice());
		        				Log.i("", "dataList "+ i+ " -getId: "+dataList.getId());
		        				Log.i("", "dataList "+ i+ " -getResourceIcon: "+dataList.getResourceIcon());
		        				Log.i("", "dataList "+ i+ " -getResourceAuthor: "+dataList.getResourceAuthor());
		        				Log.i("", "dataList "+ i+ " -getResourceType: "+dataList.getResourceType());
		        				Log.i("", "dataList "+ i+ " -getResourceTypeName: "+dataList.getResourceTypeName());
		        				
		        				SaleBook items = new SaleBook();
		        				items.setSaleBookId(dataList.getResourceId());
		        				items.setSaleBookName(dataList.getResourceName());
		        				items.setPublish("");
		        				items.setPrice(dataList.getResourcePrice());
		        				if(dataList.getResourceType()!=null){
		        					items.setBookType(getRelatedResourceType(dataList.getResourceType()));
		        				}			        				
			        			items.setCoverUrl(dataList.getResourceIcon());
			        			items.setOrderNo("");
			        			items.setAuthor(dataList.getResourceAuthor());
			        			items.setDiscountPrice("");
			        			items.setResourceForm("");		
			        			Log.i("", "dataList "+ i+ " -getSaleBookId: "+items.getSaleBookId());
		        				Log.i("", "dataList "+ i+ " -getSaleBookName: "+items.getSaleBookName());
		        				Log.i("", "dataList "+ i+ " -getPublish: "+items.getPublish());
		        				Log.i("", "dataList "+ i+ " -getPrice: "+items.getPrice());
		        				Log.i("", "dataList "+ i+ " -getBookType: "+items.getBookType());
		        				Log.i("", "dataList "+ i+ " -getCoverUrl: "+items.getCoverUrl());
		        				Log.i("", "dataList "+ i+ " -getAuthor: "+items.getAuthor());
		        				Log.i("", "dataList "+ i+ " -getResourceDiscountPrice: "+items.getDiscountPrice());
		        				booksList.add(items);
		        			}
		        		}
			}
        }
		return booksList;
	}
    
	/**
	 * Maps a server type string to a local book type; empty input returns 0. Example: "8" gives 7
	 * and "3" gives 0. Non-numeric text throws NumberFormatException from parseInt.
	 */
	public int getRelatedResourceType(String resourceTypeStr) {
		int resType = 0;

		if (StringUtil.isEmpty(resourceTypeStr)) {
			return resType;
		}
		int resourceType = Integer.parseInt(resourceTypeStr);
		switch (resourceType) {
		case RELATED_RES_TYPE_BOOK:
			resType = 1;
			break;
		case RELATED_RES_TYPE_MEDIA:
			resType = 1;
			break;
		case RELATED_RES_TYPE_PAPER:
			resType = 4;
			break;
		case RELATED_RES_TYPE_PAPERBOOK:
			resType = 7;
			break;
		default:
			break;
		}
		return resType;
	}
	

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public void onDestroy() {
		// Set before anything is released so worker threads still in a helper stop at their next
		// check.
		isDestroy = true;
		if(mCommentsList!=null){
			mCommentsList.clear();
			mCommentsList = null;
		}
		if(mCommentsList1!=null){
			mCommentsList1.clear();
			mCommentsList1 = null;
		}
		if(mAllCommentsItems!=null){
			mAllCommentsItems.clear();
			mAllCommentsItems = null;
		}
		if(mGoodCommentsItems!=null){
			mGoodCommentsItems.clear();
			mGoodCommentsItems = null;
		}
		
		if(mMidCommentsItems!=null){
			mMidCommentsItems.clear();
			mMidCommentsItems = null;
		}
		
		if(mBadCommentsItems!=null){
			mBadCommentsItems.clear();
			mBadCommentsItems = null;
		}
		if(mRecommendContentView!=null){
			mRecommendContentView=null;
		}
		if (mGoodsPopMenuView != null) {
			mGoodsPopMenuView.releaseRes();
			mGoodsPopMenuView = null;
		}	
		if (mSaleBooks != null) {
			mSaleBooks.clear();
			mSaleBooks = null;
		}
		// The database is closed here, so no task may use textBookSQLiteDatabase after destroy.
		if (textBookSQLiteDatabase != null) {
			textBookSQLiteDatabase.close();
			textBookSQLiteDatabase = null;
		}
		mCloudPlatformsUtils = null;
		// Removing the runnable stops the comment and recommendation tasks from starting after
		// destroy. cancel(true) interrupts tasks already running and skips their onPostExecute.
		if (mTaskHandler!=null) {
			mTaskHandler.removeCallbacks(mTaskRunnable);
			mTaskHandler = null;
		}
		if(mGetCommentsDataTask!=null&&mGetCommentsDataTask.getStatus()!=AsyncTask.Status.FINISHED){
			mGetCommentsDataTask.cancel(true);
		}
		if(mGetRecommentDataTask!=null&&mGetRecommentDataTask.getStatus()!=AsyncTask.Status.FINISHED){
			mGetRecommentDataTask.cancel(true);
		}
		super.onDestroy();
	}	
	public void gotoSearchActivity(){
		Intent intent = new Intent(this,SearchActivity.class);
		startActivity(intent);
	}
	
    private Object addFavorFromNet(String userId,String resoourceId,String resTypeStr){
    	CloudPlatformsUtils cloudPlatformsUtils=new CloudPlatformsUtils(mContext);
        return cloudPlatformsUtils.addFavorGoods(userId, resoourceId, resTypeStr);
    }
    
    private Object removeFavorFromNet(String userId,String resoourceId){
    	CloudPlatformsUtils cloudPlatformsUtils=new CloudPlatformsUtils(mContext);
        return cloudPlatformsUtils.removeFavorGoods(userId, resoourceId);
    }
    
    /**
     * Returns true only when a user id exists and the response is not a JSONObject error. The
     * resource type sent is "4" for AR goods and "0" otherwise.
     */
    private boolean addFavorGoods(String resoourceId){
        Log.i("", "addFavor");
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
		if (user != null) {
			String userId = user.getUserid();
			if (!TextUtils.isEmpty(userId)) {
				String typeStr = "0";
				if(mBookType==4){
					typeStr = "4";
				}
				Object obj = addFavorFromNet(userId, resoourceId, typeStr);
				boolean isFail = obj instanceof JSONObject;
				if (isFail) {
					return false;
				} else {
					Log.i("", "收藏成功");
					return true;
				}
			}
		}
        return false;
    }
    /**
     * Same user checks and failure rule as addFavorGoods, but calls the remove endpoint and sends
     * no resource type.
     */
    private boolean removeFavorGoods(String resoourceId){
        Log.i("", "addFavor");
        ActivateInfos activateInfos= ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
        if(activateInfos!=null){
			String userId = activateInfos.getUserid();
			if (!TextUtils.isEmpty(userId)) {
				Object obj = removeFavorFromNet(userId, resoourceId);
				boolean isFail = obj instanceof JSONObject;
				if (isFail) {
					return false;
				} else {
					Log.i("", "收藏成功");
					return true;
				}
			}
		}
        return false;
    }
    
    private Object addCartGoodsFromNet(String userName,String json){
    	CloudPlatformsUtils cloudPlatformsUtils=new CloudPlatformsUtils(mContext);
        return cloudPlatformsUtils.addCartGoods(userName, json);
    }
    /**
     * Sends [{"id":uuid,"resourceType":0 or 4,"count":1}] and starts from a failure message. A
     * JSONObject reply with status "0" yields its errorcode or msg, any other status yields the
     * success message, and a reply without status yields its errorcode or msg.
     */
    private String addCartGoods(String uuid){
        ActivateInfos activateInfos = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
        String retMsg = "添加购物车失败";
        Log.i("", "addCartGoods");
		if(activateInfos!=null){
			String userName = activateInfos.getLoginName();
			if(!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(uuid)){
				JSONArray json = new JSONArray();
				JSONObject itemObj = new JSONObject();
				try {
					itemObj.put("id", uuid);
					if(mBookType==4){
						itemObj.put("resourceType",4);
					}else{
						itemObj.put("resourceType",0);
					}			
					itemObj.put("count", 1);
					json.put(itemObj);
					 Log.i("", "userName: "+userName);
					 Log.i("", "json: "+json.toString());
					 Object obj = addCartGoodsFromNet(userName, json.toString());
					 boolean isFail = obj instanceof JSONObject;
					 if (isFail) {
							Log.i("", "添加购物车");
					     JSONObject retNode =  (JSONObject) obj;
					     if(retNode.has("status")){
					     	if(retNode.getString("status").equals("0")){
								if(retNode.has("errorcode")){
									retMsg = retNode.getString("errorcode");
								}else if(retNode.has("msg")){
									retMsg = retNode.getString("msg");
								}
					     	}else{
								retMsg = "添加购物车成功";
							}
					     }else{
					    	if(retNode.has("errorcode")){
					    		retMsg = retNode.getString("errorcode");
							}else if(retNode.has("msg")){
					    		retMsg = retNode.getString("msg");
							}
					     }
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
        return retMsg;
    }
    
    /**
     * Refetches the cart into mCartItems and, only when it is non-empty, broadcasts the count on
     * the cart-count action so other screens can update their badge.
     */
    private void updateCartCountView(){
		 mCartItems = getCartData();
		 if(mCartItems!=null&&mCartItems.size()>0){
			Intent intent = new Intent();
			intent.putExtra("cartCount", mCartItems.size());
			intent.setAction("com.galvovex.action.cartcount");
			mContext.sendBroadcast(intent);
		 }
	}
    
    /**
     * Returns null when no activation record exists; otherwise the result of getCartList for the
     * stored login name.
     */
    private ArrayList<CartItem> getCartData(){
		ArrayList<CartItem> items = null;
		ActivateInfos activateInfos= ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
		if(activateInfos!=null){
			String userName = activateInfos.getLoginName();
			items = getCartList(userName);
		}
		return items;
	}
    
    private  Object getCartListFromNet(String userName){
    	CloudPlatformsUtils cloudPlatformsUtils=new CloudPlatformsUtils(mContext);
        return cloudPlatformsUtils.getCartList(userName);
    }
    
    /**
     * Returns null after destroy or on an error response, otherwise one CartItem per goods.
     * Missing price, quantity or modify date become 0; present ones are parsed as float, int and
     * long.
     */
    private ArrayList<CartItem> getCartList(String userName){
    	Log.i("", "getCartList");
    	if(isDestroy){
       		return null;
       	}
    	ArrayList<CartItem> cartList = new ArrayList<CartItem>();
        Object result = getCartListFromNet(userName);
        if(isDestroy){
    		return null;
    	}
        boolean isFail = result instanceof JSONObject;
        if (isFail) {// 失败
            Log.i("", "getCartList 1111");
            return null;
        } else {// 成功
            Log.i("", "getCartList 222");
            CloudData deliveryCart = (CloudData) result;
            ArrayList<CartGoods> dataLists = (ArrayList<CartGoods>)CloudPlatformsUtils.getJSONArray(CartGoods.class, deliveryCart.getData());
			if (dataLists != null) {
				Log.i("", "getCartListFromNet 333, data size: "+ dataLists.size());
				for(int i=0;i<dataLists.size();i++){	        		
					if(isDestroy){
						return null;
					}
					CartGoods dataList = dataLists.get(i);
					if(dataList!=null){
						Log.i("", "dataList "+ i+ " -getId: "+dataList.getId());
						Log.i("", "dataList "+ i+ " -getCreatedate: "+dataList.getCreatedate());
						Log.i("", "dataList "+ i+ " -getModifydate: "+dataList.getModifydate());
						Log.i("", "dataList "+ i+ " -getQuantity: "+dataList.getQuantity());
						Log.i("", "dataList "+ i+ " -getGoodsorpackage: "+dataList.getGoodsorpackage());
						Log.i("", "dataList "+ i+ " -getSumYear: "+dataList.getSumYear());
						Log.i("", "dataList "+ i+ " -getUserNumBeginYear: "+dataList.getUserNumBeginYear());
						Log.i("", "dataList "+ i+ " -getGoodsname: "+dataList.getGoodsname());
						Log.i("", "dataList "+ i+ " -getGoodsuuid: "+dataList.getGoodsuuid());
						Log.i("", "dataList "+ i+ " -getGoodIcon: "+dataList.getGoodsIcon());
						Log.i("", "dataList "+ i+ " -getUsername: "+dataList.getUsername());
						Log.i("", "dataList "+ i+ " -getType: "+dataList.getType());
						Log.i("", "dataList "+ i+ " -getPrice: "+dataList.getPrice());
						Log.i("", "dataList "+ i+ " -getStartDate: "+dataList.getStartDate());
						Log.i("", "dataList "+ i+ " -getEndDate: "+dataList.getEndDate());	        				
						CartItem items = new CartItem();
						items.setId(dataList.getId());
						items.setUuid(dataList.getGoodsuuid());
						items.setCover(dataList.getGoodsIcon());
						items.setName(dataList.getGoodsname());
						if(dataList.getPrice()!=null){
							items.setPrice(Float.parseFloat(dataList.getPrice()));
						}else{
							items.setPrice(0);
						}
						if(dataList.getQuantity()!=null){
							items.setQuantity(Integer.parseInt(dataList.getQuantity()));
						}else{
							items.setQuantity(0);
						}
						items.setType(dataList.getType());
						items.setInfo(null);
						if(dataList.getModifydate()!=null){
							items.setUpdateTime(Long.parseLong(dataList.getModifydate()));
						}else{
							items.setUpdateTime(0);
						}
						Log.i("", "dataList "+ i+ " -getId: "+items.getId());
						Log.i("", "dataList "+ i+ " -getUuid: "+items.getUuid());
						Log.i("", "dataList "+ i+ " -getCover: "+items.getCover());
						Log.i("", "dataList "+ i+ " -getPrice: "+items.getPrice());
						Log.i("", "dataList "+ i+ " -getName: "+items.getName());
						Log.i("", "dataList "+ i+ " -getQuantity: "+items.getQuantity());
						Log.i("", "dataList "+ i+ " -getType: "+items.getType());
						Log.i("", "dataList "+ i+ " -getInfo: "+items.getInfo());
						Log.i("", "dataList "+ i+ " -getUpdateTime: "+items.getUpdateTime());
						cartList.add(items);
					}
				}
			}
        }
        return cartList;
    }
    
    /**
     * A positive count shows the badge with the number; zero or negative hides it and clears the
     * text.
     */
    public void setCartNoticeView(int count) {
    	if (count > 0) {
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
    	CloudPlatformsUtils cloudPlatformsUtils=new CloudPlatformsUtils(mContext);
        return cloudPlatformsUtils.getFavorList(userName);
    }
    
    /**
     * Runs on a worker thread and passes the user id to the favorites request. When a list
     * arrives, isFavored is cleared and set again only if an item matches the goods uuid. An error
     * reply leaves the flag unchanged.
     */
    private void loadFavorData(){
		ActivateInfos user =ActivateInfosDao.getInstance().getMyActivateInfos(this);

        Log.i("", "loadFavorData");
        if(user!=null&&!StringUtil.isEmpty(user.getUserid())){
        	if(isDestroy){
           		return ;
           	}
        	  Object result = getFavorListFromNet(user.getUserid());
              if(isDestroy){
          		return ;
          	}
              boolean isFail = result instanceof JSONObject;
              if (isFail) {// 失败
                  Log.i("", "loadFavorData 1111");
                  Log.i("", "loadFavorData失败");
                  JSONObject retNode = (JSONObject)result; 
                  try {
                	String retMsg = retNode.getString("errorcode");
                	Log.i("", "loadFavorData retMsg: "+retMsg);
                } catch (JSONException e) {
                	e.printStackTrace();
                }
              } else {// 成功
                  Log.i("", "loadFavorData 222");
                  CloudData favorData = (CloudData) result;
                  ArrayList<FavorItem> favorList = (ArrayList<FavorItem>)CloudPlatformsUtils.getJSONArray(FavorItem.class, favorData.getData());
      			  if (favorList != null) {
      				 Log.i("", "loadFavorData 333, data size: "+ favorList.size());
      				 isFavored = false;
      				 for(int i=0;i<favorList.size();i++){
       	        		if(isDestroy){
       	           		return ;
       	           	   }
      				    FavorItem favoItem = favorList.get(i);
      					if(favoItem!=null){
      						Log.i("", "favorList "+ i+ " -getMerchandiseUuid: "+favoItem.getMerchandiseUuid());
      						Log.i("", "favorList "+ i+ " -getMerchandiseName: "+favoItem.getMerchandiseName());
	      					if(mGoodsInfo!=null&&!StringUtil.isEmpty(mGoodsInfo.getUuid())){
	      						Log.i("", "favorList  -mGoodsInfo.getUuid(): "+mGoodsInfo.getUuid());
	      						if(!StringUtil.isEmpty(favoItem.getMerchandiseUuid())&&favoItem.getMerchandiseUuid().equals(mGoodsInfo.getUuid())){
	          						Log.i("", "onSuccess faovred");
	          						isFavored = true;
	          						break;
	          					}			
	      					}
      					}
      				 }
      			  }
              }
        }
    }
    
	/**
	 * Message 0 refreshes the favor icon on the main thread; other codes are ignored.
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
	    * Chooses the filled or empty heart from isFavored and gives it bounds of 20 by 20 after
	    * AndroidUtils.transform.
	    */
	   public void setFavorStatus(){	
		    Log.i("", "setFavorStatus unfavor");
			
		   Rect rect = new Rect(
					0,0,
					AndroidUtils.transform(20),
					AndroidUtils.transform(20));
			
			int resId = R.drawable.goods_favor;

	       if(isFavored){
	    	   Log.i("", "setFavorStatus favored");
	    	   resId = R.drawable.goods_favored;        
	       }
	       Drawable goodsfavor = getResources().getDrawable(resId);
			goodsfavor.setBounds(rect);
	       if(mIvFavor!=null){
	    	   mIvFavor.setImageDrawable(goodsfavor);
	       } 
	   }	   
	   
		/**
		 * Opens MainActivity on the given tab, with type "1", and finishes this page.
		 */
		private void gotoMain(String tab){
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("goto", tab);
			intent.putExtra("type", "1");
			mContext.startActivity(intent);
			finish();
		}
	
		/**
		 * Runs on a worker thread and logs in with mUserMobile. The result starts as MSG_ERROR
		 * with the no-network text or the server errorcode, and becomes MSG_ALL_CONDITIONS_GOOD
		 * once a user parses. Any exception is only logged, leaving the message as it was.
		 */
		public Message loginByPone(String phone) {
			Log.i("", "goodsde loginByPone ");
			Message myMessage = new Message();
			boolean isWifiConnected = HttpUtils
					.checkWiFiActive(mContext);
			CPUser savedUser = CPUserDao.getInstance().getCPUserByUserType(mContext, "0");
			if (!isWifiConnected) {// 无网络
				myMessage.what = MSG_ERROR;
				myMessage.obj = mContext.getString(R.string.no_wifi_connecting);
			} else {
				Log.i("", "goodsde loginByPone 222");
				Object obj = loginPhone(mUserMobile);
				myMessage.what = MSG_ERROR;
				boolean isFail = obj != null && obj instanceof JSONObject;
				try {
					if (isFail) {// 失败
						myMessage.what = MSG_ERROR;
						JSONObject retNode = (JSONObject) obj;
						myMessage.obj = retNode.getString("errorcode");
					} else {// 成功
						CPUser user = CloudPlatformsUtils.getJsonItem(CPUser.class,
								((CloudData) obj).getData());
						Log.i("", "goodsde loginByPone xx222");
						// If another type "0" user is saved and the new user is not type "4" and
						// has a different id, dealLogOut runs first; UnbindTask then saves this
						// user and loads the page. Otherwise the user is saved and the page loads
						// at once.
						if (user != null) {
							myMessage.what = MSG_ALL_CONDITIONS_GOOD;
							mUser = user;
							Log.i("", "goodsde loginByPone save ");
							// 已保存的用户与本次登录用户不同时，先注销
							if(savedUser!=null&&!"4".equals(user.getUsertype())
									&&!savedUser.getUserid().equals(user.getUserid())){
								Log.i("", "goodsde save data");
								dealLogOut();
							}else{
								Log.i("", "goodsde save data 111");
								saveUserData(user);
								loadData();
							}
						}
					}
				} catch (Exception e) {
					LogTag.i("", "login Exception:" + e.getMessage());
				}
			}
			return myMessage;
		}
		
		private Object loginPhone(String phone) {
			return mCloudPlatformsUtils.getPhoneLoginData(phone);
		}
		/**
		 * Stores server time, offline time and the user, then registers for push; on success the
		 * token is saved and reported. For user type "0" it also records the login date and fills
		 * the role, activation record and preferences. It sets status 302 and clears is_loginout.
		 */
		private void saveUserData(CPUser user){

			try {
				mEditor.putLong(Constant.LOGINSERVERTIME, user.getSystime());
				mEditor.putInt(Constant.LOGINPERSONALOFFLINETIME, user.getPersonlOfflineUseTime());
				Log.i("servertime", "调用了");
			} catch (Exception e) {
				e.printStackTrace();
			}
			mEditor.commit();
			CPUserDao.getInstance().saveCPUser(user, mContext);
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
							Log.w("TPush",
									"+++ register push fail. token:" + data
											+ ", errCode:" + errCode + ",msg:"
											+ msg);
							deviceToken = null;
						}
					});
			if("0".equals(user.getUsertype())){
				user.setLoginDate(System.currentTimeMillis());
				CPUserDao.getInstance().saveCPUser(user, mContext);
				if("0".equals(user.getUsertype())){
					saveSharedPreferences(user);
					setUserType(user.getPersonRole());

                    ActivateInfos activateInfos=new ActivateInfos();
                    activateInfos.setActivateState(1);
					activateInfos.setCloudversion(user.getCloudversion());
					activateInfos.setGeneralKey(user.getSecretKey());
					activateInfos.setUserid(user.getUserid());
					activateInfos.setUserType(user.getUsertype());
						activateInfos.setLoginName(user.getLoginname());			
					mEditor.putString("source_platform", user.getSourcePlatform());
					mEditor.putString("source_orgcode", user.getSourceOrgCode());
					mEditor.putString("source_loginname", user.getSourceLoginName());
						Log.i("", "bookdetail1234: LoginName: "+activateInfos.getLoginName());
						Log.i("", "bookdetail1234: userid: "+activateInfos.getUserid());
						Log.i("", "bookdetail1234: gtSourcePlatform: "+user.getSourcePlatform());
						Log.i("", "bookdetail1234: getSourceOrgCode: "+user.getSourceOrgCode());
                    ActivateInfosDao.getInstance().saveActivateInfos(activateInfos,mContext);
                    DPSApplication.mStatus=302;
					mEditor.putBoolean("is_loginout", false);
					mEditor.commit();
				}

			}
		}
		/**
		 * Reports the push token for the activation record's user with optype=0. The reply is
		 * parsed but nothing is stored, and errors only toast. This is separate from the
		 * no-argument loadData that loads the page.
		 */
		private void loadData(String token){
			 final Context context=mContext;
			ActivateInfos activateInfo = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
			if(activateInfo!=null){


				NetworkTask netWorkTask_info = new HttpClientNetworkTask(NetworkTask.POST);
				String smsContentUrl = "https://push.example/clientInterface/xingeController/upInfo.do";
				netWorkTask_info.execute(smsContentUrl, "loginName="+activateInfo.getLoginName(),
						"userId="+activateInfo.getUserid(),
						"token="+token,
						"driveType=android",
						"tag=cloudCollege",
						"optype=0"
				);

				netWorkTask_info.setResponceLintener(new NetworkTask.ResponceLintener() {
					@Override
					public void onSuccess(String response) {
						UserListBean favList = JsonTool.toBean(response, UserListBean.class);
						if ("1".equals(favList.status)) {
							if (favList.data != null) {

								int size = favList.data.size();
							}
						}						
					}

					@Override
					public void onError(String error) {
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		/**
		 * Writes the user's name, id, role and type into the "data" preferences and commits at
		 * once.
		 */
		private void saveSharedPreferences(CPUser user){
			mEditor.putString("user_name", user.getLoginname());
			mEditor.putString("user_id", user.getUserid());
			mEditor.putString("user_role", user.getPersonRole());
			mEditor.putString("user_type", user.getUsertype());
			
			mEditor.commit();
		}
		/**
		 * Roles "0", "1" and "2" map to teacher, student and other; any other role leaves
		 * DPSApplication.mUserType unchanged.
		 */
		private void setUserType(String personRole){
			if("0".equals(personRole)){
				DPSApplication.mUserType = "teacher";
			}else if("1".equals(personRole)){
				DPSApplication.mUserType = "student";
			}else if("2".equals(personRole)){
				DPSApplication.mUserType = "other";
			}
		}
	/**
	 * Stops downloads first so no file is being written while UnbindTask may wipe local data.
	 */
	private void dealLogOut(){
		DownloadFileManager.getInstance().closeDownloadTask();
		UnbindTask unbindTask = new UnbindTask();
		unbindTask.execute();
	}
	/**
	 * Empties every local table and deletes the book folders. Some roots are removed whole, while
	 * the ones handled by deleteChildDirectory keep the root folder. The "data" preferences are
	 * then cleared completely by editor.clear().
	 */
	public void clearAllData() {
		textBookSQLiteDatabase.clearAllTableData();
		File downloadsDir = new File(Constant.DOWNLOADSPATH);
		if (downloadsDir.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.DOWNLOADSPATH);
		}
		File dataDir = new File(Constant.DATAPATH);
		if (dataDir.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.DATAPATH);
		}
		File userDataDir = new File(Constant.USER_DATA);
		if (userDataDir.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.USER_DATA);
		}
		File coverDataDir = new File(Constant.TEXTBOOK_COVER);
		if (coverDataDir.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.TEXTBOOK_COVER);
		}		
		File userdataDir = new File(Constant.USER_DATA);
		if (userdataDir.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.USER_DATA);
		}
		File zipDir = new File(Constant.TEXTBOOK_DOWNLAOD_DPUBS);
		if (zipDir.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_DOWNLAOD_DPUBS);
		}		
		File audioPathDir = new File(Constant.TEXTBOOK_AUDIOPATH);
		if (audioPathDir.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_AUDIOPATH);
		}		
		File dpubPathDir = new File(Constant.TEXTBOOK_DPUBPATH);
		if (dpubPathDir.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_DPUBPATH);
		}		
		File epubPathDir = new File(Constant.TEXTBOOK_EPUBPATH);
		if (epubPathDir.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_EPUBPATH);
		}		
		File imagePathDir = new File(Constant.TEXTBOOK_IMAGEPATH);
		if (imagePathDir.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_IMAGEPATH);
		}		
		File pdfPathDir = new File(Constant.TEXTBOOK_PDFPATH);
		if (pdfPathDir.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_PDFPATH);
		}		
		File videoPathDir = new File(Constant.TEXTBOOK_VIDEOPATH);
		if (videoPathDir.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_VIDEOPATH);
		}
		SharedPreferences sp = mContext.getSharedPreferences("data", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("has_insert_default_book_group", false);
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Same push endpoint as loadData(String) but with optype=1, reporting that this token's user
	 * has logged out.
	 */
	private void logout(String token){
		final Context context=mContext;
		ActivateInfos activateInfo = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
		if(activateInfo!=null){


			NetworkTask netWorkTask_info = new HttpClientNetworkTask(NetworkTask.POST);
			String smsContentUrl = "https://push.example/clientInterface/xingeController/upInfo.do";
			netWorkTask_info.execute(smsContentUrl, "loginName="+activateInfo.getLoginName(),
					"userId="+activateInfo.getUserid(),
					"token="+token,
					"driveType=android",
					"tag=cloudCollege",
					"optype=1"
			);

			netWorkTask_info.setResponceLintener(new NetworkTask.ResponceLintener() {
				@Override
				public void onSuccess(String response) {
					UserListBean favList = JsonTool.toBean(response, UserListBean.class);
					if ("1".equals(favList.status)) {
						if (favList.data != null) {

							int size = favList.data.size();
						}
					}
				}

				@Override
				public void onError(String error) {
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Creates a placeholder row for a bought, not yet downloaded book. It is keyed by the goods
	 * uuid, has downloadType 1, is accredited, is not decompressed and is grouped under all books.
	 * mBook then points at it for the download view. It needs a stored activation record for the
	 * user id.
	 */
	private void insertTextBook(){
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
		TextBook textbook = new TextBook();
		textbook.setCoverUrl(null);
		textbook.setTextBookName(mGoodsInfo.getName());
		textbook.setMainxml("");
		textbook.setNetDiskPath(null);
		textbook.setLocalBookName(mGoodsInfo.getUuid());
		textbook.setFileName(mGoodsInfo.getName());
		textbook.setTextBookId(mGoodsInfo.getUuid());
		textbook.setBookType(FileHelper.getBooksType(mGoodsInfo.getType()));
		textbook.setDownloadType(1);
		textbook.setFileUrl(null);
		textbook.setFinish(0);
		textbook.setHasDeCompressed(0);
		textbook.setTime(System.currentTimeMillis());
		textbook.setDescription(null);
		textbook.setHasAccredit(1);
		textbook.setGroup("全部");
		textbook.setMeta(null);
		textbook.setUserID(user.getUserid());
		textbook.setCoverName(null);
		textbook.setIsDeleted(0);
		Log.i("fff", "dpubMsgaa book name: "+textbook.getBookName());
		Log.i("fff", "dpubMsgaa.setFileSize(): "+textbook.getFileSize());
		textbook.setAuthor(mGoodsInfo.getAuthor());
		textbook.setBelongType(1);
		String bookOrder = "0,";
		textbook.setBookOrder(bookOrder);
		textbook.setFileVersion1(null);
		textbook.setDescVersion1(null);
		textbook.setCoverUrl(null);
		if(textBookSQLiteDatabase!=null){
			textBookSQLiteDatabase.insertTextBook(textbook);
		}
		mBook = textbook;
	}
	
	
	 /**
	  * Fetches detail, comments, related resources, cart and favorites one after another on one
	  * worker thread, then renders everything with updateView and hides the progress overlay.
	  */
	 class GetDataTask extends AsyncTask<String, Integer, String> {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... data) {
				String ret = "";
				boolean isWifiConnected = HttpUtils
						.checkWiFiActive(mContext);
				// Without a network connection only the message is set, so updateView draws the
				// empty state.
				if (isWifiConnected) {
					// 获取数据列表
					mGoodsInfo = getBookInfoFromNet(mResourceId);					
					if(mGoodsInfo!=null&&!StringUtil.isEmpty(mGoodsInfo.getUuid())){
						getBookComments(mGoodsInfo.getUuid());
					}
					// 获取相关资源
					mSaleBooks = getBookRelatedResource(mResourceId);					
					// 查询购物车中商品
					updateCartCountView();
					// 获取收藏信息
					loadFavorData();	
				} else {
					ret = "网络未连接";
				}
				return ret;
			}

			@Override
			protected void onPostExecute(String result) {
				updateView();
				if(mProgressLayout!=null&&mProgressLayout.getVisibility() == View.VISIBLE){
					if(mProgressBar!=null){
						mProgressBar.setVisibility(View.GONE);
					}
					mProgressLayout.setVisibility(View.GONE);
				}
			}

		}
	
	 /**
	  * Loads only the goods detail, which is enough to show the page quickly. It logs timings
	  * between steps.
	  */
	 class GetGoodsInfoTask extends AsyncTask<String, Integer, String> {
			@Override
			protected void onPreExecute() {
				Log.i("", "goodsde GetGoodsInfoTask in: "+(System.currentTimeMillis()-testTime));
				testTime = System.currentTimeMillis();
			}

			@Override
			protected String doInBackground(String... data) {
				Log.i("", "goodsde GetGoodsInfoTask in 22222: "+(System.currentTimeMillis()-testTime));
				testTime = System.currentTimeMillis();
				String ret = "";
				boolean isWifiConnected = HttpUtils
						.checkWiFiActive(mContext);
				if (isWifiConnected) {
					// 获取数据列表
					mGoodsInfo = getBookInfoFromNet(mResourceId);										
				} else {
					ret = "网络未连接";
				}
				Log.i("", "goodsde GetGoodsInfoTask in: 33333： "+(System.currentTimeMillis()-testTime));
				testTime = System.currentTimeMillis();
				return ret;
			}

			@Override
			protected void onPostExecute(String result) {
				// The overlay is hidden before rendering, whether the request worked or not.
				if(mProgressLayout!=null&&mProgressLayout.getVisibility() == View.VISIBLE){
					if(mProgressBar!=null){
						mProgressBar.setVisibility(View.GONE);
					}
					mProgressLayout.setVisibility(View.GONE);
				}
				Log.i("", "goodsde GetGoodsInfoTask in: 44444：  "+(System.currentTimeMillis()-testTime));
				testTime = System.currentTimeMillis();
				updateGoodsInfoView();	
				Log.i("", "goodsde GetGoodsInfoTask in: 55555："+(System.currentTimeMillis()-testTime));
				testTime = System.currentTimeMillis();
				// The slower comment and recommendation requests start 500 ms later, and only for
				// a goods with a uuid on a page not yet destroyed.
				if(mGoodsInfo!=null&&!StringUtil.isEmpty(mGoodsInfo.getUuid())&&!isDestroy){
					if (mTaskHandler != null) {
						mTaskHandler.postDelayed(mTaskRunnable, 500);
					}
				}
				Log.i("", "goodsde GetGoodsInfoTask in:777： "+(System.currentTimeMillis()-testTime));
				testTime = System.currentTimeMillis();
				Log.i("", "goodsde GetGoodsInfoTask alltime: "+(System.currentTimeMillis()-tesAllTime));
			}
	 }
	 
	 /**
	  * Loads comments for the uuid already in mGoodsInfo. It returns null early when cancelled or
	  * destroyed; onPostExecute renders only while the page lives.
	  */
	 class GetCommentsDataTask extends AsyncTask<String, Integer, String> {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... data) {
				String ret = "";
				if(isCancelled()||isDestroy){
					return null;
				}
				boolean isWifiConnected = HttpUtils
						.checkWiFiActive(mContext);
				if (isWifiConnected) {
					// The second check covers a cancel or destroy during the network probe.
					if(isCancelled()||isDestroy){
						return null;
					}
					// 获取数据列表
					if(mGoodsInfo!=null&&!StringUtil.isEmpty(mGoodsInfo.getUuid())){
						getBookComments(mGoodsInfo.getUuid());
					}									
				} else {
					ret = "网络未连接";
				}
				return ret;
			}

			@Override
			protected void onPostExecute(String result) {
				if(isDestroy){
					return ;
				}
				updateGoodsCommentsView();
			}

		}
	 
	 /**
	  * Loads related resources for mResourceId with the same cancel and destroy checks as the
	  * comments task, then renders the recommendation strip.
	  */
	 class GetRecommentDataTask extends AsyncTask<String, Integer, String> {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... data) {
				String ret = "";
				if(isCancelled()||isDestroy){
					return null;
				}
				boolean isWifiConnected = HttpUtils
						.checkWiFiActive(mContext);
				if (isWifiConnected) {
					if(isCancelled()||isDestroy){
						return null;
					}
					// 获取相关资源
					mSaleBooks = getBookRelatedResource(mResourceId);										
				} else {
					ret = "网络未连接";
				}
				return ret;
			}

			@Override
			protected void onPostExecute(String result) {
				if(isDestroy){
					return ;
				}
				updateRecommentView();
			}

		}
		
	 /**
	  * Adds or removes the favorite according to mAddOrRemoveFavor, then reloads the favorites
	  * list so isFavored follows the server rather than the request result.
	  */
	 class DealFavorTask extends AsyncTask<String, Integer, String> {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... data) {
				String ret = "";
				boolean isWifiConnected = HttpUtils
						.checkWiFiActive(mContext);
				// Without a network only the message is returned, but onPostExecute still
				// refreshes the icon and releases the guard.
				if (isWifiConnected) {
					// 添加收藏
					if (mAddOrRemoveFavor) {
						if (addFavorGoods(mGoodsInfo.getUuid())) {
							ret = "收藏成功";
						}else{
							ret = "收藏失败";
						}
					} else {
						if (removeFavorGoods(mGoodsInfo.getUuid())) {
							ret = "取消收藏成功";
						}else{
							ret = "取消收藏失败";
						}
					}
					// 重新获取收藏列表，刷新收藏状态
					loadFavorData();
				} else {
					ret = "网络未连接,请检查网络！";
				}
				return ret;
			}

			@Override
			protected void onPostExecute(String result) {
				// Shows the outcome, redraws the heart from the refreshed isFavored and allows the
				// next favor tap.
				MyAlertMessage.showToast(result, mContext);
				setFavorStatus();
				isInAddFavorOperation = false;
			}

		}
	 
	 /**
	  * Adds the goods to the cart, then refetches the cart so mCartItems holds the new contents
	  * for both the badge and checkIsInCart.
	  */
	 class DealCartTask extends AsyncTask<String, Integer, String> {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... data) {
				String ret = "";
				boolean isWifiConnected = HttpUtils
						.checkWiFiActive(mContext);
				if (isWifiConnected) {
					// 加入购物车
					ret = addCartGoods(mGoodsInfo.getUuid());
					// 重新获取购物车列表，刷新购物车书目数量
					updateCartCountView();
				} else {
					ret = "网络未连接,请检查网络!";
				}
				return ret;
			}

			@Override
			protected void onPostExecute(String result) {				
				// The badge is updated only for a non-empty cart; isInAddCartOperation is released
				// whatever the outcome.
				MyAlertMessage.showToast(result, mContext);
				if(mCartItems!=null&&mCartItems.size()>0){
					setCartNoticeView(mCartItems.size());
	            }
				isInAddCartOperation = false;
			}

		}
	 
	 /**
	  * Logs in by phone on a worker thread. Without a network it builds its own MSG_ERROR message.
	  */
	 class DealMoodleTask extends AsyncTask<String, Integer, Message> {
			@Override
			protected void onPreExecute() {
				Log.i("", "goodsde dealmoodle in");

			}

			@Override
			protected Message doInBackground(String... data) {
				Message msg1 = null;
				boolean isWifiConnected = HttpUtils
						.checkWiFiActive(mContext);
				if (isWifiConnected) {
					// 登录
					msg1 = loginByPone(mUserMobile);
				} else {
					msg1 = new Message();
					msg1.what = MSG_ERROR;
					msg1.obj = "网络未连接,请检查网络!";
				}
				
				return msg1;
			}

			@Override
			protected void onPostExecute(Message result) {				
				Log.i("", "goodsde dealmoodle out ");
				// On an error the message is shown and the page loads anyway without a login. On
				// success loginByPone has already started loading, directly or through the logout
				// path.
				if(result!=null&&result.what==MSG_ERROR){
					if(result.obj!=null){
						MyAlertMessage.showToast((String)result.obj, mContext);
					} 
					loadData();
				}
			}

		}
	 
	 /**
		 * 提交订单
		 */
		class SubmitOrderTask extends AsyncTask<String, Integer, String> {
			/**
			 * Shows both a progress dialog and a custom progress bar while the order is created;
			 * onPostExecute dismisses both.
			 */
			@Override
			protected void onPreExecute() {
				showProgressDialog();
				MyAlertMessage.showCustomProgressBar("生成订单中...", mContext);
			}

			@Override
			protected String doInBackground(String... data) {
				// The returned text is only the toast shown on failure; success is judged by
				// mOrderInfo, which submitOrder sets.
				String msg = null;
				boolean isWifiConnected = HttpUtils
						.checkWiFiActive(mContext);
				if (isWifiConnected) {
					if(!StringUtils.isEmpty(mGoodsInfo.getUuid())){
						msg = submitOrder(mGoodsInfo.getUuid());
					}else{
						msg = "该资源uuid为空";
					}					
				} else {
					msg = "网络未连接";
				}

				return msg;
			}

			@Override
			protected void onPostExecute(String result) {				
				// isBuy is released first so the buy button works again whether the order opened
				// payment or failed.
				isBuy = false;
				MyAlertMessage.dismissProgress();
				dismissProgressDialog();
				if (mOrderInfo!=null) {
					gotoCartPayActivity(mOrderInfo);
				}else{
					if(!TextUtils.isEmpty(result)){
						MyAlertMessage.showToast(result, mContext);
					}else{
						MyAlertMessage.showToast("生成订单失败!", mContext);
					}
					
				}
			}

		}
		
		/**
		 * Unbinds this device from the saved type "0" user. On success it reports the push logout,
		 * resets login preferences and wipes local data. Then it saves the newly logged-in user
		 * and loads the page.
		 */
		class UnbindTask extends AsyncTask<String, Integer, Void> {
			private String message = null;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(String... params) {
				CPUser savedUser = CPUserDao.getInstance().getCPUserByUserType(mContext, "0");
				Object msgObj = null;
				try {
					// A missing saved user throws inside this try, is caught, and leaves msgObj
					// null, which gives the failure message.
					msgObj = new CloudPlatformsUtils(mContext).getCloudMessage(
							"itname=unbindUserUdid", "useId="+savedUser.getUserid(), "udid="+AndroidUtils.getDeviceId(mContext), "loginName="+savedUser.getLoginname(), "udidtype=2");
				} catch (Exception e) {
					LogTag.e("SettingPopupMenu", "getPersonCert error");
					e.printStackTrace();
				}

				if (msgObj == null) {
					message = "注销失败！";
				} else {
					JSONObject msgNode = (JSONObject) msgObj;
					try {
						message = msgNode.getString("msg");
						// Only status "1" counts as success. clearAllData runs in its own try, and
						// status 301 is set in finally, so it is set even if the wipe throws.
						if("1".equals(msgNode.get("status"))){
							message = "注销成功！";
							SharedPreferences	sp = mContext.getSharedPreferences("data", MODE_PRIVATE);
							logout(sp.getString("devicetoken", ""));
							SharedPreferences.Editor ed = sp.edit();
							ed.putBoolean("is_loginout", true);
							ed.putBoolean("check_update", false);
							ed.putString("source_platform","");
							ed.putString("source_orgcode","");
							ed.putString("source_loginname","");
							ed.commit();
							try {
								clearAllData();
							}catch (Exception e){
								e.printStackTrace();
							}finally {
								DPSApplication.mStatus=301;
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
				// mUser is the user just logged in by loginByPone; it is saved only after a
				// successful unbind. loadData runs in every case.
				if(message!=null&&message.equals("注销成功！")){
					saveUserData(mUser);
				}
				loadData();
			}
		}
}
