/*
 * Screen where the buyer rates each item of an order on a five-star row, adds optional text, and
 * submits the ratings. The order arrives as an intent extra, and its goods list feeds the list
 * adapter. Star taps come back through onClick and setEvaluate, which store a credit value on the
 * tapped item and redraw its row, while a text watcher copies typed text into the same item. On
 * submit, items with resourceType "1" count as done at once and each other item is sent in its own
 * POST. Static counters add up the replies so that the last one decides whether the screen closes
 * or the button comes back.
 */
package com.galvovex.dps.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.GKBaseAdapter;
import com.galvovex.dps.main.adapter.ViewHolder;
import com.galvovex.dps.main.bean.MsgBean;
import com.galvovex.dps.main.bean.OrderListBean.OrderInfoBean;
import com.galvovex.dps.main.bean.OrderListBean.OrderInfoBean.OrderItem;
import com.galvovex.dps.main.bean.StatusBean;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 发表评价界面
 */
public class EvaluateActivity extends Activity implements OnClickListener, OnItemClickListener, OnItemLongClickListener {

	private TextView mSubmit;
	private ListView mListView;
	private EvaluateListAdapter mAdapter;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");

	/**
	 * Shared by all instances because they are static; a submit resets them. Boxed Integers, so
	 * later code compares them with equals rather than ==.
	 */
	private static Integer count = 0, handled = 0, success = 0;
	/**
	 * List position of the focused comment box, kept so that a rebuilt row can take the focus
	 * back.
	 */
	private static int pos = -1;

	/**
	 * Read from the intent in onCreate; its goodsList items are edited in place by the stars and
	 * text watchers.
	 */
	private OrderInfoBean orderInfo;

	/**
	 * The order is passed under the "orderInfo" key and read back with getSerializableExtra, so
	 * OrderInfoBean must be Serializable.
	 */
	public static void startActivity(Context context, OrderInfoBean orderInfo) {
		Intent intent = new Intent(context, EvaluateActivity.class);
		intent.putExtra("orderInfo", orderInfo);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_evaluate_activity);
		// pos is static and would otherwise keep the focused row from an earlier screen.
		pos = -1;
		mListView = (ListView) findViewById(R.id.my_evaluate_list);
		mSubmit = (TextView) findViewById(R.id.my_evaluate_submit);
		mSubmit.setOnClickListener(this);

		mListView.setOnItemLongClickListener(this);
		mAdapter = new EvaluateListAdapter(this);

		initTitle();

		orderInfo = (OrderInfoBean) getIntent().getSerializableExtra("orderInfo");
		mAdapter.setItemLists(orderInfo.goodsList);
		mListView.setAdapter(mAdapter);
		// Colours the status bar white to match the white title bar set in initTitle.
		StatusBarUtil.setColor(EvaluateActivity.this, Color.parseColor("#ffffff"), 1);

	}

	private void initTitle() {
		findViewById(R.id.return_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.my_title);
		ImageView icon = (ImageView) findViewById(R.id.return_narrow);
		icon.setImageResource(R.drawable.goods_return);
		title.setText("发表评价");
		title.setTextColor(getResources().getColor(R.color.my_evaluate_tv));
		findViewById(R.id.my_evaluate_title).setBackgroundColor(Color.parseColor("#ffffff"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	private void showDialog(final MsgBean msg) {
		AlertDialog ad = new AlertDialog(this).builder().setTitle("消息操作").setTvGravity(Gravity.CENTER)
				.setItem1("删除", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		ad.show();
	}

	@Override
	public void onClick(final View v) {
		// Starts at 2, the credit value that lights no star; an id outside the cases below keeps
		// it.
		int evaluate = 2;
		switch (v.getId()) {
		case R.id.my_evaluate_submit:
			// checkEvaluate returns true when some rateable item still has credit 2, meaning no
			// star was chosen.
			if (checkEvaluate(orderInfo.goodsList)) {
				Toast.makeText(this, "请评价星级", Toast.LENGTH_SHORT).show();
				return;
			}
			// Disabled so a second tap cannot send duplicate requests while replies are pending;
			// each failure path turns it back on.
			mSubmit.setEnabled(false);
			mSubmit.setBackgroundColor(getResources().getColor(R.color.my_evaluate_btn_a));
			count = orderInfo.goodsList.size();
			handled = 0;
			success = 0;
			for (OrderItem item : orderInfo.goodsList) {
				// Items of type "1" cannot be rated, so they count as handled and successful
				// without a request.
				if ("1".equals(item.resourceType)) {
					success++;
					if (addHandled()) {
						Toast.makeText(this, "评价成功！", Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					loadData(item);
				}

			}

			return;
		// Star taps map to credit values that are not in star order: one -1, two -2, three 0, four
		// 3, five 1; initEvaluate lights that many stars.
		case R.id.eva_img_one:
			evaluate = -1;
			break;
		case R.id.eva_img_two:
			evaluate = -2;
			break;
		case R.id.eva_img_three:
			evaluate = 0;
			break;
		case R.id.eva_img_four:
			evaluate = 3;
			break;
		case R.id.eva_img_five:
			evaluate = 1;
			break;
		}
		setEvaluate(v, evaluate);
	}

	/**
	 * Returns true if any item other than type "1" still has buyerCredit 2. It also swaps a null
	 * buyerEvaluate for "", so the request sends "buyerEvaluate=" rather than the text "null".
	 */
	private boolean checkEvaluate(List<OrderItem> goodsList) {
		boolean flag = false;
		for (OrderItem item : goodsList) {
			if (!"1".equals(item.resourceType) && item.buyerCredit == 2) {
				flag = true;
			}
			if (item.buyerEvaluate == null) {
				item.buyerEvaluate = "";
			}
		}
		return flag;
	}

	private void setEvaluate(View v, int evaluate) {
		// Climbs three parents from the tapped star holder to the row root, so this depends on the
		// nesting in the list item layout.
		LinearLayout ll = (LinearLayout) v.getParent().getParent().getParent();
		// The tag is the row's current OrderItem, set in initEvaluate on each bind.
		OrderItem item = (OrderItem) v.getTag();
		if ("1".equals(item.resourceType)) {
			Toast.makeText(this, "试卷资源不可评价！", Toast.LENGTH_SHORT).show();
		} else {
			item.buyerCredit = evaluate;
			initEvaluate(ll, item);
		}
	}

	/**
	 * Binds and draws the five stars of one row. It runs on every getView, so a recycled row gets
	 * listeners and tags for its new item.
	 */
	private void initEvaluate(View v, OrderItem orderItem) {
		ImageView one = (ImageView) ViewHolder.get(v, R.id.evaluate_img_one),
				two = (ImageView) ViewHolder.get(v, R.id.evaluate_img_two),
				three = (ImageView) ViewHolder.get(v, R.id.evaluate_img_three),
				four = (ImageView) ViewHolder.get(v, R.id.evaluate_img_four),
				five = (ImageView) ViewHolder.get(v, R.id.evaluate_img_five);
		View onel = ViewHolder.get(v, R.id.eva_img_one),
				twol = ViewHolder.get(v, R.id.eva_img_two),
				threel = ViewHolder.get(v, R.id.eva_img_three),
				fourl = ViewHolder.get(v, R.id.eva_img_four),
				fivel = ViewHolder.get(v, R.id.eva_img_five);

		onel.setOnClickListener(this);
		twol.setOnClickListener(this);
		threel.setOnClickListener(this);
		fourl.setOnClickListener(this);
		fivel.setOnClickListener(this);

		// Each star holder carries the item so that setEvaluate can tell which row was tapped.
		onel.setTag(orderItem);
		twol.setTag(orderItem);
		threel.setTag(orderItem);
		fourl.setTag(orderItem);
		fivel.setTag(orderItem);

		// my_evaluate_aa marks a lit star and my_evaluate_a an unlit one. Example: credit 0 lights
		// the first three; credit 2 lights none.
		switch (orderItem.buyerCredit) {
		case -2:
			one.setBackgroundResource(R.drawable.my_evaluate_aa);
			two.setBackgroundResource(R.drawable.my_evaluate_aa);
			three.setBackgroundResource(R.drawable.my_evaluate_a);
			four.setBackgroundResource(R.drawable.my_evaluate_a);
			five.setBackgroundResource(R.drawable.my_evaluate_a);
			break;
		case -1:
			one.setBackgroundResource(R.drawable.my_evaluate_aa);
			two.setBackgroundResource(R.drawable.my_evaluate_a);
			three.setBackgroundResource(R.drawable.my_evaluate_a);
			four.setBackgroundResource(R.drawable.my_evaluate_a);
			five.setBackgroundResource(R.drawable.my_evaluate_a);
			break;
		case 0:
			one.setBackgroundResource(R.drawable.my_evaluate_aa);
			two.setBackgroundResource(R.drawable.my_evaluate_aa);
			three.setBackgroundResource(R.drawable.my_evaluate_aa);
			four.setBackgroundResource(R.drawable.my_evaluate_a);
			five.setBackgroundResource(R.drawable.my_evaluate_a);
			break;
		case 1:
			one.setBackgroundResource(R.drawable.my_evaluate_aa);
			two.setBackgroundResource(R.drawable.my_evaluate_aa);
			three.setBackgroundResource(R.drawable.my_evaluate_aa);
			four.setBackgroundResource(R.drawable.my_evaluate_aa);
			five.setBackgroundResource(R.drawable.my_evaluate_aa);
			break;
		case 2:
			one.setBackgroundResource(R.drawable.my_evaluate_a);
			two.setBackgroundResource(R.drawable.my_evaluate_a);
			three.setBackgroundResource(R.drawable.my_evaluate_a);
			four.setBackgroundResource(R.drawable.my_evaluate_a);
			five.setBackgroundResource(R.drawable.my_evaluate_a);
			break;
		case 3:
			one.setBackgroundResource(R.drawable.my_evaluate_aa);
			two.setBackgroundResource(R.drawable.my_evaluate_aa);
			three.setBackgroundResource(R.drawable.my_evaluate_aa);
			four.setBackgroundResource(R.drawable.my_evaluate_aa);
			five.setBackgroundResource(R.drawable.my_evaluate_a);
			break;
		}
	}

	/**
	 * Posts one item's rating and feeds the reply into the shared counters; only the reply that
	 * makes addHandled return true updates the UI.
	 */
	private void loadData(OrderItem item) {

		// Supplies the login name for the request.
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);

		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url = "http://eval.example/ossFront/service/restImallCredit/saveImallCredit";
		// The task receives the URL and then key=value strings, which carry ids, the login name,
		// the credit and the text.
		netWorkTask.execute(url, "orderItemId=" + item.id, "orderId=" + orderInfo.orderId,
				"loginName=" + user.getLoginName(), "buyerCredit=" + item.buyerCredit,
				"buyerEvaluate=" + item.buyerEvaluate, "goodsUuid=" + item.goodsUuid);
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				// Replies that arrive while the screen is closing are dropped without calling
				// addHandled.
				if (isFinishing())
					return;
				StatusBean bean = JsonTool.toBean(result, StatusBean.class);
				// A parsed status of "1" is taken as accepted; anything else, including
				// unparseable JSON, counts as a failure.
				if (bean != null && "1".equals(bean.status)) {
					success++;
					if (addHandled()) {
						// The last reply checks the whole batch. Example: count 3 with one
						// rejection gives success 2, so a failure is shown even though this reply
						// succeeded.
						if (success.equals(count)) {
							Toast.makeText(EvaluateActivity.this, "评价成功！", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(EvaluateActivity.this, "评价失败！", Toast.LENGTH_SHORT).show();
							mSubmit.setEnabled(true);
							mSubmit.setBackgroundColor(getResources().getColor(R.color.my_evaluate_btn));
						}
					}
				} else {
					// A failed reply updates the UI only if it is the last one expected; earlier
					// failures just bump handled.
					if (addHandled()) {
						Toast.makeText(EvaluateActivity.this, "评价失败！", Toast.LENGTH_SHORT).show();
						mSubmit.setEnabled(true);
						mSubmit.setBackgroundColor(getResources().getColor(R.color.my_evaluate_btn));
					}
				}
			}

			@Override
			public void onError(String error) {
				if (isFinishing())
					return;
				if (addHandled()) {
					Toast.makeText(EvaluateActivity.this, "评价失败！", Toast.LENGTH_SHORT).show();
					mSubmit.setEnabled(true);
					mSubmit.setBackgroundColor(getResources().getColor(R.color.my_evaluate_btn));
					LogTag.i(error);
				}
			}
		});
	}

	/**
	 * Synchronized on this instance; counts one finished item and returns true only for the reply
	 * that reaches count. Example: count 3 returns false, false, true.
	 */
	private synchronized boolean addHandled() {
		handled++;
		return handled == count;
	}

	/**
	 * Binds each OrderItem to a row with its cover image, star row and comment box.
	 */
	private class EvaluateListAdapter extends GKBaseAdapter<OrderItem> {
		private DisplayImageOptions options;

		public EvaluateListAdapter(Context context) {
			mContext = context;
			// A failed image load falls back to book_cover; RGB_565 uses 2 bytes per pixel instead
			// of 4.
			options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.book_cover).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565).build();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.my_evaluate_list_item, parent, false);
			}
			ImageView imageIv = (ImageView) ViewHolder.get(convertView, R.id.my_evaluate_img);
			EditText nameTv = (EditText) ViewHolder.get(convertView, R.id.my_evaluate_tv);
			OrderItem orderItem = mItemLists.get(position);
			ImageLoader.getInstance().displayImage("http://eval.example" + orderItem.iconUrl, imageIv, options);
			initEvaluate(convertView, orderItem);
			// A recycled row still holds the watcher of its old item under this tag key. Removing
			// it stops text typed here from being written into that item.
			OrderEditTextChangeListener watcher = (OrderEditTextChangeListener) nameTv.getTag(R.id.my_evaluate_tv);
			if (watcher != null) {
				nameTv.removeTextChangedListener(watcher);
			}
			watcher = new OrderEditTextChangeListener(orderItem);
			nameTv.addTextChangedListener(watcher);
			nameTv.setTag(R.id.my_evaluate_tv, watcher);
			nameTv.setOnFocusChangeListener(new OrderEditTextFoucusChangeListener());
			// Stores the position for the focus listener, which copies it into pos.
			nameTv.setTag(position);
			// Rebuilding rows, for example when the keyboard resizes the list, can lose focus;
			// this gives it back to the row that had it.
			if (pos == position) {
				nameTv.requestFocus();
			}
			// The watcher is attached before setText, so the "1" branch also writes "" into that
			// item's buyerEvaluate.
			if ("1".equals(orderItem.resourceType)) {
				nameTv.setEnabled(false);
				nameTv.setText("");
			} else {
				nameTv.setEnabled(true);
				nameTv.setText(orderItem.buyerEvaluate);
			}

			return convertView;
		}
	}

	/**
	 * Writes every edit of a comment box straight into its OrderItem, which loadData later sends.
	 */
	public static class OrderEditTextChangeListener implements TextWatcher {

		private OrderItem item;

		public OrderEditTextChangeListener(OrderItem item) {
			this.item = item;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable editable) {
			item.buyerEvaluate = editable.toString();
		}
	}

	/**
	 * When a comment box gains focus, it records the row position from its Integer tag in the
	 * static pos field and moves the cursor to the end of the text.
	 */
	public static class OrderEditTextFoucusChangeListener implements OnFocusChangeListener {

		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				EditText ed = (EditText) v;
				pos = (Integer) v.getTag();
				String content = ed.getText().toString();
				ed.setSelection(content.length());
			}
		}
	}
}
