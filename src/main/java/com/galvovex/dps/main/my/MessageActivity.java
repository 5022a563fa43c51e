package com.galvovex.dps.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask.ResponceLintener;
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
 * 个人消息
 *
 */
public class MessageActivity extends Activity implements OnClickListener,
        OnItemClickListener, OnItemLongClickListener {
    private ListView mListView;
    private MessageListAdapter mAdapter;
    private View mReplyView;
    private View mUpdateView;
    private View mNoteView;
    private int reply;
    private int update;
    private int note;
    private int current;

    private MsgSQLiteDatabase msgSQLiteDatabase;
    private List<MsgBean> itemLists = new ArrayList<MsgBean>();
    private List<MsgBean> replyLists = new ArrayList<MsgBean>();
    private List<MsgBean> updateLists = new ArrayList<MsgBean>();
    private List<MsgBean> noteLists = new ArrayList<MsgBean>();

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_message_activity);
        mListView = (ListView) findViewById(R.id.my_message_list);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnItemClickListener(this);
        mAdapter = new MessageListAdapter(MessageActivity.this);

        msgSQLiteDatabase = new MsgSQLiteDatabase(this);

        // initTitle must run before setData, because setData calls setTabNum on mNoteView,
        // mReplyView and mUpdateView, which stay null until initTitle assigns them. mAdapter must
        // also exist first, since setData hands it a list.
        initTitle();
        current = 0;
        setData(current);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Reloads every message from the local database, splits it by msgtype and recounts unread
     * items from zero. Type "1" is a system notice, "2" is a feedback reply and "4" is a resource
     * update. Other types appear only in the full list. A read value of "0" means unread.
     */
    private void setData(int cur) {
        itemLists = msgSQLiteDatabase.getMsgList();
        replyLists = new ArrayList<MsgBean>();
        updateLists = new ArrayList<MsgBean>();
        noteLists = new ArrayList<MsgBean>();
        reply = 0;
        update = 0;
        note = 0;
        for (MsgBean msg : itemLists) {
            if ("1".equals(msg.msgtype)) {
                noteLists.add(msg);
                if ("0".equals(msg.read))
                    note++;
            } else if ("2".equals(msg.msgtype)) {
                replyLists.add(msg);
                if ("0".equals(msg.read))
                    reply++;
            } else if ("4".equals(msg.msgtype)) {
                updateLists.add(msg);
                if ("0".equals(msg.read))
                    update++;
            }
        }
        Collections.sort(itemLists);
        Collections.sort(replyLists);
        Collections.sort(updateLists);
        Collections.sort(noteLists);
        setTabNum(mNoteView);
        setTabNum(mReplyView);
        setTabNum(mUpdateView);

        // cur uses the same codes as msgtype, with 0 meaning all messages. Any other value leaves
        // the adapter showing its previous list.
        switch (cur) {
            case 0:
                mAdapter.setItemLists(itemLists);
                break;
            case 1:
                mAdapter.setItemLists(noteLists);
                break;
            case 2:
                mAdapter.setItemLists(replyLists);
                break;
            case 4:
                mAdapter.setItemLists(updateLists);
                break;
            default:
                break;
        }
    }

    private void initTitle() {
        findViewById(R.id.return_icon).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ((TextView) findViewById(R.id.my_title)).setText("消息中心");
        mReplyView = findViewById(R.id.my_msg_reply);
        mReplyView.setOnClickListener(this);
        mReplyView.findViewById(R.id.my_notice_image).setBackgroundResource(
                R.drawable.my_msg_reply);
        ((TextView) mReplyView.findViewById(R.id.my_notice_title))
                .setText("反馈回复");
        // All counters are still 0 when initTitle runs, so these calls only hide the badges until
        // setData fills in the counts.
        setTabNum(mReplyView);

        mUpdateView = findViewById(R.id.my_msg_update);
        mUpdateView.setOnClickListener(this);
        mUpdateView.findViewById(R.id.my_notice_image).setBackgroundResource(
                R.drawable.my_msg_update);
        ((TextView) mUpdateView.findViewById(R.id.my_notice_title))
                .setText("资源更新");
        setTabNum(mUpdateView);

        mNoteView = findViewById(R.id.my_msg_note);
        mNoteView.setOnClickListener(this);
        mNoteView.findViewById(R.id.my_notice_image).setBackgroundResource(
                R.drawable.my_msg_note);
        ((TextView) mNoteView.findViewById(R.id.my_notice_title))
                .setText("系统公告");
        setTabNum(mNoteView);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.my_title_bg), 1);
        ((RelativeLayout) findViewById(R.id.my_msg_title))
                .setBackgroundColor(getResources().getColor(R.color.my_title_bg));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMsg(true);
    }

    private void setTabNum(View view) {
        int num = 0;
        TextView numText = (TextView) view.findViewById(R.id.my_notice_num);
        View numImage = view.findViewById(R.id.my_notice_num_image);
        switch (view.getId()) {
            case R.id.my_msg_reply:
                num = reply;
                break;
            case R.id.my_msg_update:
                num = update;
                break;
            case R.id.my_msg_note:
                num = note;
                break;
        }

        // 1 to 99 shows the number. 0 or a negative count hides the badge. 100 and above shows
        // "···" instead of the number. A view id outside the three tabs keeps num at 0, so its
        // badge is hidden.
        if (num > 0 && num < 100) {
            numImage.setVisibility(View.VISIBLE);
            numText.setVisibility(View.VISIBLE);
            numText.setText(num + "");
        } else if (num < 1) {
            numImage.setVisibility(View.GONE);
            numText.setVisibility(View.GONE);
        } else if (num > 99) {
            numImage.setVisibility(View.VISIBLE);
            numText.setVisibility(View.VISIBLE);
            numText.setText("···");
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        View tv = ViewHolder.get(view, R.id.my_msg_name);
        final MsgBean msg = (MsgBean) tv.getTag();
        showDialog(msg);
        // Returning true consumes the long press.
        return true;
    }

    private void showDialog(final MsgBean msg) {
        AlertDialog ad = new AlertDialog(this).builder();
        ad.setTitle("消息操作").setTvGravity(Gravity.CENTER).setItem1(
                "删除", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delMsg(msg);
                    }
                }).setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ad.show();
    }

    /**
     * The row is removed from the local database by its local id right away. The server delete
     * uses msgpid, and the visible list is rebuilt only if the server answers with status "1".
     */
    protected void delMsg(MsgBean msg) {
        msgSQLiteDatabase.deleteMsg(String.valueOf(msg.id));
        itemLists = msgSQLiteDatabase.getMsgList();
        del(msg);
    }

    @Override
    public void onClick(View v) {
        // The codes passed here match the msgtype values used when splitting the lists in setData.
        switch (v.getId()) {
            case R.id.my_msg_reply:
                MessageListActivity.startActivity(this, 2);
                break;
            case R.id.my_msg_update:
                MessageListActivity.startActivity(this, 4);
                break;
            case R.id.my_msg_note:
                MessageListActivity.startActivity(this, 1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        View name = ViewHolder.get(view, R.id.my_msg_name);
        MsgBean msg = (MsgBean) name.getTag();
        TextView tv = (TextView) view.findViewById(R.id.my_msg_content);
        ImageView iv = (ImageView) view.findViewById(R.id.my_msg_img);
        TextView dateTv = (TextView) view.findViewById(R.id.my_msg_date);
        // Tapping a row toggles whether its content is shown. The date and image lookups only
        // serve the expanding branch.
        if (tv.getVisibility() == View.VISIBLE) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            iv.setBackgroundResource(R.drawable.my_msg_read);
            // Only the first expansion of an unread row marks it read. The bean from the tag is
            // the same object held in itemLists and in the typed lists, so setRead updates all of
            // them. The local database is written whatever the server replies.
            if ("0".equals(msg.read)) {
                msg.setRead("1");
                update(msg);
                msgSQLiteDatabase.insertOrUpdate(msg);
                // On the all-messages tab the badge to decrement comes from the message's own
                // type. If msgtype does not parse, type stays 0 and the default branch recounts
                // everything through setData.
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
                    default:
                        setData(current);
                }
            }
        }

    }

    /**
     * Runs on every resume, so messages changed on the server while another screen was open show
     * up when the user returns. Each server message is upserted and the lists are rebuilt once at
     * the end.
     */
    private void loadMsg(boolean isRefresh) {
        final ActivateInfos user = ActivateInfosDao.getInstance()
                .getMyActivateInfos(this);
        NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
        String url = "http://api.example/clientInterface/pmController/getMessageInfo.do";
        netWorkTask.execute(new String[]{url,
                "userId=" + user.getUserid()});
        netWorkTask.setResponceLintener(new ResponceLintener() {
            @Override
            public void onSuccess(String response) {
                MsgListBean msgList = JsonTool.toBean(response,
                        MsgListBean.class);
                if (msgList != null && msgList.status != null) {
                    if ("1".equals(msgList.status)) {
                        if (msgList.data != null && msgList.data.size() > 0) {
                            for (MsgListBean.MessageBean m : msgList.data) {
                                MsgBean msg = new MsgBean();
                                msg.msgcontent = m.msg;
                                msg.msgtime = m.dateline;
                                msg.msgtitle = m.title;
                                msg.msgpid = m.pid;
                                msg.msgtype = m.source;
                                // The server flags new messages with isnew, and these are stored
                                // with read "0" so they count toward the unread badges.
                                msg.read = m.isnew ? "0" : "1";
                                msgSQLiteDatabase.insertOrUpdate(msg);
                            }
                            setData(current);
                        } else {
                            // An empty data list, a status other than "1", or a response that does
                            // not parse all show the same no-data toast. The current list is left
                            // unchanged in each case.
                            Toast.makeText(MessageActivity.this, "暂无数据！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MessageActivity.this, "暂无数据！",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MessageActivity.this, "暂无数据！",
                            Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(String error) {
                LogTag.i(error);
            }
        });
    }

    private class MessageListAdapter extends GKBaseAdapter<MsgBean> {
        private DisplayImageOptions options;

        public MessageListAdapter(Context context) {
            mContext = context;
            options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.my_message_list_item, parent, false);
            }

            ImageView imageIv = (ImageView) ViewHolder.get(convertView, R.id.my_msg_img);
            TextView nameTv = (TextView) ViewHolder.get(convertView, R.id.my_msg_name);
            TextView contentTv = (TextView) ViewHolder
                    .get(convertView, R.id.my_msg_content);
            TextView dateTv = (TextView) ViewHolder.get(convertView, R.id.my_msg_date);

            MsgBean msgBean = mItemLists.get(position);
            nameTv.setText(msgBean.msgtitle);
            // The bean is stored on the title view so the click handlers can get it back from the
            // row without using the position.
            nameTv.setTag(msgBean);
            contentTv.setText(msgBean.msgcontent);
            // Recycled rows are always reset to collapsed, so an expanded row does not stay
            // expanded after scrolling.
            contentTv.setVisibility(View.GONE);
            dateTv.setText(msgBean.msgtime);
            // Both branches set the icon so a recycled row never keeps the previous message's read
            // state.
            if ("1".equals(msgBean.read)) {
                imageIv.setBackgroundResource(R.drawable.my_msg_read);
            } else {
                imageIv.setBackgroundResource(R.drawable.my_msg_unread);
            }

            return convertView;
        }
    }

    /**
     * Reports the message as read to the server using msgpid. Local state has already been changed
     * by the caller, and a failed request is only logged.
     */
    private void update(MsgBean msg) {
        final ActivateInfos user = ActivateInfosDao.getInstance()
                .getMyActivateInfos(this);
        NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
        String url = "http://api.example/clientInterface/pmController/getReadMessage.do";
        netWorkTask.execute(new String[]{url,
                "userId=" + user.getUserid(), "id=" + msg.msgpid});
        netWorkTask.setResponceLintener(new ResponceLintener() {
            @Override
            public void onSuccess(String response) {
                StatusBean statusBean = JsonTool.toBean(response,
                        StatusBean.class);
                boolean success = statusBean != null && "1".equals(statusBean.status);
                if (success) {

                }
            }

            @Override
            public void onError(String error) {
                LogTag.i(error);
            }
        });
    }

    /**
     * The server parameter is "ids", and a single msgpid is sent.
     */
    private void del(MsgBean msg) {
        final ActivateInfos user = ActivateInfosDao.getInstance()
                .getMyActivateInfos(this);
        NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
        String url = "http://api.example/clientInterface/pmController/deleteSingleMessage.do";
        netWorkTask.execute(new String[]{url,
                "userId=" + user.getUserid(), "ids=" + msg.msgpid});
        netWorkTask.setResponceLintener(new ResponceLintener() {
            @Override
            public void onSuccess(String response) {
                StatusBean statusBean = JsonTool.toBean(response,
                        StatusBean.class);
                boolean success = statusBean != null && "1".equals(statusBean.status);
                if (success) {
                    setData(current);
                }
            }

            @Override
            public void onError(String error) {
                LogTag.i(error);
            }
        });
    }

    private void setMsgNotice() {
        Intent intent = new Intent();
        intent.putExtra("showMsg", false);
        intent.setAction("com.galvovex.action.newmsg");
        MessageActivity.this.sendBroadcast(intent);

    }

}
