/*
 * Shows the paged book list for one tag id passed in the starting Intent. Pages are fetched by
 * POST from one of four server endpoints, chosen by the active sort button; pull-down reloads page
 * one and pull-up fetches the next page. Each response is checked against a request sequence
 * number, so only the newest request changes the list. Every loaded item is also kept in
 * mItemDatas, which the drop-down popup filters by item form into mTempList. Confirming the popup
 * points the adapter at that filtered list, or back at all loaded items, and tapping a row opens
 * the detail screen for its merchandise id.
 */
package com.galvovex.dps.main.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.CategoryBookListAdapter;
import com.galvovex.dps.main.bean.CategoryBookList;
import com.galvovex.dps.main.category.showmore.CategoryShowMoreActivity;
import com.galvovex.dps.main.home.GoodsDetailActivity;
import com.galvovex.dps.main.home.SearchActivity;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshListView;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CategoryBookListOldActivity extends FragmentActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String COLOR_1 = "#ff6600";
    private static final String COLOR_2 = "#323232";
    private static final int FILTER_REQUEST_CODE = 17523;
    private TextView mTitle;
    private ImageView mBackIv;
    private ProgressBar mProgressBar;

    private TextView filter;
    private EditText searchView;
    private TextView mTvSort1, mTvSort2, mTvSort3, mTvSort4;

    private PullToRefreshListView mPullToRefreshListView;
    private CategoryBookListAdapter mAdapter;

    private TextView mEBook;
    private TextView mPDF;
    private TextView mPPT;
    private TextView mVideo;
    private TextView mVoice;
    private TextView mWord;
    private TextView mCancle;
    private TextView mSure;
    /**
     * Selection flags for the popup chips. Each click method flips its flag together with the
     * chip's selected state, and setReset clears them all.
     */
    private boolean isEbookSelected;
    private boolean isVideoSelected;
    private boolean isVoiceSelected;
    private boolean isWordSelected;
    private boolean isPdfSelected;
    private boolean isPptSelected;
    /**
     * Built once in createRightPopup and shown below rightPoint by showPopup.
     */
    private PopupWindow rightPopup;
    private View rightPoint;

    /**
     * Items of mItemDatas whose form matches any selected chip. setTempListData rebuilds it from
     * scratch each time it runs, and setReset empties it.
     */
    private LinkedList<CategoryBookList.ItemData> mTempList;

    private RelativeLayout allLayout;
    private Context mContext = null;

    private int tagId;

    private String title;

    /**
     * Every item loaded so far across pages, in server order, kept apart from whatever the adapter
     * currently shows. A refresh replaces its contents and a load-more appends to them.
     */
    private LinkedList<CategoryBookList.ItemData> mItemDatas = new LinkedList<CategoryBookList.ItemData>();
    private List<String> typeList = new ArrayList<String>();
    /**
     * Running item count for the popup selection. The chip click methods add or subtract their
     * matching count, and setTempListData overwrites it with the size of the filtered list.
     */
    private int mCount = 0;
    /**
     * True while no chip is selected, meaning Sure shows the whole list. setTempListData sets it
     * false as soon as any chip is selected, Word included.
     */
    private boolean isAll = true;
    /**
     * Ranges from 0 to 3 and picks the endpoint in loadData. It starts at 0, and the four sort
     * buttons set it.
     */
    private int sortFlag = 0;
    /**
     * One-based number of the page last asked for. It is bumped before a load-more request and
     * stepped back if that request fails or returns nothing.
     */
    private int currentPage = 1;
    /**
     * Grows with every request. Callbacks that carry an older number are dropped, so a slow
     * earlier response cannot overwrite a newer sort or refresh.
     */
    private int mRequestSeq = 0;
    /**
     * Items asked for per page; a page shorter than this is taken as the last one.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = getApplicationContext();
        super.onCreate(savedInstanceState);
        // A missing tagId extra gives 0, which is still sent to the server as the tag.
        tagId = getIntent().getIntExtra("tagId", 0);
        // Without a title extra, title stays null and initViews leaves the layout's own title text
        // in place.
        if (getIntent().getStringExtra("title") != null) {
            title = getIntent().getStringExtra("title");
        }
        // Order matters here. Views must be inflated before initViews looks them up, listeners are
        // attached once the fields are bound, and the first load runs last so its callbacks find
        // every view ready.
        initContentView();
        initViews();
        initEvents();
        initData();
    }

    private void initData() {
        loadData(true);
    }

    private void initContentView() {
        // Android requires window features to be requested before setContentView adds the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_category_book_list);
        StatusBarUtil.setColor(this, Color.parseColor("#0099FF"), 1);
    }

    private void initViews() {
        mTitle = (TextView) findViewById(R.id.category_book_list_act_tv_title);
        mProgressBar = (ProgressBar) findViewById(R.id.categoty_booklist_progress_bar);
        rightPoint = findViewById(R.id.view_right_point);
        allLayout = (RelativeLayout) findViewById(R.id.all_layout);
        mBackIv = (ImageView) findViewById(R.id.category_book_list_act_iv_back);
        searchView = (EditText) findViewById(R.id.et_topmenu_search);
        filter = (TextView) findViewById(R.id.tv_topmenu_right);

        mTvSort1 = (TextView) findViewById(R.id.tv_sort_1);
        mTvSort2 = (TextView) findViewById(R.id.tv_sort_2);
        mTvSort3 = (TextView) findViewById(R.id.tv_sort_3);
        mTvSort4 = (TextView) findViewById(R.id.tv_sort_4);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.category_book_list_act_plv);
        // The adapter starts empty and is filled only by loadData callbacks or by setSure.
        mAdapter = new CategoryBookListAdapter(mContext);
        mPullToRefreshListView.setAdapter(mAdapter);
        // Building the popup here means its chip views exist before onClick, showPopup or
        // setTempListData read their selected state.
        createRightPopup(rightPoint);
        if (title != null && !TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }

    }

    private void initEvents() {
        // Pull refresh, row taps and every click, including the popup chips registered in
        // createRightPopup, are all handled by this activity through the single switch in onClick.
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnItemClickListener(this);
        mBackIv.setOnClickListener(this);
        searchView.setOnClickListener(this);
        filter.setOnClickListener(this);

        mTvSort1.setOnClickListener(this);
        mTvSort2.setOnClickListener(this);
        mTvSort3.setOnClickListener(this);
        mTvSort4.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Views from both the main layout and the popup layout arrive here; ids match none of them
        // fall to default and do nothing.
        switch (v.getId()) {
            case R.id.category_book_list_act_iv_back:
                onBackPressed();
                break;
            case R.id.et_topmenu_search:
                gotoSearchActivity();
                break;
            case R.id.tv_topmenu_right:
                showPopup(rightPoint);
                break;

            case R.id.tv_sort_1:
                // The active sort button is disabled so it cannot be tapped again, and the other
                // three are re-enabled. The progress bar shown here is hidden again by either
                // loadData callback, unless that response is stale.
                mTvSort1.setEnabled(false);
                mTvSort2.setEnabled(true);
                mTvSort3.setEnabled(true);
                mTvSort4.setEnabled(true);
                mProgressBar.setVisibility(View.VISIBLE);
                sortFlag = 0;
                loadData(true);
                break;
            case R.id.tv_sort_2:
                mTvSort1.setEnabled(true);
                mTvSort2.setEnabled(false);
                mTvSort3.setEnabled(true);
                mTvSort4.setEnabled(true);
                mProgressBar.setVisibility(View.VISIBLE);
                //按销量
                sortFlag = 1;
                loadData(true);
                break;
            case R.id.tv_sort_3:
                mTvSort1.setEnabled(true);
                mTvSort2.setEnabled(true);
                mTvSort3.setEnabled(false);
                mTvSort4.setEnabled(true);
                mProgressBar.setVisibility(View.VISIBLE);
                //按评论
                sortFlag = 2;
                loadData(true);
                break;
            case R.id.tv_sort_4:
                mTvSort1.setEnabled(true);
                mTvSort2.setEnabled(true);
                mTvSort3.setEnabled(true);
                mTvSort4.setEnabled(false);
                mProgressBar.setVisibility(View.VISIBLE);
                //按上架时间
                sortFlag = 3;
                loadData(true);
                break;


            // Chip taps only toggle the selection; the shown list does not change until tv_sure is
            // tapped.
            case R.id.tv_ebook:
                clickEbook();
                break;
            case R.id.tv_video:
                clickVideo();
                break;
            case R.id.tv_voice:
                clickVioce();
                break;
            case R.id.tv_word:
                clickWord();
                break;
            case R.id.tv_PPT:
                clickPpt();
                break;
            case R.id.tv_PDF:
                clickPdf();
                break;

            // Reset clears the chips and the filtered list but leaves the adapter as it is until
            // Sure is tapped.
            case R.id.tv_reset:
                setReset();
                break;
            case R.id.tv_sure:
                setSure();
                break;

            default:
                break;
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down always starts again from page one with the current sort.
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up asks for the page after currentPage.
        loadData(false);
    }


    private void loadData(final boolean isRefresh) {
        // currentPage moves before the request is sent. For example, with pages 1 to 3 loaded, a
        // pull-up sends pageNo=4.
        if (isRefresh) {
            currentPage = 1;
        } else {
            currentPage++;
        }
        // This request's number is captured in the final local so both callbacks can compare it
        // with the field when they run.
        final int requestSeq = ++mRequestSeq;
        NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
        // All four endpoints take the same tagid, pageSize and pageNo form fields and differ only
        // in the server-side ordering.
        switch (sortFlag) {
            case 0:
                netWorkTask.execute(Formater.formatUrl("books.publisher.example", "ossFront/service/restmodule/getBooksByTagId"), "tagid=" + tagId, "pageSize=" + pageSize, "pageNo=" + currentPage);
                break;
            case 1:
                netWorkTask.execute(Formater.formatUrl("books.publisher.example", "ossFront/service/restmodule/getBooksByTagIdOrderBySalesCount"), "tagid=" + tagId, "pageSize=" + pageSize, "pageNo=" + currentPage);
                break;
            case 2:
                netWorkTask.execute(Formater.formatUrl("books.publisher.example", "ossFront/service/restmodule/getBooksByTagIdOrderByGcomment"), "tagid=" + tagId, "pageSize=" + pageSize, "pageNo=" + currentPage);
                break;
            case 3:
                netWorkTask.execute(Formater.formatUrl("books.publisher.example", "ossFront/service/restmodule/getBooksByTagIdOrderByUpdateTime"), "tagid=" + tagId, "pageSize=" + pageSize, "pageNo=" + currentPage);
                break;
            default:
                break;
        }


        netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {

            @Override
            public void onSuccess(String result) {
                // A newer request has started since this one, for example a sort tap during a
                // pull-up, so this response is ignored and leaves the page counter, list and
                // indicators to the newer request.
                if (requestSeq != mRequestSeq) {
                    return;
                }
                // Ends the pull animation whether the request came from a pull or from a sort
                // button.
                mPullToRefreshListView.onRefreshComplete();
                mProgressBar.setVisibility(View.GONE);
                CategoryBookList bookList = JsonTool.toBean(result, CategoryBookList.class);
                // A load-more only keeps its page number if the status is "1" and the result is
                // non-empty. For example, if pageNo=4 returns an empty list, currentPage goes back
                // to 3 so the next pull-up asks for page 4 again.
                if (!isRefresh && !(("1").equals(bookList.status) && bookList.result != null && bookList.result.size() > 0)) {
                    currentPage--;
                }
                if (("1").equals(bookList.status)) {
                    if (bookList.result != null && bookList.result.size() > 0) {
                        if (isRefresh) {
                            //刷新
                            if (bookList.result.size() < pageSize) {
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            // The adapter and the mItemDatas mirror are both replaced with the
                            // first page, so any earlier filter view is dropped from the screen.
                            mAdapter.setItemLists(bookList.result);
                            mItemDatas.clear();
                            mItemDatas.addAll(bookList.result);

                        } else {
                            //加载更多
                            if (bookList.result.size() < pageSize) {
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            // New items are appended to the adapter's current list and also added
                            // to the full mirror used by the popup filters.
                            mAdapter.addToLast(bookList.result);
                            if (bookList.result != null && bookList.result.size() > 0) {
                                mItemDatas.addAll(bookList.result);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                // An error from a request that has since been superseded is ignored, as in
                // onSuccess.
                if (requestSeq != mRequestSeq) {
                    return;
                }
                LogTag.i(error);
                // A failed load-more gives its page number back so the same page is asked for on
                // the next pull-up.
                if (!isRefresh) {
                    currentPage--;
                }
                mPullToRefreshListView.onRefreshComplete();
                mProgressBar.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<CategoryBookList.ItemData> itemList = mAdapter.getItemLists();
        // The list view's position is one ahead of the adapter's index, so position 1 opens item
        // 0. The id is read from the adapter's current list, which may be a filtered one.
        int bookId = itemList.get(position - 1).merchandiseId;
        gotoBookDetailActivity(bookId + "");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @SuppressLint("NewApi")
    private void createRightPopup(View v) {
        View layout = LayoutInflater.from(this).inflate(R.layout.popup_category_filter, null);
        // The last argument makes the popup focusable, so it takes input while it is shown.
        rightPopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        rightPopup.setBackgroundDrawable(new BitmapDrawable());
        rightPopup.setFocusable(true);
        // Restores the full window alpha that showPopup lowered, however the popup is closed.
        rightPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        mEBook = (TextView) layout.findViewById(R.id.tv_ebook);
        mVideo = (TextView) layout.findViewById(R.id.tv_video);
        mVoice = (TextView) layout.findViewById(R.id.tv_voice);
        mWord = (TextView) layout.findViewById(R.id.tv_word);
        mPPT = (TextView) layout.findViewById(R.id.tv_PPT);
        mPDF = (TextView) layout.findViewById(R.id.tv_PDF);
        mCancle = (TextView) layout.findViewById(R.id.tv_reset);
        mSure = (TextView) layout.findViewById(R.id.tv_sure);


        // Chip, reset and sure clicks go to this activity's onClick, just like the main layout's
        // buttons.
        mEBook.setOnClickListener(this);
        mVideo.setOnClickListener(this);
        mVoice.setOnClickListener(this);
        mWord.setOnClickListener(this);
        mPPT.setOnClickListener(this);
        mPDF.setOnClickListener(this);
        mSure.setOnClickListener(this);
        mCancle.setOnClickListener(this);


    }

    private void showPopup(View v) {
        // Filter state is rebuilt from the chips first, so mTempList, isAll and mCount match what
        // the popup shows.
        setTempListData();
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // 当弹出Popupwindow时，背景变半透明
        lp.alpha = 0.5f;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Drops the popup below the rightPoint anchor, shifted up by one pixel.
        rightPopup.showAsDropDown(v, 0, -1);
    }

    private void gotoSearchActivity() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    private void gotoFilterActivity() {
        CategoryBookList cBookList = new CategoryBookList();
        cBookList.result = mAdapter.getItemLists();
        Intent filterIntent = new Intent(this, CategoryShowMoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("filterData", cBookList);
        bundle.putInt("count", mCount);
        if (typeList.size() > 0) {
            bundle.putStringArrayList("typelist", (ArrayList<String>) typeList);
        }
        filterIntent.putExtras(bundle);
        startActivityForResult(filterIntent, FILTER_REQUEST_CODE);
    }

//---------------------popup start------------------

    /**
     * 电子书
     */
    private void clickEbook() {

        // Counts loaded items whose FileHelper.getBooksType result is 2 or 0. Selecting adds that
        // count to mCount and deselecting subtracts it, so with 3 matches out of 10 loaded items a
        // select then a deselect nets zero, as long as mItemDatas did not change in between.
        int ebookCount = 0;
        if (mItemDatas != null && mItemDatas.size() > 0) {
            int size = mItemDatas.size();
            for (int i = 0; i < size; i++) {
                if (2 == FileHelper.getBooksType(mItemDatas.get(i).goodsForm) || 0 == FileHelper.getBooksType(mItemDatas.get(i).goodsForm)) {
                    ebookCount += 1;
                }
            }
        }

        if (isEbookSelected) {
            mEBook.setSelected(false);
            isEbookSelected = false;
            mCount -= ebookCount;
        } else {
            mEBook.setSelected(true);
            isEbookSelected = true;
            mCount += ebookCount;
        }
    }

    /**
     * 视频
     */
    private void clickVideo() {
        // Same toggle pattern as clickEbook, counting items whose type code is 4.
        int voideCount = 0;
        if (mItemDatas != null && mItemDatas.size() > 0) {
            int size = mItemDatas.size();
            for (int i = 0; i < size; i++) {
                int bookType = FileHelper.getBooksType(mItemDatas.get(i).goodsForm);
                if (4 == bookType) {
                    voideCount += 1;
                }
            }
        }

        if (isVideoSelected) {
            mVideo.setSelected(false);
            isVideoSelected = false;
            mCount -= voideCount;
        } else {
            mVideo.setSelected(true);
            isVideoSelected = true;
            mCount += voideCount;
        }
    }

    /**
     * 音频
     */
    private void clickVioce() {
        // Same toggle pattern, counting items whose type code is 3.
        int voiceCount = 0;
        if (mItemDatas != null && mItemDatas.size() > 0) {
            int size = mItemDatas.size();
            for (int i = 0; i < size; i++) {
                int bookType = FileHelper.getBooksType(mItemDatas.get(i).goodsForm);
                if (3 == bookType) {
                    voiceCount += 1;
                }

            }
        }

        if (isVoiceSelected) {
            mVoice.setSelected(false);
            isVoiceSelected = false;
            mCount -= voiceCount;
        } else {
            mVoice.setSelected(true);
            isVoiceSelected = true;
            mCount += voiceCount;
        }
    }

    /**
     * Word文档
     */
    private void clickWord() {
        if (isWordSelected) {
            mWord.setSelected(false);
            isWordSelected = false;
        } else {
            mWord.setSelected(true);
            isWordSelected = true;
        }
    }

    private void clickPpt() {
        // Same toggle pattern, counting items whose type code is 9.
        int pptCount = 0;
        if (mItemDatas != null && mItemDatas.size() > 0) {
            int size = mItemDatas.size();
            for (int i = 0; i < size; i++) {
                int bookType = FileHelper.getBooksType(mItemDatas.get(i).goodsForm);
                if (9 == bookType) {
                    pptCount += 1;
                }
            }
        }

        if (isPptSelected) {
            mPPT.setSelected(false);
            isPptSelected = false;
            mCount -= pptCount;
        } else {
            mPPT.setSelected(true);
            isPptSelected = true;
            mCount += pptCount;
        }
    }

    private void clickPdf() {
        // Same toggle pattern, counting items whose type code is 1.
        int pdfCount = 0;
        if (mItemDatas != null && mItemDatas.size() > 0) {
            int size = mItemDatas.size();
            for (int i = 0; i < size; i++) {
                int bookType = FileHelper.getBooksType(mItemDatas.get(i).goodsForm);
                if (1 == bookType) {
                    pdfCount += 1;
                }
            }
        }
        if (isPdfSelected) {
            mPDF.setSelected(false);
            isPdfSelected = false;
            mCount -= pdfCount;
        } else {
            mPDF.setSelected(true);
            isPdfSelected = true;
            mCount += pdfCount;
        }
    }

    private void setReset() {
        // Returns the popup to its start state, with no chip selected and an empty filtered list.
        mCount = 0;
        mEBook.setSelected(false);
        mVideo.setSelected(false);
        mVoice.setSelected(false);
        mWord.setSelected(false);
        mPPT.setSelected(false);
        mPDF.setSelected(false);
        isEbookSelected = false;
        isVideoSelected = false;
        isVoiceSelected = false;
        isWordSelected = false;
        isPptSelected = false;
        isPdfSelected = false;
        if (mTempList != null) {
            mTempList.clear();
        }
        isAll = true;//默认下所有都没选中，显示的是所有的书籍
    }

    private void setSure() {
        // The filter is recomputed from the chips at confirm time, so toggles made since the popup
        // opened take effect.
        setTempListData();
        if (isAll) {
            // Non-null items are copied into a new list, so the adapter holds its own list apart
            // from mItemDatas.
            LinkedList<CategoryBookList.ItemData> list = new LinkedList<CategoryBookList.ItemData>();
            if (mItemDatas.size() > 0) {
                for (int i = 0; i < mItemDatas.size(); i++) {
                    CategoryBookList.ItemData itemData = mItemDatas.get(i);
                    if (itemData != null) {
                        list.add(itemData);
                    }
                }
            }
            mAdapter.setItemLists(list);
        } else {
            // Any chip being selected gives a filtered list, which may be empty and then shows no
            // rows.
            if (mTempList != null) {
                mAdapter.setItemLists(mTempList);
            }
        }
        // Dismissing also fires the listener that restores the window alpha.
        rightPopup.dismiss();
    }

    private void setTempListData() {
        int size = mItemDatas.size();
        isAll = true;
        // A new list is made on every call, so no earlier result carries over between filter runs.
        mTempList = new LinkedList<CategoryBookList.ItemData>();

        // Selected types are combined as a union, appended one type at a time. For example, with
        // both the e-book and PDF chips on, all epub or dpub items come first, then all pdf items,
        // not in the loaded order.
        if (mEBook.isSelected()) {//电子书
            isAll = false;
            for (int i = 0; i < size; i++) {
                if (mItemDatas.get(i).goodsForm.equalsIgnoreCase("epub")
                        || mItemDatas.get(i).goodsForm.equalsIgnoreCase("dpub")) {
                    mTempList.add(mItemDatas.get(i));
                }
            }
        }
        if (mVideo.isSelected()) {  //视频
            isAll = false;
            for (int i = 0; i < size; i++) {
                // Each item is checked against every entry of FileHelper.NO_POINT_VIDEO_TYPE
                // without case, and added once for each entry it equals.
                for (int j = 0; j < FileHelper.NO_POINT_VIDEO_TYPE.length; j++) {
                    if (FileHelper.NO_POINT_VIDEO_TYPE[j].equalsIgnoreCase(mItemDatas.get(i).goodsForm)) {
                        mTempList.add(mItemDatas.get(i));
                    }
                }
            }
        }

        if (mVoice.isSelected()) {//音频
            isAll = false;
            for (int i = 0; i < size; i++) {
                // Audio matching works the same way against FileHelper.NO_POINT_AUDIO_TYPE.
                for (int j = 0; j < FileHelper.NO_POINT_AUDIO_TYPE.length; j++) {
                    if (FileHelper.NO_POINT_AUDIO_TYPE[j].equalsIgnoreCase(mItemDatas.get(i).goodsForm)) {
                        mTempList.add(mItemDatas.get(i));
                    }
                }
            }
        }
        if (mWord.isSelected()) {//Word
            isAll = false;
        }
        if (mPPT.isSelected()) {//PPT
            isAll = false;
            for (int i = 0; i < size; i++) {
                // Both ppt and pptx forms count, compared without regard to case.
                if (mItemDatas.get(i).goodsForm.equalsIgnoreCase("ppt") || mItemDatas.get(i).goodsForm.equalsIgnoreCase("pptx")) {
                    mTempList.add(mItemDatas.get(i));
                }
            }
        }
        if (mPDF.isSelected()) {//pdf
            isAll = false;
            for (int i = 0; i < size; i++) {
                if (mItemDatas.get(i).goodsForm.equalsIgnoreCase("pdf")) {
                    mTempList.add(mItemDatas.get(i));
                }
            }
        }
        // After this, mCount holds the size of the combined filtered list, replacing whatever the
        // chip click methods had added up.
        mCount = mTempList.size();
    }

    //---------------popup end--------------

    private void gotoBookDetailActivity(String bookID) {
        // The id travels as a String under the bookId extra; onItemClick always builds it from the
        // int merchandiseId.
        if (bookID != null) {
            Intent intent = new Intent(this, GoodsDetailActivity.class);
            intent.putExtra("bookId", bookID);
            startActivity(intent);
        }
    }

}
