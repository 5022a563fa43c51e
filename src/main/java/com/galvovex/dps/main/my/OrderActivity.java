/*
 * Shows the user's electronic-goods orders under four tabs and sends each order to payment or
 * evaluation. onResume fetches the whole list each time the screen comes forward. showTab then
 * filters mOrders through inTab and feeds the adapter, so switching tabs refilters without
 * refetching. The intent, the tab clicks and the fetch callbacks all share mType, so the tab last
 * chosen is the one redrawn after a reload. PaperOrderActivity also uses inTab, after mapping its
 * own status fields onto the same codes.
 */
package com.galvovex.dps.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.GKBaseAdapter;
import com.galvovex.dps.main.adapter.ViewHolder;
import com.galvovex.dps.main.bean.OrderListBean;
import com.galvovex.dps.main.bean.OrderListBean.OrderInfoBean;
import com.galvovex.dps.main.cart.CartPayActivity;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单 (e-goods), extra "type" as MyFragment opens it: 0 all, 1 paid, 2 unpaid, 3 paid and not
 * yet evaluated. An unpaid order opens the payment page, a paid one not yet evaluated EvaluateActivity.
 */
public class OrderActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * A tab's index in this array is its type for inTab, for the "type" extra and for showTab;
	 * reordering the ids changes which filter each tab applies.
	 */
	private static final int[] TABS = {R.id.order_tab_all, R.id.order_tab_paid, R.id.order_tab_unpaid, R.id.order_tab_unassess};

	private int mType;
	/**
	 * Holds every fetched order; it starts empty so showTab can run before the first reply.
	 */
	private List<OrderInfoBean> mOrders = new ArrayList<OrderInfoBean>();
	private OrderAdapter mAdapter;

	public static void startActivity(Context context, int type) {
		context.startActivity(new Intent(context, OrderActivity.class).putExtra("type", type));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_activity);
		((TextView) findViewById(R.id.my_title)).setText("我的订单");
		findViewById(R.id.return_icon).setOnClickListener(this);
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
		ListView list = (ListView) findViewById(R.id.my_order_list);
		mAdapter = new OrderAdapter(this);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		mType = getIntent().getIntExtra("type", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);
		NetworkTask task = new HttpClientNetworkTask(NetworkTask.POST);
		task.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				OrderListBean bean = JsonTool.toBean(result, OrderListBean.class);
				// A reply without status "1" or without data empties the list, so the empty view
				// shows; onError instead redraws from the previous list.
				mOrders = bean != null && "1".equals(bean.status) && bean.data != null ? bean.data : new ArrayList<OrderInfoBean>();
				showTab(mType);
			}

			@Override
			public void onError(String error) {
				LogTag.i(error);
				showTab(mType);
			}
		});
		task.execute("http://api.example/clientInterface/tbOrderController/getOrderList.do",
				"loginName=" + (user == null ? "" : user.getLoginName()));
	}

	/**
	 * Status "2" counts as paid, and any other value, null included, as unpaid. For example,
	 * status "2" with evaluated false passes types 0, 1 and 3 but not 2; a type outside 0 to 3
	 * passes nothing.
	 */
	static boolean inTab(int type, String status, boolean evaluated) {
		boolean paid = "2".equals(status);
		return type == 0 || type == 1 && paid || type == 2 && !paid || type == 3 && paid && !evaluated;
	}

	private void showTab(int type) {
		// Stored so that the next reload in onResume redraws this same tab.
		mType = type;
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setSelected(i == type);
		}
		List<OrderInfoBean> shown = new ArrayList<OrderInfoBean>();
		for (OrderInfoBean o : mOrders) {
			if (inTab(type, o.status, "true".equals(o.evaluate_status))) {
				shown.add(o);
			}
		}
		mAdapter.setItemLists(shown);
		findViewById(R.id.my_order_empty).setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.return_icon) {
			finish();
			return;
		}
		for (int i = 0; i < TABS.length; i++) {
			if (v.getId() == TABS[i]) {
				showTab(i);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OrderInfoBean o = mAdapter.getItemLists().get(position);
		// Anything not paid goes to payment, with orderType 0 for this list (PaperOrderActivity
		// sends 1) and accountMoney "0"; a paid, evaluated order does nothing on tap.
		if (!"2".equals(o.status)) {
			Intent intent = new Intent(this, CartPayActivity.class);
			intent.putExtra("orderId", o.sourceOrderId);
			intent.putExtra("totalMoney", o.orderListPrice);
			intent.putExtra("accountMoney", "0");
			intent.putExtra("orderType", 0);
			intent.putExtra("overtime", o.overtime);
			startActivity(intent);
		} else if (!"true".equals(o.evaluate_status)) {
			EvaluateActivity.startActivity(this, o);
		}
	}

	private static class OrderAdapter extends GKBaseAdapter<OrderInfoBean> {
		OrderAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.my_order_list_item, parent, false);
			}
			OrderInfoBean o = mItemLists.get(position);
			StringBuilder names = new StringBuilder();
			for (OrderInfoBean.OrderItem item : o.goodsList) {
				// Joins the goods names with "、": items A, B and C read "A、B、C".
				names.append(names.length() == 0 ? "" : "、").append(item.goodsName);
			}
			boolean paid = "2".equals(o.status);
			((TextView) ViewHolder.get(convertView, R.id.order_no)).setText("订单号：" + o.sourceOrderId);
			((TextView) ViewHolder.get(convertView, R.id.order_goods)).setText(names);
			((TextView) ViewHolder.get(convertView, R.id.order_price)).setText("¥ " + o.orderListPrice);
			((TextView) ViewHolder.get(convertView, R.id.order_status)).setText(!paid ? "待付款"
					: "true".equals(o.evaluate_status) ? "已评价" : "待评价");
			return convertView;
		}
	}
}
