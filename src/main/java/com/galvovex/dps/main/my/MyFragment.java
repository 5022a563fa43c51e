/*
 * Shows the signed-in user's personal page: counts of downloads, orders, favourites and other
 * items, the avatar and an unread-message marker, with most tiles opening their own screen. Counts
 * come from three sources: the local textbook database for in-progress downloads, a user-info POST
 * whose first record fills static userBean and the text views, and a message POST whose entries
 * are upserted into the local message database before the unread marker is recomputed from it.
 * Refreshes happen in onResume and whenever the fragment becomes visible to the user, and each
 * network path runs only when locally stored activation info exists. A popup grid of six amounts
 * is built lazily and reused until its close button discards it.
 */
package com.galvovex.dps.main.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.business.MsgSQLiteDatabase;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.founderreader.UnityPlayerNativeActivity;
import com.galvovex.dps.main.bean.MsgBean;
import com.galvovex.dps.main.bean.MsgListBean;
import com.galvovex.dps.main.bean.UserListBean;
import com.galvovex.dps.utils.ARUtil;
import com.galvovex.dps.utils.IntentUtil;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MyFragment extends Fragment implements View.OnClickListener {

    private View mSettingView;

    private View mMessageView;

    private View mPropertyView;

    private View mOrderView;

    private TextView mUsername;

    private TextView mProperty;

    private TextView mFavorite;

    private TextView mHistory;

    private TextView mNote;

    private TextView mShare;

    private View mUnassessView;

    private View mUnpaidView;

    private CircleImageView userImg;

    private View mServiceView;

    private View mScoreView;

    private View mFavoriteView;

    private View mHistoryView;

    private View mNoteView;

    private View mShareView;

    private View mDownloadView;

    private View mSecurityView;

    private View mSuggestView;

    private View mSuggestView1;

    private TextView mTvDownloadCount;

    /**
     * Shared across the app as a static. It is replaced by the first record of each successful
     * user-info response and starts as an empty bean, so readers get default fields until a load
     * succeeds.
     */
    public static UserListBean.UserBean userBean = new UserListBean.UserBean();

    private DisplayImageOptions options;

    /**
     * Order badge counts read by setTabNum. They start at 0 and are overwritten only when the
     * matching server field parses as an integer, so a bad value keeps the previous count.
     */
    private int paid;

    private int unassess;

    private int unpaid;

    private ImageView mIvTopMsgNotice;

    private PopupWindow mPopupWindow;

    /**
     * Created lazily by updateDownloadCount, which can run before onCreateView.
     */
    private TextBookSQLiteDatabase mTextBookSQLiteDatabase;

    /**
     * Created in onCreateView and used by setNoticeImg and loadMsg, so those must not run before
     * the view exists.
     */
    private MsgSQLiteDatabase msgSQLiteDatabase;

    private int mDownloadCount;

    private ImageView mUserLevelIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The tablet and phone layouts must both contain every id that initView looks up, since
        // most lookups are used without a null check.
        if (DPSApplication.isPadTemp) {
            view = inflater.inflate(R.layout.my_fragment_pad, container, false);
        } else {
            view = inflater.inflate(R.layout.my_fragment, container, false);
        }
        initView(view);
        msgSQLiteDatabase = new MsgSQLiteDatabase(getActivity());
        return view;
    }

    /**
     * 显示我的Fragment时刷新下载书的数量和用户信息
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint may arrive before onCreateView, so both callees tolerate missing views:
        // updateDownloadCount checks its text view, and loadData's callback checks each view it
        // touches.
        if (isVisibleToUser) {
            updateDownloadCount();
            loadData();
        }
    }

    public void updateDownloadCount() {
        // Skipped until initView has found the text view. The database helper is then created once
        // and reused.
        if (mTvDownloadCount != null) {
            if (mTextBookSQLiteDatabase == null)
                mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(getActivity());

            // getAllDownloadingBook fills the passed list, and its size becomes the displayed
            // number; for example, three unfinished books show "3".
            ArrayList<TextBook> textBookList = new ArrayList<TextBook>();
            // 只查询下载未完成的
            mTextBookSQLiteDatabase.getAllDownloadingBook(textBookList);
            mTvDownloadCount.setText(textBookList.size() + "");
        }
    }

    private void initView(View view) {
        mIvTopMsgNotice = (ImageView) view.findViewById(R.id.my_msg_image);
        mSettingView = view.findViewById(R.id.my_setting);
        mSettingView.setOnClickListener(this);
        mMessageView = view.findViewById(R.id.my_msg);
        mMessageView.setOnClickListener(this);
        mPropertyView = view.findViewById(R.id.my_property);
        mPropertyView.setOnClickListener(this);
        userImg = (CircleImageView) view.findViewById(R.id.my_user_img);
        userImg.setOnClickListener(this);
        mUserLevelIcon = (ImageView) view.findViewById(R.id.my_user_level_icon);
        mUnpaidView = view.findViewById(R.id.my_unpaid);
        mUnpaidView.setOnClickListener(this);
        // Each of the three order tiles reuses one item layout, so its icon and title are set
        // here. setTabNum then shows whatever count the fields already hold, which is 0 on first
        // creation.
        mUnpaidView.findViewById(R.id.my_notice_image).setBackgroundResource(R.drawable.my_unpaid);
        ((TextView) mUnpaidView.findViewById(R.id.my_notice_title)).setText("待付款");
        setTabNum(mUnpaidView);
        mUnassessView = view.findViewById(R.id.my_unassess);
        mUnassessView.setOnClickListener(this);
        mUnassessView.findViewById(R.id.my_notice_image).setBackgroundResource(R.drawable.my_unassess);
        ((TextView) mUnassessView.findViewById(R.id.my_notice_title)).setText("待评价");
        setTabNum(mUnassessView);
        mServiceView = view.findViewById(R.id.my_paid);
        mServiceView.setOnClickListener(this);
        mServiceView.findViewById(R.id.my_notice_image).setBackgroundResource(R.drawable.my_paid);
        ((TextView) mServiceView.findViewById(R.id.my_notice_title)).setText("已购买");
        setTabNum(mServiceView);
        mScoreView = view.findViewById(R.id.my_score);
        mScoreView.setOnClickListener(this);
        mFavoriteView = view.findViewById(R.id.my_favorite);
        mFavoriteView.setOnClickListener(this);
        mHistoryView = view.findViewById(R.id.my_history);
        mHistoryView.setOnClickListener(this);
        mNoteView = view.findViewById(R.id.my_note);
        mNoteView.setOnClickListener(this);
        mShareView = view.findViewById(R.id.my_share);
        mShareView.setOnClickListener(this);
        mSuggestView = view.findViewById(R.id.my_suggest);
        mSuggestView.setOnClickListener(this);
        mSuggestView1 = view.findViewById(R.id.my_suggest1);
        mSuggestView1.setOnClickListener(this);
        mSecurityView = view.findViewById(R.id.my_security);
        mSecurityView.setOnClickListener(this);
        mOrderView = view.findViewById(R.id.my_orders);
        mOrderView.setOnClickListener(this);
        mDownloadView = view.findViewById(R.id.my_download);
        mDownloadView.setOnClickListener(this);

        mUsername = (TextView) view.findViewById(R.id.fullname);
        mProperty = (TextView) view.findViewById(R.id.my_property_total);
        mFavorite = (TextView) view.findViewById(R.id.my_favorite_total);
        mHistory = (TextView) view.findViewById(R.id.my_history_total);
        mNote = (TextView) view.findViewById(R.id.my_note_total);
        mShare = (TextView) view.findViewById(R.id.my_share_total);
        mTvDownloadCount = (TextView) view.findViewById(R.id.my_download_total);
        // Avatar and level-icon loads use these options: images are cached in memory and on disk
        // and decoded as RGB_565, and the default head icon replaces an empty URI or a failed
        // load.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.icon_head)
                .showImageOnFail(R.drawable.icon_head).build();

        // Fills the download count as soon as the view exists, without waiting for the visibility
        // hint or onResume.
        updateDownloadCount();
    }

    /**
     * num is chosen by the tile's view id. Any id other than the three order tiles leaves it at 0,
     * which hides the badge.
     */
    private void setTabNum(View view) {
        if (view == null)
            return;
        TextView numText = (TextView) view.findViewById(R.id.my_notice_num);
        View numImage = view.findViewById(R.id.my_notice_num_image);
        int num = 0;
        switch (view.getId()) {
            case R.id.my_unpaid:
                num = unpaid;
                break;
            case R.id.my_paid:
                num = paid;
                break;
            case R.id.my_unassess:
                num = unassess;
                break;
            default:
                break;
        }
        // 1 to 99 shows the number, 0 or a negative value hides the badge, and 100 or more shows
        // an ellipsis; for example, unpaid = 150 fails the first two tests and then shows "···".
        if (num > 0 && num < 100) {
            numImage.setVisibility(View.VISIBLE);
            numText.setVisibility(View.VISIBLE);
            numText.setText("" + num);
        } else if (num < 1) {
            numImage.setVisibility(View.GONE);
            numText.setVisibility(View.GONE);
        } else if (num > 99) {
            numImage.setVisibility(View.VISIBLE);
            numText.setVisibility(View.VISIBLE);
            numText.setText("···");
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();

        // Every resume reloads downloads, user info and messages, so returning to the screen
        // brings fresh counts. Together with setUserVisibleHint, this means the user-info request
        // can be sent twice.
        updateDownloadCount();

        loadData();
        loadMsg();
        userImg.invalidate();
        // Sets the marker from the database as it is now. loadMsg's callback calls setNoticeImg
        // again once new messages are stored.
        setNoticeImg();
    }

    /**
     * 从数据库获取数据,设置消息提示图标
     */
    private void setNoticeImg() {
        // Counts rows whose read flag is "0", the value loadMsg stores for messages the server
        // marks as new.
        int msg = msgSQLiteDatabase.getMsgCountByRead("0");
        if (msg > 0) {
            mIvTopMsgNotice.setVisibility(View.VISIBLE);
        } else {
            mIvTopMsgNotice.setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_setting:
                SettingActivity.startActivity(getActivity());
                break;
            case R.id.my_msg:
                MessageActivity.startActivity(getActivity());
                break;
            case R.id.my_orders:
                // OrderActivity's second argument selects the list by tile: 0 for my_orders, 1 for
                // my_paid, 2 for my_unpaid and 3 for my_unassess.
                OrderActivity.startActivity(getActivity(), 0);
                break;
            case R.id.my_user_img:
                UserInfoActivity.startActivity(getActivity());
                break;
            case R.id.my_unpaid:
                OrderActivity.startActivity(getActivity(), 2);
                break;
            case R.id.my_paid:
                OrderActivity.startActivity(getActivity(), 1);
                break;
            case R.id.my_unassess:
                OrderActivity.startActivity(getActivity(), 3);
                break;
            case R.id.my_download:
                IntentUtil.startActivity(getActivity(), MyDownloadActivity.class);
                break;
            case R.id.my_score:
                // The score tile only shows a toast and opens nothing.
                MyAlertMessage.showToast("此功能正在开发中,敬请期待!", getActivity());
                break;
            case R.id.my_favorite:
                FavoriteActivity.startActivity(getActivity());
                break;
            case R.id.my_history:
                HistoryActivity.startActivity(getActivity());
                break;
            case R.id.my_note:
                NotesActivity.startActivity(getActivity());
                break;
            case R.id.my_share:
                ShareActivity.startActivity(getActivity());
                break;
            case R.id.my_suggest1:
                // ARUtil.MODEL is a static shared with the rest of the app, set to "model" before
                // UnityPlayerNativeActivity is launched from this tile.
                ARUtil.MODEL = "model";
                startActivity(new Intent(getActivity(), UnityPlayerNativeActivity.class));
                break;
            case R.id.my_suggest:
                FeedbackActivity.startActivity(getActivity());
                break;
            default:
                break;
        }

    }

    private void loadData() {
        // Does nothing without stored activation info. Otherwise it posts the user's id and
        // updates the page in the callback.
        ActivateInfosDao ad = ActivateInfosDao.getInstance();
        ActivateInfos user = ad.getMyActivateInfos(getActivity());
        if (user != null) {
            NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
            String url = "http://api.example/clientInterface/tbUserInfoClientController/getUserInfoClientList.do";
            netWorkTask.execute(new String[]{url, "userid=" + user.getUserid()});
            netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {

                @Override
                public void onSuccess(String result) {
                    Log.i("bean", result);
                    UserListBean userList = JsonTool.toBean(result, UserListBean.class);
                    // Only status "1" with at least one record is applied; other responses leave
                    // every view and field untouched.
                    if (userList != null && "1".equals(userList.status)) {
                        if (userList.data != null && userList.data.size() > 0) {
                            userBean = userList.data.get(0);
                            // res falls back to "0.00" when androidMoney is null or not a number.
                            // Otherwise it is formatted to two decimals; for example, "12.5"
                            // becomes "12.50".
                            String res = "0.00";
                            try {
                                double dou = Double.valueOf(userBean.androidMoney);
                                res = String.format("%.2f", dou);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Each view is null-checked because the response may arrive when the
                            // view has not been created.
                            if (mUsername != null)
                                mUsername.setText(userBean.loginname);
                            if (mProperty != null)
                                mProperty.setText(res);
                            if (mFavorite != null)
                                mFavorite.setText(userBean.myCollectionNum);
                            if (mHistory != null)
                                mHistory.setText(userBean.mechandiseLogNum);
                            if (mNote != null)
                                mNote.setText(userBean.recordsNum + "");
                            if (mShare != null)
                                mShare.setText((userBean.shareGoodsNum + userBean.recordsSharedNum) + "");
                            try {
                                unassess = Integer.valueOf(userBean.notCreditNum);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                unpaid = Integer.valueOf(userBean.noPayNum);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                paid = Integer.valueOf(userBean.yesPayNum);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The relative face path is appended to the service host, and an empty
                            // or failing image falls back to icon_head through options.
                            if (userImg != null)
                                ImageLoader.getInstance().displayImage("http://api.example" + userBean.face,
                                        userImg, options);
                            // The level icon is hidden when the server sends no icon path;
                            // otherwise it is loaded from the host.
                            if (mUserLevelIcon != null && StringUtil.isEmpty(userBean.userLevelIcon)) {
                                mUserLevelIcon.setVisibility(View.GONE);
                            } else if (mUserLevelIcon != null) {
                                mUserLevelIcon.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage("http://api.example" + userBean.userLevelIcon, mUserLevelIcon, options);
                            }
                            // Badges are redrawn only after all three counts are parsed, since
                            // setTabNum reads the fields.
                            setTabNum(mUnassessView);
                            setTabNum(mUnpaidView);
                            setTabNum(mServiceView);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    LogTag.i(error);
                    // On failure the avatar gets the default head as its background.
                    if (userImg != null)
                        userImg.setBackgroundResource(R.drawable.icon_head);

                }
            });
        }
    }

    /**
     * Lets callers outside this fragment show or hide the unread marker. It is ignored until
     * initView has found the image.
     */
    public void setMsgNotice(boolean isShow) {
        if (mIvTopMsgNotice != null) {
            if (isShow) {
                mIvTopMsgNotice.setVisibility(View.VISIBLE);
            } else {
                mIvTopMsgNotice.setVisibility(View.GONE);
            }
        }
    }

    private void loadMsg() {
        ActivateInfosDao ad = ActivateInfosDao.getInstance();
        ActivateInfos user = ad.getMyActivateInfos(getActivity());
        // Runs only with stored activation info, like loadData.
        if (user != null) {
            NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
            String url = "http://api.example/clientInterface/pmController/getMessageInfo.do";
            netWorkTask.execute(new String[]{url, "userId=" + user.getUserid()});
            netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {

                @Override
                public void onSuccess(String result) {
                    MsgListBean msgList = JsonTool.toBean(result, MsgListBean.class);
                    // An empty or failed response stores nothing and leaves the marker unchanged.
                    if (msgList != null && "1".equals(msgList.status)) {
                        if (msgList.data != null && msgList.data.size() > 0) {
                            for (MsgListBean.MessageBean m : msgList.data) {
                                MsgBean msg = new MsgBean();
                                msg.msgcontent = m.msg;
                                msg.msgtime = m.dateline;
                                msg.msgtitle = m.title;
                                msg.msgpid = m.pid;
                                msg.msgtype = m.source;
                                // isnew maps to read flag "0", the value setNoticeImg counts, so
                                // new messages light the marker. Each message is written through
                                // insertOrUpdate, and the marker is recomputed once after the
                                // whole batch.
                                msg.read = m.isnew ? "0" : "1";
                                msgSQLiteDatabase.insertOrUpdate(msg);
                            }
                            setNoticeImg();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    LogTag.i(error);
                }
            });
        }
    }

    /**
     * Builds or reuses the popup, then shows it at the bottom of the window, offset upward by half
     * the decor view's height.
     */
    public void selectType() {
        createPopulWindow();
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0,
                getActivity().getWindow().getDecorView().getHeight() / 2);
        // Animation, focus and outside touch are set after showing, so update() is called to apply
        // them to the visible popup.
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.getContentView().requestFocus();
        mPopupWindow.update();
    }

    /**
     * On the first call, or after the close button cleared the field, inflates the grid and
     * creates a popup half the window's height. Otherwise it only dismisses the existing popup so
     * selectType can show it again.
     */
    public void createPopulWindow() {
        if (mPopupWindow == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.window_gridview, null);
            GridView gridView = (GridView) contentView.findViewById(R.id.my_property_list);
            ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
            // Each amount yields one grid cell with two labels built from the same number; for
            // example, "6" gives cash "6元" and coin "6币". from and to pair the keys with the
            // cell's two text views in order.
            String[] strs = new String[]{"1", "6", "12", "30", "50", "98"};
            for (String s : strs) {
                HashMap<String, String> hash = new HashMap<String, String>();
                hash.put("cash", s + "元");
                hash.put("coin", s + "币");
                data.add(hash);
            }
            String[] from = new String[]{"cash", "coin"};
            int[] to = new int[]{R.id.my_property_cash, R.id.my_property_coin};
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.grid_item, from, to);
            gridView.setAdapter(adapter);
            // The final false creates the popup non-focusable; selectType turns focus on
            // afterwards.
            mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    getActivity().getWindow().getDecorView().getHeight() / 2, false);
            mPopupWindow.setOnDismissListener(null);
            View close = contentView.findViewById(R.id.my_pop_close);
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dropping the reference after dismissing makes the next selectType build a
                    // fresh popup.
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
            });
        } else {
            mPopupWindow.dismiss();
        }

    }
}
