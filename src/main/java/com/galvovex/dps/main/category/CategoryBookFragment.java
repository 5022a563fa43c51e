/*
 * Shows a book category screen: a list of category menus with a banner pager as its list header.
 * Both are filled first from JSON cached in shared preferences, then from network requests whose
 * successful responses replace the view data and the cache. Clicking a category tag either opens a
 * book list directly or fetches sub-categories first and opens a third-level screen. Clicking a
 * banner page splits its link into a type prefix and an id and opens the matching detail screen.
 * The host must call setProgressBar before any tag with children is clicked, and may call
 * startAdLoopView, stopAdLoopView and refreshData.
 */
package com.galvovex.dps.main.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.adapter.CategoryBookAdapter;
import com.galvovex.dps.main.bean.BeanAdapter;
import com.galvovex.dps.main.bean.CategoryBanner;
import com.galvovex.dps.main.bean.CategoryBookMenu;
import com.galvovex.dps.main.bean.CategoryBookSubMenu;
import com.galvovex.dps.main.bean.ThirdLevelData;
import com.galvovex.dps.main.category.thirdlevel.CategoryThirdLevelActivity;
import com.galvovex.dps.main.home.GoodsDetailActivity;
import com.galvovex.dps.main.home.SearchActivity;
import com.galvovex.dps.main.home.TopicActivity;
import com.galvovex.dps.main.widget.loopview.AdLoopView;
import com.galvovex.dps.main.widget.loopview.internal.BaseLoopAdapter;
import com.galvovex.dps.main.widget.loopview.internal.LoopData;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.SharedPrefsUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 分类图书fragment
 */
public class CategoryBookFragment extends Fragment implements CategoryBookAdapter.OnCategoryClickListener,
    BaseLoopAdapter.OnItemClickListener {
  public final static String TAG = "CategoryBookFragment";
  private ListView mListView;
  private CategoryBookAdapter mAdapter;
  /**
   * The application context is used for the adapter and for shared preferences; the activity
   * itself is used for inflating the banner header and for the activity-scoped calls.
   */
  protected Context mContext = null;
  protected Activity mActivity = null;

  private AdLoopView mAdLoopView; //循环视图

  private ProgressBar mProgressBar;

  public static CategoryBookFragment newInstance() {
    return new CategoryBookFragment();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mContext = activity.getApplicationContext();
    mActivity = activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_category_book, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The order matters: initEvents needs the adapter and loop view created by initViews, and
    // initData needs the adapter so that cached menu data can be shown at once.
    initViews(view);
    initEvents();
    initData();
  }

  private void initViews(View view) {
    mListView = (ListView) view.findViewById(R.id.frag_category_book_lv_category);
    // The header is added before setAdapter in initListView, because ListView on older platform
    // versions rejects headers added after an adapter is set.
    initLoopView();
    initListView();
  }

  private void initListView() {
    mAdapter = new CategoryBookAdapter(mContext);
    mListView.setAdapter(mAdapter);
  }

  private void initLoopView() {
    FrameLayout loopLayout = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.category_loop_header, null);
    mAdLoopView = (AdLoopView) loopLayout.findViewById(R.id.categoty_frag_loop_vp);
    // The height passes through AndroidUtils.transform. AbsListView.LayoutParams are required
    // because the view becomes a direct child of the ListView as a header.
    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AndroidUtils.transform(180));
    mAdLoopView.setLayoutParams(lp);
    mListView.addHeaderView(mAdLoopView);
    // The banner starts without auto-scrolling; startAdLoopView and stopAdLoopView, called from
    // outside, switch it on and off.
    mAdLoopView.setAutoLoop(false);
  }

  public void stopAdLoopView(){
    if(mAdLoopView != null){
      mAdLoopView.stopAutoLoop();
    }
  }
  
  public void startAdLoopView(){
    if(mAdLoopView != null){
      mAdLoopView.startAutoLoop();
    }
  }

  private void initEvents() {
    mAdapter.setOnCategoryClickListener(this);
    // This registers the fragment as the banner's item listener, so taps on a banner page arrive
    // in onItemClick.
    mAdLoopView.setOnClickListener(this);
  }

  @Override
  public void onItemClick(PagerAdapter parent, View view, int position, int realPosition) {
    // realPosition is used as the index into the loop view's current LoopData items.
    gotoDetailActivity(realPosition);
  }

  @Override
  public void onShowMoreClick(View v, int position) {
    // This only redraws the list; the view and position arguments are not used.
    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void onTableClick(View v, int position, int index, int id) {
    // Here position indexes the first-level list, index indexes that item's childlist, and id is
    // appended to the sub-category request. Since v is cast to TextView for the screen title, the
    // clicked view must be a TextView.
    List<CategoryBookMenu.FirstLevel> list = mAdapter.getItemLists();
    if(list != null && list.size() > 0){
      if(list.get(position).childlist!=null && list.get(position).childlist.size()>0){
        String ishaveChild = list.get(position).childlist.get(index).ishaveChild;
        // The flag is a string, and only the exact value "true" takes the network path; null or
        // any other value falls through to the book list screen.
        if(ishaveChild != null && "true".equals(ishaveChild)){//二级标签
          NetworkTask networkTask = new HttpClientNetworkTask(NetworkTask.GET);
          String url = Formater.formatUrl("books.example",
              "ossFront/service/restcat/getSubMerchandiseCatByPid?pid=") + id;
          networkTask.execute(url);
          // The progress bar is shown once the request is started, and each of the two callbacks
          // hides it again.
          mProgressBar.setVisibility(View.VISIBLE);
          networkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
            @Override
            public void onSuccess(String json) {
              mProgressBar.setVisibility(View.GONE);
              CategoryBookSubMenu categoryMenu = JsonTool.toBean(json, CategoryBookSubMenu.class);
              if (categoryMenu != null && categoryMenu.data != null) {
                // Here the status is compared as the string "1", while the banner response below
                // compares its status as an int.
                if ("1".equals(categoryMenu.status)) {
                  if (categoryMenu.data.size() > 0) {
                    List<ThirdLevelData> dataList = BeanAdapter.getBookThirdLevelData(categoryMenu.data);
                    Intent intent = new Intent(getActivity(), CategoryThirdLevelActivity.class);
                    // The list is cast to Serializable, so the list that BeanAdapter returns must
                    // be serializable or putExtra will not accept it.
                    intent.putExtra("dataList", (Serializable) dataList);
                    intent.putExtra("title", ((TextView)v).getText());
                    intent.putExtra("from", "CategoryBookFragment");
                    startActivity(intent);
                  }else{
                    Intent intent = new Intent(getActivity(), CategoryThirdLevelActivity.class);
                    intent.putExtra("title", ((TextView)v).getText());
                    intent.putExtra("from", "CategoryBookFragment");
                    startActivity(intent);
                  }
                } 
              }
            }

            @Override
            public void onError(String error) {
              mProgressBar.setVisibility(View.GONE);
              // Failures are only printed; the user gets no message, and no screen opens.
              System.out.println(error);
            }
          });
        }else{
          // A tag without children opens the book list directly, with its child id as tagId and no
          // request.
          Intent intent = new Intent(getActivity(), CategoryBookListActivity.class);
          intent.putExtra("tagId", list.get(position).childlist.get(index).id);
          intent.putExtra("title", ((TextView)v).getText());
          startActivity(intent);
        }
      }
    }
  }

  private void initData() {
    initMenuData();
    initLoopData();
  }

  private void initMenuData() {
    //从sp中获取缓存，有则展示，然后从网络获取menu数据刷新sp缓存和页面
    String json = SharedPrefsUtils.getString(mContext, "category_book_data", "");
    if (!TextUtils.isEmpty(json)) {
      CategoryBookMenu categoryFun = JsonTool.toBean(json, CategoryBookMenu.class);
      // Cached JSON that fails to parse, or that has no data, is ignored, and the network request
      // still runs.
      if (categoryFun != null && categoryFun.data != null) {
        if(mAdapter != null){
          mAdapter.setItemLists(categoryFun.data);
        }
      }
    }
    NetworkTask networkTask = new HttpClientNetworkTask(NetworkTask.GET);
    String url = Formater.formatUrl("books.example",
        "ossFront/service/restcat/getMerchandiseCatByPid?fromParamSetType=1");
    networkTask.execute(url);
    networkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
      @Override
      public void onSuccess(String json) {
        CategoryBookMenu categoryMenu = JsonTool.toBean(json, CategoryBookMenu.class);
        if (categoryMenu != null) {
          if ("1".equals(categoryMenu.status)) {
            // The cache is overwritten only when the status is "1", so a failed response leaves
            // the previous cache in place for the next start.
            mAdapter.setItemLists(categoryMenu.data);
            // The raw response string is stored, so the next load parses it again in the cached
            // branch above.
            SharedPrefsUtils.put(mContext, "category_book_data", json);
          }
        }
      }

      @Override
      public void onError(String error) {
        System.out.println(error);
      }
    });
  }

  private void initLoopData() {
    // Banner data is cached under its own key, separate from the menu cache.
    String loopJson = SharedPrefsUtils.getString(mContext, "category_book_loop_data", "");
    if (!TextUtils.isEmpty(loopJson)) {
      CategoryBanner categoryBanner = JsonTool.toBean(loopJson, CategoryBanner.class);
      if (categoryBanner != null && categoryBanner.data != null) {
        LoopData loopData = BeanAdapter.getLoopData(categoryBanner.data);
        if (mAdLoopView != null && loopData != null) {
          mAdLoopView.refreshData(loopData);
        }
      }
    }
    // The banner list is requested by POST, with the form body "categoryType=book" passed as the
    // second execute argument.
    NetworkTask loopTask = new HttpClientNetworkTask(NetworkTask.POST);
    String loopUrl =
        Formater.formatUrl("books.example",
            "clientInterface/tbCategoryBannerClientController/getCategoryBannerClientListByType.do");
    String RequestEntity = "categoryType=book";
    loopTask.execute(loopUrl,RequestEntity);
    loopTask.setResponceLintener(new NetworkTask.ResponceLintener() {
      @Override
      public void onSuccess(String json) {
        CategoryBanner categoryBanner = JsonTool.toBean(json, CategoryBanner.class);
        if (categoryBanner != null) {
          if (1 == categoryBanner.status) {
            LoopData loopData = BeanAdapter.getLoopData(categoryBanner.data);
            if (mAdLoopView != null && loopData != null) {
              mAdLoopView.refreshData(loopData);
            }
            // The response is cached whenever the status is 1, even if no LoopData could be built
            // from it.
            SharedPrefsUtils.put(mContext, "category_book_loop_data", json);
          }
        }
      }

      @Override
      public void onError(String error) {
        System.out.println(error);
      }
    });
  }

  public void setProgressBar(ProgressBar progressBar) {
    this.mProgressBar = progressBar;
  }

  private void gotoSearchActivity() {
    Intent intent = new Intent(getActivity(), SearchActivity.class);
    startActivity(intent);
  }

  /**
   * Each call shows the cached data again and starts two new requests; earlier requests are not
   * cancelled.
   */
  public void refreshData() {
    initMenuData();
    initLoopData();
  }
  
  /**
   * 跳转列表详情
   */
  private void gotoDetailActivity(int position) {
    // The position given here is realPosition from onItemClick, used as the index into the current
    // loopData items.
    if (mAdLoopView != null) {
      LoopData loopData = mAdLoopView.getLoopData();
      if (loopData != null) {
        String link = loopData.items.get(position).link;
        String type = loopData.items.get(position).type;
        if (link == null || TextUtils.isEmpty(link) || type == null)
          return;
        // For example, "book:123" splits into ["book","123"] and opens GoodsDetailActivity with
        // bookId "123". A link without a colon gives one part and returns below.
        String[] arrTag = link.split(":");

        Intent intent = new Intent();
        if(arrTag == null || arrTag.length <= 1)
          return;
        if (arrTag[0] != null && arrTag[0].trim().equals("book")) {
          intent.setClass(getActivity(), GoodsDetailActivity.class);
          intent.putExtra("bookId", arrTag[1]);
          startActivity(intent);
        } else if (arrTag[0] != null && arrTag[0].trim().equals("course")) {
          intent.setClass(getActivity(), CategoryCourseDetailActivity.class);
          // The id is parsed as an int, so a course link such as "course:45" passes 45, while a
          // non-numeric id throws NumberFormatException.
          intent.putExtra("id", Integer.parseInt(arrTag[1]));
          startActivity(intent);
        } else if (arrTag[0] != null && arrTag[0].trim().equals("topic")) {
          intent.setClass(getActivity(), TopicActivity.class);
          // A topic link passes the whole original link, so any extra colons after the prefix do
          // not matter.
          intent.putExtra("topicurl", link);
          startActivity(intent);
        }
      }
    }
  }
}
