/*
 * Shows the shopping page for one printed book and lets the user favorite it, add it to the cart
 * or buy it. The launching Intent supplies the book id, plus optional login-by-phone extras.
 * GetGoodsInfoTask fetches the detail on a pooled AsyncTask and fills three switchable panels:
 * goods, detail and comments. Once a detail with a paperbook id arrives, mTaskHandler posts
 * mTaskRunnable, which starts three parallel tasks for addresses and couriers, comments, and
 * related books. Network helpers treat a JSONObject reply as an error and otherwise cast the reply
 * to CloudData and parse its data string into beans. Tasks write activity fields on worker threads
 * and check isDestroy so late results leave released views alone.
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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.Banner;
import com.galvovex.dps.db.cf.entity.CartItem;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.dao.CPUserDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.entity.CommentsItem;
import com.galvovex.dps.db.cloudplatforms.entity.FavorItem;
import com.galvovex.dps.db.cloudplatforms.entity.GoodsComments;
import com.galvovex.dps.db.cloudplatforms.entity.OrderInfo;
import com.galvovex.dps.db.cloudplatforms.entity.PaperGoodsDetail;
import com.galvovex.dps.db.cloudplatforms.entity.RelatedResource;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.main.adapter.BookCommentsAdapter;
import com.galvovex.dps.main.bean.AssociateResource;
import com.galvovex.dps.main.bean.PaperCartGoodsBean;
import com.galvovex.dps.main.bean.PaperCartItem;
import com.galvovex.dps.main.bean.PaperExpress;
import com.galvovex.dps.main.bean.PaperOrderBean;
import com.galvovex.dps.main.bean.PaperReceiverAddress;
import com.galvovex.dps.main.bean.UserListBean;
import com.galvovex.dps.main.cart.ConfirmOrderActivity;
import com.galvovex.dps.main.cart.PaperCartActivity;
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
import com.galvovex.dps.view.gradationscroll.MyListView;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.galvovex.dps.view.gradationscroll.ViewUtils;
import com.galvovex.dps.view.viewpager.BannerView;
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

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Activity holds every panel, the cart quantity, favorite state, parsed comment lists and the
 * phone-login flow. Background tasks are inner classes that read and write these fields directly,
 * so field order matters: mGoodsDetail must be set before comments, couriers or cart calls run.
 */
public class PaperGoodsDetailActivity extends Activity {
	/**
	 * Resource type string sent with the related-resource query in getBookRelatedResource.
	 */
	private static final String RES_TYPE = "pbook";
	/**
	 * Book id from the "bookId" extra; the detail and related-resource requests use it, while
	 * comment, favor and cart requests use the paperbook id returned in the detail.
	 */
	private String mResourceId;
	private int mBookType;
	/**
	 * Server codes for a related resource's type, translated to local book types by
	 * getRelatedResourceType.
	 */
	private static final int RELATED_RES_TYPE_BOOK = 5;
	private static final int RELATED_RES_TYPE_MEDIA = 6;
	private static final int RELATED_RES_TYPE_PAPER = 7;
	private static final int RELATED_RES_TYPE_PAPERBOOK = 8;
	/**
	 * Filled on a worker thread by GetGoodsInfoTask and stays null until then or when the reply is
	 * an error, so every click case that needs it checks for null first.
	 */
	private PaperGoodsDetail mGoodsDetail;
	/**
	 * Parsed comment envelope from getBookComments; updateGoodsCommentsView hides the preview
	 * section while it is null.
	 */
	private GoodsComments mGoodsComments;

	private Context mContext;
	private TextView mTvName;
	private ImageView mIvCover;
	private ImageWorker mImageWorker;
	private boolean showSingleCover = false;
	private TextView mTvType;
	private TextView mTvPrice, mTvPrice1,mTvPrice1Info;
	private TextView mTvAuthor;
	private TextView mTvAuthorInfo;
	private TextView mTvPublish;
	private TextView mTvPublishDate;
	private TextView mTvPublishFormat;
	private TextView mTvPublishPage;
	private TextView mTvGoodsBrief;
	private TextView mTvGoodsMore;
	private TextView mTvGoodsCatalog;
	private LinearLayout mCommentLayout;
	private TextView mTvCommentsHeaderLeft;
	private TextView mTvCommentsHeaderRight;
	private TextView mTvCommentsMore;
	/**
	 * Preview list for the goods panel holding at most the first three entries of
	 * mAllCommentsItems; rebuilt in place so the adapter keeps the same list object.
	 */
	private ArrayList<CommentsItem> mCommentsList = new ArrayList<CommentsItem>();
	/**
	 * Full list for the comments tab, refilled by setAllComments from whichever level list
	 * mCurrentCommentsLevel selects.
	 */
	private ArrayList<CommentsItem> mCommentsList1 = new ArrayList<CommentsItem>();
	/**
	 * Per-level lists parsed from the comment reply; each stays null when its part of the reply is
	 * missing, and readers check for null and size before use.
	 */
	private ArrayList<CommentsItem> mAllCommentsItems;
	private ArrayList<CommentsItem> mGoodCommentsItems;
	private ArrayList<CommentsItem> mMidCommentsItems;
	private ArrayList<CommentsItem> mBadCommentsItems;
	private TextView mTvCommentsAll;
	private TextView mTvCommentsGood;
	private TextView mTvCommentsMid;
	private TextView mTvCommentsBad;
	/**
	 * Comment filter levels; setCommentsView and setAllComments treat any value other than GOOD,
	 * MID or BAD as ALL through their default branches.
	 */
	private static final int COMMENTS_TYPE_ALL = 0;
	private static final int COMMENTS_TYPE_GOOD = 1;
	private static final int COMMENTS_TYPE_MID = 2;
	private static final int COMMENTS_TYPE_BAD = 3;
	private int mCurrentCommentsLevel = COMMENTS_TYPE_ALL;
	private MyListView mCommentsListView;
	private ListView mCommentsListView1;
	private BookCommentsAdapter mCommentsAdapter;
	private BookCommentsAdapter mCommentsAdapter1;
	private ImageView mIvReturn;
	private TextView mTvDetail;
	private TextView mTvGoods;
	private TextView mTvComments;
	private ImageView mIvHeaderList;
	private RelativeLayout mTopLayout;

	// 详情
	private RelativeLayout mGoodsDetailLayout;
	private ImageView mIvDetailCover;
	private TextView mTvDetailDesc, mTvDetailAuthorInfo, mTvDetailCatalog,
			mTvDetailBookInfo;
	private TextView mTvDetailDescTitle, mTvDetailAuthorInfoTitle,
			mTvDetailCatalogTitle, mTvDetailBookInfoTitle;

	// 商品
	private RelativeLayout mGoodsContentLayout;
	private RelativeLayout mGoodsBriefLayout;
	private RelativeLayout mCatalogLayout;
	private ScrollView mScrollview;
	private ScrollView mDetailScrollview;
	private RelativeLayout mProgressLayout;

	// 评论
	private RelativeLayout mGoodsCommentsLayout;

	private TextView mTvAddress;
	private TextView mTvCartCount;

	private RelativeLayout mRlFavor;
	private ImageView mIvFavor;
	private TextView mTvFavor;
	/**
	 * True means the pending DealFavorTask adds a favorite and false means it removes one; chosen
	 * from isFavored when the favor button is tapped.
	 */
	private boolean mAddOrRemoveFavor = false;
	/**
	 * Whether the server lists this book as a favorite; set from the detail's favorite status and
	 * later from loadFavorData, then drawn by setFavorStatus.
	 */
	private boolean isFavored = false;
	private RelativeLayout mRlCart;
	private TextView mTvAddCart;
	private TextView mTvBuy;
	private ArrayList<CartItem> mCartItems = null;
	/**
	 * Cart and favor guards: each is set before its task starts and cleared in that task's
	 * onPostExecute, so repeated taps are ignored while a request runs.
	 */
	private boolean isInAddCartOperation = false;
	private boolean isInAddFavorOperation = false;
	/**
	 * Set to "yes" by callers that want a phone login before loading and a jump to the main screen
	 * on exit.
	 */
	private String mFromMoodle = null;
	private String mUserMobile = null;

	private GetCommentsDataTask mGetCommentsDataTask;

	private GetRecommentDataTask mGetRecommentDataTask;// 更多相关图书

	private CloudPlatformsUtils mCloudPlatformsUtils = null;

	private SharedPreferences mSp = null;
	private SharedPreferences.Editor mEditor = null;
	private ImageView mTab4NoticeImage;
	private TextView mTab4NoticeText;
	private boolean mAutoLoginNextTime = false;
	private CPUser mUser;
	private String deviceToken;
	private String userName;
	private String password;
	private BannerView mBannerView;
	private TextBookSQLiteDatabase textBookSQLiteDatabase = null;

	private RelativeLayout mGoodsRecommendLayout;
	private LinearLayout mRecommendLayout;
	private SubModuleContentView4 mRecommendContentView;

	private ArrayList<SaleBook> mSaleBooks;

	private GoodsPopupMenu mGoodsPopMenuView;
	private LinearLayout mGoodsBottomLayout;

	/**
	 * Main-thread handler that delays the secondary loads; onDestroy removes mTaskRunnable from it
	 * and nulls it, and GetGoodsInfoTask checks it for null before posting.
	 */
	private Handler mTaskHandler = new Handler();;
	/**
	 * Set first in onDestroy; background methods test it between network steps and return early so
	 * late results are dropped.
	 */
	private boolean isDestroy = false;
	private TextView mTvGoodsRecommendTitle;
	private TextView mTvGoodsAssociate;
	private ArrayList<PaperExpress> mExpressList;
	private ArrayList<PaperReceiverAddress> mAddressList;

	private static final int MSG_ERROR = -1;
	private static final int MSG_INTERNET_NOT_CONNECT = 1;
	private static final int MSG_IS_ORGANIZATION = 2;
	private static final int MSG_ALL_CONDITIONS_GOOD = 3;
	private static final int MSG_CAN_USE_CLIENT_AND_SHOW_ALERTINFO = 4;
	private static final int MSG_CANNOT_USER_CLIENT_BUT_SHOW_ALERTINFO = 5;
	private static final int MSG_CANNOT_USER_CLIENT_AND_GO_TO_EMPOWERVIEW = 6;
	private static final int MSG_CANNOT_USER_CLIENT_NEED_REFLASH_CERT = 7;
	/**
	 * Quantity picked with the minus and plus buttons; it starts at 1, the minus button clamps it
	 * at 1, and both add-to-cart and buy send it as a string.
	 */
	private int mCartCount = 1;
	/**
	 * Cart badge count taken from the server's shopcar number, first in updateGoodsInfoView and
	 * again after each successful add to cart.
	 */
	private int mShowCartCount;
	/**
	 * Linked e-book parsed from the detail's associate-resource text; when it has a resource id,
	 * the associate button shows its price and opens GoodsDetailActivity.
	 */
	private AssociateResource mAssociateResource;
	private ArrayList<Banner> mBannerList;

	/**
	 * Single listener for every clickable view; it dispatches on view id, and ids with no case,
	 * such as the progress overlay, fall into default and do nothing.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// These links reuse the top-tab handler by calling performClick on the detail tab,
			// which runs the tv_topmenu_detail case below at once.
			case R.id.tv_goods_more:// info
				mTvDetail.performClick();
				break;
			case R.id.tv_goods_catalog:// info
				mTvDetail.performClick();
				// The scroll runs after performClick has already made the detail panel visible, so
				// the catalog view lies in a shown scroll view.
				ViewUtils.scrollToView(mDetailScrollview, mTvDetailCatalog);
				break;
			case R.id.tv_goods_comments_more:// comments
				mTvComments.performClick();
				break;
			case R.id.rl_bottommenu_favor: // collection
				// The book must be loaded, and no favor task may be running; the direction is
				// fixed now from isFavored, e.g. isFavored true gives mAddOrRemoveFavor false,
				// which removes the favorite.
				if (mGoodsDetail != null
						&& !StringUtils.isEmpty(mGoodsDetail.getPaperbookId())
						&& !isInAddFavorOperation) {
					isInAddFavorOperation = true;
					if (isFavored) {
						mAddOrRemoveFavor = false;
					} else {
						mAddOrRemoveFavor = true;
					}
					DealFavorTask addFavorTask = new DealFavorTask();
					addFavorTask.execute();
				}
				break;
			case R.id.rl_bottommenu_cart:
				gotoPaperCartActivity();
				break;
			case R.id.tv_bottommenu_add_cart: // shopping cart
				// The missing-network toast does not stop the flow; DealCartTask checks
				// connectivity again in doInBackground and reports its own message.
				if (mGoodsDetail != null
						&& !StringUtils.isEmpty(mGoodsDetail.getPaperbookId())) {
					if (!HttpUtils.checkWiFiActive(mContext)) {
						MyAlertMessage.showToast("网络连接失败,请检查网络!", mContext);
					}
					if (isInAddCartOperation) {
						return;
					}
					isInAddCartOperation = true;
					// A quantity below 1 is refused here; the minus button already keeps
					// mCartCount at 1 or more.
					if (mCartCount <= 0) {
						MyAlertMessage.showToast("商品数量错误!", mContext);
						return;
					}
					// AsyncTask params are strings, so the count travels as text and addCartGoods
					// puts it into the JSON body unchanged.
					String[] params = { mCartCount + "" };
					DealCartTask dealCartTask = new DealCartTask();
					dealCartTask.execute(params);
				}
				break;
			case R.id.tv_bottommenu_buy:
				// Buy skips the cart and goes straight to order confirmation;
				// gotoConfirmOrderActivity may return without opening anything when the price is
				// zero or cannot be parsed.
				if (mGoodsDetail != null
						&& !StringUtils.isEmpty(mGoodsDetail.getPaperbookId())) {
					if (!HttpUtils.checkWiFiActive(mContext)) {
						MyAlertMessage.showToast("网络连接失败,请检查网络!", mContext);
					}
					gotoConfirmOrderActivity();
				}
				break;
			case R.id.iv_topmenu_left_image:
				exit();
				break;
			// Each of the three tab cases enlarges, bolds and colors its own label, resets the
			// other two, and shows exactly one of the three panels; the hidden panels are set
			// INVISIBLE rather than GONE.
			case R.id.tv_topmenu_detail:
				mTvDetail.setTextSize(14);
				mTvDetail.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				mTvGoods.setTextSize(12);
				mTvGoods.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				mTvComments.setTextSize(12);
				mTvComments.setTypeface(Typeface
						.defaultFromStyle(Typeface.NORMAL));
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
				mTvComments.setTypeface(Typeface
						.defaultFromStyle(Typeface.NORMAL));
				mTvDetail.setTextColor(Color.parseColor("#4a4a4a"));
				mTvGoods.setTextColor(Color.parseColor("#0099ff"));
				mTvComments.setTextColor(Color.parseColor("#4a4a4a"));

				mGoodsDetailLayout.setVisibility(View.INVISIBLE);
				mGoodsContentLayout.setVisibility(View.VISIBLE);
				mGoodsCommentsLayout.setVisibility(View.INVISIBLE);

				// Returning to the goods tab resets its scroll position to the top.
				mScrollview.smoothScrollTo(0, 0);// 滚动到最顶部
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
			case R.id.iv_topmenu_right_image:
				// Share fields are set to fixed values, with book id, title and description added
				// only once the detail is loaded.
				GoodsPopupMenu.ShareParam share = new GoodsPopupMenu.ShareParam();
				share.platformType = "weixin";
				share.originType = 2;
				share.resourceType = 3;
				if (mGoodsDetail != null) {
					share.resourceUuid = mGoodsDetail.getPaperbookId();
					share.title = mGoodsDetail.getPaperbookName();
					share.description = mGoodsDetail.getPaperbookDescription();
				}
				// The cast expects the cover ImageView to hold a BitmapDrawable; it is null until
				// an image is set, and then the thumbnail is left out.
				BitmapDrawable bitmapDrawable = (BitmapDrawable) mIvCover
						.getDrawable();
				if (null != bitmapDrawable) {
					share.thumb = bitmapDrawable.getBitmap();
				}
				mGoodsPopMenuView = new GoodsPopupMenu(mContext,
						mIvHeaderList, share);
				mGoodsPopMenuView.showPopupWindow();
				break;
			case R.id.tv_associate:
				gotoGoodsDetailActivity();
				break;
			// The four filter cases share one order: highlight the tab, store the level, rebuild
			// mCommentsList1 (which reads mCurrentCommentsLevel), then hand the list to the tab's
			// adapter.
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
			case R.id.tv_cart_count_del:
				// Example with count 2: the else branch sets the darker color and drops it to 1; a
				// further tap at 1 turns the button pale and keeps 1, so it only greys out after a
				// tap at the minimum.
				if (mCartCount<=1) {
					mTvCartDelNum.setTextColor(Color.parseColor("#d6d6d6"));
					mCartCount = 1;
				}else {
					mTvCartDelNum.setTextColor(Color.parseColor("#7d7d7d"));
					mCartCount--;	
				}
				mTvCartCount.setText(mCartCount+"");
				break;
			case R.id.tv_cart_count_add:
				// Increment has no upper limit and always restores the darker minus color, since
				// the count is now above 1.
				mCartCount++;
				mTvCartCount.setText(mCartCount+"");
				mTvCartDelNum.setTextColor(Color.parseColor("#7d7d7d"));
				break;
			default:
				break;
			}
		}

	};
	private OrderInfo mOrderInfo;
	private ProgressBar mProgressBar;
	private TextView mTvCartDelNum;
	private TextView mTvCartAddNum;
	GetPaperAddressDataTask mGetPaperAddressDataTask;

	/**
	 * Order matters here: the layout must be inflated before initView looks up views, and the
	 * extras must be read before dealMoodle decides whether to log in or load directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.papergoodsdetail_layout);
		StatusBarUtil.setAllTransparent(this);
		StatusBarUtil.StatusBarLightMode(this);

		mContext = this;
		textBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		mCloudPlatformsUtils = new CloudPlatformsUtils(mContext);

		// The "data" preferences file is also written by saveUserData, UnbindTask and
		// clearAllData, so all of them share the same keys.
		mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		mEditor = mSp.edit();
		mImageWorker = new ImageWorker(mContext);
		Intent intent = getIntent();
		if (intent != null) {
			mResourceId = intent.getStringExtra("bookId");
			mBookType = intent.getIntExtra("bookType", 0);
			mFromMoodle = intent.getStringExtra("fromMoodle");
			mUserMobile = intent.getStringExtra("userMobile");
		}
		initView();
		dealMoodle();
	}

	private void dealMoodle() {
		// The login path runs only when the extra equals "yes" and a phone number was passed; with
		// "yes" and no phone, neither branch runs and the page stays on its progress overlay.
		if (mFromMoodle != null && mFromMoodle.equals("yes")) {
			// 处理从moodle数据
			if (null != mUserMobile) {
				DealMoodleTask dealMoodleTask = new DealMoodleTask();
				dealMoodleTask.execute();
			}
		} else {
			loadData();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			mResourceId = intent.getStringExtra("bookId");
			mBookType = intent.getIntExtra("bookType", 0);
			mFromMoodle = intent.getStringExtra("fromMoodle");
			mUserMobile = intent.getStringExtra("userMobile");
		}
		dealMoodle();
	}

	private void loadData() {
		GetGoodsInfoTask getGoodsInfoTask = new GetGoodsInfoTask();
		// THREAD_POOL_EXECUTOR lets this load run at the same time as other AsyncTasks instead of
		// waiting in the default serial queue.
		getGoodsInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void initView() {

		mProgressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
		// The overlay stays up until GetGoodsInfoTask finishes, whether or not the detail loaded.
		mProgressLayout.setVisibility(View.VISIBLE);
		mProgressBar = (ProgressBar) findViewById(com.syteria.readerx.R.id.progress_bar);
		// Giving the overlay a click listener makes it consume taps, so views beneath it cannot be
		// used while loading; its id falls to the default case.
		mProgressLayout.setOnClickListener(mClickListener);

	     mGoodsContentLayout = (RelativeLayout) findViewById(R.id.goods_content_layout);

		mTopLayout = (RelativeLayout) findViewById(com.syteria.readerx.R.id.top_layout);
		mCatalogLayout = (RelativeLayout) findViewById(R.id.goods_layout_3);
		mGoodsBriefLayout = (RelativeLayout) findViewById(R.id.goods_layout_2);

		mScrollview = (ScrollView) findViewById(R.id.goods_scrollview);
		mScrollview.smoothScrollTo(0, 0);
		mDetailScrollview = (ScrollView) findViewById(R.id.detail_scrollview);
		mIvReturn = (ImageView) findViewById(R.id.iv_topmenu_left_image);
		mTvDetail = (TextView) findViewById(R.id.tv_topmenu_detail);
		mTvGoods = (TextView) findViewById(R.id.tv_topmenu_goods);
		mTvComments = (TextView) findViewById(R.id.tv_topmenu_comments);
		mIvHeaderList = (ImageView) findViewById(R.id.iv_topmenu_right_image);
		// The goods tab is the one selected at start, matching the goods panel shown by the
		// layout.
		mTvGoods.setTextSize(14);
		mTvGoods.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		mIvCover = (ImageView) findViewById(R.id.iv_cover);
		// The cover ImageView starts GONE and is later set INVISIBLE; the banner shows the
		// pictures, while this view keeps the bitmap used as the share thumbnail.
		mIvCover.setVisibility(View.GONE);

		mBannerView = (BannerView) findViewById(R.id.bannerview);
		mBannerView.setStrech(false);
		mTvType = (TextView) findViewById(R.id.tv_type);
		// 隐藏图标并去掉占位
		mTvType.setVisibility(View.GONE);
		mTvName = (TextView) findViewById(com.syteria.readerx.R.id.tv_name);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTvPrice1 = (TextView) findViewById(R.id.tv_price_1);
		mTvPrice1Info = (TextView) findViewById(R.id.tv_price_info_1);


		mTvAuthor = (TextView) findViewById(R.id.tv_author);
		mTvPublish = (TextView) findViewById(R.id.tv_publish);
		mTvPublishDate = (TextView) findViewById(R.id.tv_publish_date);
		mTvPublishFormat = (TextView) findViewById(R.id.tv_publish_format);
		mTvPublishPage = (TextView) findViewById(R.id.tv_publish_page);
		mTvGoodsBrief = (TextView) findViewById(R.id.tv_goods_brief);
		mTvGoodsMore = (TextView) findViewById(R.id.tv_goods_more);
		mTvGoodsCatalog = (TextView) findViewById(R.id.tv_goods_catalog);
		mTvAddress = (TextView) findViewById(R.id.tv_address);
		mTvCartCount = (TextView) findViewById(R.id.tv_cart_count);
		
		mTvCartDelNum = (TextView) findViewById(R.id.tv_cart_count_del);
		mTvCartAddNum = (TextView) findViewById(R.id.tv_cart_count_add);

		mTvCommentsHeaderLeft = (TextView) findViewById(R.id.tv_goods_comments_header_left);
		mTvCommentsHeaderRight = (TextView) findViewById(R.id.tv_goods_comments_header_right);
		mTvCommentsMore = (TextView) findViewById(R.id.tv_goods_comments_more);
		
		mCommentsListView = (MyListView) findViewById(R.id.goods_comments_listview);
		mRlFavor = (RelativeLayout) findViewById(R.id.rl_bottommenu_favor);
		mIvFavor = (ImageView) findViewById(R.id.iv_favor);
		mRlCart = (RelativeLayout) findViewById(R.id.rl_bottommenu_cart);
		mTvAddCart = (TextView) findViewById(R.id.tv_bottommenu_add_cart);
		mTvBuy = (TextView) findViewById(R.id.tv_bottommenu_buy);

		mGoodsDetailLayout = (RelativeLayout) findViewById(R.id.gooddetail_layout);
		mIvDetailCover = (ImageView) findViewById(R.id.iv_detail_cover);

		mTvDetailDesc = (TextView) findViewById(R.id.tv_detail_desc);
		mTvDetailAuthorInfo = (TextView) findViewById(R.id.tv_detail_author);
		mTvDetailCatalog = (TextView) findViewById(R.id.tv_detail_catalog);
		mTvDetailBookInfo = (TextView) findViewById(R.id.tv_detail_book);
		mTvDetailDescTitle = (TextView) findViewById(R.id.tv_detail_desc_info);
		mTvDetailAuthorInfoTitle = (TextView) findViewById(R.id.tv_detail_author_info);
		mTvDetailCatalogTitle = (TextView) findViewById(R.id.tv_detail_catalog_info);
		mTvDetailBookInfoTitle = (TextView) findViewById(R.id.tv_detail_book_info);

		mGoodsCommentsLayout = (RelativeLayout) findViewById(R.id.goodscomments_layout);
		mTvCommentsAll = (TextView) findViewById(R.id.tv_goodscomments_all);
		mTvCommentsGood = (TextView) findViewById(R.id.tv_goodscomments_good);
		mTvCommentsMid = (TextView) findViewById(R.id.tv_goodscomments_middle);
		mTvCommentsBad = (TextView) findViewById(R.id.tv_goodscomments_bad);
		mCommentsListView1 = (ListView) findViewById(R.id.goodscomments_listview);

		mGoodsBottomLayout = (LinearLayout) findViewById(com.syteria.readerx.R.id.bottom_layout);
		// Raising the bottom menu keeps it above the scrolling panels that share its parent.
		mGoodsBottomLayout.bringToFront();
		mGoodsRecommendLayout = (RelativeLayout) findViewById(R.id.goods_recommend_layout);
		mRecommendLayout = (LinearLayout) findViewById(R.id.recommend_content_layout);

		mCommentLayout = (LinearLayout) findViewById(R.id.comments_layout);
		mTab4NoticeImage = (ImageView) findViewById(R.id.tab_4_notice_image);
		mTab4NoticeText = (TextView) findViewById(R.id.tab_4_notice_text);

		mTvGoodsRecommendTitle = (TextView) findViewById(R.id.tv_goods_recommend_title);

		mTvGoodsAssociate = (TextView) findViewById(R.id.tv_associate);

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

		mTvCartDelNum.setOnClickListener(mClickListener);
		mTvCartAddNum.setOnClickListener(mClickListener);
		
		mRlCart.setOnClickListener(mClickListener);
		mTvAddCart.setOnClickListener(mClickListener);
		mTvBuy.setOnClickListener(mClickListener);

		// 评论
		mTvCommentsAll.setOnClickListener(mClickListener);
		mTvCommentsGood.setOnClickListener(mClickListener);
		mTvCommentsMid.setOnClickListener(mClickListener);
		mTvCommentsBad.setOnClickListener(mClickListener);

		// Highlights the "all" filter to match the initial value of mCurrentCommentsLevel.
		setCommentsView(COMMENTS_TYPE_ALL);
		
		// Shows the overlay again and raises it above views brought forward earlier, such as the
		// bottom menu.
		if (null != mProgressLayout) {
			mProgressLayout.setVisibility(View.VISIBLE);
			mProgressLayout.bringToFront();
			if (null != mProgressBar) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The share popup exists only after the share button has been tapped once; on return to
		// this screen its addShare hook runs again.
		if (null != mGoodsPopMenuView) {
			mGoodsPopMenuView.addShare();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void setCommentsView(int type) {
		// Exactly one of the four filter labels gets the selected background and accent color; the
		// other three get the plain style.
		switch (type) {
		case COMMENTS_TYPE_GOOD:
			mTvCommentsAll
					.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsGood
					.setBackgroundResource(R.drawable.salebook_comments_style);
			mTvCommentsMid
					.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsBad
					.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsAll.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsGood.setTextColor(Color.parseColor("#e69b2e"));
			mTvCommentsMid.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsBad.setTextColor(Color.parseColor("#7d7d7d"));
			break;
		case COMMENTS_TYPE_MID:
			mTvCommentsAll
					.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsGood
					.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsMid
					.setBackgroundResource(R.drawable.salebook_comments_style);
			mTvCommentsBad
					.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsAll.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsGood.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsMid.setTextColor(Color.parseColor("#e69b2e"));
			mTvCommentsBad.setTextColor(Color.parseColor("#7d7d7d"));
			break;
		case COMMENTS_TYPE_BAD:
			mTvCommentsAll
					.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsGood
					.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsMid
					.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsBad
					.setBackgroundResource(R.drawable.salebook_comments_style);
			mTvCommentsAll.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsGood.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsMid.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsBad.setTextColor(Color.parseColor("#e69b2e"));
			break;
		default:
			mTvCommentsAll
					.setBackgroundResource(R.drawable.salebook_comments_style);
			mTvCommentsGood
					.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsMid
					.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsBad
					.setBackgroundResource(R.drawable.salebook_comments_style1);
			mTvCommentsAll.setTextColor(Color.parseColor("#e69b2e"));
			mTvCommentsGood.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsMid.setTextColor(Color.parseColor("#7d7d7d"));
			mTvCommentsBad.setTextColor(Color.parseColor("#7d7d7d"));
			break;
		}
	}

	/**
	 * Builds a one-item order from the loaded detail and opens ConfirmOrderActivity. mExpressList
	 * and mAddressList come from GetPaperAddressDataTask and may still be null if Buy is tapped
	 * before that task ends. The price is the discount price, or the base price when the discount
	 * is empty; for example "12.5" becomes "12.50", while "0" formats to "0.00" and makes the
	 * method return without opening anything.
	 */
	private void gotoConfirmOrderActivity() {
		PaperCartItem cartItem = new PaperCartItem();
		if (mExpressList != null && mExpressList.size() > 0) {
			// The free-postage threshold comes from the first courier in the list only.
			cartItem.setCpFreePostageMoney(mExpressList.get(0)
					.getFreePostageMoney());
		}
		cartItem.setCpLoginName(mGoodsDetail.getCpLoginName());
		cartItem.setCpShowName(mGoodsDetail.getCpShowName());
		cartItem.setExpresses(mExpressList);
		PaperCartGoodsBean goods = new PaperCartGoodsBean();
		goods.setPaperbookId(mGoodsDetail.getPaperbookId());
		goods.setPaperbookName(mGoodsDetail.getPaperbookName());
		goods.setIconUrl(mGoodsDetail.getIconUrl());
		String discountPrice = mGoodsDetail.getDiscountPrice();
		if (StringUtil.isEmpty(discountPrice)) {
			discountPrice = mGoodsDetail.getPaperbookPrice();
		}
		if (!StringUtil.isEmpty(discountPrice)) {

			try {
				DecimalFormat format0 = new DecimalFormat("0.00");
				String price = format0.format(Float.parseFloat(discountPrice));
				if (!StringUtil.isEmpty(price)) {
					if (price.equals("0.00")) {
						return;
					}
				}
				goods.setPaperbookPrice(price);
			} catch (Exception e) {
				// A price that Float.parseFloat rejects ends the method quietly, with no message
				// shown.
				return;
			}
			goods.setQuantity(mCartCount + "");
			goods.setSelect(true);
			ArrayList<PaperCartGoodsBean> goodsItems = new ArrayList<PaperCartGoodsBean>();
			goodsItems.add(goods);
			cartItem.setGoods(goodsItems);
			ArrayList<PaperCartItem> cartItems = new ArrayList<PaperCartItem>();
			cartItems.add(cartItem);
			// The quantity is the current mCartCount, and the "1" argument is passed as given to
			// PaperOrderBean.
			PaperOrderBean paperOrder = new PaperOrderBean(mAddressList, "1",
					cartItems);
			Bundle bundle = new Bundle();
			bundle.putSerializable("paperOrder", paperOrder);
			Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);			
		}	
	}

	/**
	 * Called from the back arrow and the hardware back key; when opened with fromMoodle "yes", it
	 * starts MainActivity on the "home" tab before finishing.
	 */
	private void exit() {
		if (null != mImageWorker) {
			mImageWorker = null;
		}
		if (mFromMoodle != null && mFromMoodle.equals("yes")) {
			// 从moodle过来的，点击返回时跳转到首页
			gotoMain("home");
		}
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; every key, back included, still goes on to the
		// default handling afterward.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exit();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each network helper builds a fresh CloudPlatformsUtils with this context rather than using
	 * the mCloudPlatformsUtils field.
	 */
	private Object getPaperBookExpressAddressList(String usename) {
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		return cloudPlatformsUtils.getPaperBookExpressAddressList(usename);
	}

	private Object getCpExpressTypeList(String cpLoginName) {
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		return cloudPlatformsUtils.getCpExpressTypeList(cpLoginName);
	}

	/**
	 * Returns null when no activated account is stored, so the order screen then receives no
	 * address list.
	 */
	private ArrayList<PaperReceiverAddress> getPaperAddressData() {
		ArrayList<PaperReceiverAddress> paperAddressList = null;
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				mContext);
		if (user != null) {
			String loginName = user.getLoginName();
			paperAddressList = getPaperAddressList(loginName);
		}

		return paperAddressList;
	}

	/**
	 * A JSONObject reply means an error and leaves the result null; any other reply is cast to
	 * CloudData and its data parsed into PaperReceiverAddress beans.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<PaperReceiverAddress> getPaperAddressList(String username) {
		ArrayList<PaperReceiverAddress> dataList = null;
		Log.i("", "getCartList");
		Object response = getPaperBookExpressAddressList(username);
		boolean isTrue = false;
		isTrue = (response instanceof JSONObject);
		if (isTrue) {
			Log.i("", "getPaperAddressList 1111");
		} else {
			Log.i("", "getPaperAddressList 222");
			dataList = (ArrayList<PaperReceiverAddress>) CloudPlatformsUtils.getJSONArray(
					PaperReceiverAddress.class, ((CloudData) response)
							.getData());
			if (dataList != null) {
				Log.i("",
						"getPaperAddressList 333, getPaperAddressList size: "
								+ dataList.size());
				for (int i = 0; i < dataList.size(); i++) {
					Log.i("", "dataList " + i + " -getId: "
							+ dataList.get(i).getId());
					Log.i("",
							"dataList " + i + " -getReceiverAddress: "
									+ dataList.get(i).getReceiverAddress());
					Log.i("", "dataList " + i + " -getReceiverName: "
							+ dataList.get(i).getReceiverName());
					Log.i("", "dataList " + i + " -getReceiverPhone: "
							+ dataList.get(i).getReceiverPhone());
					Log.i("", "dataList " + i + " -getReceiverArea: "
							+ dataList.get(i).getReceiverArea());
					Log.i("", "dataList " + i + " -getAddressDefault: "
							+ dataList.get(i).getAddressDefault());
				}
			}
		}
		return dataList;
	}

	/**
	 * A null cpLoginName returns null at once without a request; otherwise the reply is handled
	 * like the address list.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<PaperExpress> getCpExpressList(String cpLoginName) {

		ArrayList<PaperExpress> dataList = null;
		if (cpLoginName == null) {
			return null;
		}
		Log.i("", "getCpExpressList");
		Object response = getCpExpressTypeList(cpLoginName);
		boolean isTrue = false;
		isTrue = (response instanceof JSONObject);
		if (isTrue) {
			Log.i("", "getCpExpressList 1111");
		} else {
			Log.i("", "getPaperAddressList 222");
			dataList = (ArrayList<PaperExpress>) CloudPlatformsUtils.getJSONArray(PaperExpress.class,
					((CloudData) response).getData());
			if (dataList != null) {
				Log.i("",
						"getPaperAddressList 333, getCpExpressList size: "
								+ dataList.size());
				for (int i = 0; i < dataList.size(); i++) {
					// Each courier's id is copied into expressTypeId, so later order code can read
					// that field instead of the plain id.
					dataList.get(i).setExpressTypeId(
							dataList.get(i).getId());
					
					Log.i("", "dataList " + i + " -getExpressTypeId: "
							+ dataList.get(i).getId());
					Log.i("", "dataList " + i + " -getExpressTypeId: "
							+ dataList.get(i).getExpressTypeId());
					Log.i("", "dataList " + i + " -getExpressName: "
							+ dataList.get(i).getExpressName());
					Log.i("",
							"dataList " + i + " -getFirstPostageMoney: "
									+ dataList.get(i).getFirstPostageMoney());
					Log.i("",
							"dataList " + i + " -getIncreasePostageMoney: "
									+ dataList.get(i).getIncreasePostageMoney());
				}
			}
		}
		return dataList;
	}

	/**
	 * Fills the goods and detail panels from mGoodsDetail, or hides the main text views when it is
	 * null. Each optional field toggles both its view and its title or layout, so an empty value
	 * removes the whole row. It also starts the cover and detail image loads, rebuilds the banner,
	 * sets the favorite icon and cart badge, and sets up the e-book button.
	 */
	private void updateGoodsInfoView() {
		if (mGoodsDetail == null) {
			mTvName.setVisibility(View.INVISIBLE);
			mTvPrice.setVisibility(View.GONE);
			mTvPrice1.setVisibility(View.INVISIBLE);
			mTvPrice1Info.setVisibility(View.INVISIBLE);

			mTvAuthor.setVisibility(View.INVISIBLE);
			mTvPublish.setVisibility(View.INVISIBLE);
			mTvPublishDate.setVisibility(View.INVISIBLE);
			mTvPublishFormat.setVisibility(View.INVISIBLE);
			mTvPublishPage.setVisibility(View.INVISIBLE);
		} else {
			if (!StringUtil.isEmpty(mGoodsDetail.getPaperbookName())) {
				mTvName.setText(mGoodsDetail.getPaperbookName());
			} else {
				mTvName.setText("");
			}

			// Example: discount "" and base "39" gives a main price of "39.00"; since the raw
			// strings then match, the struck-through price is hidden. Discount "29.9" and base
			// "39" shows "29.90" with "¥39.00" struck through. The comparison uses the raw text,
			// so "39" and "39.00" count as different.
			String discountPrice = mGoodsDetail.getDiscountPrice();
			String basePrice = mGoodsDetail.getPaperbookPrice();
			if (StringUtil.isEmpty(discountPrice)) {
				discountPrice = basePrice;
			}
			if (!StringUtil.isEmpty(discountPrice)) {
				mTvPrice.setVisibility(View.VISIBLE);
				try {
					DecimalFormat format0 = new DecimalFormat("0.00");
					String price = format0.format(Float
							.parseFloat(discountPrice));
					if (!StringUtil.isEmpty(price)) {
						// A formatted price of zero is shown as the "free" label, and the compound
						// drawable beside the price is removed.
						if (price.equals("0.00")) {
							price = "免费";
							mTvPrice.setCompoundDrawables(null, null, null,
									null);
						}
					}
					mTvPrice.setText(price);
				} catch (Exception e) {
					mTvPrice.setCompoundDrawables(null, null, null, null);
					mTvPrice.setText(discountPrice);
				}
				// OR-ing STRIKE_THRU_TEXT_FLAG into the paint flags draws a line through the
				// original price and keeps the other flags.
				mTvPrice1.getPaint().setFlags(mTvPrice1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				mTvPrice.setVisibility(View.GONE);
			}

			if (!StringUtil.isEmpty(basePrice)) {
				if (!StringUtil.isEmpty(discountPrice)) {
					if (discountPrice.equals(basePrice)) {
						mTvPrice1Info.setVisibility(View.INVISIBLE);
						mTvPrice1.setVisibility(View.INVISIBLE);
					} else {
						mTvPrice1Info.setVisibility(View.VISIBLE);
						mTvPrice1.setVisibility(View.VISIBLE);
						try {
							DecimalFormat format0 = new DecimalFormat("0.00");
							String price = format0.format(Float
									.parseFloat(basePrice));
							if (!StringUtil.isEmpty(price)) {
								// A zero base price hides the original-price row completely
								// instead of showing a struck-through free label.
								if (price.equals("0.00")) {
									price = "免费";
									mTvPrice1Info.setVisibility(View.GONE);
									mTvPrice1.setVisibility(View.GONE);
									mTvPrice1.setText(price);
								} else {
									mTvPrice1.setText("¥"+price);
								}
							}
						} catch (Exception e) {
							mTvPrice1.setText(basePrice);
							mTvPrice1Info.setText("");
						}
					}
				}
			} else {
				mTvPrice1.setText("");
				mTvPrice1.setVisibility(View.INVISIBLE);
				mTvPrice1Info.setVisibility(View.INVISIBLE);
			}

			if (!StringUtil.isEmpty(mGoodsDetail.getAuthors())) {
				mTvAuthor.setVisibility(View.VISIBLE);
				mTvAuthor.setText(mGoodsDetail.getAuthors());
			} else {
				mTvAuthor.setVisibility(View.GONE);
			}

			if (!StringUtil.isEmpty(mGoodsDetail.getCpShowName())) {
				mTvPublish.setVisibility(View.VISIBLE);
				mTvPublish.setText(mGoodsDetail.getCpShowName());
			} else {
				mTvPublish.setVisibility(View.INVISIBLE);
			}

			// The publish-date row stays visible with only its label when the date is empty,
			// unlike the other rows, which hide.
			if (!StringUtil.isEmpty(mGoodsDetail.getPublishDate())) {
				mTvPublishDate.setVisibility(View.VISIBLE);
				mTvPublishDate.setText("出版日期  " + mGoodsDetail.getPublishDate());
			} else {
				mTvPublishDate.setVisibility(View.VISIBLE);
				mTvPublishDate.setText("出版日期  ");
			}

			if (!StringUtil.isEmpty(mGoodsDetail.getFormat())) {
				mTvPublishFormat.setVisibility(View.VISIBLE);
				mTvPublishFormat.setText("开本  " + mGoodsDetail.getFormat());
			} else {
				mTvPublishFormat.setVisibility(View.INVISIBLE);
			}

			if (!StringUtil.isEmpty(mGoodsDetail.getPageNum())) {
				mTvPublishPage.setVisibility(View.VISIBLE);
				mTvPublishPage.setText("页数  " + mGoodsDetail.getPageNum() + "页");
			} else {
				mTvPublishPage.setVisibility(View.INVISIBLE);
			}

			if (!StringUtil.isEmpty(mGoodsDetail.getPaperbookDescription())) {
				mTvGoodsBrief.setText(mGoodsDetail.getPaperbookDescription());
				// The brief text is set first, so ViewUtils.setTextMore can work with the text
				// that is actually in the view.
				ViewUtils.setTextMore(mTvGoodsBrief,
						mTvGoodsMore);
			} else {
				mTvGoodsBrief.setText("");
				mTvGoodsMore.setVisibility(View.GONE);
				mGoodsBriefLayout.setVisibility(View.GONE);
			}

			if (!StringUtil.isEmpty(mGoodsDetail.getPaperbookDescription())) {
				mTvDetailDesc.setText(mGoodsDetail.getPaperbookDescription());
				mTvDetailDesc.setVisibility(View.VISIBLE);
				mTvDetailDescTitle.setVisibility(View.VISIBLE);
			} else {
				mTvDetailDesc.setText("");
				mTvDetailDesc.setVisibility(View.GONE);
				mTvDetailDescTitle.setVisibility(View.GONE);
			}

			if (!StringUtil.isEmpty(mGoodsDetail.getAuthors())) {
				mTvDetailAuthorInfo.setText(mGoodsDetail.getAuthors());
				mTvDetailAuthorInfo.setVisibility(View.VISIBLE);
				mTvDetailAuthorInfoTitle.setVisibility(View.VISIBLE);
			} else {
				mTvDetailAuthorInfo.setText("");
				mTvDetailAuthorInfo.setVisibility(View.GONE);
				mTvDetailAuthorInfoTitle.setVisibility(View.GONE);
			}

			if (!StringUtil.isEmpty(mGoodsDetail.getPaperbookCatalog())) {
				mTvDetailCatalog.setText(mGoodsDetail.getPaperbookCatalog());
				mCatalogLayout.setVisibility(View.VISIBLE);
				mTvDetailCatalog.setVisibility(View.VISIBLE);
				mTvDetailCatalogTitle.setVisibility(View.VISIBLE);

			} else {
				mTvDetailCatalog.setText("");
				mCatalogLayout.setVisibility(View.GONE);
				mTvDetailCatalog.setVisibility(View.GONE);
				mTvDetailCatalogTitle.setVisibility(View.GONE);
			}
			// Book info starts hidden and is shown again only when the book structure text is
			// present.
			mTvDetailBookInfo.setVisibility(View.GONE);
			mTvDetailBookInfoTitle.setVisibility(View.GONE);
			if (!StringUtil.isEmpty(mGoodsDetail.getBookMsgStructure())) {
				mTvDetailBookInfo.setText(mGoodsDetail.getBookMsgStructure());
				mTvDetailBookInfo.setVisibility(View.VISIBLE);
				mTvDetailBookInfoTitle.setVisibility(View.VISIBLE);
			} else {
				mTvDetailBookInfo.setText("");
				mTvDetailBookInfo.setVisibility(View.GONE);
				mTvDetailBookInfoTitle.setVisibility(View.GONE);
			}

			// The cover stays INVISIBLE through the load; the listener only sets its bitmap, which
			// the share action reads later.
			mIvCover.setVisibility(View.INVISIBLE);
			// Memory and disk caching let the cover and detail picture load from cache on later
			// visits.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888).build();
			ImageLoader.getInstance().displayImage(
					Formater.formatUrl("cloud.example", mGoodsDetail.getIconUrl()),
					mIvCover, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							Bitmap bm = BitmapFactory.decodeResource(
									getResources(), R.drawable.book_cover);
							mIvCover.setImageBitmap(bm);
						}

						@SuppressLint("NewApi")
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// add shadow for the image cover
							if (null != loadedImage) {
								// 复制一份可编辑的位图再加阴影
								Bitmap config = loadedImage.copy(
										Bitmap.Config.ARGB_8888, false);
								// loadedImage.copy returns a new ARGB_8888 bitmap, and the shadow
								// is drawn from that copy.
								Bitmap bitmap = ImageUtils.drawImageShadow(
										config, PaperGoodsDetailActivity.this);
								mIvCover.setImageBitmap(bitmap);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							Bitmap bm = BitmapFactory.decodeResource(
									getResources(), R.drawable.book_cover);
							mIvCover.setImageBitmap(bm);
						}
					});

			// The detail picture URL is used as given, while the cover URL above is first passed
			// through Formater.formatUrl.
			if (StringUtil.isEmpty(mGoodsDetail.getAllDetailPic())) {
				mIvDetailCover.setVisibility(View.GONE);
			} else {
				mIvDetailCover.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						mGoodsDetail.getAllDetailPic(), mIvDetailCover,
						options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								Bitmap bm = BitmapFactory.decodeResource(
										getResources(), R.drawable.book_cover);
								mIvDetailCover.setImageBitmap(bm);
							}

							@SuppressLint("NewApi")
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// add shadow for the image cover
								if (null != loadedImage) {
									// 复制一份可编辑的位图再加阴影
									Bitmap config = loadedImage.copy(
											Bitmap.Config.ARGB_8888, false);
									Bitmap bitmap = ImageUtils.drawImageShadow(
											config, PaperGoodsDetailActivity.this);
									mIvDetailCover.setImageBitmap(bitmap);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								Bitmap bm = BitmapFactory.decodeResource(
										getResources(), R.drawable.book_cover);
								mIvDetailCover.setImageBitmap(bm);
							}
						});
			}

			// 预览图以逗号分隔，加载到轮播图
			if (null == mBannerList) {
				mBannerList = new ArrayList<Banner>();
			}
			// Clearing keeps stale banners out when the page reloads after onNewIntent.
			mBannerList.clear();

			String pic = mGoodsDetail.getAllPreViewPic();
			if (!StringUtil.isEmpty(pic)) {
				// String.split keeps inner empty parts and drops trailing ones, so "a.jpg,,b.jpg,"
				// gives three entries, the middle one empty, and each entry becomes a Banner.
				String bannerPics[] = pic.split(",");
				if (bannerPics.length > 0) {
					for (int i = 0; i < bannerPics.length; i++) {
						Banner banner = new Banner();
						banner.setBannerPic(bannerPics[i]);
						mBannerList.add(banner);
					}
				}
			}

			// The banner is shown and auto-scrolls even when the list is empty;
			// setFormatImgUrl(false) passes the preview URLs as given.
			mBannerView.setVisibility(View.VISIBLE);
			mBannerView.setFormatImgUrl(false);
			mBannerView.setData(mBannerList);
			mBannerView.startAutoScroll();

			// Comment and recommendation sections start hidden; their tasks show them once data
			// arrives.
			mCommentLayout.setVisibility(View.GONE);
			mTvGoodsRecommendTitle.setVisibility(View.GONE);
			mRecommendLayout.setVisibility(View.GONE);
			mGoodsRecommendLayout.setVisibility(View.GONE);

			// Only the status "1" counts as favored; anything else, empty included, counts as not
			// favored.
			if (!StringUtil.isEmpty(mGoodsDetail.getFavorite_status())
					&& mGoodsDetail.getFavorite_status().equals("1")) {
				isFavored = true;
			} else {
				isFavored = false;
			}
			setFavorStatus();
			int cartNum = 0;
			// A non-numeric count leaves cartNum at 0 and also sets mShowCartCount to 0; an empty
			// count hides the badge but keeps the previous mShowCartCount.
			if (!StringUtil.isEmpty(mGoodsDetail.getShopcarNum())) {
				try {
					cartNum = Integer.parseInt(mGoodsDetail.getShopcarNum());
				} catch (Exception e) {
				}
				mShowCartCount = cartNum;
			}
			setCartNoticeView(cartNum);

			// The e-book button appears only for a linked resource with an id and a non-empty
			// price; the discount price wins over the base price, and a formatted "0.00" is shown
			// as free.
			if (mAssociateResource != null
					&& !StringUtil.isEmpty(mAssociateResource.getResourceId())) {
				String price = "";
				if (!StringUtil.isEmpty(mAssociateResource
						.getResourceDiscountPrice())) {
					price = mAssociateResource.getResourceDiscountPrice();
				} else if (!StringUtil.isEmpty(mAssociateResource
						.getResourcePrice())) {
					price = mAssociateResource.getResourcePrice();
				}
				if (!StringUtil.isEmpty(price)) {
					if (price.equals("免费")) {
						mTvGoodsAssociate.setText("购买电子书(免费)");
					} else {
						String showPrice = Formater.formatPrice(price);
						if (!StringUtil.isEmpty(showPrice)) {
							if (showPrice.equals("0.00")) {
								showPrice = "免费";
							}
						}
						if (showPrice.equals("免费")) {
							mTvGoodsAssociate.setText("购买电子书(免费)");
						} else {
							mTvGoodsAssociate.setText("购买电子书(" + showPrice + "元)");
						}
					}
					mTvGoodsAssociate.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Fills the comment preview and the counts on the four filter tabs, then refreshes both
	 * adapters; the preview section is shown only when the "all" list has entries.
	 */
	private void updateGoodsCommentsView() {
		if (mGoodsDetail == null) {

		} else {
			if (mGoodsComments == null) {
				mCommentLayout.setVisibility(View.GONE);
			} else {
				if (mAllCommentsItems != null && mAllCommentsItems.size() > 0) {
					mCommentLayout.setVisibility(View.VISIBLE);
					if (!StringUtil.isEmpty(mGoodsComments.getCommentCount())) {
						mTvCommentsHeaderLeft.setText("商品评论 ("
								+ mGoodsComments.getCommentCount() + "条)");
					}
					if (!StringUtil.isEmpty(mGoodsComments
							.getGcommentCountRate())) {
						mTvCommentsHeaderRight
								.setText(mGoodsComments.getGcommentCountRate()
										+ "好评");
					}

					if (mCommentsList == null) {
						mCommentsList = new ArrayList<CommentsItem>();
					}
					mCommentsList.clear();
					// Example: 5 comments gives a preview of items 0 to 2, while 2 comments copies
					// both.
					if (mAllCommentsItems.size() > 3) {
						for (int i = 0; i < 3; i++) {
							mCommentsList.add(mAllCommentsItems.get(i));
						}
					} else {
						Log.i("", "");
						mCommentsList.addAll(mAllCommentsItems);
					}

					mTvCommentsAll.setText("全部  (" + mAllCommentsItems.size()
							+ ")");
				} else {
					mTvCommentsAll.setText("全部 (0)");
				}

				if (mGoodCommentsItems != null && mGoodCommentsItems.size() > 0) {
					mTvCommentsGood.setText("好评  (" + mGoodCommentsItems.size()
							+ ")");
				} else {
					mTvCommentsGood.setText("好评 (0)");
				}

				if (mMidCommentsItems != null && mMidCommentsItems.size() > 0) {
					mTvCommentsMid.setText("中评  (" + mMidCommentsItems.size()
							+ ")");
				} else {
					mTvCommentsMid.setText("中评 (0)");
				}

				if (mBadCommentsItems != null && mBadCommentsItems.size() > 0) {
					mTvCommentsBad.setText("差评  (" + mBadCommentsItems.size()
							+ ")");
				} else {
					mTvCommentsBad.setText("差评 (0)");
				}

				// The full list must be rebuilt before setComments1 so the comments tab shows the
				// current level.
				setAllComments();
				setComments(mCommentsList);
				setComments1(mCommentsList1);
			}
		}
	}

	/**
	 * The related-books view is created once, sized to the first list, and added to the layout;
	 * later loads only pass new books to it.
	 */
	private void updateRecommentView() {
		if (mGoodsDetail != null) {
			if (mSaleBooks == null || mSaleBooks.size() <= 0) {
				mGoodsRecommendLayout.setVisibility(View.GONE);
				mTvGoodsRecommendTitle.setVisibility(View.GONE);
				mRecommendLayout.setVisibility(View.GONE);
			} else {
				mTvGoodsRecommendTitle.setVisibility(View.VISIBLE);
				mRecommendLayout.setVisibility(View.VISIBLE);
				mGoodsRecommendLayout.setVisibility(View.VISIBLE);

				if (null == mRecommendContentView) {
					mRecommendContentView = new SubModuleContentView4(mContext,
							mSaleBooks.size(), "style2");
					mRecommendLayout.addView(mRecommendContentView);
				}
				mRecommendContentView.setBooks(mSaleBooks);
			}
		}
	}

	/**
	 * Refills mCommentsList1 in place rather than replacing it, so the adapter built on that list
	 * keeps working; a level list that is null or empty leaves it empty.
	 */
	private void setAllComments() {
		if (mCommentsList1 != null) {
			mCommentsList1.clear();
		} else {
			mCommentsList1 = new ArrayList<CommentsItem>();
		}

		switch (mCurrentCommentsLevel) {
		case COMMENTS_TYPE_GOOD:
			if (mGoodCommentsItems != null && mGoodCommentsItems.size() > 0) {
				mCommentsList1.addAll(mGoodCommentsItems);
			}
			break;
		case COMMENTS_TYPE_MID:
			if (mMidCommentsItems != null && mMidCommentsItems.size() > 0) {
				mCommentsList1.addAll(mMidCommentsItems);
			}
			break;
		case COMMENTS_TYPE_BAD:
			if (mBadCommentsItems != null && mBadCommentsItems.size() > 0) {
				mCommentsList1.addAll(mBadCommentsItems);
			}
			break;
		default:
			if (mAllCommentsItems != null && mAllCommentsItems.size() > 0) {
				mCommentsList1.addAll(mAllCommentsItems);
			}
			break;
		}
	}

	/**
	 * Empty or null lists are ignored, so the preview adapter keeps its previous rows; the first
	 * non-empty list creates the adapter.
	 */
	public void setComments(ArrayList<CommentsItem> commentsList) {

		if (commentsList == null || commentsList.size() == 0) {
			return;
		}

		if (mCommentsAdapter == null) {
			mCommentsAdapter = new BookCommentsAdapter(mContext, commentsList,
					"style1");
			mCommentsListView.setAdapter(mCommentsAdapter);
		} else {
			mCommentsAdapter.setComments(commentsList);
		}
	}

	/**
	 * Unlike setComments, an empty list is passed on, so picking a level with no comments clears
	 * the tab's list.
	 */
	public void setComments1(ArrayList<CommentsItem> commentsList) {

		if (commentsList == null) {
			return;
		}

		if (mCommentsAdapter1 == null) {
			mCommentsAdapter1 = new BookCommentsAdapter(mContext, commentsList,
					"style2");
			mCommentsListView1.setAdapter(mCommentsAdapter1);
		} else {
			mCommentsAdapter1.setComments(commentsList);
		}
	}

	/**
	 * loginName may be null when no account is activated; it is passed to the request as it is.
	 */
	private Object getGoodsDetailInfoFromNet(String bookId, String loginName) {
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		return cloudPlatformsUtils.getPaperBookDetailInfo(bookId,
				loginName);
	}

	private Object getBookCommentsFromNet(String bookId) {
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		return cloudPlatformsUtils.getPaperBookCommentById(bookId);
	}

	private Object getBookRelatedResourceFromNet(String resourceType,
			String resourceId) {
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		return cloudPlatformsUtils.getRelateResource(resourceType,
				resourceId);
	}

	/**
	 * Returns the parsed detail, or null when the reply is an error or cannot be parsed. It also
	 * sets mAssociateResource from the detail's associate-resource text as a side effect, so
	 * calling it again from addCartGoods refreshes that field too.
	 */
	private PaperGoodsDetail getBookInfoFromNet(String bookId) {
		PaperGoodsDetail goodsDetail = null;
		Log.i("", "getBookInfoFromNet");
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				mContext);
		String loginName = null;
		if (user != null) {
			loginName = user.getLoginName();
		}
		Log.i("", "goodsde getGoodsDetailInfoFromNet in: "+System.currentTimeMillis());
		Object response = getGoodsDetailInfoFromNet(bookId, loginName);
		Log.i("", "goodsde getGoodsDetailInfoFromNet out: "+System.currentTimeMillis());
		boolean isTrue = false;
		isTrue = (response instanceof JSONObject);
		if (isTrue) {
			Log.i("", "getDataFromNet 1111");
			return goodsDetail;
		} else {
			if (!isTrue) {
				Log.i("", "getDataFromNet 222");
				goodsDetail = CloudPlatformsUtils.getJsonItem(
						PaperGoodsDetail.class, ((CloudData) response).getData());
				if (goodsDetail != null) {
					Log.i("",
							"getPaperbookId: "
									+ goodsDetail.getPaperbookId());
					Log.i("", "getBookVersion: "
							+ goodsDetail.getBookVersion());
					Log.i("", "getCpLoginName: "
							+ goodsDetail.getCpLoginName());
					Log.i("", "getCpPhone: "
							+ goodsDetail.getCpPhone());
					Log.i("", "getCpShowName: "
							+ goodsDetail.getCpShowName());
					Log.i("", "getFormat: "
							+ goodsDetail.getFormat());
					Log.i("", "getIconUrl: "
							+ goodsDetail.getIconUrl());
					Log.i("", "getIsbn: " + goodsDetail.getIsbn());
					Log.i("", "getKeywords: "
							+ goodsDetail.getKeywords());
					Log.i("", "getPageNum: "
							+ goodsDetail.getPageNum());
					Log.i("",
							"getPaperbookCatalog: "
									+ goodsDetail.getPaperbookCatalog());
					Log.i("",
							"getPaperbookPrice: "
									+ goodsDetail.getPaperbookPrice());
					Log.i("", "getPrintDate: "
							+ goodsDetail.getPrintDate());
					Log.i("", "getPublishDate: "
							+ goodsDetail.getPublishDate());
					Log.i("", "getTextNum: " + goodsDetail.getTextNum());

					
					// mAssociateResource is set only when the text is present; otherwise it keeps
					// the value from an earlier call.
					if (!StringUtil.isEmpty(goodsDetail.getAssociateResource())) {
						mAssociateResource = CloudPlatformsUtils
								.getJsonItem(AssociateResource.class,
										goodsDetail.getAssociateResource());
					}

				}
			}
		}
		return goodsDetail;
	}

	/**
	 * Runs on a worker thread and fills mGoodsComments and the four level lists for
	 * updateGoodsCommentsView. A level missing from the reply keeps its earlier list, and an error
	 * reply leaves every field unchanged.
	 */
	@SuppressWarnings("unchecked")
	private void getBookComments(String bookId) {
		Log.i("", "getBookCommentsFromNet");
		if (isDestroy) {
			return;
		}
		Object response = getBookCommentsFromNet(bookId);
		boolean isTrue = false;
		isTrue = (response instanceof JSONObject);
		if (isTrue) {
			Log.i("", "getBookComments 1111");
		} else {
			if (!isTrue) {
				Log.i("", "getBookComments 222");
				// isDestroy is checked again after the network call, because the activity may have
				// closed while it waited.
				if (isDestroy) {
					return;
				}
				mGoodsComments = CloudPlatformsUtils.getJsonItem(
						GoodsComments.class, ((CloudData) response).getData());
				if (mGoodsComments != null) {
					Log.i("", "mGoodsComments 333 ");
					if (mGoodsComments.getAllComment() != null) {
						mAllCommentsItems = (ArrayList<CommentsItem>) CloudPlatformsUtils.getJSONArray(
								CommentsItem.class,
								mGoodsComments.getAllComment());
					}
					if (mGoodsComments.getGComment() != null) {
						mGoodCommentsItems = (ArrayList<CommentsItem>) CloudPlatformsUtils.getJSONArray(
								CommentsItem.class,
								mGoodsComments.getGComment());
					}
					if (mGoodsComments.getMComment() != null) {
						mMidCommentsItems = (ArrayList<CommentsItem>) CloudPlatformsUtils.getJSONArray(
								CommentsItem.class,
								mGoodsComments.getMComment());
					}
					if (mGoodsComments.getBComment() != null) {
						mBadCommentsItems = (ArrayList<CommentsItem>) CloudPlatformsUtils.getJSONArray(
								CommentsItem.class,
								mGoodsComments.getBComment());
					}

					if (mAllCommentsItems != null) {
						for (int i = 0; i < mAllCommentsItems.size(); i++) {
							CommentsItem dataList = mAllCommentsItems.get(i);
							if (dataList != null) {
								Log.i("",
										"dataList "
												+ i
												+ " -getBuyer: "
												+ dataList.getBuyer());
								Log.i("",
										"dataList "
												+ i
												+ " -getBuyerCredit: "
												+ dataList.getBuyerCredit());
								Log.i("",
										"dataList "
												+ i
												+ " -getBuyerEvaltime: "
												+ dataList.getBuyerEvaltime());
								Log.i("",
										"dataList "
												+ i
												+ " -getBuyerEvaluate: "
												+ dataList.getBuyerEvaluate());
								Log.i("",
										"dataList "
												+ i
												+ " -getBuyerExplanation: "
												+ dataList
														.getBuyerExplanation());
								Log.i("",
										"dataList " + i + " -getSeller: "
												+ dataList.getSeller());
								Log.i("",
										"dataList "
												+ i
												+ " -getSellerCredit: "
												+ dataList.getSellerCredit());
								Log.i("",
										"dataList "
												+ i
												+ " -getSellerEvaltime: "
												+ dataList.getSellerEvaltime());
								Log.i("",
										"dataList "
												+ i
												+ " -getSellerEvaluate: "
												+ dataList.getSellerEvaluate());
								Log.i("",
										"dataList "
												+ i
												+ " -getSellerExptime: "
												+ dataList.getSellerExptime());
								Log.i("",
										"dataList " + i + " -getOrderId: "
												+ dataList.getOrderId());

							}
						}
					}

				}
			}
		}
	}

	/**
	 * Returns SaleBook entries built from the related-resource reply, null on an error reply or
	 * parse failure, and null whenever isDestroy becomes true during the call.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<SaleBook> getBookRelatedResource(String resourceId) {
		ArrayList<SaleBook> saleBookList = null;

		Log.i("", "getBookRelatedResource");
		if (isDestroy) {
			return null;
		}
		Object response = getBookRelatedResourceFromNet(RES_TYPE, resourceId);
		if (isDestroy) {
			return null;
		}
		boolean isTrue = false;
		isTrue = (response instanceof JSONObject);
		if (isTrue) {
			Log.i("", "getBookRelatedResource 1111");
		} else {
			if (!isTrue) {
				Log.i("", "getBookRelatedResource 222");
				ArrayList<RelatedResource> relatedResources = (ArrayList<RelatedResource>) CloudPlatformsUtils
						.getJSONArray(
								RelatedResource.class,
								((CloudData) response).getData());
				if (relatedResources != null) {
					Log.i("",
							"getMoreBooksFromNet 333, relatedResources size: "
									+ relatedResources.size());
					saleBookList = new ArrayList<SaleBook>();
					for (int i = 0; i < relatedResources.size(); i++) {
						RelatedResource dataList = relatedResources
								.get(i);
						if (isDestroy) {
							return null;
						}
						if (dataList != null) {
							Log.i("",
									"dataList "
											+ i
											+ " -getResourceId: "
											+ dataList.getResourceId());
							Log.i("",
									"dataList "
											+ i
											+ " -getResourceName: "
											+ dataList
													.getResourceName());
							Log.i("",
									"dataList " + i + " -getGroupId: "
											+ dataList.getGroupId());
							Log.i("",
									"dataList "
											+ i
											+ " -getResourcePrice: "
											+ dataList
													.getResourcePrice());
							Log.i("", "dataList " + i + " -getId: "
									+ dataList.getId());
							Log.i("",
									"dataList "
											+ i
											+ " -getResourceIcon: "
											+ dataList
													.getResourceIcon());
							Log.i("",
									"dataList "
											+ i
											+ " -getResourceAuthor: "
											+ dataList
													.getResourceAuthor());
							Log.i("",
									"dataList "
											+ i
											+ " -getResourceType: "
											+ dataList
													.getResourceType());
							Log.i("",
									"dataList "
											+ i
											+ " -getResourceTypeName: "
											+ dataList
													.getResourceTypeName());

							// Fields the reply does not carry are set to empty strings rather than
							// left null.
							SaleBook saleBook = new SaleBook();
							saleBook.setSaleBookId(dataList.getResourceId());
							saleBook.setSaleBookName(dataList
									.getResourceName());
							saleBook.setPublish("");
							saleBook.setPrice(dataList.getResourcePrice());
							// A null type leaves the SaleBook's book type at its default; a
							// non-null type goes through getRelatedResourceType.
							if (dataList.getResourceType() != null) {
								saleBook.setBookType(getRelatedResourceType(dataList
										.getResourceType()));
							}
							saleBook.setCoverUrl(dataList.getResourceIcon());
							saleBook.setOrderNo("");
							saleBook.setAuthor(dataList.getResourceAuthor());
							saleBook.setDiscountPrice("");
							saleBook.setResourceForm("");

							Log.i("", "dataList " + i + " -getSaleBookId: "
									+ saleBook.getSaleBookId());
							Log.i("", "dataList " + i + " -getSaleBookName: "
									+ saleBook.getSaleBookName());
							Log.i("", "dataList " + i + " -getPublish: "
									+ saleBook.getPublish());
							Log.i("", "dataList " + i + " -getPrice: "
									+ saleBook.getPrice());
							Log.i("", "dataList " + i + " -getBookType: "
									+ saleBook.getBookType());
							Log.i("", "dataList " + i + " -getCoverUrl: "
									+ saleBook.getCoverUrl());
							Log.i("", "dataList " + i + " -getAuthor: "
									+ saleBook.getAuthor());
							Log.i("", "dataList " + i + " -getResourceDiscountPrice: "
									+ saleBook.getDiscountPrice());
							
							saleBookList.add(saleBook);
						}
					}
				}
			}
		}

		return saleBookList;
	}

	/**
	 * 将关联资源类型转换为图书类型
	 * 
	 * @param resourceType
	 * @return
	 */
	public int getRelatedResourceType(String resourceType) {
		// Mapping: 5 and 6 give 1, 7 gives 4, 8 gives 7, and any other number or an empty string
		// gives 0; e.g. "7" returns 4. Integer.parseInt throws NumberFormatException on
		// non-numeric text, and nothing here catches it.
		int resType = 0;
		if (!StringUtil.isEmpty(resourceType)) {
			int type = Integer.parseInt(resourceType);
			switch (type) {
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
			}
		}
		return resType;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * isDestroy is set first so running tasks stop at their next check; lists are cleared, helpers
	 * are released, and the queued runnable is removed before super.onDestroy.
	 */
	@Override
	public void onDestroy() {
		isDestroy = true;
		if (mCommentsList != null) {
			mCommentsList.clear();
			mCommentsList = null;
		}
		if (mCommentsList1 != null) {
			mCommentsList1.clear();
			mCommentsList1 = null;
		}
		if (mAllCommentsItems != null) {
			mAllCommentsItems.clear();
			mAllCommentsItems = null;
		}
		if (mGoodCommentsItems != null) {
			mGoodCommentsItems.clear();
			mGoodCommentsItems = null;
		}
		if (mMidCommentsItems != null) {
			mMidCommentsItems.clear();
			mMidCommentsItems = null;
		}
		if (mBadCommentsItems != null) {
			mBadCommentsItems.clear();
			mBadCommentsItems = null;
		}

		if (mRecommendContentView != null) {
			mRecommendContentView = null;
		}
		if (mGoodsPopMenuView != null) {
			mGoodsPopMenuView.releaseRes();
			mGoodsPopMenuView = null;
		}
		if (mSaleBooks != null) {
			mSaleBooks.clear();
			mSaleBooks = null;
		}

		if (textBookSQLiteDatabase != null) {
			textBookSQLiteDatabase.close();
			textBookSQLiteDatabase = null;
		}

		mCloudPlatformsUtils = null;

		if (mTaskHandler != null) {
			// Removing mTaskRunnable stops a pending 100 ms post from starting the three secondary
			// tasks after destruction.
			mTaskHandler.removeCallbacks(mTaskRunnable);
			mTaskHandler = null;
		}
		// cancel(true) also interrupts the worker thread; tasks that have already finished are
		// left alone.
		if (null != mGetCommentsDataTask
				&& mGetCommentsDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetCommentsDataTask.cancel(true);
		}
		if (null != mGetRecommentDataTask
				&& mGetRecommentDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetRecommentDataTask.cancel(true);
		}
		if (null != mGetPaperAddressDataTask
				&& mGetPaperAddressDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetPaperAddressDataTask.cancel(true);
		}
		if (null != mBannerView) {
			mBannerView.stopAutoScroll();
			mBannerView.destroyDrawingCache();
			mBannerView = null;
		}

		super.onDestroy();
	}

	public void gotoSearchActivity() {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the e-book detail for the linked resource; it does nothing when no linked resource id
	 * was parsed.
	 */
	private void gotoGoodsDetailActivity() {
		if (mAssociateResource != null
				&& !StringUtil.isEmpty(mAssociateResource.getResourceId())) {
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);
			intent.putExtra("bookId", mAssociateResource.getResourceId());
			startActivity(intent);
		}
	}


	/**
	 * Adds or removes the favorite as mAddOrRemoveFavor says, then reloads the favorites list so
	 * isFavored reflects the server before the icon is redrawn.
	 */
	class DealFavorTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			if (HttpUtils.checkWiFiActive(mContext)) {
				if (mAddOrRemoveFavor) {
					if (addFavorGoods(mGoodsDetail.getPaperbookId())) {
						msg = "收藏成功";
					} else {
						msg = "收藏失败";
					}
				} else {
					if (removeFavorGoods(mGoodsDetail.getPaperbookId())) {
						msg = "取消收藏成功";
					} else {
						msg = "取消收藏失败";
					}
				}
				// The reload runs after both success and failure, so a failed request shows the
				// server's current state.
				loadFavorData();
			} else {
				msg = "网络未连接,请检查网络！";
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			MyAlertMessage.showToast(msg, mContext);
			setFavorStatus();
			isInAddFavorOperation = false;
		}

	}

	private Object addFavorFromNet(String userId, String bookId, String resType) {
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		return cloudPlatformsUtils.addFavorGoods(userId, bookId, resType);
	}

	private Object removeFavorFromNet(String userId, String bookId) {
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		return cloudPlatformsUtils.removeFavorGoods(userId, bookId);
	}

	/**
	 * Needs an activated account with a user id; a reply that is not a JSONObject counts as
	 * success, and the "3" type argument is passed as given.
	 */
	private boolean addFavorGoods(String bookId) {
		Log.i("", "addFavor");
		boolean isTrue = false;
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				mContext);
		if (user != null) {
			String userId = user.getUserid();
			if (!TextUtils.isEmpty(userId)) {
				Object response = addFavorFromNet(userId, bookId, "3");
				isTrue = (response instanceof JSONObject);
				if (!isTrue) {
					Log.i("", "收藏成功");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same success rule as addFavorGoods: any reply that is not a JSONObject counts as removed.
	 */
	private boolean removeFavorGoods(String bookId) {
		Log.i("", "addFavor");
		boolean isTrue = false;
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				mContext);
		if (user != null) {
			String userId = user.getUserid();
			if (!TextUtils.isEmpty(userId)) {
				Object response = removeFavorFromNet(userId, bookId);
				isTrue = (response instanceof JSONObject);
				if (!isTrue) {
					Log.i("", "收藏成功");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds the quantity in params[0] to the server cart; the returned message is shown as a toast
	 * and the badge is redrawn from mShowCartCount.
	 */
	class DealCartTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			if (HttpUtils.checkWiFiActive(mContext)) {
				msg = addCartGoods(mGoodsDetail.getPaperbookId(), params[0]);
			} else {
				msg = "网络未连接,请检查网络!";
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			MyAlertMessage.showToast(msg, mContext);
			setCartNoticeView(mShowCartCount);
			isInAddCartOperation = false;
		}

	}

	private Object addCartGoodsFromNet(String username, String json) {
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		return cloudPlatformsUtils.addPaperCartGoods(username, json);
	}

	/**
	 * Sends a one-element JSON array such as [{"paperBookId":"42","count":"2"}]. An error reply
	 * returns its errorcode text, which becomes the toast. On success the detail is fetched again
	 * so the badge shows the server's cart total.
	 */
	private String addCartGoods(String bookId, String count) {
		String retMsg = "添加购物车失败";
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				mContext);
		Log.i("", "addCartGoods");
		boolean isTrue = false;
		JSONObject obj;
		if (user != null) {
			String userName = user.getLoginName();
			if (!TextUtils.isEmpty(userName)) {
				if (TextUtils.isEmpty(bookId)) {
					return retMsg;
				}
				JSONArray jsonArray = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("paperBookId", bookId);
					jsonObject.put("count", count);
					jsonArray.put(jsonObject);
					Log.i("", "userName: " + userName);
					Log.i("", "json: " + jsonArray.toString());
					Object response = addCartGoodsFromNet(userName,
							jsonArray.toString());
					isTrue = (response instanceof JSONObject);
					if (isTrue) {
						obj = (JSONObject) response;
						retMsg = obj.getString("errorcode");
					} else {
						Log.i("", "添加购物车");
						retMsg = "添加购物车成功";

						PaperGoodsDetail dataList=getBookInfoFromNet(mResourceId);
						if (null != dataList
								&& null != dataList.getShopcarNum()) {
							// A non-numeric count throws NumberFormatException after retMsg is
							// already the success text, so the toast still reports success and the
							// badge keeps its old value.
							mShowCartCount = Integer.parseInt(dataList
									.getShopcarNum());
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return retMsg;
	}

	/**
	 * 改变购物车显示数量
	 */
	public void setCartNoticeView(int count) {
		// Counts of 0 or below hide both badge views and clear the text.
		if (count > 0) {
			mTab4NoticeImage.setVisibility(View.VISIBLE);
			mTab4NoticeText.setVisibility(View.VISIBLE);
			mTab4NoticeText.setText(count + "");
		} else {
			mTab4NoticeImage.setVisibility(View.GONE);
			mTab4NoticeText.setVisibility(View.GONE);
			mTab4NoticeText.setText("");
		}

	}

	/** 获取收藏图书列表 **/
	private Object getFavorListFromNet(String userId) {
		CloudPlatformsUtils cloudPlatformsUtils = new CloudPlatformsUtils(
				mContext);
		return cloudPlatformsUtils.getFavorList(userId);
	}

	/**
	 * Runs on a worker thread. On a list reply it resets isFavored to false and sets it true at
	 * the first entry whose merchandise id equals the book's paperbook id; an error reply leaves
	 * isFavored unchanged.
	 */
	@SuppressWarnings("unchecked")
	private void loadFavorData() {
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				this);
		Log.i("", "loadFavorData");
		if (user == null || StringUtil.isEmpty(user.getUserid())
				|| isDestroy) {
			return;
		}
		Object response = getFavorListFromNet(user.getUserid());
		if (isDestroy) {
			return;
		}
		boolean isTrue = false;
		isTrue = (response instanceof JSONObject);
		ArrayList<FavorItem> favorList = null;
		if (isTrue) {
			Log.i("", "loadFavorData 1111");
			Log.i("", "loadFavorData失败");
			JSONObject obj = (JSONObject) response;
			try {
				String retMsg = obj.getString("errorcode");
				Log.i("", "loadFavorData retMsg: " + retMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (!isTrue) {
				Log.i("", "loadFavorData 222");
				favorList = (ArrayList<FavorItem>) CloudPlatformsUtils
						.getJSONArray(FavorItem.class, ((CloudData) response)
								.getData());
				if (favorList != null) {
					Log.i("", "loadFavorData 333, data size: "
							+ favorList.size());
					isFavored = false;
					for (int i = 0; i < favorList.size(); i++) {
						if (isDestroy) {
							return;
						}
						FavorItem dataList = favorList.get(i);
						if (dataList != null) {
							Log.i("", "favorList " + i
									+ " -getMerchandiseUuid: "
									+ dataList.getMerchandiseUuid());
							Log.i("", "favorList " + i
									+ " -getMerchandiseName: "
									+ dataList.getMerchandiseName());
							if (mGoodsDetail != null
									&& !StringUtil.isEmpty(mGoodsDetail
											.getPaperbookId())) {
								Log.i("", "favorList "
										+ " -mGoodsDetail.getPaperbookId(): "
										+ mGoodsDetail.getPaperbookId());

								if (!StringUtil.isEmpty(dataList
										.getMerchandiseUuid())
										&& dataList.getMerchandiseUuid().equals(
												mGoodsDetail.getPaperbookId())) {
									Log.i("", "onSuccess faovred");
									isFavored = true;
									return;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Redraws the favorite icon when it receives what 0; all other codes are ignored.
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

	public void setFavorStatus() {
		Log.i("", "setFavorStatus unfavor");
		// The icon bounds are 20 by 20 units passed through AndroidUtils.transform.
		Rect bounds1 = new Rect(0, 0, AndroidUtils.transform(20),
				AndroidUtils.transform(20));
		int ivResId = R.drawable.goods_favor;
		if (isFavored) {
			Log.i("", "setFavorStatus favored");
			ivResId = R.drawable.goods_favored;
		}

		Drawable goodsfavor = getResources().getDrawable(ivResId);
		goodsfavor.setBounds(bounds1);
		if (mIvFavor != null) {
			mIvFavor.setImageDrawable(goodsfavor);
		}

	}

	/**
	 * Starts MainActivity with the tab name in the "goto" extra and finishes this screen.
	 */
	private void gotoMain(String tab) {
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra("goto", tab);
		mContext.startActivity(intent);
		finish();
	}
	
	private void gotoPaperCartActivity() {
		Intent intent = new Intent(mContext, PaperCartActivity.class);
		mContext.startActivity(intent);	
	}

	/**
	 * Logs in by phone on a worker thread. onPostExecute loads the page only when the login failed
	 * (what -1); on success loadData has already been started by loginByPone or will be by
	 * UnbindTask.
	 */
	class DealMoodleTask extends AsyncTask<String, Integer, Message> {

		@Override
		protected void onPreExecute() {
			Log.i("", "goodsde dealmoodle in");
		}

		@Override
		protected Message doInBackground(String... params) {
			Message myMessage = new Message();
			if (HttpUtils.checkWiFiActive(mContext)) {
				myMessage = loginByPone(mUserMobile);
			} else {
				myMessage.what = -1;
				myMessage.obj = "网络未连接,请检查网络!";
			}
			return myMessage;
		}

		@Override
		protected void onPostExecute(Message msg) {
			Log.i("", "goodsde dealmoodle out ");
			if (msg != null) {
				if (msg.what == -1) {
					if (msg.obj != null) {
						MyAlertMessage.showToast((String) msg.obj, mContext);
					}
					loadData();
				} 
			}
		}

	}

	/**
	 * Returns a Message with what -1 and an error text when offline or on an error reply, or what
	 * 3 when an account was parsed; an exception while handling the reply is logged and leaves
	 * what at -1 with no text.
	 */
	public Message loginByPone(String phone) {
		Log.i("", "goodsde loginByPone ");
		// 获取返回的信息
		String what = null;
		Message myMessage = new Message();
		boolean isWifiConnected = HttpUtils.checkWiFiActive(mContext); // 判断是否联网
		// The saved personal account, user type "0", is read before the request so it can be
		// compared with the account that logs in.
		CPUser savedUser = CPUserDao.getInstance().getCPUserByUserType(
				mContext, "0");
		if (!isWifiConnected) {
			what = mContext.getString(R.string.no_wifi_connecting);
			myMessage.what = -1;
			myMessage.obj = what;
		} else {
			Log.i("", "goodsde loginByPone 222");
			Object response = loginPhone(mUserMobile);
			boolean isTrue = false;
			isTrue = (response instanceof JSONObject);
			myMessage.what = -1;
			try {
				if (isTrue) {
					JSONObject obj = (JSONObject) response;
					what = obj.getString("errorcode");
					myMessage.what = -1;
					myMessage.obj = what;
				} else {
					CPUser account = CloudPlatformsUtils.getJsonItem(
							CPUser.class, ((CloudData) response).getData());
					Log.i("", "goodsde loginByPone xx222");
					if (null != account) {
						myMessage.what = 3;
						// When a different personal account was saved and the new account's type
						// is not "4", the old one is unbound first and UnbindTask saves mUser
						// afterward; otherwise the account is saved now and the page loads.
						mUser = account;
						Log.i("", "goodsde loginByPone save ");
						// 切换账号时先注销并删除数据
						if (savedUser != null
								&& !"4".equals(account.getUsertype())
								&& !savedUser.getUserid().equals(
										account.getUserid())) {
							Log.i("", "goodsde save data");
							dealLogOut();
						} else {

							Log.i("", "goodsde save data 111");
							// 更新登录时间
							saveUserData(account);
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

	/**
	 * 通过网络请求获取登录返回信息
	 * 
	 * @param phone
	 * @return
	 */
	private Object loginPhone(String phone) {
		// Uses the shared mCloudPlatformsUtils field, which onDestroy sets to null.
		return mCloudPlatformsUtils.getPhoneLoginData(phone);
	}

	/**
	 * Stores the server time and offline allowance, saves the account, and registers for push; a
	 * successful registration stores the token and reports it through loadData(token). Personal
	 * accounts ("0") also get a login date, user preferences, a user type and a new ActivateInfos
	 * record.
	 */
	private void saveUserData(CPUser user) {
		// 保存服务器时间
		try {
			// user.getSystime() and getPersonlOfflineUseTime() are read inside the try, so an
			// exception there skips both values but commit still runs.
			mEditor.putLong(Constant.LOGINSERVERTIME, user.getSystime());
			mEditor.putInt(Constant.LOGINPERSONALOFFLINETIME,
					user.getPersonlOfflineUseTime());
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
						// The callback stores the token under "devicetoken", the key UnbindTask
						// later reads to unregister it.
						deviceToken = XGPushConfig.getToken(mContext);
						mEditor.putString("devicetoken", deviceToken);
						mEditor.commit();
						loadData(deviceToken);
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.w("TPush", "+++ register push fail. token:" + data
								+ ", errCode:" + errCode + ",msg:" + msg);

						deviceToken = null;
					}
				});
		// 只处理个人用户
		if ("0".equals(user.getUsertype())) {
			user.setLoginDate(System.currentTimeMillis());
			CPUserDao.getInstance().saveCPUser(user, mContext);
			// This repeats the outer user-type check, so the block runs for every personal
			// account.
			if ("0".equals(user.getUsertype())) {
				saveSharedPreferences(user);
				setUserType(user.getPersonRole());

				ActivateInfos ac = new ActivateInfos();
				ac.setActivateState(1);
				ac.setCloudversion(user.getCloudversion());
				ac.setGeneralKey(user.getSecretKey());
				ac.setUserid(user.getUserid());
				ac.setUserType(user.getUsertype());
				ac.setLoginName(user.getLoginname());

				mEditor.putString("source_platform",
						user.getSourcePlatform());
				mEditor.putString("source_orgcode",
						user.getSourceOrgCode());
				mEditor.putString("source_loginname",
						user.getSourceLoginName());
				// 打印测试 LoginName
				Log.i("", "bookdetail1234: LoginName: " + ac.getLoginName()
						+ "");
				// 打印测试
				Log.i("", "bookdetail1234: userid: " + ac.getUserid() + "");
				// 打印测试
				Log.i("", "bookdetail1234: gtSourcePlatform: "
						+ user.getSourcePlatform() + "");
				Log.i("", "bookdetail1234: getSourceOrgCode: "
						+ user.getSourceOrgCode() + "");

				ActivateInfosDao.getInstance().saveActivateInfos(ac, mContext);

				// The status value is set as given, and "is_loginout" is cleared to mark a
				// logged-in state.
				DPSApplication.mStatus = 302;
				mEditor.putBoolean("is_loginout", false);
				mEditor.commit();

			}
		}
	}

	/**
	 * Reports the push token for the activated account with optype=0; logout sends the same
	 * request with optype=1. Without an activated account nothing is sent. The reply's status is
	 * checked, but nothing else is done with it.
	 */
	@SuppressWarnings("unchecked")
	private void loadData(final String token) {
		final Context context = mContext;
		ActivateInfos acInfo = ActivateInfosDao.getInstance()
				.getMyActivateInfos(mContext);
		if (acInfo == null) {
			return;
		}
		final NetworkTask netWorkTask = new HttpClientNetworkTask(
				NetworkTask.POST);
		String url = "https://push.example/clientInterface/xingeController/upInfo.do";
		netWorkTask.execute(url, "loginName=" + acInfo.getLoginName(), "userId="
				+ acInfo.getUserid(), "token=" + token, "driveType=android",
				"tag=cloudCollege", "optype=0");
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {

			@Override
			public void onSuccess(String result) {
				UserListBean favList = JsonTool.toBean(result,
						UserListBean.class);
				if (!"1".equals(favList.status)) {
					return;
				}
				if (null != favList.data) {
					int size = favList.data.size();
				}
			}

			@Override
			public void onError(String error) {
				// Errors show a toast using the context captured above rather than the activity
				// field.
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
			}

		});
	}

	// 保存所有用户信息
	private void saveSharedPreferences(CPUser user) {
		// Writes the account keys under fixed names in the "data" preferences file; commit writes
		// them at once.
		mEditor.putString("user_name", user.getLoginname());
		mEditor.putString("user_id", user.getUserid());
		mEditor.putString("user_role", user.getPersonRole());
		mEditor.putString("user_type", user.getUsertype());
		mEditor.commit();
	}

	/**
	 * 设置用户类型
	 */
	private void setUserType(String role) {
		// Roles "0", "1" and "2" map to teacher, student and other; any other role leaves
		// DPSApplication.mUserType unchanged.
		if ("0".equals(role)) {
			DPSApplication.mUserType = "teacher";
		} else if ("1".equals(role)) {
			DPSApplication.mUserType = "student";
		} else if ("2".equals(role)) {
			DPSApplication.mUserType = "other";
		}
	}

	/**
	 * Stops downloads before unbinding so no download keeps writing into folders that clearAllData
	 * may delete.
	 */
	private void dealLogOut() {
		DownloadFileManager.getInstance().closeDownloadTask();
		UnbindTask mTask = new UnbindTask();
		mTask.execute();
	}

	/**
	 * Unbinds the previous personal account from this device. On status "1" it unregisters the
	 * push token, marks the logout, clears local data and sets the app status. onPostExecute saves
	 * the new account only after a successful logout, then loads the page in every case.
	 */
	class UnbindTask extends AsyncTask<String, Integer, Void> {
		private String message = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... arg0) {
			CPUser cpuser = CPUserDao.getInstance().getCPUserByUserType(
					mContext, "0");
			Object response = null;
			// A missing saved account makes cpuser.getUserid() throw inside this try; the catch
			// leaves response null, which is reported as a failed logout.
			try {
				response = new CloudPlatformsUtils(mContext).getCloudMessage(
						"itname=unbindUserUdid", "useId="
								+ cpuser.getUserid(), "udid="
								+ AndroidUtils.getDeviceId(mContext),
						"loginName=" + cpuser.getLoginname(), "udidtype=2");

			} catch (Exception e) {
				LogTag.e("SettingPopupMenu", "getPersonCert error");
				e.printStackTrace();
			}
			if (response == null) {
				message = "注销失败！";
			} else {
				// Any non-null reply is cast straight to JSONObject; the "msg" text is kept as the
				// message unless status is "1".
				JSONObject msg = (JSONObject) response;
				try {
					message = msg.getString("msg");
					if ("1".equals(msg.get("status"))) {
						message = "注销成功！";
						// 添加向信鸽后台反注册Token的逻辑
						SharedPreferences sp = mContext.getSharedPreferences(
								"data", Context.MODE_PRIVATE);
						// The saved token is unregistered before the preferences that hold it are
						// cleared by clearAllData.
						logout(sp.getString("devicetoken", ""));
						SharedPreferences.Editor ed = sp.edit();
						ed.putBoolean("is_loginout", true);
						ed.putBoolean("check_update", false);
						// 清除登录信息
						ed.putString("source_platform", "");
						ed.putString("source_orgcode", "");
						ed.putString("source_loginname", "");
						ed.commit();
						try {
							// 删除所有个人数据
							clearAllData();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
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
			if (message != null && message.equals("注销成功！")) {
				saveUserData(mUser);
			}
			loadData();
		}
	}

	/**
	 * Deletes the database tables and local folders: downloads, data and user data go entirely,
	 * while the textbook format folders lose only their children. Then the "data" preferences are
	 * wiped.
	 */
	public void clearAllData() {
		textBookSQLiteDatabase.clearAllTableData();
		File file = new File(Constant.DOWNLOADSPATH);
		if (file.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.DOWNLOADSPATH);
		}
		File covers = new File(Constant.DATAPATH);
		if (covers.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.DATAPATH);
		}
		// 删除个人中心数据
		File center_file = new File(Constant.USER_DATA);
		if (center_file.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.USER_DATA);
		}
		// 删除书架封面
		File book_cover = new File(Constant.TEXTBOOK_COVER);
		if (book_cover.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.TEXTBOOK_COVER);
		}
		// 删除用户数据
		File user_datas = new File(Constant.USER_DATA);
		if (user_datas.exists()) {
			FileHandlerUtil.deleteDirectory(Constant.USER_DATA);
		}
		// 删除教材的裸包全部目录
		File dpubs = new File(Constant.TEXTBOOK_DOWNLAOD_DPUBS);
		if (dpubs.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_DOWNLAOD_DPUBS);
		}
		// 删除教材的audio目录
		File audio = new File(Constant.TEXTBOOK_AUDIOPATH);
		if (audio.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_AUDIOPATH);
		}
		// 删除教材的dpub目录
		File dpub = new File(Constant.TEXTBOOK_DPUBPATH);
		if (dpub.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_DPUBPATH);
		}
		// 删除教材的epub目录
		File epub = new File(Constant.TEXTBOOK_EPUBPATH);
		if (epub.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_EPUBPATH);
		}
		// 删除教材的image目录
		File image = new File(Constant.TEXTBOOK_IMAGEPATH);
		if (image.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_IMAGEPATH);
		}
		// 删除教材的pdf目录
		File pdf = new File(Constant.TEXTBOOK_PDFPATH);
		if (pdf.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_PDFPATH);
		}
		// 删除教材的video目录
		File video = new File(Constant.TEXTBOOK_VIDEOPATH);
		if (video.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_VIDEOPATH);
		}
		// 清空用户数据
		SharedPreferences sp = mContext.getSharedPreferences(
				"data", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		// 清空是否插入默认书架的标识
		et.putBoolean("has_insert_default_book_group", false);
		// Android applies clear() before the puts on commit, whatever the call order, so the flag
		// set above stays false and every other key is erased.
		et.clear();
		et.commit();
	}

	/**
	 * Same request as loadData(token), but with optype=1, which removes the token for the
	 * activated account.
	 */
	@SuppressWarnings("unchecked")
	private void logout(String a_token) {
		final Context context = mContext;
		final String token = a_token;
		ActivateInfos acInfo = ActivateInfosDao.getInstance()
				.getMyActivateInfos(mContext);
		if (acInfo == null) {
			return;
		}
		final NetworkTask netWorkTask = new HttpClientNetworkTask(
				NetworkTask.POST);
		String url = "https://push.example/clientInterface/xingeController/upInfo.do";
		netWorkTask.execute(url, "loginName=" + acInfo.getLoginName(), "userId="
				+ acInfo.getUserid(), "token=" + token, "driveType=android",
				"tag=cloudCollege", "optype=1");
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {

			@Override
			public void onSuccess(String result) {
				UserListBean favList = JsonTool.toBean(result,
						UserListBean.class);
				if (!"1".equals(favList.status)) {
					return;
				}
				if (null != favList.data) {
					int size = favList.data.size();
				}
			}

			@Override
			public void onError(String error) {
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * Loads comments for the loaded paperbook id on a worker thread; onPostExecute refreshes the
	 * comment views unless the activity is being destroyed.
	 */
	class GetCommentsDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			// Checked before and after the connectivity test so a cancel or destroy during that
			// test still stops the request.
			if (isCancelled() || isDestroy) {
				return null;
			}
			if (HttpUtils.checkWiFiActive(mContext)) {
				if (isCancelled() || isDestroy) {
					return null;
				}
				if (mGoodsDetail != null
						&& !StringUtil.isEmpty(mGoodsDetail.getPaperbookId())) {
					getBookComments(mGoodsDetail.getPaperbookId());
				}
			} else {
				msg = "网络未连接";
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			if (!isDestroy) {
				updateGoodsCommentsView();
			}
		}

	}

	/**
	 * Fetches the detail, fills the views, and hides the overlay whether or not the fetch worked.
	 * Only a detail with a paperbook id starts the secondary loads.
	 */
	class GetGoodsInfoTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

			Log.i("", "goodsde GetGoodsInfoTask in: "+System.currentTimeMillis());
		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			if (HttpUtils.checkWiFiActive(mContext)) {
				// Offline, mGoodsDetail keeps its earlier value (null on first load), and
				// updateGoodsInfoView then shows the empty state.
				mGoodsDetail = getBookInfoFromNet(mResourceId);
			} else {
				msg = "网络未连接";
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			if (isDestroy) {
				return;
			}
			updateGoodsInfoView();
			Log.i("", "goodsde GetGoodsInfoTask out: "+System.currentTimeMillis());
			if ((null != mProgressLayout) && (mProgressLayout.getVisibility() == View.VISIBLE)) {
				if (null != mProgressBar) {
					mProgressBar.setVisibility(View.GONE);
				}
				mProgressLayout.setVisibility(View.GONE);
			}

			// The 100 ms delay lets the page draw its first content before the three extra
			// requests start.
			if (mGoodsDetail != null
					&& !StringUtil.isEmpty(mGoodsDetail.getPaperbookId())
					&& !isDestroy && mTaskHandler != null) {

				// 稍后加载地址、评论和相关推荐
				mTaskHandler.postDelayed(mTaskRunnable, 100);
			}

		}

	}

	/**
	 * Starts the address, comment and related-book tasks together on the thread pool. It is posted
	 * only after mGoodsDetail is non-null, which GetPaperAddressDataTask relies on when it reads
	 * the cp login name.
	 */
	Runnable mTaskRunnable = new Runnable() {
		@Override
		public void run() {
			mGetPaperAddressDataTask = new GetPaperAddressDataTask();
			mGetPaperAddressDataTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			mGetCommentsDataTask = new GetCommentsDataTask();
			mGetCommentsDataTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			mGetRecommentDataTask = new GetRecommentDataTask();
			mGetRecommentDataTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	};

	/**
	 * Related books are looked up with the Intent's book id, not the paperbook id from the detail;
	 * the results go to updateRecommentView.
	 */
	class GetRecommentDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			if (isCancelled() || isDestroy) {
				return null;
			}
			if (HttpUtils.checkWiFiActive(mContext)) {
				if (isCancelled() || isDestroy) {
					return null;
				}
				mSaleBooks = PaperGoodsDetailActivity.this
						.getBookRelatedResource(mResourceId);
			} else {
				msg = "网络未连接";
			}

			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			if (!isDestroy) {
				updateRecommentView();
			}
		}

	}

	 /**
	  * Loads receiver addresses and the publisher's courier options into fields that
	  * gotoConfirmOrderActivity reads later; nothing is shown when it finishes.
	  */
	 class GetPaperAddressDataTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			if (HttpUtils.checkWiFiActive(mContext)) {
				mAddressList = getPaperAddressData();
				mExpressList = getCpExpressList(
						mGoodsDetail.getCpLoginName());
			} else {
				msg = "网络未连接";
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {			
		}
	}

}
