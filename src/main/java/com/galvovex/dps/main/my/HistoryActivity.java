/*
 * Shows the signed-in user's browsing history as a pull-to-refresh list. The list is fetched from
 * the server by login name, sorted, and given a day label on the first entry of each calendar day.
 * Each row stores its HistoryBean as the tag of its favorite icon. Taps, long presses and icon
 * clicks read that tag to open a detail screen, delete one entry, or toggle the favorite on the
 * server. The title bar action clears all history after a confirmation dialog. Every server call
 * is a POST through a NetworkTask whose success and error callbacks update the adapter, icons,
 * spinner or toasts.
 */
package com.galvovex.dps.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.GKBaseAdapter;
import com.galvovex.dps.main.adapter.ViewHolder;
import com.galvovex.dps.main.bean.FavoriteListBean;
import com.galvovex.dps.main.bean.HistoryListBean;
import com.galvovex.dps.main.bean.HistoryListBean.HistoryBean;
import com.galvovex.dps.main.bean.StatusBean;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshListView;
import com.galvovex.dps.utils.AlertTextDialog;
import com.galvovex.dps.utils.IntentUtil;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity is its own listener for pull-to-refresh gestures, view clicks (row favorite icons
 * and the title action), row taps and row long presses.
 */
public class HistoryActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private PullToRefreshListView mPullToRefreshListView;
    private HistoryListAdapter mAdapter;
    private ProgressBar mProgressBar;
    /**
     * Resource ids gathered from the user's favorites list by loadFavData. The shown code only
     * adds to this set and never removes from it.
     */
    private Set<Integer> favIds = new HashSet<>();

    /**
     * Page counter kept by loadData: it is reset to 1 on a refresh and incremented on any other
     * call.
     */
    private int currentPage = 1;
    /**
     * Compared with the number of items returned to pick the list mode. Fewer than 100 items
     * allows only pull-down; 100 or more also allows pull-up.
     */
    private int pageSize = 100;

    /**
     * Convenience launcher, so callers need no extras or flags to open this screen.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, HistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_history_activity);
        // Must run after setContentView, because it looks up the title views in the inflated
        // layout.
        initTitle();
        mProgressBar = (ProgressBar) findViewById(R.id.his_progress_bar);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.my_history_list);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnItemClickListener(this);

        mAdapter = new HistoryListAdapter(this);
        mPullToRefreshListView.setAdapter(mAdapter);

        // Long presses are registered on the inner ListView returned by getRefreshableView, while
        // row taps go through the pull-to-refresh wrapper.
        mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);

        // The first load counts as a refresh, so the page resets to 1 and the adapter's list is
        // replaced.
        loadData(true);

    }

    private void initTitle() {
        findViewById(R.id.return_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.my_title)).setText("我的浏览");
        // The title's action text reads "clear". Its clicks reach onClick through the my_opt case,
        // which asks for confirmation before delAll.
        opt = (TextView)findViewById(R.id.my_opt);
        opt.setText("清空");
        opt.setVisibility(View.VISIBLE);
        opt.setOnClickListener(this);
    }

    private TextView opt;

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar colour is applied again on every resume, so it matches the title
        // background whenever the screen returns to the front.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.my_title_bg), 1);
    }

    /**
     * Binds HistoryBean rows. The context and item list it reads are fields inherited from
     * GKBaseAdapter.
     */
    private class HistoryListAdapter extends GKBaseAdapter<HistoryBean> {
        private DisplayImageOptions options;
        public HistoryListAdapter(Context context) {
            super();
            mContext = context;
            // Covers that fail to load fall back to the default book cover. Images are cached in
            // memory and on disk. RGB_565 uses two bytes per pixel instead of four, which halves
            // bitmap memory.
            options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.book_cover)
                    .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field below is set on both branches. Otherwise a
            // row could keep the previous item's author, date or icon.
            if(convertView ==null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.my_history_list_item, parent, false);
            }
            ImageView imageIv = ViewHolder.get(convertView, R.id.history_img);
            ImageView imageAdd = ViewHolder.get(convertView, R.id.history_add_fav);
            TextView nameTv = ViewHolder.get(convertView, R.id.my_history_name);
            TextView authorTv = ViewHolder.get(convertView, R.id.my_history_author);
            TextView priceTv = ViewHolder.get(convertView, R.id.my_history_price);
            TextView dateTv = ViewHolder.get(convertView, R.id.my_history_date);

            HistoryBean history = mItemLists.get(position);
            // The server sends iconUrl as a relative path, which is appended to the API host.
            ImageLoader.getInstance().displayImage("http://api.example" + history.iconUrl, imageIv, options);
            nameTv.setText(history.merchandiseName);
            // A null or empty author is shown as blank text rather than left unset, which clears
            // any text left over from a recycled row.
            if (history.resourceAuthor == null || "".equals(history.resourceAuthor)) {
                authorTv.setText("");
            } else {
                authorTv.setText(history.resourceAuthor);
            }
            // initDate sets date only on the first entry of each day. A non-null date therefore
            // acts as a day header, and any other row hides the field.
            if (history.date == null) {
                dateTv.setVisibility(View.GONE);
            } else {
                dateTv.setVisibility(View.VISIBLE);
                dateTv.setText(history.date);
            }
            // If discountPrice is null or not numeric, Double.valueOf throws, the exception is
            // caught and result stays "0.00". For example, "12.5" becomes "12.50" and shows as "¥
            // 12.50". "0", or a missing price, shows as free.
            String result = "0.00";
            try {
                result = String.format("%.2f", Double.valueOf(history.discountPrice));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The server's favorite_status chooses the icon and resets the add flag each time the
            // row is bound. addFav reads that flag to choose between removing and adding a
            // favorite.
            if (history.favorite_status == 1) {
                imageAdd.setBackgroundResource(R.drawable.goods_favored);
                history.add = true;
            } else {
                imageAdd.setBackgroundResource(R.drawable.goods_favor);
                history.add = false;
            }
            if ("0.00".equals(result)) {
                priceTv.setText("免费");
            } else {
                priceTv.setText("¥ " + result);
            }
            // The bean travels with the icon, so click handlers can get the row's data from the
            // view alone. Clicks are routed by the history_add_fav id in onClick.
            imageAdd.setTag(history);
            imageAdd.setOnClickListener(HistoryActivity.this);
            return convertView;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("fff","add add cart cart");
        showDialog(ViewHolder.get(view, R.id.history_add_fav));

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("fff","add add cart cart");

        ImageView imageAdd = ViewHolder.get(view, R.id.history_add_fav);

        String resId = "";

        HistoryListBean.HistoryBean history = (HistoryBean)imageAdd.getTag();
        if (history.resourceType == 0
                || history.resourceType == 3
                || history.resourceType == 4) {
            resId = history.merchandiseId + "";
        } else if (history.resourceType == 1) {
            resId = String.valueOf(history.goods_uuid);
        }

        IntentUtil.gotoBookDetailActivity(this, history.resourceType, resId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_add_fav:
                Log.i("fff","add add cart cart");
                addFav(v);
                break;
            case R.id.my_opt:
                Log.i("fff","my_optmy_optmy_optmy_opt");
                showConfirmDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Only the positive button acts, calling delAll. The item line and the cancel button just
     * dismiss the dialog.
     */
    private void showConfirmDialog() {
        new AlertTextDialog(this).builder()
                .setTitle("")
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
                        })
                .show();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        label = getString(R.string.xlistview_header_last_time) + label;
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        label = getString(R.string.xlistview_header_last_time) + label;
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    /**
     * Shows the spinner, adjusts currentPage, then posts the user's login name to fetch the
     * history log. Both callbacks end the refresh animation and hide the spinner.
     */
    private void loadData(final boolean isRefresh) {
        showProgressBar(true);
        if (isRefresh) {
            currentPage = 1;
        } else {
            currentPage++;
        }
        ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);
        // With no activated user there is nothing to request, so the refresh indicator and spinner
        // are stopped here instead of in a callback.
        if (user == null) {
            mPullToRefreshListView.onRefreshComplete();
            showProgressBar(false);
            return;
        }
        NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
        String url = "http://api.example/clientInterface/TbMerchandiseLogClientController/getUserMerchandiseLog.do";
        netWorkTask.execute(new String[]{url, "loginName="+user.getLoginName()});
        netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
            @Override
            public void onSuccess(String result) {
                mPullToRefreshListView.onRefreshComplete();
                showProgressBar(false);
                HistoryListBean favList = JsonTool.toBean(result, HistoryListBean.class);
                // A response counts as data only when it parses, its status is "1" and data is
                // non-empty. Anything else shows a "no data" toast and empties the list.
                if (favList != null && "1".equals(favList.status) && favList.data != null && favList.data.size() > 0) {
                    // 排序分类
                    Collections.sort(favList.data);
                    initDate(favList.data);
                    if (isRefresh) {
                        // For example, 37 items gives PULL_FROM_START, which turns off pull-up,
                        // while 100 items gives BOTH.
                        if (favList.data.size() < pageSize) {
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        // Both branches replace the adapter's whole list with the fetched one.
                        mAdapter.setItemLists(favList.data);
                    } else {
                        if (favList.data.size() < pageSize) {
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        mAdapter.setItemLists(favList.data);
                    }
                } else {
                    Toast.makeText(HistoryActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
                    mAdapter.setItemLists(null);
                }
            }

            @Override
            public void onError(String error) {
                // A failed request is only logged; the list on screen is left as it was.
                LogTag.i(error);
                mPullToRefreshListView.onRefreshComplete();
                showProgressBar(false);
            }
        });
    }

    /**
     * 将List分组
     *
     * @param data
     */
    protected void initDate(List<HistoryBean> data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        String date = "";
        for (HistoryBean hb : data) {
            try {
                Date d = sdf.parse(hb.dateStr);
                String temp = sdf2.format(d);
                if (!temp.equals(date)) {
                    hb.date = temp;
                    date = temp;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts the user id to fetch favorites and adds each favorite's resourceId to favIds. It then
     * calls loadData(true) on success, on an empty or failed response, and on a network error
     * alike.
     */
    private void loadFavData() {
        showProgressBar(true);
        ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);
        if (user != null) {
            NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
            String url = "http://api.example/clientInterface/tbCollectionController/getMyCollectionList.do";
            netWorkTask.execute(new String[]{url, "userId=" + user.getUserid()});
            netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
                @Override
                public void onSuccess(String result) {
                    mPullToRefreshListView.onRefreshComplete();
                    FavoriteListBean favList = JsonTool.toBean(result, FavoriteListBean.class);
                    if (favList != null && "1".equals(favList.status) && favList.data != null && favList.data.size() > 0) {
                        for (FavoriteListBean.FavoriteBean fb : favList.data) {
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

    private void showProgressBar(boolean show) {
        // Guarded because mProgressBar is null until onCreate has looked it up.
        if (mProgressBar != null) {
            if (show) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The view is the clicked favorite icon, whose tag holds the row's bean. The add flag is read
     * once, before the request, so the callback flips the state as it was when the request was
     * sent.
     */
    private void addFav(final View view) {

        final HistoryListBean.HistoryBean history = (HistoryListBean.HistoryBean)view.getTag();
        final boolean del = history.add;

        ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);
        if (user == null) {
            return;
        }
        NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
        String url = "http://api.example";
        // Removing sends the resource uuid as ids. Adding sends it as merchandiseUuid together
        // with resourceType.
        if (del) {
            url += "/clientInterface/tbCollectionController/getRemoveCollectionList.do";
        netWorkTask.execute(new String[]{url, "userId=" + user.getUserid(), "ids=" + history.resourceUuid});
        } else {
            url += "/clientInterface/tbCollectionController/getAddCollectionList.do";
            netWorkTask.execute(new String[]{url, "userId=" + user.getUserid(),
                    "merchandiseUuid=" + history.resourceUuid,"resourceType=" + history.resourceType});
        }
        netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
            @Override
            public void onSuccess(String result) {
                StatusBean status = JsonTool.toBean(result, StatusBean.class);
                // When the response parses, the server's msg is shown and the icon and add flag
                // are flipped. An unparseable response leaves both unchanged.
                if (status != null) {
                    Toast.makeText(HistoryActivity.this, status.msg, Toast.LENGTH_SHORT).show();
                    if (del) {
                        view.setBackgroundResource(R.drawable.goods_favor);
                        history.add = false;
                    } else {
                        view.setBackgroundResource(R.drawable.goods_favored);
                        history.add = true;
                    }
                } else {
                    Toast.makeText(HistoryActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(HistoryActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the login name to delete the user's whole history log. Only a response that parses
     * into a StatusBean clears the list.
     */
    private void delAll() {
        ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(this);
        if (user == null) {
            return;
        }
        NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
        String url = "http://api.example/clientInterface/TbMerchandiseLogClientController/deleteUserMerchandiseLog.do";
        netWorkTask.execute(new String[]{url, "loginName="+user.getLoginName()});
        netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
            @Override
            public void onSuccess(String result) {
                StatusBean status = JsonTool.toBean(result, StatusBean.class);
                if (status != null) {
                    Toast.makeText(HistoryActivity.this, status.msg, Toast.LENGTH_SHORT).show();
                    // Empties the adapter's own list in place, then passes the same list back to
                    // setItemLists so the list view redraws empty.
                    mAdapter.getItemLists().clear();
                    mAdapter.setItemLists(mAdapter.getItemLists());
                } else {
                    Toast.makeText(HistoryActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(HistoryActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The view is the row's favorite icon passed in from the long press. Its bean's id names the
     * log entry to delete. After a parsed response the whole list is reloaded from page 1, not
     * just the row.
     */
    private void delHistory(final View view) {
        final HistoryListBean.HistoryBean history = (HistoryListBean.HistoryBean)view.getTag();
        NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
        String url = "http://api.example/clientInterface/TbMerchandiseLogClientController/deleteMerchandiseLog.do";
        netWorkTask.execute(new String[]{url, "merchandiseLogId=" + history.id});
        netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
            @Override
            public void onSuccess(String result) {
                StatusBean status = JsonTool.toBean(result, StatusBean.class);
                if (status != null) {
                    Toast.makeText(HistoryActivity.this, status.msg, Toast.LENGTH_SHORT).show();
                    loadData(true);
                } else {
                    Toast.makeText(HistoryActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(HistoryActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Long-press menu with a delete item that calls delHistory for the pressed row; the cancel
     * button just dismisses it.
     */
    private void showDialog(final View view) {

        AlertDialog ad =new AlertDialog(this)
                .builder()
                .setTitle("浏览操作")
                .setTvGravity(Gravity.CENTER)
                .setItem1("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delHistory(view);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        ad.show();
    }

}
