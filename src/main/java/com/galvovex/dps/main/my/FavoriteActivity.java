/*
 * Shows the signed-in user's favorited shop items in a pull-to-refresh list, loaded by a POST to a
 * collection endpoint and sorted before display. Each row's cart icon carries that row's
 * FavoriteBean as its tag, and the row-tap, long-press delete and add-to-cart handlers all read
 * the item back from that tag. Deleting posts a removal and then reloads the list. Adding to the
 * cart runs in DealCartTask off the UI thread: it posts a one-item cart JSON, refetches the cart
 * to broadcast its size, and then shows the result message.
 */
package com.galvovex.dps.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.db.cf.entity.CartItem;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.entity.CartGoods;
import com.galvovex.dps.db.cloudplatforms.entity.CloudData;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask.ResponceLintener;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.main.adapter.GKBaseAdapter;
import com.galvovex.dps.main.adapter.ViewHolder;
import com.galvovex.dps.main.bean.FavoriteListBean;
import com.galvovex.dps.main.bean.FavoriteListBean.FavoriteBean;
import com.galvovex.dps.main.bean.StatusBean;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase.Mode;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase.OnRefreshListener2;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshListView;
import com.galvovex.dps.utils.IntentUtil;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for pull-to-refresh, item taps, long presses and cart-icon clicks, so
 * onClick must switch on the view id.
 */
public class FavoriteActivity extends Activity implements OnRefreshListener2<ListView>, OnClickListener,
		OnItemClickListener, OnItemLongClickListener {

	/**
	 * Wraps a ListView, so the long-press listener has to be set on getRefreshableView() rather
	 * than on this wrapper.
	 */
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Its adapter list is replaced wholesale by loadData on every successful response.
	 */
	private FavoriteListAdapter mAdapter;
	private TextView optView;

	private ArrayList<CartItem> mCartItems = null;

	/**
	 * Reset to 1 by a refresh and incremented by a pull-up in loadData.
	 */
	private int currentPage = 1;
	/**
	 * Threshold for deciding whether more data may exist: a response shorter than this disables
	 * pull-up.
	 */
	private int pageSize = 100;

	/**
	 * Opens this screen with a plain intent that carries no extras.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, FavoriteActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favorite_activity);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.my_favorite_list);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);
		mAdapter = new FavoriteListAdapter(this);
		mPullToRefreshListView.setAdapter(mAdapter);
		// Item taps go through the wrapper, but long presses are registered on the inner ListView
		// so that onItemLongClick receives them.
		mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
		initTitle();
		StatusBarUtil.setColor(this, getResources().getColor(R.color.my_title_bg), 1);
	}

	/**
	 * Besides wiring the title bar, this starts the first load; onResume also calls
	 * loadData(true), so the list is requested twice when the screen first opens.
	 */
	private void initTitle() {
		findViewById(R.id.return_icon).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.my_title)).setText("商品收藏");
		optView = ((TextView) findViewById(R.id.my_opt));
		optView.setText("删除");
		loadData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData(true);
	}

	/**
	 * Position and id are ignored; the item comes from the tag that getView set on the row's cart
	 * icon.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageView imageAdd = ViewHolder.get(view, R.id.my_fav_add_cart);

		FavoriteBean favorite = (FavoriteBean) imageAdd.getTag();

		// Status 1 or 8 counts as on sale. Status 8 still opens details even though getView shows
		// the cart icon only for status 1. resourceType must be an integer string, or parseInt
		// throws.
		if (favorite.salesStatus == 1 || favorite.salesStatus== 8) {
			IntentUtil.gotoBookDetailActivity(FavoriteActivity.this, Integer.parseInt(favorite.resourceType), favorite.resourceId+"");
		} else {
			Toast.makeText(FavoriteActivity.this, "资源已下架！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returning true consumes the long press, so a normal item tap does not also fire.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showDialog(ViewHolder.get(view, R.id.my_fav_add_cart));
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The task receives the uuid and the resource type in that order, matching
		// addCartGoods(bookId, type).
		case R.id.my_fav_add_cart:
			Log.i("fff", "add add cart cart");
			FavoriteBean favorite = (FavoriteBean) v.getTag();
			DealCartTask dealCartTask = new DealCartTask();
			dealCartTask.execute(new String[] { favorite.merchandiseUuid, favorite.resourceType });
			break;
		case R.id.my_opt:
			Log.i("fff", "my_optmy_optmy_optmy_opt");
			break;
		default:
			break;
		}
	}

	/**
	 * Stamps the header with the current time before reloading from the first page.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 显示最后更新的时间
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME |
				DateUtils.FORMAT_SHOW_DATE |
		DateUtils.FORMAT_ABBREV_ALL);
		label = getString(R.string.xlistview_header_last_time) + label;
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		loadData(true);
	}

	/**
	 * Pull-up asks for the next page, so currentPage advances instead of being reset.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 显示最后更新的时间
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME |
				DateUtils.FORMAT_SHOW_DATE |
		DateUtils.FORMAT_ABBREV_ALL);
		label = getString(R.string.xlistview_header_last_time) + label;
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		loadData(false);
	}

	/**
	 * isRefresh selects between restarting at page 1 and advancing the page counter. Only the user
	 * id is sent in the request body.
	 */
	private void loadData(final boolean isRefresh) {
		if (isRefresh) {
			currentPage = 1;
		} else {
			currentPage++;
		}

		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);
		// Without a signed-in user there is nothing to request, but the refresh spinner still has
		// to be stopped or it keeps spinning.
		if (user == null) {
			mPullToRefreshListView.onRefreshComplete();
			return;
		}
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url = "http://shop.example/clientInterface/tbCollectionController/getMyCollectionList.do";
		String[] params = new String[2];
		params[0] = url;
		params[1] = "userId=" + user.getUserid();
		// Params are positional: the URL first, then form fields as name=value strings.
		netWorkTask.execute(params);
		netWorkTask.setResponceLintener(new ResponceLintener() {

			@Override
			public void onSuccess(String result) {
				// Stops the refresh indicator before parsing, so it ends even when the response is
				// empty or unparseable.
				mPullToRefreshListView.onRefreshComplete();
				FavoriteListBean favList = JsonTool.toBean(result, FavoriteListBean.class);
				if (favList != null && "1".equals(favList.status) && favList.data != null && favList.data.size() > 0) {
					// Collections.sort requires FavoriteBean to be Comparable, and it defines the
					// display order.
					Collections.sort(favList.data);
					if (isRefresh) {
						// Example: a refresh returning 30 items gives 30 < 100, so only pull-down
						// stays enabled; a full 100 enables both directions.
						if (favList.data.size() < pageSize) {
							mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
						} else {
							mPullToRefreshListView.setMode(Mode.BOTH);
						}
						mAdapter.setItemLists(favList.data);
					} else {
						if (favList.data.size() < pageSize) {
							mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
						}
						mAdapter.setItemLists(favList.data);
					}
				} else {
					Toast.makeText(FavoriteActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
					mAdapter.setItemLists(null);
				}
			}

			@Override
			public void onError(String error) {
				LogTag.i(error);
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * v is a row's cart icon, whose tag holds the favorite to remove; its merchandiseUuid is sent
	 * as the ids field.
	 */
	private void delFav(View v) {
		FavoriteBean favorite = (FavoriteBean) v.getTag();
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);
		if (user == null) {
			return;
		}
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url = "http://shop.example/clientInterface/tbCollectionController/getRemoveCollectionList.do";
		String[] params = new String[3];
		params[0] = url;
		params[1] = "userId=" + user.getUserid();
		params[2] = "ids=" + favorite.merchandiseUuid;
		netWorkTask.execute(params);
		netWorkTask.setResponceLintener(new ResponceLintener() {

			@Override
			public void onSuccess(String result) {
				StatusBean status = JsonTool.toBean(result, StatusBean.class);
				// Any parseable status body counts as handled: its msg is shown and the list
				// reloaded, whatever the status value. Only an unparseable body reports failure.
				if (status != null) {
					Toast.makeText(FavoriteActivity.this, status.msg, Toast.LENGTH_SHORT).show();
					loadData(true);
				} else {
					Toast.makeText(FavoriteActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String error) {
				Toast.makeText(FavoriteActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * mContext and mItemLists come from GKBaseAdapter; the constructor must set mContext before
	 * any getView call.
	 */
	private class FavoriteListAdapter extends GKBaseAdapter<FavoriteBean> {
		private DisplayImageOptions options;

		public FavoriteListAdapter(Context context) {
			mContext = context;
			// Falls back to the default cover on load failure, and caches in memory and on disk.
			// RGB_565 uses two bytes per pixel instead of four, at the cost of alpha.
			options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.book_cover).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every field below must be set on every bind or stale
			// values from another item would remain.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.my_favorite_list_item, parent, false);
			}

			ImageView imageIv = ViewHolder.get(convertView, R.id.my_fav_img);
			ImageView imageAdd = ViewHolder.get(convertView, R.id.my_fav_add_cart);
			TextView nameTv = ViewHolder.get(convertView, R.id.my_fav_name);
			TextView authorTv = ViewHolder.get(convertView, R.id.my_fav_author);
			TextView priceTv = ViewHolder.get(convertView, R.id.my_fav_price);

			FavoriteBean favorite = mItemLists.get(position);
			// iconUrl is a path appended to the shop host, not a full URL.
			ImageLoader.getInstance().displayImage("http://shop.example" + favorite.iconUrl, imageIv, options);
			nameTv.setText(favorite.merchandiseName);
			// Clearing the author explicitly matters for recycled rows that previously showed
			// another item's author.
			if (favorite.author != null && !"".equals(favorite.author)) {
				authorTv.setText(favorite.author);
			} else {
				authorTv.setText("");
			}
			// If discountPrice is null or not numeric, parsing throws and the default stays, so
			// the item is shown as free.
			String result = "0.00";
			try {
				result = String.format("%.2f", Double.valueOf(favorite.discountPrice));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Example: "12.5" formats to "12.50" and shows "¥ 12.50"; "0" formats to "0.00" and
			// shows the free label.
			if ("0.00".equals(result)) {
				priceTv.setText("免费");
			} else {
				priceTv.setText("¥ " + result);
			}
			if (favorite.salesStatus==1) {
				imageAdd.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the icon's space so row layouts stay aligned whether or not it
				// is shown.
				imageAdd.setVisibility(View.INVISIBLE);
			}

			// The tag and listener are reset on each bind so a recycled icon always refers to the
			// item currently shown.
			imageAdd.setTag(favorite);
			imageAdd.setOnClickListener(FavoriteActivity.this);
			return convertView;
		}
	}

	/**
	 * view is the long-pressed row's cart icon, passed through so delFav can read its tag. The
	 * cancel handler does nothing itself.
	 */
	private void showDialog(final View view) {
		AlertDialog ad = new AlertDialog(this).builder().setTitle("浏览操作").setTvGravity(Gravity.CENTER);

		ad.setItem1("删除", new OnClickListener() {

			@Override
			public void onClick(View v) {
				delFav(view);
			}
		}).setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				return;
			}
		});
		ad.show();
	}

	/**
	 * 从网络添加购物车
	 * 
	 * @param userName
	 * @param cartJson
	 * @return
	 */
	private Object addCartGoodsFromNet(String userName, String cartJson) {
		// A new helper is created per call; it is reached from DealCartTask's background thread,
		// so the network call is not made on the UI thread.
		CloudPlatformsUtils mCloudPlatformsUtils = new CloudPlatformsUtils(FavoriteActivity.this);
		return mCloudPlatformsUtils.addCartGoods(userName, cartJson);
	}

	/**
	 * 添加购物车
	 * 
	 * @param bookId
	 * @param type
	 * @return
	 */
	private String addCartGoods(String bookId, String type) {
		// Returns a message to toast, never null; the failure text is the default whenever the
		// user, name or id is missing.
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(FavoriteActivity.this);
		String userName;
		String msg = "添加购物车失败";
		Log.i("", "addCartGoods");
		if (user != null) {
			userName = user.getLoginName();
			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(bookId)) {

				// Sends an array containing one object with the id, the resource type and a count
				// of 1.
				JSONArray jsonArray = new JSONArray();
				JSONObject json = new JSONObject();
				try {
					json.put("id", bookId);
					json.put("resourceType", type);
					json.put("count", 1);
					jsonArray.put(json);
					Log.i("", "userName: " + userName);
					Log.i("", "json: " + jsonArray.toString());
					Object responce = addCartGoodsFromNet(userName, jsonArray.toString());
					// Only a JSONObject response is inspected; any other return leaves the failure
					// message.
					if (responce instanceof JSONObject) {
						Log.i("", "添加购物车");
						JSONObject responceJson = (JSONObject) responce;
						if (responceJson.has("status")) {
							// Status "0" means failure and shows errorcode in preference to msg.
							// Any other status value is treated as success.
							if (responceJson.getString("status").equals("0")) {
								if (responceJson.has("errorcode")) {
									msg = responceJson.getString("errorcode");
								} else if (responceJson.has("msg")) {
									msg = responceJson.getString("msg");
								}
							} else {
								msg = "添加购物车成功";
							}
						} else {
							if (responceJson.has("errorcode")) {
								msg = responceJson.getString("errorcode");
							} else if (responceJson.has("msg")) {
								msg = responceJson.getString("msg");
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return msg;
	}

	/**
	 * 更新购物车数量
	 */
	private void updateCartCountView() {
		mCartItems = getCartData();
		if (mCartItems != null && mCartItems.size() > 0) {
			Intent intent = new Intent();
			intent.putExtra("cartCount", mCartItems.size());
			intent.setAction("com.galvovex.action.cartcount");
			sendBroadcast(intent);

		}
	}

	/**
	 * Returns null when no user is signed in or when getCartList treats the response as an error.
	 */
	private ArrayList<CartItem> getCartData() {
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(FavoriteActivity.this);
		String userName;
		ArrayList<CartItem> mCartItems = null;
		if (user != null) {
			userName = user.getLoginName();
			mCartItems = getCartList(userName);
		}
		return mCartItems;
	}

	/**
	 * 从网络查询购物车列表
	 * 
	 * @param userName
	 * @return
	 */
	private Object getCartListFromNet(String userName) {
		CloudPlatformsUtils mCloudPlatformsUtils = new CloudPlatformsUtils(FavoriteActivity.this);
		return mCloudPlatformsUtils.getCartList(userName);
	}

	/**
	 * A JSONObject response is treated as an error and yields null. Anything else is cast to
	 * CloudData, so a different type throws ClassCastException.
	 */
	private ArrayList<CartItem> getCartList(String userName) {
		Log.i("", "getCartList");
		ArrayList<CartItem> mCartItems = new ArrayList<CartItem>();
		Object responce = getCartListFromNet(userName);
		if (responce instanceof JSONObject) {
			Log.i("", "getCartList 1111");
			mCartItems = null;
		} else {
			Log.i("", "getCartList 222");
			ArrayList<CartGoods> dataList = (ArrayList<CartGoods>) CloudPlatformsUtils.getJSONArray(CartGoods.class,
					((CloudData) responce).getData());
			if (dataList != null) {
				Log.i("", "getCartListFromNet 333, data size: " + dataList.size());
				for (int i = 0; i < dataList.size(); i++) {
					CartGoods mCartGoods = dataList.get(i);
					if (mCartGoods != null) {

						Log.i("", "dataList " + i + " -getId: " + mCartGoods.getId());
						Log.i("", "dataList " + i + " -getCreatedate: " + mCartGoods.getCreatedate());
						Log.i("", "dataList " + i + " -getModifydate: " + mCartGoods.getModifydate());
						Log.i("", "dataList " + i + " -getQuantity: " + mCartGoods.getQuantity());
						Log.i("", "dataList " + i + " -getGoodsorpackage: " + mCartGoods.getGoodsorpackage());
						Log.i("", "dataList " + i + " -getSumYear: " + mCartGoods.getSumYear());
						Log.i("", "dataList " + i + " -getUserNumBeginYear: " + mCartGoods.getUserNumBeginYear());
						Log.i("", "dataList " + i + " -getGoodsname: " + mCartGoods.getGoodsname());
						Log.i("", "dataList " + i + " -getGoodsuuid: " + mCartGoods.getGoodsuuid());
						Log.i("", "dataList " + i + " -getGoodIcon: " + mCartGoods.getGoodsIcon());
						Log.i("", "dataList " + i + " -getUsername: " + mCartGoods.getUsername());
						Log.i("", "dataList " + i + " -getType: " + mCartGoods.getType());
						Log.i("", "dataList " + i + " -getPrice: " + mCartGoods.getPrice());
						Log.i("", "dataList " + i + " -getStartDate: " + mCartGoods.getStartDate());
						Log.i("", "dataList " + i + " -getEndDate: " + mCartGoods.getEndDate());

						CartItem mCartItem = new CartItem();
						mCartItem.setId(mCartGoods.getId());
						mCartItem.setUuid(mCartGoods.getGoodsuuid());
						mCartItem.setCover(mCartGoods.getGoodsIcon());
						mCartItem.setName(mCartGoods.getGoodsname());
						// Null price, quantity or modify date fall back to 0. Non-numeric strings
						// make the parse throw, and the exception propagates out of
						// doInBackground.
						if (mCartGoods.getPrice() != null) {
							mCartItem.setPrice(Float.parseFloat(mCartGoods.getPrice()));
						} else {
							mCartItem.setPrice(0);
						}
						if (mCartGoods.getQuantity() != null) {
							mCartItem.setQuantity(Integer.parseInt(mCartGoods.getQuantity()));
						} else {
							mCartItem.setQuantity(0);
						}
						mCartItem.setType(mCartGoods.getType());
						// No extra info is carried over from the server entry.
						mCartItem.setInfo(null);
						if (mCartGoods.getModifydate() != null) {
							mCartItem.setUpdateTime(Long.parseLong(mCartGoods.getModifydate()));
						} else {
							mCartItem.setUpdateTime(0);
						}

						Log.i("", "dataList " + i + " -getId: " + mCartItem.getId());
						Log.i("", "dataList " + i + " -getUuid: " + mCartItem.getUuid());
						Log.i("", "dataList " + i + " -getCover: " + mCartItem.getCover());
						Log.i("", "dataList " + i + " -getPrice: " + mCartItem.getPrice());
						Log.i("", "dataList " + i + " -getName: " + mCartItem.getName());
						Log.i("", "dataList " + i + " -getQuantity: " + mCartItem.getQuantity());
						Log.i("", "dataList " + i + " -getType: " + mCartItem.getType());
						Log.i("", "dataList " + i + " -getInfo: " + mCartItem.getInfo());
						Log.i("", "dataList " + i + " -getUpdateTime: " + mCartItem.getUpdateTime());

						mCartItems.add(mCartItem);

					}
				}
			}
		}
		return mCartItems;

	}

	/**
	 * 添加购物车任务
	 */
	class DealCartTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String result;
			// When the check fails, no request is made and a network hint is returned instead.
			if (HttpUtils.checkWiFiActive(FavoriteActivity.this)) {
				result = addCartGoods(params[0], params[1]);
				updateCartCountView();

			} else {
				result = "网络未连接,请检查网络!";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so the message string can be shown directly.
			MyAlertMessage.showToast(result, FavoriteActivity.this);
		}
	}
}
