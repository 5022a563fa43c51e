/*
 * Screen for adding or editing a delivery address. It fills the form from the AddrBean passed in
 * the intent and fetches a region list when it starts. The user picks a province and then a city
 * in a popup, sets a default flag, and saves. On save, loadData posts the record to the server and
 * closes the screen when the reply has status "1". The popup uses list and top for its rows, level
 * for its depth and addrs for the text built so far.
 */
package com.galvovex.dps.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask.ResponceLintener;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.ViewHolder;
import com.galvovex.dps.main.bean.AddrBean;
import com.galvovex.dps.main.bean.RegionListBean;
import com.galvovex.dps.main.bean.RegionListBean.RegionInfoBean;
import com.galvovex.dps.main.bean.StatusBean;
import com.galvovex.dps.utils.DisplayUtils;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddrSaveActivity extends Activity implements OnClickListener{
	private EditText mNameView;
	private EditText mPhoneView;
	private EditText mDetailView;

	private TextView mRegionView;
	private ImageView mSelectView;
	private TextView mSubmitView;
	private PopupWindow mPopupWindow;
	private PopupWindowAdapter adapter;

	/**
	 * Address being edited; null when the screen opens for a new address and created on save.
	 * Whether its id is null decides between add and update in loadData.
	 */
	private AddrBean addr;

	/**
	 * Rows the popup adapter currently shows: the top-level provinces, or the chosen province's
	 * cityData after one tap. Stays null until the region request succeeds, and onClick checks
	 * that null to decide whether to request again.
	 */
	private List<RegionListBean.RegionInfoBean> list;

	/**
	 * Top-level region list, kept so each new popup starts from the provinces even after list has
	 * been switched to a city level.
	 */
	private List<RegionListBean.RegionInfoBean> top;

	/**
	 * Region text built over two taps, the province name followed by the city name with no
	 * separator: "A" then "B" gives "AB".
	 */
	private String addrs;
	/**
	 * Depth of the region picker: 0 while choosing a province, 1 while choosing a city.
	 */
	private int level = 0;
	/**
	 * Whether this address is the default; loadData sends it as addressDefault "1" or "0".
	 */
	private boolean selected = false;
	
	/**
	 * Pass null to add a new address, or an existing one to edit it; it travels as the
	 * serializable extra "addr".
	 */
	public static void startActivity(Context context,AddrBean addr) {
		Intent intent = new Intent(context, AddrSaveActivity.class);
		intent.putExtra("addr", addr);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_addrsave_activity);
		addr = (AddrBean) getIntent().getSerializableExtra("addr");
		loadRegion();
		initTitle();
		StatusBarUtil.setColor(this, Color.parseColor("#53b5ef"),1);
	}
	
	private void initTitle(){
		findViewById(R.id.return_icon).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.my_title)).setText("新增收货地址");
		findViewById(R.id.html_nav).setBackgroundColor(Color.parseColor("#53b5ef"));
		mNameView = (EditText) findViewById(R.id.my_addr_username);
		mPhoneView = (EditText) findViewById(R.id.my_addr_phone);
		mRegionView = (TextView) findViewById(R.id.my_addr_region);
		mDetailView = (EditText) findViewById(R.id.my_addr_detail);
		mSelectView = (ImageView) findViewById(R.id.my_addr_select);
		LinearLayout mSelectViewBtn = (LinearLayout) findViewById(R.id.my_addr_select_bnt);
		
		mSubmitView = (TextView) findViewById(R.id.my_addr_save);
		mSubmitView.setOnClickListener(this);
		mRegionView.setOnClickListener(this);
		mSelectViewBtn.setOnClickListener(this);
		// Any addressDefault other than "0", including null, shows the box checked; the branch
		// below sets the final value of selected.
		if(addr != null){
			selected = "1".equals(addr.addressDefault);
			mNameView.setText(addr.receiverName);
			mPhoneView.setText(addr.receiverPhone);
			mRegionView.setText(addr.receiverArea);
			mDetailView.setText(addr.receiverAddress);
			if("0".equals(addr.addressDefault)){
				mSelectView.setImageResource(R.drawable.cart_unselect);
				selected = false;
			}else{
				mSelectView.setImageResource(R.drawable.cart_selected);
				selected = true;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_addr_region: {
			Log.i("fff", "add add cart cart");
			// If the region data has not arrived, the tap only requests it again and opens
			// nothing, so the user must tap again after it loads.
			if (list == null) {
				loadRegion();
				return;
			}
			selectRegion();
			break;
		}
		case R.id.my_addr_select_bnt:
			if(selected){
				mSelectView.setImageResource(R.drawable.cart_unselect);
			}else{
				mSelectView.setImageResource(R.drawable.cart_selected);
			}
			selected = !selected;
			break;
		case R.id.my_addr_save:
			if(addr == null){
				addr = new AddrBean();
			}
			// Form values are copied into addr before validation, so a rejected save still leaves
			// addr holding the edited text.
			addr.receiverName = mNameView.getText().toString();
			addr.receiverPhone = mPhoneView.getText().toString();
			addr.receiverArea = mRegionView.getText().toString();
			addr.receiverAddress = mDetailView.getText().toString();
			
			// The phone check runs first, so an empty phone shows the phone message, not the
			// incomplete-address message.
			if(!isMobile(addr.receiverPhone)){
				Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				return;
			}
			if("".equals(addr.receiverName) || "".equals(addr.receiverAddress) || "".equals(addr.receiverPhone)){
				Toast.makeText(this, "请输入完整地址信息！", Toast.LENGTH_SHORT).show();
				return;
			}

			// Disabled to block repeat submissions while the request is pending; every response
			// path in loadData enables it again.
			mSubmitView.setEnabled(false);
			loadData(addr);
			break;
		}
	}

	//验证手机号是否为合法手机号  
    public boolean isMobile(String mobiles){  
        // Needs exactly 11 digits: a 1, then a digit from 3 to 9, then nine more. "13812345678"
        // passes, while "12812345678" and "1381234567" fail.
        Pattern p = Pattern.compile("^[1][3456789][0-9]{9}$");  
    	Matcher m = p.matcher(mobiles);  
    	return m.matches();  
    }
	
	//新增或修改收货地址
	private void loadData(AddrBean addr) {
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url = "http://api.example/clientInterface/tbPaperBookClientController/addPaperBookExpressAddress.do";
		// The checkbox state is written into addr only here, just before sending.
		if(selected){
			addr.addressDefault = "1";
		}else{
			addr.addressDefault = "0";
		}
		// A null id means a new record (opType=0). Otherwise opType=1 updates the row given by
		// opTableId.
		if(addr.id == null){
			netWorkTask.execute(url,
					"loginName=" + user.getLoginName(),
					"receiverName=" + addr.receiverName,
					"receiverPhone=" + addr.receiverPhone,
					"receiverAddress=" + addr.receiverAddress,
					"receiverArea=" + addr.receiverArea,
					"addressDefault=" + addr.addressDefault,
					"opType=0");
		}else{
			netWorkTask.execute(url,
					"loginName=" + user.getLoginName(),
					"receiverName=" + addr.receiverName,
					"receiverPhone=" + addr.receiverPhone,
					"receiverAddress=" + addr.receiverAddress,
					"receiverArea=" + addr.receiverArea,
					"addressDefault=" + addr.addressDefault,
					"opType=1",
					"opTableId=" + addr.id);
		}
		netWorkTask.setResponceLintener(new ResponceLintener() {
			
			@Override
			public void onSuccess(String result) {
				// Success needs a reply that parses and has status "1"; the server's msg is then
				// shown and the screen closes. Any other reply keeps the form open for another
				// try.
				StatusBean status = JsonTool.toBean(result,StatusBean.class);
				if (status!=null&&"1".equals(status.status)) {
					Toast.makeText(AddrSaveActivity.this, status.msg, Toast.LENGTH_SHORT).show();
					mSubmitView.setEnabled(true);
					finish();
				} else {
					Toast.makeText(AddrSaveActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
					mSubmitView.setEnabled(true);
				}
			}
			
			@Override
			public void onError(String error) {
				mSubmitView.setEnabled(true);
				Toast.makeText(AddrSaveActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void loadRegion() {
		ActivateInfosDao.getInstance().getMyActivateInfos(this);
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url = "http://api.example/clientInterface/tbPaperBookClientController/getAreaDataMsg.do";
		netWorkTask.execute(url);
		netWorkTask.setResponceLintener(new ResponceLintener() {
			
			@Override
			public void onSuccess(String result) {
				RegionListBean status = JsonTool.toBean(result,RegionListBean.class);
				if (status!=null&&"1".equals(status.status)) {
					// list and top refer to the same province list until the picker swaps list to
					// a city level.
					list = status.data;
					top = list;
				} else {
					Toast.makeText(AddrSaveActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onError(String error) {
				Toast.makeText(AddrSaveActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void selectRegion() {
		createPopulWindow();
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// 动画
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// 设置可获得焦点
		mPopupWindow.setFocusable(true);
		// 设置可触摸弹出框以外
		mPopupWindow.setOutsideTouchable(true);
		// 获得焦点
		mPopupWindow.getContentView().requestFocus();
		// Applies the focus and outside-touch settings that were changed after showAtLocation.
		mPopupWindow.update();
	}

	OnDismissListener onDismissListener = new OnDismissListener() {

		@Override
		public void onDismiss() {
		}
	};

	public void createPopulWindow() {
		// Builds a popup only when none exists; otherwise it dismisses the current one, and
		// selectRegion then shows that same instance again.
		if (mPopupWindow == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.window_listview, null);
			contentView.findViewById(R.id.my_addr_pop).setBackgroundColor(Color.parseColor("#53b5ef"));
			// Height is the screen height minus the status bar height, e.g. 1920 - 75 = 1845
			// pixels.
			int hight = DisplayUtils.getScreenHeightPixels(this)-getStatusBarHeight();
			StatusBarUtil.setColor(this, Color.parseColor("#53b5ef"), 1);
			mPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, hight, false);
			mPopupWindow.setOnDismissListener(onDismissListener);
			ListView mListView = (ListView) contentView.findViewById(R.id.window_listview);
			// Each new popup restarts from the provinces.
			list = top;
			adapter = new PopupWindowAdapter();
			mListView.setAdapter(adapter);
			ImageView iv_close = (ImageView) contentView.findViewById(R.id.iv_close);
			iv_close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closing at city level drops the partly built province text and returns to
					// level 0.
					if(level == 1){
						addrs = "";
						level = 0;
					}
					mPopupWindow.dismiss();
					// Cleared so the next tap on the region field builds a new popup that starts
					// again from the provinces.
					mPopupWindow = null;
				}
			});
			mListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// list holds the current level, so position matches the row the adapter drew.
					RegionInfoBean regionInfoBean = list.get(position);
					// 第一级选省份，第二级选城市后完成
					if(level == 0){
						addrs = "";
						level ++;
						addrs += regionInfoBean.name;
						// The adapter reads list on every call, so swapping in cityData and
						// notifying redraws the same ListView with cities.
						list = regionInfoBean.cityData;
						adapter.notifyDataSetChanged();
					} else{
						// Second tap: appends the city name, resets the depth, closes the popup
						// and shows the combined text.
						level = 0;
						addrs += regionInfoBean.name;
						mPopupWindow.dismiss();
						mPopupWindow = null;
						mRegionView.setText(addrs);
						mRegionView.setTextColor(getResources().getColor(com.syteria.readerx.R.color.black));
					}
				}
			});

		} else {
			mPopupWindow.dismiss();
		}
	}
	/**
	 * 获取状态栏高度
	 */
	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform dimension status_bar_height; returns 0 when it is not found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Reads the outer list field on each call instead of keeping its own copy, so reassigning list
	 * switches levels. Each row shows only the region name.
	 */
	class PopupWindowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AddrSaveActivity.this).inflate(R.layout.pupop_item, null);
			}
			TextView pupopItem = (TextView) ViewHolder.get(convertView, R.id.pupop_item);
			ImageView chocie = (ImageView) ViewHolder.get(convertView, R.id.pupop_chocie);
			pupopItem.setText(list.get(position).name);
			return convertView;
		}
	}
}
