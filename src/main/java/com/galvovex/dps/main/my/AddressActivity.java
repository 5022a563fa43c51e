/*
 * Lists the signed-in user's delivery addresses and sends a tapped address either back to the
 * caller or to the editor. Each onResume posts the login name to the server, sorts the returned
 * AddrBean list in its natural order and hands it to AddrAdapter, so the list reloads whenever
 * AddrSaveActivity closes. The "result" extra decides what a tap does, while a long press always
 * opens the editor. Both click handlers read positions from the adapter's list, so that list is
 * the one source of rows.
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
import com.galvovex.dps.main.bean.AddrBean;
import com.galvovex.dps.main.bean.AddressListBean;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;

import java.util.Collections;

/**
 * 收货地址: the user's addresses, newest first; "新增" and a long press open AddrSaveActivity. Started
 * with extra "result" true, a tap hands the address back (result code 0, extra "addr").
 */
public class AddressActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Holds the rows shown on screen; the click handlers index its list with the ListView
	 * position, so rows and positions stay in step.
	 */
	private AddrAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_address_activity);
		((TextView) findViewById(R.id.my_title)).setText("收货地址");
		findViewById(R.id.return_icon).setOnClickListener(this);
		TextView opt = (TextView) findViewById(R.id.my_opt);
		opt.setText("新增");
		opt.setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.my_address_list);
		mAdapter = new AddrAdapter(this);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no stored activation info, the request still goes out, with an empty loginName.
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);
		NetworkTask task = new HttpClientNetworkTask(NetworkTask.POST);
		task.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				AddressListBean bean = JsonTool.toBean(result, AddressListBean.class);
				// The rows are replaced only when status is "1" and data is present; any other
				// reply, like onError, leaves the rows from the last load in place.
				if (bean != null && "1".equals(bean.status) && bean.data != null) {
					Collections.sort(bean.data);
					mAdapter.setItemLists(bean.data);
				}
			}

			@Override
			public void onError(String error) {
				LogTag.i(error);
			}
		});
		task.execute("http://api.example/clientInterface/tbPaperBookClientController/getPaperBookExpressAddressList.do",
				"loginName=" + (user == null ? "" : user.getLoginName()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.return_icon) {
			finish();
		} else if (v.getId() == R.id.my_opt) {
			AddrSaveActivity.startActivity(this, null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AddrBean addr = mAdapter.getItemLists().get(position);
		if (getIntent().getBooleanExtra("result", false)) {
			// Result code 0 has the value of RESULT_CANCELED, so a caller must look for the "addr"
			// extra instead of testing for RESULT_OK.
			setResult(0, new Intent().putExtra("addr", addr));
			finish();
		} else {
			AddrSaveActivity.startActivity(this, addr);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		AddrSaveActivity.startActivity(this, mAdapter.getItemLists().get(position));
		// Returning true consumes the long press, so the plain item click does not also fire for
		// the same touch.
		return true;
	}

	private static class AddrAdapter extends GKBaseAdapter<AddrBean> {
		AddrAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.my_address_list_item, parent, false);
			}
			AddrBean addr = mItemLists.get(position);
			((TextView) ViewHolder.get(convertView, R.id.addr_name)).setText(addr.receiverName + "  " + addr.receiverPhone);
			((TextView) ViewHolder.get(convertView, R.id.addr_detail)).setText(addr.receiverArea + " " + addr.receiverAddress);
			return convertView;
		}
	}
}
