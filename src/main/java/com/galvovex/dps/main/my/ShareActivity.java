/*
 * Shows the signed-in user's shared items in a pull-to-refresh list, with a tab for book shares
 * and a tab for note shares. Each load posts the user's login name to a server, parses the JSON
 * into beans and hands the resulting ShareBean list to the adapter. Note records are converted
 * into ShareBean objects so one adapter and one click path serve both tabs. Tapping a row opens a
 * dialog whose single action depends on purchase and sale status: open the local book through one
 * of several reader routes, go to the shelf, or go to the detail page. The `type` field, the
 * adapter's list and the paging counters are shared by all of these flows.
 */
package com.galvovex.dps.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.main.adapter.GKBaseAdapter;
import com.galvovex.dps.main.adapter.ViewHolder;
import com.galvovex.dps.main.bean.FavoriteListBean;
import com.galvovex.dps.main.bean.FavoriteListBean.FavoriteBean;
import com.galvovex.dps.main.bean.NoteListBean;
import com.galvovex.dps.main.bean.NoteListBean.NoteBean;
import com.galvovex.dps.main.bean.ShareListBean;
import com.galvovex.dps.main.bean.ShareListBean.ShareBean;
import com.galvovex.dps.main.bean.StatusBean;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase.Mode;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase.OnRefreshListener2;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshListView;
import com.galvovex.dps.utils.AlertTextDialog;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.IntentUtil;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareActivity extends Activity implements OnRefreshListener2<ListView>,OnClickListener,android.widget.AdapterView.OnItemClickListener,android.widget.AdapterView.OnItemLongClickListener{

	private PullToRefreshListView mPullToRefreshListView;
	private ShareListAdapter mAdapter;
	private Context mContext;
	private ProgressBar mProgressBar;
	private TextView optView;
	private TextView bookShare,noteShare;
	/**
	 * Resource ids collected by loadFavData from the user's collection list; nothing else in this
	 * class reads them.
	 */
	private Set<Integer> favIds=new HashSet<Integer>();
	/**
	 * Selected tab: 0 means book shares and 1 means note shares. It picks the loader in loadData
	 * and decides whether getView shows a price.
	 */
	private int type=0;
	private TextBookSQLiteDatabase textBookSQLiteDatabase = null;
	private SharedPreferences mSp;
	private SharedPreferences.Editor mEditor;
	/**
	 * Stays null when no activation info exists. It is passed on as the reader passport key or the
	 * "generalkey" extra.
	 */
	private String mGeneralkey;
	/**
	 * Convenience launcher. It passes no extras, so the screen always starts on the book tab.
	 */
	public static void startActivity(Context context){
		Intent i = new Intent(context,ShareActivity.class);
		context.startActivity(i);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_share_activity);		
		initTitle();
		
		textBookSQLiteDatabase = new TextBookSQLiteDatabase(this);
		mContext = this;
		// The same "data" preferences file is later used to store the "bookID" of the book being
		// opened.
		mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		mEditor = mSp.edit();
		ActivateInfos activateinfos = com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao.getInstance().getMyActivateInfos(mContext);
		if (activateinfos != null) {
			mGeneralkey = activateinfos.getGeneralKey();
		}
		mProgressBar = (ProgressBar)findViewById(R.id.his_progress_bar);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.my_share_list);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);
		mAdapter = new ShareListAdapter(this);
		mPullToRefreshListView.setAdapter(mAdapter);
		// The long-click listener goes on the inner ListView itself, because the pull-to-refresh
		// wrapper only forwards the item-click listener set above.
		mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
		// With type still 0 this first load fetches book shares.
		loadData(true); 
	}

	private void initTitle(){
		findViewById(R.id.return_icon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareActivity.this.finish();
			}
		});
		((TextView)findViewById(R.id.my_title)).setText("我的分享");
		// The two tab labels are kept as fields so their colours can be swapped when the user
		// switches tabs.
		bookShare = ((TextView)findViewById(R.id.my_book_share));
		noteShare = ((TextView)findViewById(R.id.my_notes_share));
		bookShare.setOnClickListener(this);
		noteShare.setOnClickListener(this);
	}
	
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume so the status bar matches the title bar again after returning
		// from another screen.
		StatusBarUtil.setColor(this, getResources()
				.getColor(R.color.my_title_bg),1);
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("fff", "add add cart cart");
		return true;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("fff", "add add cart cart");
		// The ShareBean is read from the tag that getView puts on the row's favourite icon, so a
		// row must have been bound by the adapter before it is tapped.
		ImageView imageAdd = ViewHolder.get(view, R.id.share_add_fav);
		ShareBean share=(ShareBean) imageAdd.getTag();
		String imgPath="";
		if(share.resourceType==0||share.resourceType==3){
			imgPath+=share.merchandiseId;
		}else if(share.resourceType==1){
			imgPath+=share.goods_uuid;
		}
		
		// The dialog reads the same tag from imageAdd to pick its action.
		showDialog(imageAdd);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Reached only if a view with this id registers this activity as its listener; initTitle
		// registers only the two tabs.
		case R.id.my_opt:
			Log.i("fff", "my_optmy_optmy_optmy_opt");
			showConfirmDialog();
			break;
		case R.id.my_book_share:
			Log.i("fff", "add add cart cart");
			// Switching tabs sets the highlight colour and reloads the list for the new tab.
			type=0;
			bookShare.setTextColor(Color.parseColor("#0099ee"));
			noteShare.setTextColor(Color.parseColor("#FF000000"));
			loadData(false);
			break;
		case R.id.my_notes_share:
			Log.i("fff", "add add cart cart");
			type=1;
			noteShare.setTextColor(Color.parseColor("#0099ee"));
			bookShare.setTextColor(Color.parseColor("#FF000000"));
			getNoteShare(false);
			break;
		// getView registers this activity as the click listener on every row's favourite icon, so
		// icon taps come here rather than to onItemClick.
		case R.id.share_add_fav:
			Log.i("fff", "add add cart cart");
			addFav(v);
			break;
		}
	}
	
	private void showConfirmDialog(){
		final AlertTextDialog alertTextDialog = new AlertTextDialog(this);
		alertTextDialog.builder().setTitle("")
		.setItem1("确认清空浏览记录?", new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		})
		.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		})
		.setPositiveButton("确认", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the positive button does anything; the other two handlers are empty and
				// just let the dialog close.
				delAll();
			}
		}).show();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Builds the "last updated" label from the current date and time in an abbreviated form,
		// prefixed with a string resource, before reloading.
		String label = DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		label = this.getString(R.string.xlistview_header_last_time) + label;
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		loadData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		label = this.getString(R.string.xlistview_header_last_time) + label;
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		loadData(false);
	}

	private void loadData(boolean isRefresh) {
		// Picks the loader for the current tab; for any other value of type nothing is loaded.
		if(type==0){
			getShare(true);
		}else if(1==type){
			getNoteShare(true);
		}
		
	}
	
	/**
	 * Reset to 1 on refresh and incremented on load-more. The requests below do not send it.
	 */
	private int currentPage = 1;
	/**
	 * Used only as a threshold: a response with fewer rows than this disables pull-up loading.
	 */
	private int pageSize = 100;
	private void getShare(final boolean isRefresh) {
		// Every exit path, including the no-user return, hides the progress bar and ends the
		// refresh animation so the list is not left spinning.
		showProgressBar(true);
	    if(isRefresh){
    		currentPage=1;
    	}else{
    		currentPage++;
    	}
		ActivateInfos user=ActivateInfosDao.getInstance().getMyActivateInfos(this);
		if(user==null){
			mPullToRefreshListView.onRefreshComplete();
			showProgressBar(false);
			return;
		}
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url="http://shop.example/clientInterface/share/getShareRecord.do";
		netWorkTask.execute(url,"loginName="+user.getLoginName());
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				mPullToRefreshListView.onRefreshComplete();
				showProgressBar(false);
				ShareListBean favList=JsonTool.toBean(result, ShareListBean.class);
				if(favList!=null&&"1".equals(favList.status)&&favList.data!=null&&favList.data.size()>0){
					// Sorts by ShareBean's own natural ordering before display.
					Collections.sort(favList.data);
					if(isRefresh){
						// The list mode follows the size of the result. For example, 40 rows
						// (under 100) gives PULL_FROM_START only, while 100 rows gives BOTH, which
						// allows pull-up for more.
						if (favList.data.size() < pageSize) {
							mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
						}else{
							mPullToRefreshListView.setMode(Mode.BOTH);
						}
						mAdapter.setItemLists(favList.data);
					}else{
						if (favList.data.size() < pageSize) {
							mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
						}else{
							mPullToRefreshListView.setMode(Mode.BOTH);
						}
						mAdapter.setItemLists(favList.data);
					}
				}else{
					// A failed parse, a status other than "1" and an empty list all land here; the
					// adapter is emptied and a no-data toast is shown.
					Toast.makeText(ShareActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
					mAdapter.setItemLists(null);
				}
			}

			@Override
			public void onError(String error) {
				// On a network error the current list is left unchanged; only the loading
				// indicators are cleared.
				LogTag.i(error);
				mPullToRefreshListView.onRefreshComplete();
				showProgressBar(false);
			}
		});
		
	
	}
	
	/**
	 * Marks the first entry of each calendar day by copying that day's "yyyy-MM-dd" string into
	 * `date`. Later entries on the same day keep `date` unset. It compares only against the
	 * previous day seen, so the input must already be grouped by day. For example, with entries on
	 * day A, day A, then day B, only the first and third get a date. An entry whose dateStr fails
	 * to parse is skipped and does not change the running day.
	 */
	protected void initDate(List<ShareBean> data) {
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		java.text.SimpleDateFormat sdf2 = new java.text.SimpleDateFormat(
				"yyyy-MM-dd");
		Date d;
		String date="";
		for (ShareBean hb : data) {
			try {
				d = sdf.parse(hb.dateStr);
				String temp = sdf2.format(d);
				if (!temp.equals(date)) {
					date = temp;
					hb.date = date;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fills favIds from the user's collection list, then reloads the current tab whether the
	 * request succeeds, returns nothing or fails. If there is no user it shows the progress bar
	 * and does nothing else.
	 */
	private void loadFavData(){
		showProgressBar(true);
		ActivateInfos user=ActivateInfosDao.getInstance().getMyActivateInfos(this);
		if(user!=null){	
			NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
			String url="http://shop.example/clientInterface/tbCollectionController/getMyCollectionList.do";
			netWorkTask.execute(url,"userId="+user.getUserid());
			netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
				@Override
				public void onSuccess(String result) {
					mPullToRefreshListView.onRefreshComplete();
					FavoriteListBean favList=JsonTool.toBean(result, FavoriteListBean.class);
					if(favList!=null&&"1".equals(favList.status)&&favList.data!=null&&favList.data.size()>0){
						for (FavoriteBean fb : favList.data) {
							favIds.add(fb.resourceId);
						}
						loadData(true);
					}else{
						loadData(true);
					}
				}
	
				@Override
				public void onError(String error) {
					LogTag.i(error);
					loadData(true);
				}
			});
			
		}
	}
	/**
	 * Null-safe, so it can be called before the layout's progress bar has been looked up.
	 */
	private void showProgressBar(boolean show){
		if(mProgressBar!=null){
			if(show){
				mProgressBar.setVisibility(View.VISIBLE);
			}else{
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Toggles the favourite state of one row. `share.add` true means the item is currently a
	 * favourite, so the remove endpoint is called; otherwise the add endpoint is called. Both
	 * requests send share.resourceUuid.
	 */
	private void addFav(View view){
		ShareBean share=(ShareBean) view.getTag();
		final boolean del=share.add;
		ActivateInfos user=ActivateInfosDao.getInstance().getMyActivateInfos(this);
		if(user==null){
			return;
		}
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url="http://shop.example";
		if(del){
			url+="/clientInterface/tbCollectionController/getRemoveCollectionList.do";
			netWorkTask.execute(url,"userId="+user.getUserid(),"ids="+share.resourceUuid);
		}else{
			url+="/clientInterface/tbCollectionController/getAddCollectionList.do";
			netWorkTask.execute(url,"userId="+user.getUserid(),"merchandiseUuid="+share.resourceUuid);
		}
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				StatusBean status=JsonTool.toBean(result, StatusBean.class);
				// Any response that parses counts as done: the server message is shown and the
				// icon and `add` flag are flipped, whatever the status value.
				if(status!=null){
					Toast.makeText(ShareActivity.this, status.msg, Toast.LENGTH_SHORT).show();
					if(del){
						view.setBackgroundResource(R.drawable.goods_favor);
						share.add=false;
					}else{
						view.setBackgroundResource(R.drawable.goods_favored);
						share.add=true;
					}
				}else{
					Toast.makeText(ShareActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String error) {
				Toast.makeText(ShareActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * Posts the user's login name to the delete-all endpoint. On any parsed response it empties
	 * the adapter's list in place.
	 */
	private void delAll(){
		ActivateInfos user=ActivateInfosDao.getInstance().getMyActivateInfos(this);
		if(user==null){
			return;
		}
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url="http://shop.example/clientInterface/TbMerchandiseLogClientController/deleteUserMerchandiseLog.do";
		netWorkTask.execute(url,"loginName="+user.getLoginName());
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				StatusBean status=JsonTool.toBean(result, StatusBean.class);
				if(status!=null){
					Toast.makeText(ShareActivity.this, status.msg, Toast.LENGTH_SHORT).show();
					mAdapter.getItemLists().clear();
					// Passing the same emptied list back through setItemLists makes the adapter
					// redraw as empty.
					mAdapter.setItemLists(mAdapter.getItemLists());
				}else{
					Toast.makeText(ShareActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String error) {
				Toast.makeText(ShareActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Deletes one record by share.id and then reloads the current tab from the server, so the list
	 * reflects the server's state rather than a local removal.
	 */
	private void delShare(View view){
		final ShareBean share=(ShareBean) view.getTag();
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url="http://shop.example/clientInterface/TbMerchandiseLogClientController/deleteMerchandiseLog.do";
		netWorkTask.execute(url,"merchandiseLogId="+share.id);
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				StatusBean status=JsonTool.toBean(result, StatusBean.class);
				if(status!=null){
					Toast.makeText(ShareActivity.this, status.msg, Toast.LENGTH_SHORT).show();
					loadData(true);
				}else{
					Toast.makeText(ShareActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String error) {
				Toast.makeText(ShareActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void showDialog(View view) {
		final ShareBean share=(ShareBean) view.getTag();
		
		// Looks up the local copy by resource UUID; a null result means the book is not stored on
		// the device.
		final TextBook book=textBookSQLiteDatabase.getTextBookById(share.resourceUuid);
		String str="";
		// Picks the one action label. Purchased ("1") gives "read now" if the local copy is
		// decompressed, otherwise "go to shelf". Unpurchased with salesStatus 1 or 8 gives
		// "resource details". Anything else gives the off-shelf notice.
		if("1".equals(share.buyStatus)){
			if (book != null && book.getHasDeCompressed() == 1) {
				str="直接阅读";
			}else{
				str="去书架下载";
			}
		}else if (share.salesStatus==1||share.salesStatus==8) {
			str="去资源详情";
		}else {
			str="该资源已下架";
		}
		AlertDialog ad=new AlertDialog(this).builder().setTitle("浏览操作")
				.setTvGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER)
				.setItem1(str, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Repeats the label's branching so the tap matches what was shown. For the
				// off-shelf case nothing happens.
				if("1".equals(share.buyStatus)){//已购买
					if (book != null && book.getHasDeCompressed() == 1) {
					gotoReader(book);
					}else{
						gotoMain("cloudShelf");
					}
				}else{
					if (share.salesStatus == 1||share.salesStatus==8) {//上架
						//查看详情
						String id="";
						// Both resource-type branches use merchandiseId. For any other resource
						// type the id stays "" and the detail screen is still opened.
						if(share.resourceType==0||share.resourceType==3){
							id+=share.merchandiseId;
						}else if(share.resourceType==1){
							id+=share.merchandiseId;
						}
						IntentUtil.gotoBookDetailActivity(ShareActivity.this, share.resourceType , id);
					}
				}
			}
		}).setNegativeButton("取消", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		ad.show();
	}

	/**
	 * Same flow as getShare, but it asks for the user's shared note records and converts each into
	 * a ShareBean for the shared adapter.
	 */
	private void getNoteShare(final boolean isRefresh){
		showProgressBar(true);
	    if(isRefresh){
    		currentPage=1;
    	}else{
    		currentPage++;
    	}
		ActivateInfos user=ActivateInfosDao.getInstance().getMyActivateInfos(this);
		if(user==null){
			mPullToRefreshListView.onRefreshComplete();
			showProgressBar(false);
			return;
		}
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url="http://shop.example/clientInterface/tbRecords/getRecordedBookByUserName.do";
		// Sends the boolean as the literal text "isShared=true".
		netWorkTask.execute(url,"username="+user.getLoginName(),"isShared="+true);
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				mPullToRefreshListView.onRefreshComplete();
				showProgressBar(false);
				NoteListBean favList=JsonTool.toBean(result, NoteListBean.class);
				if(favList!=null&&"1".equals(favList.status)&&favList.data!=null&&favList.data.size()>0){
					ShareListBean shares = new ShareListBean();
					shares.data = new ArrayList<ShareBean>();
					for (NoteBean note : favList.data) {
						ShareBean share = new ShareBean();
						// The server's icon path is prefixed here so ImageLoader receives a full
						// relative path.
						share.iconUrl = "/ossFront"+note.iconUrl;
						share.merchandiseName = note.merchandiseName;
						share.resourceAuthor = note.author;
						share.resourceUuid = note.merchandiseUuid;
						share.merchandiseId = note.merchandiseId;
						// An empty price cannot be parsed, so getView falls back to "0.00"; on
						// this tab the price text is blanked anyway.
						share.discountPrice = "";
						// Marked as purchased so that tapping a note share takes the read-or-shelf
						// branch in showDialog.
						share.buyStatus = "1";
						shares.data.add(share);
					}
					if(isRefresh){
						// The mode is decided by the number of note records returned, compared
						// with pageSize.
						if (favList.data.size() < pageSize) {
							mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
						}else{
							mPullToRefreshListView.setMode(Mode.BOTH);
						}
						mAdapter.setItemLists(shares.data);
					}else{
						if (favList.data.size() < pageSize) {
							mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
						}else{
							mPullToRefreshListView.setMode(Mode.BOTH);
						}
						mAdapter.setItemLists(shares.data);
					}
				}else{
					Toast.makeText(ShareActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
					mAdapter.setItemLists(null);
				}
			}

			@Override
			public void onError(String error) {
				LogTag.i(error);
				mPullToRefreshListView.onRefreshComplete();
				showProgressBar(false);
			}
		});
	}
	
	/**
	 * Binds ShareBean rows to the list item layout, loads each cover through the shared
	 * ImageLoader and tags the favourite icon with its bean for later clicks.
	 */
	private class ShareListAdapter extends GKBaseAdapter<ShareBean> {
		private DisplayImageOptions options;//显示图片的配置
		/**
		 * Failed cover loads show the default cover. Images are cached in memory and on disk and
		 * decoded as RGB_565 to halve bitmap memory.
		 */
		public ShareListAdapter(Context context) {
			mContext = context;
			//使用DisplayImageOptions.Builder()创建DisplayImageOptions
			options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.book_cover).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		}

		/**
		 * Reuses convertView when given one; ViewHolder.get finds child views by id for each bind.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.my_share_list_item, parent, false);
			}
			ImageView imageIv = ViewHolder.get(convertView, R.id.share_img);
			ImageView imageAdd = ViewHolder.get(convertView, R.id.share_add_fav);
			TextView nameTv = ViewHolder.get(convertView, R.id.my_share_name);
			TextView authorTv = ViewHolder.get(convertView, R.id.my_share_author);
			TextView priceTv = ViewHolder.get(convertView, R.id.my_share_price);
			TextView view = ViewHolder.get(convertView, R.id.my_share_date);

			ShareBean share = mItemLists.get(pos);
			ImageLoader.getInstance().displayImage(share.iconUrl,
					imageIv, options);
			nameTv.setText(share.merchandiseName);
			if (share.resourceAuthor != null && !"".equals(share.resourceAuthor))
				authorTv.setText(share.resourceAuthor);
			else
				authorTv.setText("");
			// If discountPrice is null or not numeric, the format throws and the value stays
			// "0.00". For example, "12.5" becomes "12.50" and is shown as "¥ 12.50", while "0" or
			// null shows the free label.
			String result = "0.00"; 
			try {
				result = String.format("%.2f", Double.valueOf(share.discountPrice));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Prices are only shown on the book tab; the note tab clears the price text because
			// converted notes have no price.
			if(type==0){
				if ("0.00".equals(result)) {
					priceTv.setText("免费");
				}else {
					priceTv.setText("¥ "+result);
				}
			}else{
				priceTv.setText("");
			}
			// The tag must be set on every bind, because reused row views would otherwise keep the
			// previous row's bean for onItemClick, showDialog and addFav.
			imageAdd.setTag(share);
			imageAdd.setOnClickListener(ShareActivity.this);
			return convertView;
		}

	}
	
	
	/**
	 * Opens the main screen on the given tab and closes this screen, so Back does not return here.
	 */
	private void gotoMain(String tab) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("goto", tab);
		intent.putExtra("type", "1");
		startActivity(intent);
		finish();
	}
	

	/**
	 * Opens only books that are both authorised and decompressed; otherwise it does nothing. The
	 * local path comes from the database, and for external type 1 or 2 books the stored file URL
	 * replaces it.
	 */
	private void gotoReader(TextBook textBook) {
		if (textBook.getHasAccredit() == 1 && textBook.getHasDeCompressed() == 1) {
			int bookType = textBook.getBookType();
			String textbook = textBookSQLiteDatabase.getTextBookLocalPath(textBook.getId());

			// Stops with a "not found" toast unless the book is type 6, an external type 1 or 2
			// book, or has an existing local file. For example, a type 0 book whose path is
			// missing stops here, while a type 6 book goes on and uses the generic loader route at
			// the end.
			if (!(bookType == 6) && 
				!(((bookType == 1) || (bookType == 2)) && textBook.getMeta() != null && textBook.getMeta().equals("external")) && 
				(textbook == null || !new File(textbook).exists())) {
				MyAlertMessage.showToast("此书不存在!", mContext);
				return;
			} else {
				if (((bookType == 1) || (bookType == 2)) && textBook.getMeta() != null && textBook.getMeta().equals("external")) {
					textbook = textBook.getFileUrl();
				}
				Log.i("book", "eeee====>>>>>>>textbook: " + textbook);
				Log.i("book", "eeee====>>>>>>>bookType: " + bookType);
				if (bookType == 0) {
					Log.i("dpub", "dpub====>>>>>>>textbook: " + textbook);
					gotoMainActivity(textbook, textBook, textBook.getId());
				} else if (bookType == -1) {
					MyAlertMessage.showToast("非有效电子教材", mContext);
				} else if (bookType == 1 || bookType == 2) {
					// Type 1 and 2 books pass a passport built from the book and the general key.
					// The book id is committed to preferences before launch so it is saved before
					// the reader starts.
					String passport = AndroidUtils.getPassport(mContext, textBook, mGeneralkey);
					Intent intent = new Intent(mContext, LoadingActivity.class);
					intent.putExtra("FILEDATA", textbook);
					intent.putExtra("bookID", textBook.getId());
					intent.putExtra("passport", passport);
					Editor editor = mSp.edit();
					editor.putString("bookID", textBook.getId());
					editor.commit();
					startActivity(intent);
				} else if (bookType == 9) {
					if (android.os.Build.VERSION.SDK_INT < 24) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri uri = Uri.fromFile(new File(textbook));
						intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
						startActivity(intent);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri pptURI = FileProvider.getUriForFile(getApplicationContext(), "com.galvovex.dps.founderreader", new File(textbook));
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(pptURI , "application/vnd.ms-powerpoint");
						startActivity(intent);
					}
				} else {
					// Every other type, including 6, goes to the loader with the raw general key
					// instead of a passport.
					Intent intent = new Intent(mContext, LoadingActivity.class);
					intent.putExtra("FILEDATA", textbook);
					intent.putExtra("bookID", textBook.getId());
					intent.putExtra("generalkey", mGeneralkey);
					Editor editor = mSp.edit();
					editor.putString("bookID", textBook.getId());
					editor.commit();
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Prepares a type 0 book before the loader starts. Non-zero download types get their main XML
	 * in memory from the passport, and an empty result aborts. Type 0 downloads must have Main.xml
	 * inside the book folder. The flags are written to static Constant fields, so they stay set
	 * after this method returns.
	 */
	private void gotoMainActivity(final String localPath, TextBook book, String bookID) {
		if (book.getDownloadType() != 0) {
			Constant.readMainxmlFromLocalFile = false;
			Constant.currentMainxml = AndroidUtils.getPassport(mContext, book, mGeneralkey);
			if (TextUtils.isEmpty(Constant.currentMainxml)) {
				MyAlertMessage.showToast("mainxml错误!", mContext);
				return;
			}
		} else {
			Constant.readMainxmlFromLocalFile = true;
			String mainXmlPath = localPath + "/Main.xml";
			File mainXML = new File(mainXmlPath);
			if (!mainXML.exists()) {
				MyAlertMessage.showToast("MainXml不存在,无效数据包!", mContext);
				return;
			}
		}
		File f = new File(localPath);
		Log.i("aaa", localPath + "=" + f.exists());
		// The journal data is loaded from the folder first; the page content type is then read
		// from the engine's journal service.
		DPSApplication.excutionService.loadJournalData(new File(localPath));
		JournalService journalService = DPSApplication.engine.getJournalService();
		String pageCotentType = journalService.getPageCotentType();
		// Any non-null page content type is rejected as not a valid textbook; only a null type
		// goes on to the loader.
		if (pageCotentType != null) {
			MyAlertMessage.showToast("非有效电子教材", mContext);
		} else {
			Intent intent = new Intent(mContext, LoadingActivity.class);
			intent.putExtra("FILEDATA", localPath);
			intent.putExtra("bookID", bookID);
			Editor editor = mSp.edit();
			editor.putString("bookID", bookID);
			editor.commit();
			startActivity(intent);
		}
	}

}
