/*
 * Shows the user's paper-book orders with the layout, tabs and flow of OrderActivity, but from the
 * paper-book order endpoint and with its own status fields. Each onResume reloads mOrders. showTab
 * turns payStatus and evaluationStatus into the codes OrderActivity.inTab expects and filters by
 * the current tab. Unpaid orders open the payment page, and paid orders not yet evaluated open
 * PaperEvaluateActivity. There is no static starter; callers build the intent and may pass "type",
 * which defaults to the all tab.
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
import com.galvovex.dps.main.bean.PaperOrderListBean;
import com.galvovex.dps.main.bean.PaperOrderListBean.PaperOrderInfoBean;
import com.galvovex.dps.main.cart.CartPayActivity;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 纸书订单, with the tabs of OrderActivity (payStatus 1 unpaid; evaluationStatus 2 evaluated).
 */
public class PaperOrderActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The same ids as in OrderActivity; a tab's index here is the type passed to inTab.
	 */
	private static final int[] TABS = {R.id.order_tab_all, R.id.order_tab_paid, R.id.order_tab_unpaid, R.id.order_tab_unassess};

	private int mType;
	private List<PaperOrderInfoBean> mOrders = new ArrayList<PaperOrderInfoBean>();
	private PaperOrderAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_activity);
		((TextView) findViewById(R.id.my_title)).setText("纸书订单");
		findViewById(R.id.return_icon).setOnClickListener(this);
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
		ListView list = (ListView) findViewById(R.id.my_order_list);
		mAdapter = new PaperOrderAdapter(this);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		// Sets only the initial tab; showTab overwrites mType on each tab tap.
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
				PaperOrderListBean bean = JsonTool.toBean(result, PaperOrderListBean.class);
				// As in OrderActivity: a bad reply empties the list, while onError redraws
				// whatever was loaded before.
				mOrders = bean != null && "1".equals(bean.status) && bean.data != null ? bean.data : new ArrayList<PaperOrderInfoBean>();
				showTab(mType);
			}

			@Override
			public void onError(String error) {
				LogTag.i(error);
				showTab(mType);
			}
		});
		task.execute("http://api.example/clientInterface/tbPaperBookClientController/getPaperBookOrderList.do",
				"loginName=" + (user == null ? "" : user.getLoginName()));
	}

	private void showTab(int type) {
		mType = type;
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setSelected(i == type);
		}
		List<PaperOrderInfoBean> shown = new ArrayList<PaperOrderInfoBean>();
		for (PaperOrderInfoBean o : mOrders) {
			// payStatus "1" becomes unpaid and every other value paid; evaluationStatus "2" means
			// evaluated. For example, payStatus "3" with evaluationStatus "1" counts as paid and
			// not evaluated, so it shows under types 0, 1 and 3.
			if (OrderActivity.inTab(type, "1".equals(o.payStatus) ? "1" : "2", "2".equals(o.evaluationStatus))) {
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
		PaperOrderInfoBean o = mAdapter.getItemLists().get(position);
		// These tests mirror showTab's mapping, so a row's action matches the tab it was listed
		// under; a paid, evaluated order does nothing.
		if ("1".equals(o.payStatus)) {
			Intent intent = new Intent(this, CartPayActivity.class);
			intent.putExtra("orderId", o.orderId);
			intent.putExtra("totalMoney", o.totalMoney);
			intent.putExtra("accountMoney", "0");
			// orderType 1 marks orders from this screen; OrderActivity sends 0 for its own.
			intent.putExtra("orderType", 1);
			intent.putExtra("overtime", o.overtime);
			startActivity(intent);
		} else if (!"2".equals(o.evaluationStatus)) {
			PaperEvaluateActivity.startActivity(this, o);
		}
	}

	private static class PaperOrderAdapter extends GKBaseAdapter<PaperOrderInfoBean> {
		PaperOrderAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.my_order_list_item, parent, false);
			}
			PaperOrderInfoBean o = mItemLists.get(position);
			StringBuilder names = new StringBuilder();
			for (PaperOrderInfoBean.PaperOrderItem item : o.paperbookChildren) {
				names.append(names.length() == 0 ? "" : "、").append(item.paperbookName);
			}
			((TextView) ViewHolder.get(convertView, R.id.order_no)).setText("订单号：" + o.orderId);
			((TextView) ViewHolder.get(convertView, R.id.order_goods)).setText(names);
			((TextView) ViewHolder.get(convertView, R.id.order_price)).setText("¥ " + o.totalMoney);
			((TextView) ViewHolder.get(convertView, R.id.order_status)).setText("1".equals(o.payStatus) ? "待付款"
					: "2".equals(o.evaluationStatus) ? "已评价" : "待评价");
			return convertView;
		}
	}
}
