/*
 * Lets the signed-in reader take textbook licences from learning-centre accounts and see which
 * licensed books are on the local shelf. On creation it reads the local account from preferences,
 * loads that account's books from the local textbook database into mOwnBooks, and starts
 * EmpowerTask to fetch books the cloud already binds to this account or device. The left list
 * always has the local account first and then the stored centre accounts. Selecting a centre with
 * no batch data yet opens LoginView, whose LoginTask signs in and fills mBatchCertPerUser and
 * mBookLibrary. A grid button then runs EmpowerTask to bind a book, and empowerSuccess writes it
 * to the database; background work reaches the UI only through mHandler messages.
 */
package com.galvovex.dps.base.empower;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.base.shelf.view.BookDetailDialog;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.CPUserDao;
import com.galvovex.dps.db.cloudplatforms.entity.AuthoResByUserMsg;
import com.galvovex.dps.db.cloudplatforms.entity.AuthorUserDpubs;
import com.galvovex.dps.db.cloudplatforms.entity.BatchCertByType;
import com.galvovex.dps.db.cloudplatforms.entity.BatchCertByTypeRs;
import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.cloudplatforms.entity.DpubMsg;
import com.galvovex.dps.db.cloudplatforms.entity.DpubMsgRes;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.file.FileHelper;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmpowerActivity extends Activity implements View.OnClickListener {

	/**
	 * Shared formatter for day-precision date strings, used by FormatTime, empowerSuccess and the
	 * purchase-year label in initItemView.
	 */
	private static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * First argument of EmpowerTask.execute. The values "1" and "2" match the batch entry type
	 * strings, so a grid button passes the entry's type straight through: type "1" (or null,
	 * mapped to "1") binds by device and type "2" binds by user.
	 */
	private static final String EMPOWER_GETGETAUTHORUSERDPUBS = "0";
	private static final String EMPOWERMODE_AUTHORESBYDEVICE = "1";
	private static final String EMPOWERMODE_AUTHORESBYUSER = "2";

	private static final String EMATERIAL_COVER="ematerial";
	/**
	 * Message codes handled by mHandler. Background threads post them so that toasts, the progress
	 * bar and list refreshes run on the UI thread.
	 */
	private static final int MSG_TOAST = 0;
	private static final int MSG_UPDATEBOOKS = 1;
	protected static final int MSG_PROGRESS_SHOW = 2;
	protected static final int MSG_PROGRESS_HIDE = 3;
	private static final int MSG_UPDATEUSERS = 4;
	protected static final int MSG_PERSONALBOOKS = 5;
	protected static final int MSG_SETUSERINDEX = 6;
	private static final int MSG_TOAST_SYS = 7;
	// 用户列表
	private ListView mUsersListview;
	// 书籍网格视图
	private GridView mBooksGridview;
	// 用户列表适配器
	private UsersAdapter mUsersAdapter;
	// 书籍网格适配器
	private BooksInfsAdapter mBooksAdapter;
	// 上下文对象
	private Context mContext;
	// 本地用户及学习中心用户信息
	private List<UserInf> mUsers;
	// 用户名
	private String localUserName;
	// 用户id
	private String localUserId;

	// 用于界面显示的有关教材信息
	public class ShowBookInf {
		// 教材的id,用来区分教材
		public String uuid;
		// 教材的详细信息
		public DpubMsg dpubMsg;
		/* 教材的类别
		 0、本地上传
		 1、云平台购买
		 2、学习中心按数量授权:永久授权
		 3、学习中心按年份授权:时间范围内的授权
		 4、学习中心
		 */
		public int type;

		/* 教材的状态
		 0：未授权，可以授权
		 1：已授权
		 2：放回书架，可以从书架上拿回
		 3：授权时间到
		 */
		public int state;

		/*
		 * 按年份授权的书为开始与结束的时间戳，其他为Long.MAX_VALUE
		 */
		public Long beginTime = Long.MAX_VALUE;

		/**
		 * Seconds since the epoch, compared with FormatNowTime(). For type 3 it comes from the end
		 * date in the database or from the server's use-end time; every other type keeps
		 * Long.MAX_VALUE, so it never expires.
		 */
		public Long endTime = Long.MAX_VALUE;

		// 这本书的所有者user_id
		public String cpUserId = "";
	}

	// 登录用户自己的所有书
	private Map<String, ShowBookInf> mOwnBooks;

	// 用于界面显示的自己的书
	private List<ShowBookInf> mShowPersonalBooks;

	// 所有批次书籍的信息,key=uuid
	private Map<String, ShowBookInf> mBookLibrary;

	// 每个用户的批次授权数据，key=user_id
	private Map<String, BatchCertByType> mBatchCertPerUser;
	// 自己的所有书籍的uuid
	private List<String> mPersonalBooks;

	/** 用于显示的学习中心批次中所拥有的书 **/
	private List<BatchCertByTypeRs> mShowBatchCert;

	// 本地用户信息
	private SharedPreferences sp;
	// 已授权但不在自己书架上的书的uuid
	private List<String> mDeteleEmpoweredBookByAgency;

	// 书条目的授权码等信息
	private Map<String, AuthoResByUserMsg> mDeteleEmpoweredBookMap;
	// 获取所有授权的书的uuid
	private List<String> mALLEmpoweredBookByAgency;
	/**
	 * Prevents a second progress dialog when two tasks overlap. isWifiConnected is written in each
	 * task's onPreExecute on the UI thread and then read in that task's doInBackground.
	 */
	private boolean mIsProgressShowed = false;
	private boolean isWifiConnected;

	/**
	 * The order matters. initUser supplies localUserId to initData. initData fills the maps before
	 * initView, because initView calls setSelectItem(0), and that rebuilds the grid lists from
	 * mOwnBooks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_empower);

		asyncImageLoader = new AsyncImageLoader();
		mContext = EmpowerActivity.this;
		initUser();
		initData();
		initView();
	}

	private void initUser() {
		// Both values are read from the private "data" preferences file and default to empty
		// strings when missing.
		sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		localUserId = sp.getString("user_id", "");
		localUserName = sp.getString("user_name", "");
	}

	/*** 初始化变量、添加所有的key */
	private void initData() {
		// Creates every collection before anything reads it. EmpowerTask is started last, so its
		// background work always finds these lists and maps in place.
		mBookLibrary = new HashMap<String, ShowBookInf>();
		// key:用户的user_id，value:该用户的批次授权数据
		mBatchCertPerUser = new HashMap<String, BatchCertByType>();
		// 自己的所有书籍
		mOwnBooks = new HashMap<String, ShowBookInf>();
		// 自己的所有书籍的uuid
		mPersonalBooks = new ArrayList<String>();
		// 用于显示的自己的所有书籍
		mShowPersonalBooks = new ArrayList<ShowBookInf>();
		// 用于显示的某用户批次中的教材信息
		mShowBatchCert = new ArrayList<BatchCertByTypeRs>();
		// 所有用户的信息
		mUsers = new ArrayList<UserInf>();

		/** 从授权书中获取得到删除的授权条目，在显示登陆账号的所有授权书的时候需要将删除的书对应的授权条目再显示出来 **/

		// 与子中心绑定被删除的书的id
		mDeteleEmpoweredBookByAgency = new ArrayList<String>();

		// 获取所有授权的书的uuid
		mALLEmpoweredBookByAgency = new ArrayList<String>();

		/** 从授权书中获取得到删除的授权条目，在显示登陆账号的所有授权书的时候需要将删除的书对应的授权条目再显示出来 **/
		// 删除的授权书id与授权码map
		mDeteleEmpoweredBookMap = new HashMap<String, AuthoResByUserMsg>();

		// 初始选中的用户序号
		lastPosition = 0;

		// The user list is built first, then the local shelf is loaded into mOwnBooks.
		updateUsers();
		updatePersonalBooks();

		// Registers an empty batch record under the local user's id, so updateUserAndBooksData
		// finds a key for index 0 and never opens the login dialog for the local account.
		BatchCertByType mCurrentCert = new BatchCertByType();
		mCurrentCert.setUserId(localUserId);
		mBatchCertPerUser.put(localUserId, mCurrentCert);
		
		EmpowerTask empowerTask = new EmpowerTask();
		// Fetches the books already licensed to this account. Those not on the local shelf are
		// kept so that a later centre login can restore them through compareWithEmpowerList.
		empowerTask.execute(EMPOWER_GETGETAUTHORUSERDPUBS);
	}

	/**
	 * 初始化当前页面
	 */
	private void initView() {
		// 用户列表视图
		mUsersListview = (ListView) findViewById(R.id.empower_left_listView);

		// 图书网格视图
		mBooksGridview = (GridView) findViewById(R.id.empower_gridView);
		// Gets the layout views and wires the buttons to this activity's onClick.
		leftPannel = (RelativeLayout) findViewById(R.id.empower_left_pannel);
		bookContent = (FrameLayout) findViewById(R.id.empower_content);
		loginBtn = (Button) findViewById(R.id.empower_adduser_btn);
		backBtn = (Button) findViewById(R.id.empower_back_btn);
		allBooksBtn = (Button) findViewById(R.id.empower_allbooks);
		notInPadBtn = (Button) findViewById(R.id.empower_notinpad);
		
		allBooksBtn.setOnClickListener(this);
		notInPadBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		// The two filter buttons act as a toggle: the button for the active mode is disabled. Mode
		// 0 (all books) is the starting mode.
		allBooksBtn.setEnabled(false);
		
		// 初始化两个列表
		initUsersListView();
		initBooksGridView();
		
		// 根据当前方向设置列数
		initConfiguration();
	}

	/** 初始化书视图 **/
	private void initBooksGridView() {
		// The adapter reads the activity's show lists directly, so callers must rebuild them with
		// updateShowBooks before calling notifyDataSetChanged.
		mBooksAdapter = new BooksInfsAdapter();
		mBooksGridview.setAdapter(mBooksAdapter);
	}

	/** 初始化左边的用户列表 **/
	private void initUsersListView() {
		// setSelectItem(0) also rebuilds the grid data for the local account, so the first screen
		// shows the reader's own books.
		mUsersAdapter = new UsersAdapter();
		mUsersListview.setAdapter(mUsersAdapter);
		/** 用于设置第一次进入程序的时候 **/
		mUsersListview.setEnabled(true);
		mUsersAdapter.setSelectItem(0);

		// 点击后加载相应用户的教材信息
		mUsersListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click either shows the centre's batch books or, if that centre has no batch
				// data yet, asks for its login.
				updateUserAndBooksData(position);
			}
		});
	}

	/** 初始化和更新用户列表的方法 **/
	private void updateUsers() {
		// Rebuilds the list from scratch so re-running it never duplicates entries. The local
		// account is added first, so position 0 always means the reader's own shelf and every
		// later position is a stored user of type "4".
		mUsers.clear();
		UserInf localUser = new UserInf();
		localUser.userName = localUserName;
		localUser.userId = localUserId;
		mUsers.add(localUser);
		List<CPUser> cpUsers = CPUserDao.getInstance().getAllUsersByUserType(mContext, "4");
		if (cpUsers != null) {
			CPUser user;
			int s = cpUsers.size();
			for (int i = 0; i < s; i++) {
				UserInf mUser = new UserInf();
				user = cpUsers.get(i);
				mUser.userName = user.getLoginname();
				mUser.userId = user.getUserid();
				mUsers.add(mUser);
			}
		}

	}

	/**
	 * 获取自己登陆账号的所有教材数据
	 */
	private void updatePersonalBooks() {
		// Reads every textbook stored for localUserId and turns each one into a ShowBookInf keyed
		// by uuid. Because put replaces any earlier entry with the same uuid, re-running this
		// method after an authorisation refreshes existing books instead of duplicating them.
		TextBookSQLiteDatabase bookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		List<TextBook> mTextBooks = bookSQLiteDatabase.getAllBookInf(localUserId);
		bookSQLiteDatabase.close();
		if (mTextBooks != null) {
			TextBook book;
			for (int i = 0; i < mTextBooks.size(); i++) {
				book = mTextBooks.get(i);
				DpubMsg dpubMsg = new DpubMsg();
				dpubMsg.setUuid(book.getTextBookId());
				dpubMsg.setName(book.getTextBookName());
				dpubMsg.setIconPath(book.getCoverLocal());
				dpubMsg.setDisciplineId(book.getGroup());
				dpubMsg.setFilePath(book.getFileUrl());

				ShowBookInf bookInf = new ShowBookInf();
				bookInf.uuid = book.getTextBookId();
				bookInf.cpUserId = book.getCpUserId();
				bookInf.dpubMsg = dpubMsg;
				
				bookInf.type = book.getDownloadType();
				/** 时间的判断 **/
				if (bookInf.type == 3) {
					// The database dates are turned into seconds. If the end date cannot be
					// parsed, FormatTime returns 0, now is always later than 0, and the book
					// becomes state 3.
					bookInf.beginTime = FormatTime(book.getBeginDate());
					bookInf.endTime = FormatTime(book.getEndDate());
					if (FormatNowTime() > bookInf.endTime) {
						bookInf.state = 3;
					} else {
						bookInf.state = 1;
					}
				} else {
					bookInf.state = 1;
					bookInf.endTime = Long.MAX_VALUE;
				}
				
				/** 加载state为2，放回书架 **/
				if (1 == book.getIsDeleted()) {
					// A deleted flag of 1 overrides the time-based state, so a book taken off the
					// shelf shows as state 2 (can be put back) even if its period has ended.
					bookInf.state = 2;
				}

				mOwnBooks.put(bookInf.uuid, bookInf);
			}
		}
	}
	

	/**
	 * 将‘yyyy-MM-dd’格式的字符串转换为以秒为单位的时间戳
	 * 
	 * @param dateText
	 * @return
	 */
	private long FormatTime(String dateText) {
		// For example, a Date whose getTime() is 86,400,000 ms yields 86,400 seconds. If the text
		// cannot be parsed, the stack trace is printed and 0 is returned.
		try {
			return sf.parse(dateText).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** 得到当前时间的时间戳（秒） */
	private long FormatNowTime() {
		// Whole seconds since the epoch, truncated by integer division so it compares directly
		// with the stored beginTime, endTime and server date fields.
		Date nowDate = new Date();
		long nowTime = nowDate.getTime() / 1000;
		return nowTime;
	}

	/** 网格界面上显示的更新 **/
	private void updateShowBooks() {
		/** 为了避免重复显示 */
		mShowBatchCert = new ArrayList<BatchCertByTypeRs>();
		// Rebuilds both grid lists as new objects on each call. The adapter re-reads these fields
		// every time, so notifyDataSetChanged after this call picks up the new contents.
		mShowPersonalBooks = new ArrayList<ShowBookInf>();

		// 特殊情况处理自己（显示自己的书籍）
		if (mUsersAdapter.getSelectItem() == 0) {
			// In mode 0 only cloud-bought books (type 1) are listed, and mPersonalBooks is rebuilt
			// to hold their uuids.
			if (bookStateType == 0) {
				mPersonalBooks.clear();
				for (String uuid : mOwnBooks.keySet()) {
					if (mOwnBooks.get(uuid).type == 1) {
						mShowPersonalBooks.add(mOwnBooks.get(uuid));
						mPersonalBooks.add(uuid);
					}
				}
			} else {
				// In mode 1 a type-1 book is listed only if its state is not 1, meaning it was put
				// back (2) or its period ended (3).
				for (String uuid : mOwnBooks.keySet()) {
					if (1 != mOwnBooks.get(uuid).state && mOwnBooks.get(uuid).type == 1) {
						mShowPersonalBooks.add(mOwnBooks.get(uuid));
					}
				}
			}
		} else {
			/** 其他用户（即学习中心的） **/
			BatchCertByType batch = mBatchCertPerUser.get(mUsers.get(mUsersAdapter.getSelectItem()).userId);
			// The selected centre's batch record, looked up by the user id at the selected index.
			// If it is missing or has no data, the centre view stays empty.
			if (batch != null && batch.getData() != null && batch.getData() != null) {
				List<BatchCertByTypeRs> tmpBatch = batch.getData();
				for (int i = 0; i < tmpBatch.size(); i++) {
					if (tmpBatch.get(i).getUuid() != null && !tmpBatch.get(i).getUuid().equals("")) {
						// 显示全部时批次中的书全部显示
						if (bookStateType == 0) {
							// Entries with a null or empty uuid are skipped in both modes.
							mShowBatchCert.add(tmpBatch.get(i));
						}
						// 只显示不在书架上的书
						else {
							// In mode 1, a book on the local shelf is still listed if it is
							// year-based and not yet open for activation, or if its local copy was
							// put back (state 2). A book not on the shelf is always listed.
							if (mOwnBooks.keySet().contains(tmpBatch.get(i).getUuid())) {
								// 按年份，且没有到授权期的要显示
								if ("2".equals(tmpBatch.get(i).getType())) {
									// canActiveDate is seconds since the epoch in string form. For
									// example, if it holds 1000 and now is 900, the entry is
									// listed.
									if (FormatNowTime() < Long.parseLong(tmpBatch.get(i).getCanActiveDate())) {
										mShowBatchCert.add(tmpBatch.get(i));
									}
								}
								// 自己的书架，如果状态被删除，显示
								if (mOwnBooks.get(tmpBatch.get(i).getUuid()).state == 2)
									mShowBatchCert.add(tmpBatch.get(i));
							} else {
								mShowBatchCert.add(tmpBatch.get(i));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 更新用户/授权码数据
	 * 
	 * @param position
	 *            当前选择的用户
	 */
	private void updateUserAndBooksData(int position) {
		// The highlight moves before the check. If a login is needed, the dialog opens over the
		// new selection, and its exit button or a failed login restores lastPosition through
		// MSG_SETUSERINDEX.
		mUsersAdapter.setSelectItem(position);
		UserInf user = mUsers.get(position);
		// 当用户的批次数据没有加载完成
		if (!mBatchCertPerUser.containsKey(user.userId)) {
			LoginView loginView = new LoginView(mContext);
			loginView.setUserName(user.userName);
			loginView.userPasswordEdit.requestFocus();
			loginView.show();
		} else {
			updateShowBooks();
			mBooksAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads remote cover drawables for LoadImageTask. It is created in onCreate before the grid
	 * adapter can ask for a cover.
	 */
	private AsyncImageLoader asyncImageLoader;

	/**
	 * 自定义用户信息数据类型
	 */
	class UserInf {
		public String userName;
		public String userId;
	}

	/**
	 * 用户选择适配器
	 */
	class UsersAdapter extends BaseAdapter {

		// 当前选中的用户序号
		private int selectItem = 0;

		// 适配器内部的布局填充
		private LayoutInflater mInflater = null;

		/**
		 * The inflater is taken from the activity once and reused for every row.
		 */
		public UsersAdapter() {
			mInflater = LayoutInflater.from(EmpowerActivity.this);
		}

		@Override
		public int getCount() {

			return mUsers.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not a UserInf. Callers that need the user index mUsers
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard view-holder reuse: a new row is inflated only when convertView is null, and
			// otherwise the cached holder is read from the tag.
			UserListItemHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.empower_user_list_item, null);
				holder = new UserListItemHolder();
				holder.name = (TextView) convertView.findViewById(R.id.empower_user_list_item_name);
				holder.image = (ImageView) convertView.findViewById(R.id.empower_user_list_item__imageview);
				convertView.setTag(holder);
			} else {
				holder = (UserListItemHolder) convertView.getTag();
			}

			holder.name.setText(mUsers.get(position).userName);
			holder.userId = mUsers.get(position).userId;
			
			/** 设置选中用户的显示效果 */
			if (selectItem == position) {
				convertView.setBackgroundResource(R.drawable.a_tableviewcell_bg_s);
				holder.name.setTextColor(Color.WHITE);
				holder.image.setImageResource(R.drawable.a_female_small_photo_h);
			} else {
				convertView.setBackgroundResource(R.drawable.a_tableviewcell_bg);
				holder.name.setTextColor(Color.BLACK);
				holder.image.setImageResource(R.drawable.a_female_small_photo);
			}
			return convertView;

		}

		public int getSelectItem() {
			return selectItem;
		}

		/**
		 * Changing the selection rebuilds the grid's show lists at once and redraws the user list.
		 * The grid itself is redrawn only when a caller notifies mBooksAdapter.
		 */
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
			updateShowBooks();
			notifyDataSetChanged();
		}

		public class UserListItemHolder {
			TextView name;
			ImageView image;
			String userId;
		}
	}

	/**
	 * Shows either the local account's books or the selected centre's batch entries. The data
	 * source is chosen on every call by whether the selected user index is 0.
	 */
	class BooksInfsAdapter extends BaseAdapter {

		/**
		 * One holder field shared across calls. getView assigns it, and then initItemView and
		 * handleBookStateButton fill the views it points to, so those helpers are only valid
		 * inside a getView call.
		 */
		ViewHolder holder;

		@Override
		public int getCount() {

			// The count must come from the same list that getItem and initItemView read, or
			// indexing would go out of range.
			return mUsersAdapter.getSelectItem() == 0 ? mShowPersonalBooks.size() : mShowBatchCert.size();
		};

		@Override
		public Object getItem(int position) {

			return mUsersAdapter.getSelectItem() == 0 ? mShowPersonalBooks.get(position) : mShowBatchCert.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.empower_gridview_item, null);

				holder = new ViewHolder();

				// Every cell is given a fixed size of transform(300) by transform(200), set once
				// when the cell view is created.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AndroidUtils.transform(300),
						AndroidUtils.transform(200));
				convertView.setLayoutParams(params);

				holder.bookCover_image = (ImageView) convertView.findViewById(R.id.empower_book_pic);
				holder.bookType_image = (ImageView) convertView.findViewById(R.id.empower_book_type_image);

				holder.bookName_textview = (TextView) convertView.findViewById(R.id.empower_book_name);
				holder.bookPublicingFirmName_testview = (TextView) convertView
						.findViewById(R.id.empower_book_publishingfirm);
				holder.bookTotle_textview = (TextView) convertView.findViewById(R.id.empower_book_totlenum);
				holder.bookRemainder_textview = (TextView) convertView.findViewById(R.id.empower_book_remainder);
				holder.bookState_button = (ImageButton) convertView.findViewById(R.id.empower_book_state_btn);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position is stored as the cover's tag so the long-click handler reads which item
			// this possibly recycled view shows at click time.
			holder.bookCover_image.setTag(position);
			holder.bookCover_image.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					/** 长按显示教材详情 */
					String time = "";
					// 根据教材状态显示
					if (mUsersAdapter.getSelectItem() == 0) {
						// For the local account, the detail text is "permanent" unless the book is
						// year-based (type 3), in which case it is the begin and end times
						// formatted by Formater.getTimeFormat.
						ShowBookInf mBook = mShowPersonalBooks.get((Integer) v.getTag());
						if (mBook.type != 3) {
							time = "永久";
						} else {
							time = Formater.getTimeFormat(mBook.beginTime) + "-"
									+ Formater.getTimeFormat(mBook.endTime);
						}

						BookDetailDialog dialog = new BookDetailDialog(EmpowerActivity.this, mBook, time);
						dialog.show();
					} else {
						// For a centre, the period comes from the batch entry. Only type "2" has
						// one, and its second values are multiplied by 1000 to milliseconds for
						// Formater.getDateFormat, so 86,400 becomes 86,400,000.
						BatchCertByTypeRs certRs = mShowBatchCert.get((Integer) v.getTag());

						ShowBookInf mBook = mBookLibrary.get(certRs.getUuid());

						if (!"2".equals(certRs.getType())) {
							time = "永久";
						} else {
							time = Formater.getDateFormat(Long.parseLong(certRs.getBeginDate()) * 1000) + "至"
									+ Formater.getDateFormat(Long.parseLong(certRs.getEndDate()) * 1000);
						}
						BookDetailDialog dialog = new BookDetailDialog(EmpowerActivity.this, mBook, time);
						dialog.show();
					}
					// Returning false reports the long click as not consumed.
					return false;
				}
			});
			initItemView(convertView, position);
			return convertView;
		}

		/**
		 * 初始化视图
		 */
		@SuppressWarnings("deprecation")
		private void initItemView(View convertView, final int position) {

			int type0;
			String time = "";
			ShowBookInf mBook;
			// 根据教材状态显示
			if (mUsersAdapter.getSelectItem() == 0) {
				// Local books have no purchase counts, so both count labels are blanked. The cover
				// is decoded from the stored local icon path, and the background is cleared when
				// decoding yields null.
				mBook = mShowPersonalBooks.get(position);
				DpubMsg dpubMsg = mBook.dpubMsg;
				// 显示图片
				holder.bookTotle_textview.setText("");
				holder.bookRemainder_textview.setText("");
				type0 = setBookTypeImage(mBook.type);
				holder.bookType_image.setBackgroundResource(type0);
				Bitmap coverBt = null;
				coverBt = BitmapFactory.decodeFile(dpubMsg.getIconPath());
				if (coverBt == null) {
					holder.bookCover_image.setBackgroundDrawable(null);
				} else {
					holder.bookCover_image.setBackgroundDrawable(new BitmapDrawable(coverBt));
				}
				// Passing 0 as the start time means the "not yet open" branches of states 1 and 2
				// never apply to local books. An end time of Integer.MAX_VALUE keeps state 3
				// buttons enabled.
				handleBookStateButton(mBook, 0L, Integer.MAX_VALUE, Integer.MAX_VALUE, position, 0);
			} else /** 显示教材的功能处理 **/
			{
				// 某批次中具体每本教材的信息,展示用
				BatchCertByTypeRs certRs = mShowBatchCert.get(position);

				// mBookLibrary lacks an entry when getTheCert could not fetch the book's metadata,
				// because that loop skips failed lookups.
				mBook = mBookLibrary.get(certRs.getUuid());

				// 未获取到书籍信息时显示错误数据
				if (mBook == null) {
					// Fills the cell with zero counts, an error title and a disabled grey button.
					// The early return skips the shared name, label and tag code at the end of
					// this method.
					type0 = setBookTypeImage(1);
					holder.bookCover_image.setBackgroundDrawable(null);
					holder.bookType_image.setBackgroundResource(type0);
					holder.bookTotle_textview.setText("总购买数：" + 0);
					holder.bookRemainder_textview.setText("剩余数：" + 0);

					holder.bookName_textview.setText("错误数据");
					holder.bookPublicingFirmName_testview.setText("");
					holder.bookState_button.setEnabled(false);
					holder.bookState_button.setImageResource(R.drawable.empower_authorization_gray);
					return;
				}

				DpubMsg dpubMsg = mBook.dpubMsg;

				// 加载封面图片
				initCoverImage(dpubMsg.getUuid(), dpubMsg.getIconPath(), holder.bookCover_image);

				holder.bookTotle_textview.setText("总购买数：" + certRs.getSumNum());
				// Remaining count = total bought − used, clamped at 0. For example, " 10 " and "3"
				// give 7 because of the trim, while "10" and "12" give −2, which is shown as 0.
				int remainNum = Integer.parseInt(certRs.getSumNum().trim()) - Integer.parseInt(certRs.getUseNum().trim());
				if (remainNum < 0)
					remainNum = 0;
				holder.bookRemainder_textview.setText("剩余数：" + remainNum);

				// 这里传入的是批次可授权的时间
				if (certRs.getType() == null || certRs.getType().equals("1")) {
					// A null or "1" type counts as a per-quantity licence with an open-ended
					// window from 0 to Long.MAX_VALUE.
					type0 = setBookTypeImage(2);
					handleBookStateButton(mBook, 0l, Long.MAX_VALUE, remainNum, position, 1);
				} else {
					// For year-based entries, the label is the year part of canActiveDate: seconds
					// × 1000 are formatted as yyyy-MM-dd and the text before the first "-" is
					// kept. The button window runs from canActiveDate to endDate.
					time = "购买年份：" + sf.format(Long.parseLong(certRs.getCanActiveDate()) * 1000).split("-")[0];
					type0 = setBookTypeImage(3);
					handleBookStateButton(mBook, Long.parseLong(certRs.getCanActiveDate()),
							Long.parseLong(certRs.getEndDate()), remainNum, position, 1);
				}
				holder.bookType_image.setBackgroundResource(type0);

			}
			
			holder.bookName_textview.setText(mBook.dpubMsg.getName());
			holder.bookPublicingFirmName_testview.setText(time);

			// The position tag is set for reference. The click listeners themselves use the
			// captured position parameter.
			holder.bookState_button.setTag(position);

		}

		/**
		 * 对批次中的书统一处理按钮显示 批次中的书的情况
		 * 
		 * @param position
		 *            位置
		 * */
		private void handleBookStateButton(final ShowBookInf mBook, long canDownLoadTime, long endDownTime,
				int currentRemainNum, final int position, final int bookPageType) {
			// Chooses the button's icon, its enabled flag and its click action from the book's
			// state code, as listed in ShowBookInf. canDownLoadTime and endDownTime are seconds
			// since the epoch.
			switch (mBook.state) {
			// 状态为0的教材进行授权
			case 0:
				// State 0 is unlicensed. The click only acts while a centre is selected, and it
				// uses the batch entry at this position.
				holder.bookState_button.setEnabled(true);
				holder.bookState_button.setImageResource(R.drawable.empower_authorization);
				holder.bookState_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 先判断再授权
						if (mUsersAdapter.selectItem != 0) {
							// A null type is treated as "1", the per-quantity kind, so it binds by
							// device.
							BatchCertByTypeRs batchCertByTypeRs = mShowBatchCert.get(position);
							String type ;
							if(batchCertByTypeRs.getType()==null){
								type = "1";
							}else{
								type = batchCertByTypeRs.getType();
							}
							
							/** 按年份授权时判断是否在授权期内 */
							if (type.equals("2")) {
								// Year-based entries are checked against their window before any
								// network call. Too early and too late each show a toast and stop.
								if (FormatNowTime() < Long.parseLong(batchCertByTypeRs.getCanActiveDate())) {
									mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, "该书未到授权期,不能授权！"));
									return;
								}
								if (FormatNowTime() > Long.parseLong(batchCertByTypeRs.getEndDate())) {
									mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, "该书已超出授权期,不能授权！"));
									return;
								}
							}
							 
							// The arguments are the mode (same as the entry type), the book uuid
							// and the grid position as text. authoResByDevice or authoResByUser
							// parses the position back to update the displayed use count.
							EmpowerTask empowerTask = new EmpowerTask();
							empowerTask.execute(type, batchCertByTypeRs.getUuid(), position+"");
						}
					}
				});
				break;

			// 状态为1的书已授权，不能再授权
			case 1:
				// Before the batch's activation time, the button stays enabled, but its click only
				// shows the "not yet open" toast.
				if (FormatNowTime() < canDownLoadTime) {
					holder.bookState_button.setEnabled(true);
					holder.bookState_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, "该书未到授权期,不能授权！"));
						}
					});
					holder.bookState_button.setImageResource(R.drawable.empower_authorization);

				} else {
					 // After that, the button is disabled. The coloured "licensed" icon appears
					 // only when a centre is selected and the shelf copy's cpUserId equals that
					 // centre's id; every other case gets the grey icon.
					 if (mUsersAdapter.selectItem != 0)
					 {
						 if (mOwnBooks.containsKey(mBook.uuid)) {
							 if(mOwnBooks.get(mBook.uuid).cpUserId!=null && mOwnBooks.get(mBook.uuid).cpUserId.equals(mUsers.get(mUsersAdapter.selectItem).userId))
								 holder.bookState_button.setImageResource(R.drawable.empower_authorized);
							 else
								 holder.bookState_button.setImageResource(R.drawable.empower_authorised_gray);
						} else
							holder.bookState_button.setImageResource(R.drawable.empower_authorised_gray);
					 } else
						 holder.bookState_button.setImageResource(R.drawable.empower_authorised_gray);
					holder.bookState_button.setEnabled(false);
				}
				break;

			// 状态为2的书需要从书架上拿回
			case 2:
				// State 2 (put back) follows the same early-time rule as state 1. Otherwise the
				// button offers to put the book back on the shelf.
				if (FormatNowTime() < canDownLoadTime) {
					holder.bookState_button.setEnabled(true);
					holder.bookState_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, "该书未到授权期,不能授权！"));
						}
					});
					holder.bookState_button.setImageResource(R.drawable.empower_authorization);
				} else {
					holder.bookState_button.setEnabled(true);
					holder.bookState_button.setImageResource(R.drawable.empower_authorization_backbookshelf);
					holder.bookState_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// State 2 only arises in updatePersonalBooks and is copied into
							// mBookLibrary from mOwnBooks, so the book always has an mOwnBooks
							// entry here. On success, both maps are set to state 1 and the grid is
							// rebuilt at once; on failure a toast is shown.
							TextBookSQLiteDatabase bookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
							 if(bookSQLiteDatabase.putBackToShelf(mBook.uuid, localUserId,mUsers.get(mUsersAdapter.selectItem).userId)){
								 mOwnBooks.get(mBook.uuid).state = 1;
								 if(mBookLibrary.get(mBook.uuid)!=null){
									 mBookLibrary.get(mBook.uuid).state=1;
								 }
								 updateShowBooks();
								 mBooksAdapter.notifyDataSetChanged();
							 }else{
								 mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, "放回书架失败，本地数据库错误！"));
							 }
							 bookSQLiteDatabase.close();
						}
					});
				}
				break;

			// 状态为3的书，授权时间到
			case 3:
				// An expired book (state 3) can be licensed again while now is before endDownTime.
				// Unlike state 0, no start-time check is made. For local books endDownTime is
				// Integer.MAX_VALUE, so the button stays enabled, but the click does nothing while
				// index 0 is selected.
				if (FormatNowTime() < endDownTime) {
					holder.bookState_button.setEnabled(true);
					holder.bookState_button.setImageResource(R.drawable.empower_authorization);
					holder.bookState_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mUsersAdapter.selectItem != 0) {
								BatchCertByTypeRs batchCertByTypeRs = mShowBatchCert.get(position);
								EmpowerTask empowerTask = new EmpowerTask();
								String type;
								if(batchCertByTypeRs.getType()==null)
									type = "1";
								else 
									type = batchCertByTypeRs.getType();
								
								empowerTask.execute(type, batchCertByTypeRs.getUuid(), position+"");
							}
						}
					});
				} else {
					holder.bookState_button.setEnabled(false);
					holder.bookState_button.setImageResource(R.drawable.empower_authorization_gray);
				}
				break;
			}
		}

		/**
		 * 设置不同类型的书的图标
		 * 
		 * @param type
		 *            书的类型
		 */
		private int setBookTypeImage(Integer type) {
			// Maps a ShowBookInf type code (0–4) to its badge drawable. Any other value falls back
			// to the cloud-purchase badge.
			int resourceId;
			switch (type) {
			case 0:
				resourceId = R.drawable.empower_localupload;
				break;
			case 1:
				resourceId = R.drawable.empower_cloudplatformtobuy;
				break;
			case 2:
				resourceId = R.drawable.empower_agencypurchasebynumber;
				break;
			case 3:
				resourceId = R.drawable.empower_agencypurchasebyyear;
				break;
			case 4:
				resourceId = R.drawable.empower_learningresourcecentre;
				break;
			default:
				resourceId = R.drawable.empower_cloudplatformtobuy;
				break;
			}

			return resourceId;
		}

		/** 初始化图片 **/
		private void initCoverImage(String uuid, String iconPath, View bookCoverImage) {
			// The cache name is TEXTBOOK_COVER/ematerial_<uuid>, the same path insertOrUpdateBook
			// and LoadImageTask write to, so a cover downloaded once is then read from disk.
			File coverFile = new File(Constant.TEXTBOOK_COVER + File.separator + EMATERIAL_COVER + "_"
					+ uuid);
			if (coverFile.exists()) {
				Bitmap coverBt = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
				if (coverBt != null) {
					bookCoverImage.setBackgroundDrawable(new BitmapDrawable(coverBt));
				} else {
					bookCoverImage.setBackgroundDrawable(null);
				}
			} else {
				bookCoverImage.setBackgroundDrawable(null);
				// The background is cleared first so a recycled cell does not show the previous
				// book's cover while the download runs.
				loadImage(uuid, iconPath, bookCoverImage);
			}
		}

		/** 下载图片 **/
		private void loadImage(String uuid, String url, View vieww) {
			// LoadImageTask expects its arguments in exactly this order: url, uuid, view.
			LoadImageTask imageTask = new LoadImageTask();
			imageTask.execute(url, uuid, vieww);
		}

		private class ViewHolder {

			private ImageView bookCover_image;
			private ImageView bookType_image;

			private ImageButton bookState_button;

			private TextView bookName_textview;
			private TextView bookPublicingFirmName_testview;
			private TextView bookTotle_textview;
			private TextView bookRemainder_textview;
		}
	}

	private Button loginBtn;

	private RelativeLayout leftPannel;
	private FrameLayout bookContent;
	private Button allBooksBtn;
	private Button notInPadBtn;
	private Button backBtn;

	// 书籍的状况0：都显示，1：只显示不在书架上的
	private int bookStateType = 0;
	// 记录新用户添加失败之前的序号
	private int lastPosition;

	/**
	 * Login dialog for adding or reopening a learning-centre account. The actual login runs in
	 * LoginTask off the UI thread.
	 */
	class LoginView extends Dialog {
		private TextView userNameEdit;
		private TextView userPasswordEdit;
		private Button loginBtn;
		private Button ExitBtn;

		private TextBookSQLiteDatabase textBookSQLiteDatabase;

		/**
		 * Uses the setdialog style and builds its views before a caller can call setUserName,
		 * which needs userNameEdit.
		 */
		public LoginView(Context context) {
			super(context, R.style.setdialog);
			setContentView(R.layout.empower_login);
			setTitle(null);
			// 初始化数据库
			textBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
			// 初始化界面
			initView();
		}

		/**
		 * Pre-fills the login name when the dialog is opened for a centre already in the list.
		 */
		public void setUserName(String userNamess) {
			userNameEdit.setText(userNamess);
		}

		/** 初始化新的界面 **/
		private void initView() {
			// Touching outside does not close the dialog, so it ends only through its two buttons:
			// one restores the selection and the other starts a login.
			this.setCanceledOnTouchOutside(false);
			loginBtn = (Button) findViewById(R.id.empower_login_btn);
			userNameEdit = (TextView) findViewById(R.id.empower_login_username_edit);
			userPasswordEdit = (TextView) findViewById(R.id.empower_login_userpassword_edit);
			userPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			ExitBtn = (Button) findViewById(R.id.empower_login_exit);

			ExitBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginView.this.dismiss();
					// Leaving without logging in restores the previously selected user via the
					// handler.
					mHandler.sendMessage(Message.obtain(mHandler, MSG_SETUSERINDEX, lastPosition, 0));
				}
			});

			loginBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The task is started before the dialog is dismissed. LoginTask shows its own
					// progress dialog and reads the field values in login().
					LoginTask loginTask = new LoginTask();
					loginTask.execute();
					LoginView.this.dismiss();
				}
			});
		}

		/**
		 * Runs on LoginTask's background thread and returns the centre's user id on success, or ""
		 * on any failure. An empty field ends the login before the network call. A JSONObject
		 * reply carries an errorcode that is shown as a toast. A CPUser with usertype "0" is
		 * rejected. A valid user is saved, added to the list if new, and has its batch data loaded
		 * before returning.
		 */
		public String login() {

			String loginNameString = userNameEdit.getText().toString().trim();
			String loginPasswordString = userPasswordEdit.getText().toString().trim();

			// 校验返回结果
			boolean checkFlag = checkEditInfos("登录", loginNameString, loginPasswordString);
			if (!checkFlag)
				return "";

			// 得到当前用户的用户对象
			Object userObject = loginPad(loginNameString, loginPasswordString);
			if (userObject instanceof JSONObject) {
				JSONObject jobj = (JSONObject) userObject;
				String error = "";
				try {
					error = jobj.getString("errorcode");
					mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, error));
					mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, error));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				CPUser login_user = (CPUser) userObject;
				// A null user or usertype "0" counts as a failed login, so LoginTask restores the
				// previous selection.
				if (login_user == null || login_user.getUsertype().equals("0")) {
					return "";
				}
				// 将user插入数据库
				CPUserDao.getInstance().saveCPUser(login_user, mContext);
				// A new centre is appended to the end of mUsers, so its index is size - 1. mUsers is
				// the users list's data, so it is rebuilt on the UI thread.
				if(!hasThisUser(login_user.getUserid())){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							updateUsers();
							mUsersAdapter.setSelectItem(mUsers.size()-1);
						}
					});
				}
				// Recorded as the fallback selection for the next failed or cancelled login.
				lastPosition = mUsersAdapter.getSelectItem();
				// 获取批次数据
				getTheCert(login_user);
				// A non-empty id tells LoginTask.onPostExecute to refresh the grid.
				return login_user.getUserid();
			}

			return "";
		}
		/**
		 * Linear search of mUsers by user id, so a centre that logs in again is not appended a
		 * second time.
		 */
		private boolean hasThisUser(String userId) {
			
			for(int i=0;i<mUsers.size();i++){
				if(mUsers.get(i).userId.equals(userId))
					return true;
			}
			return false;
		}
		/**
		 * Restores a book the cloud licenses to this account but that is missing from the local
		 * shelf, using the batch type to pick how it is stored again. Type "1" is saved as
		 * download type 2 without a period; type "2" is saved as type 3 with the period captured
		 * in getAuthorUserDpubs. Position −1 makes empowerSuccess write only to the database.
		 */
		private ShowBookInf compareWithEmpowerList(ShowBookInf bookInf, CPUser user, String discipineId) {
			// 找回已经授权但不在书架上的书
			if (mDeteleEmpoweredBookByAgency != null && mDeteleEmpoweredBookByAgency.contains(bookInf.uuid)) {
				if (discipineId.equals("1"))
					empowerSuccess(bookInf.uuid, -1, 2, null, bookInf.cpUserId);
				else if (discipineId.equals("2"))
					empowerSuccess(bookInf.uuid, -1, 3,
							mDeteleEmpoweredBookMap.get(bookInf.uuid), bookInf.cpUserId);

				// The uuid is removed after restoring, so each missing book is restored at most
				// once per screen session. The posted messages reload the shelf from the database
				// and then redraw the grid.
				mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST_SYS, "帮您找回图书！"));
				mDeteleEmpoweredBookByAgency.remove(bookInf.uuid);
				// 显示操作
				bookInf.state = 1;
				mHandler.sendMessage(Message.obtain(mHandler, MSG_PERSONALBOOKS, ""));

				mHandler.sendMessage(Message.obtain(mHandler, MSG_UPDATEBOOKS, ""));
			}
			return bookInf;
		}

		/**
		 * 获取批次书籍和绑定书籍
		 * 
		 * @param user
		 */
		@SuppressWarnings("unchecked")
		public void getTheCert(CPUser user) {
			// Requests every batch entry of this centre with type "0", year "0" and uuid "all". An
			// error reply becomes a toast; otherwise the batch is stored under its user id and
			// every entry's book metadata is loaded into mBookLibrary.
			Object packageObject = getBatchCertByType(user.getUserid(), user.getLoginname(), "0", "0", "all");
			if (packageObject instanceof JSONObject) {
				JSONObject jabj = (JSONObject) packageObject;
				String errorString = "";
				try {
					errorString = jabj.getString("errorcode");
					mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, errorString));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Storing the batch before the loop means updateUserAndBooksData finds this centre
				// afterwards even if some metadata lookups fail.
				if (!(packageObject instanceof JSONObject)) {
					BatchCertByType mBatchCertByType = (BatchCertByType) packageObject;

					List<BatchCertByTypeRs> mBatchCertByTypeRss = mBatchCertByType.getData();
					mBatchCertPerUser.put(mBatchCertByType.getUserId(), mBatchCertByType);
					List<BatchCertByTypeRs> tmp = mBatchCertByTypeRss;
					// 将批次中每本书的信息存入书库
					int s = tmp.size();
					// Each entry costs one getDpubMsg call. Entries with a blank uuid, or whose
					// lookup returns a JSONObject error, are skipped and later shown as error
					// cells.
					for (int i = 0; i < s; i++) {
						if (tmp.get(i).getUuid() == null || tmp.get(i).getUuid().trim().equals(""))
							continue;
						Object object = getDpubMsg(user.getUserid(), tmp.get(i).getUuid());
						// 如果是错误的数据
						if (object instanceof JSONObject) {
							// 跳过出错的书，继续处理其他书
							continue;
						} else {
							// The entry's uuid overwrites the one in the returned metadata, so the
							// library key and dpubMsg always agree.
							DpubMsgRes dpubRes = (DpubMsgRes) object;
							DpubMsg dpubMsg = dpubRes.getData();

							dpubMsg.setUuid(tmp.get(i).getUuid());

							ShowBookInf bookInf = new ShowBookInf();
							bookInf.uuid = tmp.get(i).getUuid();
							bookInf.dpubMsg = dpubMsg;
							bookInf.cpUserId = user.getUserid();

							// Batch type null or "1" maps to display type 2 (by quantity), and any
							// other value maps to type 3 (by year).
							if (tmp.get(i).getType() == null || tmp.get(i).getType().equals("1"))
								bookInf.type = 2;
							else
								bookInf.type = 3;

							// 自己书架上已有的书沿用其状态，否则为未授权
							if (mOwnBooks.containsKey(bookInf.uuid))
								bookInf.state = mOwnBooks.get(bookInf.uuid).state;
							else{
								// Books not on the shelf start as unlicensed (state 0), unless
								// compareWithEmpowerList finds them already licensed and restores
								// them as state 1.
								bookInf.state = 0;
								bookInf = compareWithEmpowerList(bookInf, user, tmp.get(i).getType());
							}
							mBookLibrary.put(bookInf.uuid, bookInf);
						}
					}
				}
			}
		}

		// ==========获取个人授权码数据
		public Object getPersonCert(String userid, String udid, String loginName) {
			// Asks the cloud service for personal licence codes of a user on the device given by
			// udid and returns the raw reply object.
			CloudPlatformsUtils mCloudPlatformsUtils = new CloudPlatformsUtils(mContext);
			Object packageObject = mCloudPlatformsUtils.getCloudMessage("itname=getPersonCert", "userid=" + userid,
					"udid=" + udid, "loginname=" + loginName);
			return packageObject;
		}

		// ==========获取批次授权码数据
		public Object getBatchCert(String userid, String loginName, String type, String canActiveYear, String uuid) {
			// Asks the cloud service for batch licence codes of one centre, filtered by type,
			// activation year and uuid, and returns the raw reply.
			CloudPlatformsUtils mCloudPlatformsUtils = new CloudPlatformsUtils(mContext);
			Object packageObject = mCloudPlatformsUtils.getCloudMessage("itname=getBatchCert", "type=" + type,
					"learningCenterId=" + userid, "learningCenterLoginname=" + loginName,
					"canActiveYear=" + canActiveYear, "uuid=" + uuid);
			return packageObject;
		}

		// ==========根据选择的类型获取批次授权码数据
		public Object getBatchCertByType(String learningCenterId, String learningCenterLoginname, String type,
				String canActiveYear, String uuid) {
			// Same query as getBatchCert under the getBatchCertByType interface. getTheCert reads
			// a JSONObject reply as an error and any other reply as a BatchCertByType.
			CloudPlatformsUtils mCloudPlatformsUtils = new CloudPlatformsUtils(mContext);
			Object packageObject = mCloudPlatformsUtils.getCloudMessage("itname=getBatchCertByType",
					"learningCenterId=" + learningCenterId, "learningCenterLoginname=" + learningCenterLoginname,
					"type=" + type, "canActiveYear=" + canActiveYear, "uuid=" + uuid);
			return packageObject;
		}

		// ===================登陆学习中心
		public Object loginPad(String loginname, String password) {
			// Sends the credentials together with fixed device fields and this device's id.
			// login() treats a JSONObject reply as an error and any other reply as a CPUser.
			CloudPlatformsUtils mCloudPlatformsUtils = new CloudPlatformsUtils(mContext);
			Object packageObject = mCloudPlatformsUtils.getCloudMessage("itname=login", "loginname=" + loginname,
					"pwd=" + password, "deviceversion=" + "1", "devicetype=" + "android", "os=" + "3.2", "isYueyu="
							+ "0", "gps=" + "24,34", "udid=" + AndroidUtils.getDeviceId(mContext), "udidtype=" + "2",
					"noscode=" + "no");
			return packageObject;
		}

		/**
		 * 校验输入数据
		 * 
		 * @param type
		 *            操作类型
		 * @param loginName
		 *            用户名
		 * @param loginPass
		 *            用户密码
		 */
		public boolean checkEditInfos(String type, String loginName, String loginPass) {
			// Validates the two fields and shows a toast naming the operation for each empty case.
			// For example, a name with an empty password asks for the password. Only two non-empty
			// values return true.
			String showmsg = "";
			if (loginName.equals("") && loginPass.equals("")) {
				showmsg = "请输入用户名和密码后再进行" + type + "操作";
				mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, showmsg));
				return false;
			} else if (!loginName.equals("") && loginPass.equals("")) {
				showmsg = "请输入密码后再进行" + type + "操作";
				mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, showmsg));
				return false;
			} else if (loginName.equals("") && !loginPass.equals("")) {
				showmsg = "请输入用户名后再进行" + type + "操作";
				mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, showmsg));
				return false;
			}
			return true;
		}

		/**
		 * onPreExecute shows progress and samples the network check on the UI thread.
		 * doInBackground returns null with no network, otherwise login()'s result. onPostExecute
		 * hides progress, then refreshes the grid for a non-empty id or restores the previous
		 * selection.
		 */
		class LoginTask extends AsyncTask<Void, Integer, String> {

			@Override
			protected void onPreExecute() {
				mHandler.sendMessage(Message.obtain(mHandler, MSG_PROGRESS_SHOW, ""));
				isWifiConnected = HttpUtils.checkWiFiActive(mContext);
			}

			@Override
			protected String doInBackground(Void... params) {
				if (!isWifiConnected) {
					mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, "没有连接网络"));
					return null;
				} else {
					return login();
				}

			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(String result) {
				mHandler.sendMessage(Message.obtain(mHandler, MSG_PROGRESS_HIDE, ""));
				if (result != null && !result.equals("")) {
					mHandler.sendMessage(Message.obtain(mHandler, MSG_UPDATEBOOKS, ""));
				} else {
					mHandler.sendMessage(Message.obtain(mHandler, MSG_SETUSERINDEX, lastPosition, 0));
				}
			}

		}

	}

	/*** 获取到授权的书的列表 */
	class EmpowerTask extends AsyncTask<String, Integer, Void> {

		/**
		 * Shows progress and samples the network state on the UI thread before doInBackground
		 * reads isWifiConnected.
		 */
		@Override
		protected void onPreExecute() {
			mHandler.sendMessage(Message.obtain(mHandler, MSG_PROGRESS_SHOW, ""));
			isWifiConnected = HttpUtils.checkWiFiActive(mContext);
		}

		@Override
		protected Void doInBackground(String... params) {

			// With no network no mode runs, and onPostExecute still hides progress and refreshes
			// the grid.
			if (!isWifiConnected) {
				mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, "没有连接网络"));
			} else if (params[0].equals(EMPOWER_GETGETAUTHORUSERDPUBS)) {
				// 查询已授权给本用户的书
				getAuthorUserDpubs();
			} 
			
			else if (params[0].equals(EMPOWERMODE_AUTHORESBYDEVICE)) {
				
				// The target centre is the user selected when the task runs, and its id is passed
				// both as the centre id and as the owner recorded on the book.
				String cpUserId = mUsers.get(mUsersAdapter.getSelectItem()).userId;
				int postion = Integer.parseInt(params[2]);
				
				authoResByDevice(params[1], mUsers.get(mUsersAdapter.getSelectItem()).userId,
						mUsers.get(mUsersAdapter.getSelectItem()).userName,postion,cpUserId);
			} else if (params[0].equals(EMPOWERMODE_AUTHORESBYUSER)) {
				
				String cpUserId = mUsers.get(mUsersAdapter.getSelectItem()).userId;
				int postion = Integer.parseInt(params[2]);
				
				authoResByUser(params[1], mUsers.get(mUsersAdapter.getSelectItem()).userId,
						mUsers.get(mUsersAdapter.getSelectItem()).userName,postion,cpUserId);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			mHandler.sendMessage(Message.obtain(mHandler, MSG_PROGRESS_HIDE, ""));
			// Runs after every mode, so the grid always redraws with any counts or states changed
			// in the background.
			mHandler.sendMessage(Message.obtain(mHandler, MSG_UPDATEBOOKS, ""));
		}

		/**
		 * Fetches the books the cloud licenses to this account, in two JSON array strings:
		 * device-bound and user-bound. Every non-empty uuid goes into mALLEmpoweredBookByAgency,
		 * and those not in mOwnBooks go into mDeteleEmpoweredBookByAgency for restoring later.
		 */
		@SuppressWarnings("unchecked")
		private void getAuthorUserDpubs() {
			CloudPlatformsUtils mCloudPlatformsUtils = new CloudPlatformsUtils(mContext);
			Object object = mCloudPlatformsUtils.getCloudMessage("itname=getAuthorUserDpubs", "userId=" + localUserId,
					"loginName=" + localUserName, "type=" + "0", "udid="
							+ AndroidUtils.getDeviceId(mContext));
			// A JSONObject reply is an error, and its errorcode text is shown as a toast.
			if (object instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) object;
				String error1 = "";
				try {
					error1 = jsonObject.getString("errorcode");
					@SuppressWarnings("unused")
					boolean ss = error1!=null && error1.contains("网络情况不佳，连接超时，请稍候再次尝试");
					mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, error1));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AuthorUserDpubs bindInf = (AuthorUserDpubs) object;
				// 绑定设备的授权书
				String authorUserDpubsStrings = bindInf.getBindUdidData();

				// Null, empty and all-whitespace strings are skipped. A JSONException stops the
				// rest of that array, but uuids added before it remain.
				if (authorUserDpubsStrings != null && !authorUserDpubsStrings.equals("")
						&& !authorUserDpubsStrings.trim().equals("")) {

					try {
						JSONArray jsonArray = new JSONArray(authorUserDpubsStrings);
						String uuid;

						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
							uuid = jsonObject.getString("uuid");

							if (!uuid.equals("")) {
								mALLEmpoweredBookByAgency.add(uuid);
								if (!mOwnBooks.keySet().contains(uuid))
									mDeteleEmpoweredBookByAgency.add(uuid);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// 绑定用户的授权书
				String authorBindUserDataString = bindInf.getBindUserData();

				if (authorBindUserDataString != null && !authorBindUserDataString.equals("")
						&& !authorBindUserDataString.trim().equals("")) {
					try {
						JSONArray jsonArray = new JSONArray(authorBindUserDataString);
						String uuid;

						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());

							uuid = jsonObject.getString("uuid");

							// User-bound entries carry a licence period. It is kept for books
							// missing from the shelf so a later restore can store them as
							// year-based (type 3) with the right dates.
							AuthoResByUserMsg authoResByUserMsg = new AuthoResByUserMsg();
							authoResByUserMsg.setBeginDate(jsonObject.getString("beginDate"));
							authoResByUserMsg.setEndDate(jsonObject.getString("endDate"));
							authoResByUserMsg.setEndDateExtend(jsonObject.getString("endDateExtend"));
							authoResByUserMsg.setUseEndTime(jsonObject.getString("canActiveDate"));

							if (!uuid.equals("")) {
								mALLEmpoweredBookByAgency.add(uuid);
								
								if (!mOwnBooks.keySet().contains(uuid)) {
									mDeteleEmpoweredBookByAgency.add(uuid);
									mDeteleEmpoweredBookMap.put(uuid, authoResByUserMsg);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Binds a book to this account through the selected centre. A JSONObject reply is a failure:
	 * its "msg" is shown if present, else its "errorcode". Any other reply is an
	 * AuthoResByUserMsg, handed to empowerSuccess as download type 3 with the licence dates.
	 */
	@SuppressWarnings("deprecation")
	private boolean authoResByUser(final String uuid, String userID, String userName,int position, String cpuserId) {

		boolean isTrue = false;
		CloudPlatformsUtils mCloudPlatformsUtils = new CloudPlatformsUtils(mContext);
		String itname = "itname=authoResByUser";

		Object packageObject = mCloudPlatformsUtils.getCloudMessage(itname, "learningCentetId=" + userID,
				"learningCenterLoginName=" + userName, "userId=" + localUserId, "userLoginName=" + localUserName,
				"uuid=" + uuid, "Itver=" + "1.1");
		if (packageObject instanceof JSONObject) {
			JSONObject jobj = (JSONObject) packageObject;
			String error = "";
			if (jobj.has("msg")) {
				try {
					error = jobj.getString("msg");
					mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, error));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (jobj.has("errorcode")) {
				try {
					error = jobj.getString("errorcode");
					mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, error));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else {
			AuthoResByUserMsg mAuthoResByUserMsg = (AuthoResByUserMsg) packageObject;
			isTrue = empowerSuccess(uuid, position, 3, mAuthoResByUserMsg, cpuserId);
		}
		return isTrue;
	}

	/**
	 * Binds a book to this device through the selected centre. The reply is read as a JSONObject
	 * carrying either "errorcode" or "msg". Only the exact success message leads to empowerSuccess
	 * with download type 2; any other msg returns false with no toast.
	 */
	@SuppressWarnings("deprecation")
	private boolean authoResByDevice(String uuid, String userID, String userName, int postion, String cpuserId) {
		boolean isTrue = false;
		CloudPlatformsUtils mCloudPlatformsUtils = new CloudPlatformsUtils(mContext);
		String itname = "itname=bindUuid";

		String uuid0 = "uuid=" + uuid;
		// 调用API所需要的设备唯一标识
		String udid0 = "udid=" + AndroidUtils.getDeviceId(mContext);

		// udid类型
		String udidtype = "udidtype=" + "2";
		// 用户id
		String userid = "userid=" + userID;
		// 用户登录名loginname
		String loginname = "loginname=" + userName;

		Object packageObject = mCloudPlatformsUtils.getCloudMessage(itname, uuid0, udid0, udidtype, userid, loginname);

		JSONObject jobj = (JSONObject) packageObject;
		String error = "";
		if (jobj.has("errorcode")) {
			try {
				error = jobj.getString("errorcode");
				mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, error));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (jobj.has("msg")) {
			try {
				error = jobj.getString("msg");
				if (error.equals("授权成功")) {
					isTrue = true;
					// The result of empowerSuccess replaces the true set above, so a failed local
					// save reports false.
					isTrue = empowerSuccess(uuid, postion, 2, null, cpuserId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isTrue;
	}

	/**
	 * 成功后的处理过程
	 * 
	 * @param uuid
	 *            uuid
	 * @param authoResByUserMsg
	 *            授权期限
	 * @param downloadType
	 *            下载类型
	 */
	private boolean empowerSuccess(String uuid, int position, int downloadType, AuthoResByUserMsg authoResByUserMsg,
			String cpUserId) {

		// Saves the book to the database first. With a position of 0 or more it also increments
		// the displayed batch entry's use count, for example from "3" to "4", which lowers the
		// shown remainder by one. It then marks the library entry licensed and posts a reload.
		// Position −1, used by compareWithEmpowerList, only writes the database.
		boolean isTrue = insertOrUpdateBook(uuid, downloadType, authoResByUserMsg, cpUserId);
		// 存入数据库后更新显示数据，位置小于0时只存入数据库
		if (isTrue && position >= 0) {
			// position indexes mShowBatchCert as it was when the grid button was bound.
			int useNum = Integer.parseInt(mShowBatchCert.get(position).getUseNum());
			useNum++;
			mShowBatchCert.get(position).setUseNum(useNum + "");
			ShowBookInf bookInf = mBookLibrary.get(uuid);
			bookInf.state = 1;
			// 如果是按年份授权
			if (downloadType == 3) {

				// For year-based books the end time comes from the server's use-end date, as
				// seconds. If it cannot be parsed, it stays Long.MAX_VALUE.
				Long endTime = Long.MAX_VALUE;
				try {
					endTime = sf.parse(authoResByUserMsg.getUseEndTime()).getTime() / 1000;
				} catch (ParseException e) {
					e.printStackTrace();
				}
				bookInf.endTime = endTime;
			}
			// The same object is put into both maps. The posted MSG_PERSONALBOOKS then reloads
			// mOwnBooks from the database, replacing it with a fresh object.
			mOwnBooks.put(uuid, bookInf);
			mBookLibrary.put(uuid, bookInf);

			// 更新UI
			mHandler.sendMessage(Message.obtain(mHandler, MSG_UPDATEBOOKS, ""));
			// 更新自己的书
			mHandler.sendMessage(Message.obtain(mHandler, MSG_PERSONALBOOKS, ""));
		}
		return isTrue;
	}

	/**
	 * 插入或者更新数据
	 * 
	 * @param uuid
	 */
	private boolean insertOrUpdateBook(String uuid, int downloadType, AuthoResByUserMsg authoResByUserMsg,
			String cpUserId) {

		// 获取
		String msg = "";
		// Fetches the book's metadata from the cloud, builds a TextBook for the local account,
		// caches its cover if needed and inserts or updates the database row. Returns false on a
		// metadata error (shown as a toast) or when the database call reports failure.
		boolean flag = false;
		Object object = getDpubMsg(mUsers.get(mUsersAdapter.getSelectItem()).userId, uuid);
		// 如果是错误数据
		if (object instanceof JSONObject) {
			// The cloud's error code is shown as a toast, and flag stays false.
			JSONObject jobj = (JSONObject) object;
			try {
				msg = jobj.getString("errorcode");
				mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, msg));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			DpubMsgRes dpubRes = (DpubMsgRes) object;
			DpubMsg dpubMsg = dpubRes.getData();

			// 根据服务器返回数据加工文件名
			String extStr = dpubMsg.getFilePath().substring(dpubMsg.getFilePath().lastIndexOf("."));
			String fileNameString = dpubMsg.getName() + extStr;

			// The row is marked licensed, not decompressed, not deleted, owned by localUserId, in
			// the "全部" group, with cpUserId set to the granting centre.
			TextBook textbook = new TextBook();
			textbook.setCoverUrl(dpubMsg.getIconPath());
			textbook.setFileUrl(dpubMsg.getFilePath());
			textbook.setTextBookName(dpubMsg.getName());
			textbook.setFileName(fileNameString);
			textbook.setMainxml("");
			textbook.setNetDiskPath(null);
			textbook.setLocalBookName(uuid);
			textbook.setTextBookId(uuid);
			textbook.setDownloadType(downloadType);
			textbook.setFinish(0);
			textbook.setTime(System.currentTimeMillis());
			textbook.setDescription(null);
			/** 授权的书 **/
			textbook.setHasAccredit(1);
			textbook.setHasDeCompressed(0);

			textbook.setGroup("全部");
			textbook.setMeta(null);
			textbook.setUserID(localUserId);

			textbook.setCoverName(null);
			/** 0代表没有被删除 ，1代表被删除 **/
			textbook.setIsDeleted(0);

			textbook.setAuthor(dpubMsg.getAuthor());
			textbook.setFileSize(FileHelper.formatFileSize(dpubMsg.getFilesize()));
			textbook.setBookType(FileHelper.getBookType(dpubMsg.getFilePath()));

			textbook.setCpUserId(cpUserId);
			// Only year-based grants store a period. For download type 3, authoResByUserMsg must
			// therefore be non-null.
			if (downloadType == 3) {
				textbook.setUseEndTime(authoResByUserMsg.getUseEndTime());
				textbook.setBeginDate(authoResByUserMsg.getBeginDate());
				textbook.setEndDate(authoResByUserMsg.getEndDate());
				textbook.setEndDateExtend(authoResByUserMsg.getEndDateExtend());
			}

			String coverPath = Constant.TEXTBOOK_COVER + 
					File.separator + EMATERIAL_COVER + "_" + textbook.getTextBookId();
			
			String fileName = EMATERIAL_COVER + "_" + textbook.getTextBookId();
			File file = new File(coverPath);
			// If the cover is not cached yet, it is downloaded synchronously here; this method
			// runs on a task's background thread.
			if (!file.exists()) {
				// 存本地
				Bitmap bmp = downloadImage(dpubMsg.getIconPath());
				storeInSD(bmp, Constant.TEXTBOOK_COVER, fileName,EMATERIAL_COVER);
			}
			// The local cover path is recorded whether or not the download succeeded.
			// updatePersonalBooks later decodes it and falls back to no cover when decoding fails.
			textbook.setCoverLocal(coverPath);
			TextBookSQLiteDatabase bookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
			flag = bookSQLiteDatabase.insertTextBookOrUpdate(textbook);

			bookSQLiteDatabase.close();
		}
		return flag;
	}

	/**
	 * 获取教材的信息，通过uuid
	 * */
	private Object getDpubMsg(String userId, String uuid) {
		// Looks up one book's metadata by uuid for the given user. Callers read a JSONObject reply
		// as an error and any other reply as a DpubMsgRes.
		CloudPlatformsUtils mCloudPlatformsUtils = new CloudPlatformsUtils(mContext);
		String itname = "itname=getDpubMsg";
		String userId0 = "userId=" + userId;
		String uuid0 = "uuid=" + uuid;
		Object packageObject = mCloudPlatformsUtils.getCloudMessage(itname, userId0, uuid0);
		return packageObject;
	}

	/**
	 * The three arguments are read by index and cast, so callers must pass url, uuid and view in
	 * that order.
	 */
	class LoadImageTask extends AsyncTask<Object, Integer, Void> {

		@Override
		protected Void doInBackground(Object... params) {

			String url = (String) params[0];
			final String uuid = (String) params[1];
			final View vieww = (View) params[2];
			// When a drawable arrives, it is written to the cover cache under ematerial_<uuid>, so
			// later cells read it from disk, and then it is set as the target view's background.
			asyncImageLoader.loadDrawable(url, 0, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					if (imageDrawable != null) {
						storeInSD(((BitmapDrawable) imageDrawable).getBitmap(), Constant.TEXTBOOK_COVER, EMATERIAL_COVER + "_"
								+ uuid,EMATERIAL_COVER);
						vieww.setBackgroundDrawable(imageDrawable);
					}
				}
			});
			return null;

		}
	}

	/**
	 * 把bitmap存储到sdcard中
	 * 
	 * @param bitmap
	 * @param folderPath
	 * @param id
	 * @param ext
	 * @return
	 */
	private String storeInSD(Bitmap bitmap, String folderPath, String id, String ext) {
		// Creates the folder and file if needed and writes the bitmap through BitmapUtils. Returns
		// the file's absolute path on success; if an exception occurs, it is printed and
		// folderPath is returned.
		String path = folderPath;
		File file = new File(folderPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		try {
			file = new File(file, id);
			if (!file.exists()) {
				file.createNewFile();
			}
			BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath());
			path = file.getAbsolutePath();
		} catch (Exception ex) {
			ex.printStackTrace();

		}
		return path;
	}

	@Override
	public void onClick(View v) {
		// Back tells the shelf screen to refresh, closes any progress dialog and finishes.
		// Add-user opens a blank login dialog. The two filter buttons switch bookStateType and
		// rebuild the grid.
		switch (v.getId()) {
		case R.id.empower_back_btn:
			mContext.sendBroadcast(new Intent("com.galvovex.dps.shelfactivity.UPDATE_UI"));
			MyAlertMessage.dismissProgress();
			this.finish();
			break;
		case R.id.empower_adduser_btn:
			LoginView loginView = new LoginView(mContext);
			loginView.show();
			break;
		case R.id.empower_allbooks:
			notInPadBtn.setEnabled(true);
			allBooksBtn.setEnabled(false);
			bookStateType=0;
			updateShowBooks();
			mBooksAdapter.notifyDataSetChanged();
			break;
		case R.id.empower_notinpad:
			notInPadBtn.setEnabled(false);
			allBooksBtn.setEnabled(true);
			bookStateType = 1;
			updateShowBooks();
			mBooksAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * 处理返回的函数
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the same shelf refresh broadcast as the back button before finishing.
		// Returning true for every key consumes all key events, not only back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			mContext.sendBroadcast(new Intent("com.galvovex.dps.shelfactivity.UPDATE_UI"));
			this.finish();
		}

		return true;
	}

	/** 对更新方法的相关处理 **/
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This handler is created with the activity on the main thread, so every case below
			// runs on the UI thread.
			switch (msg.what) {
			case MSG_TOAST:
				MyAlertMessage.showToast(msg.obj + "", mContext);
				break;

			case MSG_UPDATEBOOKS:
				// The show lists are rebuilt from the current maps before the grid is notified, so
				// counts and states changed in the background appear together.
				updateShowBooks();
				mBooksAdapter.notifyDataSetChanged();
				break;
			case MSG_PERSONALBOOKS:
				// Re-reads the local database into mOwnBooks, for example after a book was
				// licensed or restored.
				updatePersonalBooks();
				mBooksAdapter.notifyDataSetChanged();
				break;
			case MSG_PROGRESS_SHOW:
				// The flag keeps overlapping tasks from stacking progress dialogs. Hiding always
				// clears it, even if no dialog was showing.
				if (!mIsProgressShowed) {
					MyAlertMessage.showProgressBar("请稍后", EmpowerActivity.this);
					mIsProgressShowed = true;
				}
				break;
			case MSG_PROGRESS_HIDE:
				if (mIsProgressShowed) {
					MyAlertMessage.dismissProgress();
				}
				mIsProgressShowed = false;
				break;
			case MSG_UPDATEUSERS:
				updateUsers();
				mUsersAdapter.notifyDataSetChanged();
				break;
			case MSG_SETUSERINDEX:
				// arg1 carries the user index to restore, and setSelectItem also rebuilds the grid
				// lists.
				mUsersAdapter.setSelectItem(msg.arg1);
				break;
			case MSG_TOAST_SYS:
				Toast.makeText(mContext, msg.obj + "", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	

	/**
	 * Resets the grid's column count for the new orientation before passing the change on.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		initConfiguration();
		super.onConfigurationChanged(newConfig);
	}

	private void initConfiguration() {
		
		// Landscape shows three books per row, portrait two.
		if (AndroidUtils.isOrientationLandscape(mContext)) {
			mBooksGridview.setNumColumns(3);
		} else {
			mBooksGridview.setNumColumns(2);
		}
	}
	
	/**
	 * Blocking download with a 60-second socket timeout. The body bytes are decoded into a Bitmap,
	 * and any exception yields null.
	 */
	private static Bitmap downloadImage(String url) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request;
		try {
			request = new HttpGet(url);
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(params, 60000);
			request.setParams(params);
			HttpResponse response = httpClient.execute(request);

			byte[] data = EntityUtils.toByteArray(response.getEntity());
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
