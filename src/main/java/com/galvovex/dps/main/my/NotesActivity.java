/*
 * Shows the signed-in user's recorded book entries from a server in a pull-to-refresh list, lets
 * the user toggle a favorite mark per entry, clear all records, and open an entry's downloaded
 * book. onCreate wires the list and adapter and calls loadData(true). Each server call re-reads
 * the activated user, posts "key=value" form fields through an HttpClientNetworkTask, and handles
 * the JSON reply in a listener that updates the adapter, the row icon or the list and empty-view
 * visibility. Tapping a row looks the book up in the local textbook database; it either opens a
 * reader through gotoReader or sends the user to the main screen's cloud shelf tab. The mContext,
 * mSp and mGeneralkey fields set in onCreate are shared by the reader-launch paths.
 */
package com.galvovex.dps.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.galvovex.dps.main.bean.FavoriteListBean;
import com.galvovex.dps.main.bean.NoteListBean;
import com.galvovex.dps.main.bean.StatusBean;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshListView;
import com.galvovex.dps.utils.AlertTextDialog;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The activity is its own listener for refresh gestures, row taps, long presses and view clicks,
 * so onClick switches on the id of the view that fired.
 */
public class NotesActivity extends Activity
		implements PullToRefreshBase.OnRefreshListener2<ListView>,
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private ProgressBar mProgressBar;
	private Context mContext;
	private PullToRefreshListView mPullToRefreshListView;
	private NoteListAdapter mAdapter;
	/**
	 * Resource ids gathered from the user's collection list by loadFavData; being a set, an id
	 * returned twice is stored once.
	 */
	private Set<Integer> favIds = new HashSet<Integer>();

	private TextBookSQLiteDatabase textBookSQLiteDatabase = null;

	private RelativeLayout mRlEmpty;

	/**
	 * Opened on the private "data" preferences file; the reader-launch paths store the opened
	 * book's id here under "bookID".
	 */
	private SharedPreferences mSp = null;
	private SharedPreferences.Editor mEditor = null;
	/**
	 * Read once in onCreate from the activation record and stays null when there is none; it is
	 * passed to passport generation and to LoadingActivity.
	 */
	private String mGeneralkey;

	/**
	 * Reset to 1 by a refresh load and incremented by any other load.
	 */
	private int currentPage = 1;
	/**
	 * A reply with fewer entries than this is treated as the last page: 37 entries switch the list
	 * to pull-from-start only, while 100 keep both pull directions.
	 */
	private int pageSize = 100;

	private TextView optView;

	/**
	 * 外部启动
	 * 
	 * @param context
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, NotesActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The layout must be set before initTitle, because initTitle looks up the return icon and
		// title views in it.
		setContentView(R.layout.my_note_activity);
		initTitle();
		textBookSQLiteDatabase = new TextBookSQLiteDatabase(this);
		
		mContext = this;
		mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		mEditor = mSp.edit();
		// The activation record is read here only for the general key; each network method reads
		// it again, so a missing user makes that call return early.
		ActivateInfos myinfo = ActivateInfosDao.getInstance()
				.getMyActivateInfos(mContext);
		if (myinfo != null) {
			mGeneralkey = myinfo.getGeneralKey();
		}
		mProgressBar = (ProgressBar) findViewById(R.id.his_progress_bar);
		mRlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.my_note_list);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);
		mAdapter = new NoteListAdapter(this);
		mPullToRefreshListView.setAdapter(mAdapter);
		// The long-click listener goes on the inner ListView wrapped by the pull-to-refresh view.
		mPullToRefreshListView.getRefreshableView()
				.setOnItemLongClickListener(this);

		// The first load is a refresh, so it starts from page 1.
		loadData(true);
	}

	private void initTitle() {
		findViewById(R.id.return_icon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						finish();
					}
				});

		((TextView) findViewById(R.id.my_title)).setText("我的笔记");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatusBarUtil.setColor(this, getResources().getColor(R.color.my_title_bg),
				1);
	}
	
	/**
	 * Returning true consumes the long press.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View v,
			int position, long arg3) {
		Log.i("fff", "add add cart cart");
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int positon,
							long arg3) {
		Log.i("fff", "add add cart cart");
		// getView stores the entry as the favorite icon's tag, so the tapped entry is recovered
		// from that icon rather than from the position.
		ImageView imageAdd = com.galvovex.dps.main.adapter.ViewHolder.get(view, R.id.note_add_fav);
		NoteListBean.NoteBean note = (NoteListBean.NoteBean) imageAdd.getTag();
		if (note.resourceType == 0 || note.resourceType == 3) {
			String bookId = "" + note.merchandiseId;
		} else if (note.resourceType == 1) {
			String bookId = "" + note.merchandiseId;
		}
		
		showDialog(imageAdd);
	}
	@Override
	public void onClick(View v) {
		// Favorite icon clicks arrive here because getView sets this activity as each icon's
		// listener.
		switch (v.getId()) {
		case R.id.note_add_fav:
			Log.i("fff", "add add cart cart");
			addFav(v);
			break;
		case R.id.my_opt:
			Log.i("fff", "my_optmy_optmy_optmy_opt");
			showConfirmDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only the positive button acts, calling delAll; the item and negative handlers have empty
	 * bodies.
	 */
	private void showConfirmDialog() {
		new AlertTextDialog(this).builder().setTitle("")
				.setItem1("确认清空浏览记录?", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delAll();
					}
				}).show();
	}

	/**
	 * Stamps the header with the current date and time in abbreviated form, then reloads from page
	 * 1.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshView) {
		String label = DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		label = getString(R.string.xlistview_header_last_time) + label;
		pullToRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		loadData(true);
	}

	/**
	 * Updates only the last-updated label; no load is started here.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshView) {
		String label = DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		label = getString(R.string.xlistview_header_last_time) + label;
		pullToRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	
	}
	
	/**
	 * Shows the progress bar first; every exit path, including the missing-user return and both
	 * reply handlers, ends the refresh animation and hides it again.
	 */
	private void loadData(final boolean isRefresh) {
		showProgressBar(true);
		if (isRefresh) {
			currentPage = 1;
		} else {
			currentPage++;
		}

		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				this);
		if (user == null) {
			mPullToRefreshListView.onRefreshComplete();
			showProgressBar(false);
			return;
		}
		NetworkTask netWorkTask = new HttpClientNetworkTask(
				NetworkTask.POST);
		String url = "http://reader.example/clientInterface/tbRecords/getRecordedBookByUserName.do";
		// The task takes the URL first and then each form field as a "key=value" string;
		// "isShared=" + false becomes "isShared=false".
		netWorkTask.execute(
				new String[] {
					url,
					"username=" + user.getLoginName(), 
					"isShared=" + false
				});
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				mPullToRefreshListView.onRefreshComplete();
				showProgressBar(false);
				NoteListBean favList = JsonTool.toBean(result,
						NoteListBean.class);
				// Success needs a non-null bean, status "1" and at least one entry; anything else
				// falls to the empty state.
				if (favList != null && "1".equals(favList.status)
						&& favList.data != null
						&& favList.data.size() > 0) {
					// Both branches set the pull mode by comparing the entry count with pageSize,
					// then pass the returned entries to setItemLists.
					if (isRefresh) {
						if (favList.data.size() < pageSize) {
							mPullToRefreshListView
									.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							mPullToRefreshListView
									.setMode(PullToRefreshBase.Mode.BOTH);
						}
						mAdapter.setItemLists(favList.data);
					} else {
						if (favList.data.size() < pageSize) {
							mPullToRefreshListView
									.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							mPullToRefreshListView
									.setMode(PullToRefreshBase.Mode.BOTH);
						}
						mAdapter.setItemLists(favList.data);
					}

					mRlEmpty.setVisibility(View.GONE);
					mPullToRefreshListView
							.setVisibility(View.VISIBLE);

				} else {
					Toast.makeText(NotesActivity.this, "暂无数据！",
							Toast.LENGTH_SHORT).show();
					// Clears the adapter and swaps the list for the empty layout.
					mAdapter.setItemLists(null);
					mRlEmpty.setVisibility(View.VISIBLE);
					mPullToRefreshListView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(String error) {
				// An error only logs and stops the indicators, leaving the current list and
				// visibility as they were.
				LogTag.i(error);
				mPullToRefreshListView.onRefreshComplete();
				showProgressBar(false);
			}

		});
	}
	
	/**
	 * Collects the user's collection resource ids into favIds and then calls loadData(true) on
	 * success, on an empty or failed reply, and on error alike.
	 */
	private void loadFavData() {
		showProgressBar(true);
		
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				this);
		if(user != null) {
			NetworkTask netWorkTask = new HttpClientNetworkTask(
					NetworkTask.POST);
			String url = "http://reader.example/clientInterface/tbCollectionController/getMyCollectionList.do";
			netWorkTask.execute(new String[] { url,
				"userId=" + user.getUserid() 
			});
			
			netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
	
				@Override
				public void onSuccess(String result) {
					// Only the refresh animation is stopped here; the progress bar is handled by
					// the loadData call that follows.
					mPullToRefreshListView.onRefreshComplete();
					FavoriteListBean favList = JsonTool.toBean(result,
							FavoriteListBean.class);
					if (favList != null && "1".equals(favList.status)
							&& favList.data != null
							&& favList.data.size() > 0) {
						for(FavoriteListBean.FavoriteBean fb :favList.data ) {
							favIds.add(fb.resourceId);
						}
						loadData(true);
					} else {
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
	
	private void showProgressBar(boolean visible) {
		// Guards against a layout that lacks the progress bar view.
		if (mProgressBar != null) {
			if (visible) {
				mProgressBar.setVisibility(View.VISIBLE);
			} else {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Binds each entry to a row showing its cover, name, author and favorite icon, reading entries
	 * from mItemLists of GKBaseAdapter.
	 */
	private class NoteListAdapter extends GKBaseAdapter<NoteListBean.NoteBean> {
		
		/**
		 * Failed cover loads fall back to book_cover; images are cached in memory and on disk, and
		 * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		 */
		private com.nostra13.universalimageloader.core.DisplayImageOptions options;

		public NoteListAdapter(Context context) {
			mContext = context;
			options = new DisplayImageOptions.Builder()
	                .showImageOnFail(R.drawable.book_cover)
	                .cacheInMemory(true)
	                .cacheOnDisk(true)
	                .bitmapConfig(Bitmap.Config.RGB_565)
	                .build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.my_note_list_item, parent, false);
			}
			ImageView imageIv = com.galvovex.dps.main.adapter.ViewHolder.get(convertView, R.id.note_img);
			ImageView imageAdd = com.galvovex.dps.main.adapter.ViewHolder.get(convertView, R.id.note_add_fav);
			TextView nameTv = com.galvovex.dps.main.adapter.ViewHolder.get(convertView, R.id.my_note_name);
			TextView authorTv = com.galvovex.dps.main.adapter.ViewHolder.get(convertView, R.id.my_note_author);
			TextView priceTv = com.galvovex.dps.main.adapter.ViewHolder.get(convertView, R.id.my_note_price);
			TextView dateTv = com.galvovex.dps.main.adapter.ViewHolder.get(convertView, R.id.my_note_date);
			NoteListBean.NoteBean note = mItemLists.get(position);
			// The entry's icon path is appended to a fixed image-server prefix.
			ImageLoader.getInstance().displayImage(
					"http://reader.example/ossFront" + note.iconUrl, imageIv, options);
			nameTv.setText( note.merchandiseName);
			// The author is set to an empty string when missing, so a recycled row does not keep
			// the previous entry's author.
			if(note.author != null && !"".equals(note.author)){
				authorTv.setText(note.author);
			}else{
				authorTv.setText("");
			}
			
			// Icon state, tag and listener are set on every bind, so a recycled icon always points
			// at the entry now shown.
			imageAdd.setBackgroundResource(note.add ? R.drawable.goods_favored : R.drawable.goods_favor);
			imageAdd.setTag(note);
			imageAdd.setOnClickListener(NotesActivity.this);
			return convertView;
		}

	}
	
	/**
	 * The entry's add flag, captured before the request, picks the direction: true posts a removal
	 * with ids=uuid, false posts an addition with merchandiseUuid.
	 */
	private void addFav(final View view) {
		final NoteListBean.NoteBean note = (NoteListBean.NoteBean) view.getTag();
		final boolean del = note.add;
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				this);
		if (user == null) {
			return;
		}
		NetworkTask netWorkTask = new HttpClientNetworkTask(
				NetworkTask.POST);
		String url = "http://reader.example";
		if(del) {
			url += "/clientInterface/tbCollectionController/getRemoveCollectionList.do";
			netWorkTask.execute(new String[] { url, 
						"userId=" + user.getUserid(), "ids="
								+ note.merchandiseUuid});
		}else {
			url += "/clientInterface/tbCollectionController/getAddCollectionList.do";
			netWorkTask.execute(new String[] { url, 
					"userId=" + user.getUserid(), "merchandiseUuid="
							+ note.merchandiseUuid });
		}
		
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				StatusBean status = JsonTool.toBean(result,
						StatusBean.class);
				// A parsed reply shows its msg and flips both the icon and the entry's flag; only
				// a null bean is reported as failure.
				if (status != null) {
					Toast.makeText(NotesActivity.this,
							status.msg, Toast.LENGTH_SHORT).show();
					if(del) {
						view.setBackgroundResource(R.drawable.goods_favor);
						note.add = false;
					}else {
						view.setBackgroundResource(R.drawable.goods_favored);
						note.add = true;
					}
					
				}else {
					Toast.makeText(NotesActivity.this,
							"操作失败！", Toast.LENGTH_SHORT).show();
				}	
			}
			
			@Override
			public void onError(String error) {
				Toast.makeText(NotesActivity.this,
						"网络错误！", Toast.LENGTH_SHORT).show();
			}});
		
	}
	
	/**
	 * Posts the login name to delete all of the user's records.
	 */
	private void delAll() {
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				this);
		if (user == null) {
			return;
		}
		NetworkTask netWorkTask = new HttpClientNetworkTask(
				NetworkTask.POST);
		String url = "http://reader.example/clientInterface/TbMerchandiseLogClientController/deleteUserMerchandiseLog.do";
		netWorkTask.execute(new String[] { url, 
				"loginName=" + user.getLoginName()});
		
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				StatusBean status = JsonTool.toBean(result,
						StatusBean.class);
				if (status != null) {
					Toast.makeText(NotesActivity.this,
							status.msg, Toast.LENGTH_SHORT).show();
					// Empties the adapter's own list in place and hands the same list back to
					// setItemLists so the adapter takes the emptied list.
					mAdapter.getItemLists().clear();
					mAdapter.setItemLists(mAdapter.getItemLists());
				}else {
					Toast.makeText(NotesActivity.this,
							"操作失败！", Toast.LENGTH_SHORT).show();
				}	
			}
			
			@Override
			public void onError(String error) {
				Toast.makeText(NotesActivity.this,
						"网络错误！", Toast.LENGTH_SHORT).show();
			}});
		
	}
	
	/**
	 * Deletes one record by the entry's merchandiseId and, on a parsed reply, reloads from page 1
	 * so the list matches the server.
	 */
	private void delNote(View view) {
		final NoteListBean.NoteBean note = (NoteListBean.NoteBean) view.getTag();
		NetworkTask netWorkTask = new HttpClientNetworkTask(
				NetworkTask.POST);
		String url = "http://reader.example/clientInterface/TbMerchandiseLogClientController/deleteMerchandiseLog.do";
		netWorkTask.execute(new String[] { url, 
				"merchandiseLogId="
						+ note.merchandiseId});
		
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				StatusBean status = JsonTool.toBean(result,
						StatusBean.class);
				if (status != null) {
					Toast.makeText(NotesActivity.this,
							status.msg, Toast.LENGTH_SHORT).show();
					loadData(true);
				}else {
					Toast.makeText(NotesActivity.this,
							"操作失败！", Toast.LENGTH_SHORT).show();
				}	
			}
			
			@Override
			public void onError(String error) {
				Toast.makeText(NotesActivity.this,
						"网络错误！", Toast.LENGTH_SHORT).show();
			}});
		
	}
	
	/**
	 * The local database is queried by the entry's uuid; only a stored book whose
	 * getHasDeCompressed() is 1 offers direct reading, otherwise the action opens the cloud shelf.
	 * The click handler repeats the check on the captured book.
	 */
	private void showDialog(View view) {
		final NoteListBean.NoteBean note = (NoteListBean.NoteBean) view.getTag();
		final TextBook book = textBookSQLiteDatabase.getTextBookById(note.merchandiseUuid);
		String itemText = null;
		if (book != null && book.getHasDeCompressed() == 1) {
			itemText = "直接阅读";
		}else{
			itemText = "去书架下载";
		}
		
		AlertDialog ad = new AlertDialog(this).builder()
				.setTitle("浏览操作").setTvGravity(Gravity.CENTER)
				.setItem1(itemText,new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (book != null && book.getHasDeCompressed() == 1) {
								gotoReader(book);
							}else{
								gotoMain("cloudShelf");
							}
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
		ad.show();

	}
	
	/**
	 * 打开主页面的指定标签页
	 * @param view 标签页名称
	 */
	private void gotoMain(String view){
		// The tab name goes in the "goto" extra with "type" set to "1"; finish() closes this
		// screen, so Back from the main screen does not return here.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("goto", view);
		intent.putExtra("type", "1");
		startActivity(intent);
		finish();
	}
	
	private void gotoReader(TextBook textBook) {
		// Nothing happens unless the book is both accredited and decompressed, both flags equal to
		// 1.
		if (textBook.getHasAccredit() == 1 && textBook.getHasDeCompressed() == 1) {// 授权成功并且解压成功
			int bookType = textBook.getBookType();
			String textbook = textBookSQLiteDatabase
					.getTextBookLocalPath(textBook.getId());

			// The on-disk check is skipped for type 6 and for types 1 or 2 with meta "external".
			// For example, type 0 with a null or missing path shows the toast, while type 2 marked
			// external passes and later uses getFileUrl as its path.
			if (!(bookType == 6 || 
					((bookType == 1 || bookType == 2)
							&& textBook.getMeta() != null
							&& textBook.getMeta().equals("external")))
					
					&& (textbook == null || !new File(textbook).exists())) {

				MyAlertMessage.showToast("此书不存在!", mContext);
			} else {
				if (((bookType == 1 || bookType == 2)
						&& textBook.getMeta() != null && textBook.getMeta()
						.equals("external"))) {
					textbook = textBook.getFileUrl();
				}
				Log.i("book", "eeee====>>>>>>>textbook: " + textbook);
				Log.i("book", "eeee====>>>>>>>bookType: " + bookType);
				// Dispatch by type: 0 goes through gotoMainActivity, -1 is rejected, 1 and 2 open
				// LoadingActivity with a passport, 9 opens an external PowerPoint viewer, and any
				// other type opens LoadingActivity with the general key.
				if (bookType == 0) {
					Log.i("dpub", "dpub====>>>>>>>textbook: " + textbook);
					gotoMainActivity(textbook,
							textBook, textBook.getId());
				} else if (bookType == -1) {
					MyAlertMessage.showToast("非有效电子教材", mContext);
				} else if (bookType == 1 || bookType == 2) {
					// The passport is derived from the book and the general key and is passed to
					// LoadingActivity in place of the key.
					String passport = AndroidUtils.getPassport(mContext,
							textBook, mGeneralkey);

					Intent intent = new Intent(mContext, LoadingActivity.class);
					intent.putExtra("FILEDATA", textbook);
					intent.putExtra("bookID", textBook.getId());
					intent.putExtra("passport", passport);
					SharedPreferences.Editor mEditor = mSp.edit();
					mEditor.putString("bookID",
							textBook.getId());
					// commit writes synchronously, so the id is stored before the next screen is
					// started.
					mEditor.commit();
					startActivity(intent);
				} else if (bookType == 9) {//ppt

					// Below API 24 a file URI is handed out directly; from API 24 on, passing file
					// URIs to other apps throws FileUriExposedException. So a FileProvider content
					// URI with a read grant is used, and its authority string must match the
					// provider's declared authority.
					if (Build.VERSION.SDK_INT < 24) {

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri uri = Uri.fromFile(new File(textbook));
						intent.setDataAndType(uri,
								"application/vnd.ms-powerpoint");
						startActivity(intent);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri pptURI = FileProvider.getUriForFile(
								getApplicationContext(),
								"com.galvovex.dps.founderreader",
								new File(textbook));
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(pptURI,
								"application/vnd.ms-powerpoint");
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(mContext, LoadingActivity.class);
					intent.putExtra("FILEDATA", textbook);
					intent.putExtra("bookID", textBook.getId());
					intent.putExtra("generalkey", mGeneralkey);
					SharedPreferences.Editor mEditor = mSp.edit();
					mEditor.putString("bookID",
							textBook.getId());
					mEditor.commit();

					startActivity(intent);
				}

			}

		}

	}

	private void gotoMainActivity(String localPath,
			TextBook book, String bookID) {


		// A non-zero download type takes the main XML from the passport and marks that it is not
		// read from a local file; an empty passport aborts before any loading.
		if (book.getDownloadType() != 0) {
			Constant.readMainxmlFromLocalFile = false;
			Constant.currentMainxml = AndroidUtils.getPassport(mContext,
					book, mGeneralkey);
			if (TextUtils.isEmpty(Constant.currentMainxml)) {
				MyAlertMessage.showToast("mainxml错误!", mContext);
				return;
			}
		} else {
			Constant.readMainxmlFromLocalFile = true;
			// Main.xml is expected directly inside localPath, so localPath must be the unpacked
			// book directory.
			File mainXML = new File(localPath + "/Main.xml");
			if (!mainXML.exists()) {
				MyAlertMessage
						.showToast("MainXml不存在,无效数据包!", mContext);
				return;
			}
		}
		File localFile = new File(localPath);
		Log.i("aaa", localPath + "=" + localFile.exists());
		// Loads the journal from the book directory through the application's execution service,
		// then asks the engine's journal service for the page content type.
		DPSApplication.excutionService
				.loadJournalData(new File(localPath));
		JournalService journalService = DPSApplication.engine
				.getJournalService();
		String pageCotentType = journalService.getPageCotentType();
		// A non-null content type is treated as an invalid textbook; only null continues to
		// LoadingActivity.
		if (pageCotentType != null) {
			MyAlertMessage.showToast("非有效电子教材", mContext);
		} else {
			Intent intent = new Intent(mContext, LoadingActivity.class);
			intent.putExtra("FILEDATA", localPath);
			intent.putExtra("bookID", bookID);
			SharedPreferences.Editor mEditor = mSp.edit();
			mEditor.putString("bookID", bookID);
			mEditor.commit();

			startActivity(intent);
		}
	}

}
