/*
 * Shows a paged list of the user's integration detail records, pulled by POST with the stored
 * login name and the current page number. Each successful reply is appended to detailDatasAll, and
 * the whole list is handed to the adapter. A reply holding a multiple of PAGE_SIZE items advances
 * pageNum and keeps pull-up enabled. A shorter or empty reply leaves only pull-down. Pull-down
 * resets to page 1 and clears the collected rows.
 */
package com.galvovex.dps.main.my;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask.ResponceLintener;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.bean.MyIntegrationDetailBean;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase.OnRefreshListener2;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshListView;
import com.galvovex.dps.utils.JsonTool;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyIntegrationDetail extends Fragment implements OnRefreshListener2<ListView>{
	PullToRefreshListView lv;
	/**
	 * One-based page index sent with each request; it advances only after a full page arrives.
	 */
	private int pageNum = 1;//页数
	/**
	 * When true, pull-up just closes the loading indicator without sending a request.
	 */
	private boolean isFinished=false;//是否已无更多数据
	/**
	 * Holds every row loaded so far across pages, and the adapter is given this list after each
	 * change.
	 */
	private List<MyIntegrationDetailBean.DetailData> detailDatasAll = new ArrayList<MyIntegrationDetailBean.DetailData>();
	/**
	 * Expected server page size, used to guess whether more pages exist.
	 */
	private static final int PAGE_SIZE = 15;
	MyAdapter adapter;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_integration_detail, container,false);
		initView(view);
		loadData();
		return view;
	}

	private void loadData() {
		// Login name comes from the "data" preferences under "user_name", or an empty string when
		// absent.
		SharedPreferences sp =  this.getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
		String loginname = sp.getString("user_name", "");
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url="http://portal.reader.example/clientInterface/tbIntergrationController/myIntergrationItem.do";
		// Parameters are passed as "key=value" strings, and the page requested is pageNum at the
		// moment of the call.
		netWorkTask.execute(url,"loginName="+loginname,"pageNum="+pageNum);
		netWorkTask.setResponceLintener(new ResponceLintener(){

			@Override
			public void onSuccess(String result) {
				//关闭上拉，下拉加载条
				lv.onRefreshComplete();
				// If parsing gives a null bean or null data, nothing is appended and the mode is
				// left unchanged.
				MyIntegrationDetailBean bean=JsonTool.toBean(result, MyIntegrationDetailBean.class);
				Log.i("xiao", "bean.name"+(bean != null ? bean.msg : null));
				if (bean != null && bean.getData() != null) {
					// For example, 15 items gives 15 % 15 == 0, so pageNum goes from 1 to 2 with
					// mode BOTH. 7 items or 0 items leaves pull-down only.
					if (bean.getData().size() > 0
							&& bean.getData().size()%PAGE_SIZE==0) {
						pageNum++;
						lv.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						//如果不能被PAGE_SIZE整除则说明已没有更多数据，禁止上拉
						lv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
					}
					// getActivity() is null once the fragment is detached, so the toast is skipped
					// then.
					if(bean.getData().size()==0 && getActivity() != null)
					{
						Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
					}
					// Rows are appended rather than replaced, so the pages accumulate in order.
					detailDatasAll.addAll(bean.getData());
					adapter.setData(detailDatasAll);
				}
			}

			@Override
			public void onError(String error) {
				//关闭上拉，下拉加载条
				lv.onRefreshComplete();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "" + error, Toast.LENGTH_SHORT).show();
				}
			}});
	}

	private void initView(View view) {
		lv=(PullToRefreshListView) view.findViewById(R.id.my_integration_list);
		// An existing adapter is reused if this fragment instance recreates its view.
		if (adapter == null) {
			adapter = new MyAdapter(getActivity());
		}
		lv.setAdapter(adapter);
		//刷新模式同时支持上拉和下拉
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reset so the reload asks for the first page again.
		pageNum=1;//下拉刷新，则重置初始页数
		loadData();
		// Drops the old rows so the reloaded first page starts a fresh list.
		detailDatasAll.clear();
		adapter.setData(detailDatasAll);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up requests pageNum, which the last full page already advanced.
		if(!isFinished)
		{
			loadData();
		}else
		{
			//关闭上拉，下拉加载条
			lv.onRefreshComplete();
			Log.i("xiao", "onPullUpToRefresh已调用");
		}
        
	}
}
