package com.galvovex.dps.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.db.cf.business.MsgSQLiteDatabase;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.GKBaseAdapter;
import com.galvovex.dps.main.adapter.ViewHolder;
import com.galvovex.dps.main.bean.MsgBean;
import com.galvovex.dps.main.bean.MsgListBean;
import com.galvovex.dps.main.bean.StatusBean;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的消息列表类
 *
 */
public class MessageListActivity extends Activity implements android.view.View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private MessageListAdapter mAdapter;
	private ListView mListView;
	/**
	 * Selected type, passed to setData on every reload; a value other than 0, 1, 2 or 4 leaves the
	 * adapter's list as it was.
	 */
	private int current;
	private List<MsgBean> itemLists = new ArrayList<>();
	private List<MsgBean> replyLists = new ArrayList<>();
	private List<MsgBean> updateLists = new ArrayList<>();
	private List<MsgBean> noteLists = new ArrayList<>();
	private MsgSQLiteDatabase msgSQLiteDatabase;
	/**
	 * Unread counts per tab. setData rebuilds them from the database, and onItemClick lowers them
	 * in place when an item is first opened.
	 */
	private int reply;
	private int update;
	private int note;
	private View mMsgView;
	private View mReplyView;
	private View mUpdateView;
	private View mNoteView;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Opens the list on the given type; onCreate falls back to 2 when the extra is missing.
	 */
	public static void startActivity(Context ctx, int index) {
		Intent inte = new Intent(ctx, MessageListActivity.class);
		inte.putExtra("type", index);
		ctx.startActivity(inte);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_activity);

		mListView = (ListView) findViewById(R.id.my_message_list);
		mMsgView = findViewById(R.id.my_msg_type);
		mMsgView.setVisibility(View.GONE);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemClickListener(this);
		mAdapter = new MessageListAdapter(this);
		msgSQLiteDatabase = new MsgSQLiteDatabase(this);
		// initTitle must run before setData, because it assigns the three tab views that setData
		// passes to setTabNum.
		initTitle();
		current = getIntent().getIntExtra("type", 2);
		setData(current);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Rebuilds every list and unread count from the database on each call, so repeated calls never
	 * double-count. A message counts as unread only when read is exactly "0". Types other than 1,
	 * 2 and 4 appear only in the combined list.
	 */
	private void setData(int current) {
		itemLists = msgSQLiteDatabase.getMsgList();
		replyLists = new ArrayList<>();
		updateLists = new ArrayList<>();
		noteLists = new ArrayList<>();
		reply = 0;
		update = 0;
		note = 0;
		for (MsgBean msg : itemLists) {
			if ("1".equals(msg.msgtype)) {
				noteLists.add(msg);
				if ("0".equals(msg.read)) {
					note++;
				}
			} else if ("2".equals(msg.msgtype)) {
				replyLists.add(msg);
				if ("0".equals(msg.read)) {
					reply++;
				}
			} else if ("4".equals(msg.msgtype)) {
				updateLists.add(msg);
				if ("0".equals(msg.read)) {
					update++;
				}
			}
		}

		// Each list is sorted on its own, since the per-type lists were filled in database order;
		// the order comes from MsgBean's own comparison.
		Collections.sort(itemLists);
		Collections.sort(replyLists);
		Collections.sort(updateLists);
		Collections.sort(noteLists);
		// Badges are refreshed only after the counts above are final.
		setTabNum(mNoteView);
		setTabNum(mReplyView);
		setTabNum(mUpdateView);

		// 0: all, 1: announcements, 2: feedback replies, 4: resource updates
		switch (current) {
		case 0:
			mAdapter.setItemLists(itemLists);

			((TextView) findViewById(R.id.my_title)).setText("消息中心");
			if (itemLists.size() == 0) {
				Toast.makeText(this, "暂无数据！", Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			mAdapter.setItemLists(noteLists);

			((TextView) findViewById(R.id.my_title)).setText("系统公告");
			if (noteLists.size() == 0) {
				Toast.makeText(this, "暂无数据！", Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			mAdapter.setItemLists(replyLists);

			((TextView) findViewById(R.id.my_title)).setText("反馈回复");
			if (replyLists.size() == 0) {
				Toast.makeText(this, "暂无数据！", Toast.LENGTH_SHORT).show();
			}
			break;
		case 4:
			mAdapter.setItemLists(updateLists);

			((TextView) findViewById(R.id.my_title)).setText("资源更新");
			if (updateLists.size() == 0) {
				Toast.makeText(this, "暂无数据！", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	private void initTitle() {
		findViewById(R.id.return_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mReplyView = findViewById(R.id.my_msg_reply);
		mReplyView.setOnClickListener(this);
		mReplyView.findViewById(R.id.my_notice_image).setBackgroundResource(R.drawable.my_msg_reply);
		((TextView) mReplyView.findViewById(R.id.my_notice_title)).setText("反馈回复");
		setTabNum(mReplyView);

		mUpdateView = findViewById(R.id.my_msg_update);
		mUpdateView.setOnClickListener(this);
		mUpdateView.findViewById(R.id.my_notice_image).setBackgroundResource(R.drawable.my_msg_update);
		((TextView) mUpdateView.findViewById(R.id.my_notice_title)).setText("资源更新");
		setTabNum(mUpdateView);

		mNoteView = findViewById(R.id.my_msg_note);
		mNoteView.setOnClickListener(this);
		mNoteView.findViewById(R.id.my_notice_image).setBackgroundResource(R.drawable.my_msg_note);
		((TextView) mNoteView.findViewById(R.id.my_notice_title)).setText("系统公告");
		setTabNum(mNoteView);

		StatusBarUtil.setColor(this, getResources().getColor(R.color.my_title_bg), 1);
		((RelativeLayout) findViewById(R.id.my_msg_title)).setBackgroundColor((getResources().getColor(R.color.my_title_bg)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen returns to the front, the server list is fetched again and merged
		// into the database.
		loadMsg(true);
	}

	/**
	 * Badge rule: 1 to 99 shows the number, and 100 or more shows an ellipsis. Zero or below hides
	 * both the number and its background. A view with any other id counts as zero and is hidden.
	 */
	private void setTabNum(View view) {
		TextView tv = (TextView) view.findViewById(R.id.my_notice_num);
		View viewImage = view.findViewById(R.id.my_notice_num_image);

		int count = 0;
		switch (view.getId()) {

		case R.id.my_msg_reply:
			count = reply;
			break;
		case R.id.my_msg_update:
			count = update;
			break;
		case R.id.my_msg_note:
			count = note;
			break;

		default:
			break;
		}
		if (count > 0 && count < 100) {
			viewImage.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(count + "");
		} else if (count < 1) {
			viewImage.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
		} else if (count > 99) {
			viewImage.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			tv.setText("···");
		}

	}

	private class MessageListAdapter extends GKBaseAdapter<MsgBean> {

		private DisplayImageOptions options;

		public MessageListAdapter(Context context) {
			super();
			mContext = context;

			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		}

		/**
		 * Content starts hidden on every bind, so a recycled row never keeps another item's
		 * expanded state; onItemClick toggles it.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.my_message_list_item, parent, false);
			}

			ImageView imageIv = (ImageView) ViewHolder.get(convertView, R.id.my_msg_img);

			TextView nameTv = (TextView) ViewHolder.get(convertView, R.id.my_msg_name);
			TextView contentTv = (TextView) ViewHolder.get(convertView, R.id.my_msg_content);
			TextView dateTv = (TextView) ViewHolder.get(convertView, R.id.my_msg_date);

			MsgBean msgBean = mItemLists.get(position);
			nameTv.setText(msgBean.msgtitle);
			// The click handlers read the message back from this tag rather than by position.
			nameTv.setTag(msgBean);
			contentTv.setText(msgBean.msgcontent);
			contentTv.setVisibility(View.GONE);

			dateTv.setText(msgBean.msgtime);
			// Only read == "1" shows the read icon; any other value, null included, shows unread.
			if ("1".equals(msgBean.read)) {
				imageIv.setBackgroundResource(R.drawable.my_msg_read);
			} else {
				imageIv.setBackgroundResource(R.drawable.my_msg_unread);
			}
			return convertView;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		View tv = ViewHolder.get(view, R.id.my_msg_name);
		MsgBean msg = (MsgBean) tv.getTag();
		showDialog(msg);
		// Returning false leaves the long press unconsumed.
		return false;
	}

	private void showDialog(final MsgBean msg) {

		AlertDialog ad = new AlertDialog(this).builder().setTitle("消息操作").setTvGravity(Gravity.CENTER).setItem1("删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delMsg(msg);
			}

		}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		ad.show();

	}

	/**
	 * The local row is deleted before the server is asked, so it stays gone locally whatever the
	 * server replies. The list on screen is redrawn only once the server reports status 1.
	 */
	protected void delMsg(MsgBean msg) {
		msgSQLiteDatabase.deleteMsg(String.valueOf(msg.id));
		itemLists = msgSQLiteDatabase.getMsgList();
		del(msg);
	}

	/**
	 * Only the three tab views switch type; the combined view (0) is reachable only through the
	 * launch extra.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_msg_reply:
			current = 2;
			setData(current);
			break;
		case R.id.my_msg_update:
			current = 4;
			setData(current);
			break;
		case R.id.my_msg_note:
			current = 1;
			setData(current);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		View name = ViewHolder.get(view, R.id.my_msg_name);
		MsgBean msg = (MsgBean) name.getTag();
		TextView tv = (TextView) view.findViewById(R.id.my_msg_content);
		ImageView iv = (ImageView) view.findViewById(R.id.my_msg_img);
		TextView view1 = (TextView) view.findViewById(R.id.my_msg_date);
		// Rows toggle between expanded and collapsed. Marking read happens only when an unread
		// message is expanded, so collapsing and reopening does not decrement twice.
		if (tv.getVisibility() == View.VISIBLE) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			iv.setBackgroundResource(R.drawable.my_msg_read);
			if ("0".equals(msg.read)) {

				// The same MsgBean instance backs the adapter row, so later rebinds keep the read
				// icon without a reload.
				msg.setRead("1");
				update(msg);
				msgSQLiteDatabase.insertOrUpdate(msg);

				// in the combined list, the message's own type decides which tab count drops
				int type = current;
				if (current == 0) {
					try {
						type = Integer.parseInt(msg.msgtype);
					} catch (Exception e) {
					}
				}
				switch (type) {
				case 1:
					note--;
					setTabNum(mNoteView);
					break;

				case 2:
					reply--;
					setTabNum(mReplyView);
					break;

				case 4:
					update--;
					setTabNum(mUpdateView);
					break;
				// Reached for types other than 1, 2 and 4, including an unparsable type in the
				// combined view, where type stays 0. Counts are then rebuilt from the database
				// instead of decremented.
				default:
					setData(current);
					break;
				}
			}
		}
	}

	private void loadMsg(boolean isRefresh) {

		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);

		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url = "http://msg.example/clientInterface/pmController/getMessageInfo.do";
		netWorkTask.execute(url, "userId=" + user.getUserid());
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {

			@Override
			public void onSuccess(String info) {
				MsgListBean msgList = JsonTool.toBean(info, MsgListBean.class);
				// Only status "1" with a non-empty list is merged. Any other reply shows the
				// no-data toast and leaves the database untouched.
				if (msgList != null && "1".equals(msgList.status) && msgList.data != null && msgList.data.size() > 0) {
					for (MsgListBean.MessageBean m : msgList.data) {
						MsgBean msg = new MsgBean();
						msg.msgcontent = m.msg;
						msg.msgtime = m.dateline;
						msg.msgtitle = m.title;
						msg.msgpid = m.pid;
						msg.msgtype = m.source;
						// isnew true maps to unread ("0"), matching the read codes used by setData
						// and the adapter.
						msg.read = m.isnew ? "0" : "1";
						msgSQLiteDatabase.insertOrUpdate(msg);
					}
					setData(current);
				} else {
					Toast.makeText(MessageListActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String errorMsg) {
				LogTag.i(errorMsg);
			}
		});
	}

	/**
	 * Reports a message as read to the server, keyed by msgpid; the caller updates the local row
	 * separately.
	 */
	private void update(MsgBean msg) {

		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);

		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url = "http://msg.example/clientInterface/pmController/getReadMessage.do";
		netWorkTask.execute(url, "userId=" + user.getUserid(), "id=" + msg.msgpid);
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {

			@Override
			public void onSuccess(String info) {
				StatusBean statusBean = JsonTool.toBean(info, StatusBean.class);
				boolean b = statusBean != null && "1".equals(statusBean.status);
			}

			@Override
			public void onError(String errorMsg) {
				LogTag.i(errorMsg);
			}
		});
	}

	/**
	 * Asks the server to delete by msgpid. On status 1 it redraws the current type from the
	 * database.
	 */
	private void del(MsgBean msg) {

		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);

		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url = "http://msg.example/clientInterface/pmController/deleteSingleMessage.do";
		netWorkTask.execute(url, "userId=" + user.getUserid(), "ids=" + msg.msgpid);
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {

			@Override
			public void onSuccess(String info) {
				StatusBean statusBean = JsonTool.toBean(info, StatusBean.class);
				boolean b = statusBean != null && "1".equals(statusBean.status);
				if (b) {
					setData(current);
				}
			}

			@Override
			public void onError(String errorMsg) {
				LogTag.i(errorMsg);
			}
		});
	}

	/**
	 * Broadcasts the new-message action with showMsg false; MessageReceiver sends the same action
	 * with true when a notification is shown.
	 */
	private void setMsgNotice() {
		Intent intent = new Intent();
		intent.putExtra("showMsg", false);
		intent.setAction("com.galvovex.action.newmsg");
		sendBroadcast(intent);
	}

}
