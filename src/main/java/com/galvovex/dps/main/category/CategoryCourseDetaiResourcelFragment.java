/*
 * Shows a course header (name, code, icon, and a shortened description ending in a styled "...更多"
 * span) above a pull-to-refresh list of the course's specialty entries, which it fetches over
 * HTTP. onAttach keeps the application context and casts the host to CategoryCourseDetailActivity.
 * onCreateView then reads the arguments Bundle, binds views, registers listeners and fills the
 * header, and that last step starts the first load. loadData sends a GET keyed by the argument id.
 * On success it replaces the contents of specialtyList and signals the Handler, which rebuilds the
 * adapter over that same list. Because the adapter reads specialtyList directly, that one list is
 * the state shared by the network callback, the handler and getView.
 */
package com.galvovex.dps.main.category;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.bean.CategoryCourseSpecialty;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshBase;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshListView;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑详情-资源fragment
 */
public class CategoryCourseDetaiResourcelFragment extends Fragment
        implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener {

    public static final String TAG = "CategoryCourseFragment";

    /**
     * Application context rather than the activity; the adapter uses it to inflate row layouts.
     */
    protected Context mContext = null;

    /**
     * Set by the cast in onAttach, so attaching this fragment to any other activity type throws
     * ClassCastException.
     */
    protected CategoryCourseDetailActivity mActivity = null;

    private ImageView resourceIcon;

    private TextView courseName;

    private TextView courseAbstract;

    private TextView courseCode;


    private PullToRefreshListView courseListView;
    private CourseListViewAdapter mAdapter;

    /**
     * The same instance is cleared and refilled, never reassigned, so any adapter built over it
     * sees the new rows after a reload.
     */
    private List<CategoryCourseSpecialty.Specialty> specialtyList = new ArrayList<CategoryCourseSpecialty.Specialty>();

    /**
     * Created without a Looper argument, so it runs on the thread that constructed the fragment;
     * message 0 is the only case handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Builds a fresh adapter over the same list and sets it, which makes the list
                    // view redraw with the refreshed rows.
                    mAdapter = new CourseListViewAdapter(mContext, specialtyList);
                    courseListView.setAdapter(mAdapter);
                    break;
            }
        }
    };
    private int id;
    private String iconUrl;
    private String fullName;
    private String code;
    private String description;
    private DisplayImageOptions options;
    private int currentPage = 1;
    private int pageSize = 10;

    public static CategoryCourseDetaiResourcelFragment getInstance() {
        return new CategoryCourseDetaiResourcelFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
        mActivity = (CategoryCourseDetailActivity) activity;
    }

    /**
     * Order matters: getIntentData must fill the fields before initData reads them, and initView
     * must bind the views before setListener and initData use them.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getIntentData();
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_category_detail_resource, null);
        initView(view);
        setListener();
        initData();
        return view;
    }

    private void initView(View view) {
        resourceIcon = (ImageView) view.findViewById(R.id.iv_icon);
        courseName = (TextView) view.findViewById(com.syteria.readerx.R.id.tv_title);
        courseCode = (TextView) view.findViewById(R.id.tv_course_code);
        courseAbstract = (TextView) view.findViewById(R.id.tv_course_abstract);
        courseListView = (PullToRefreshListView) view.findViewById(R.id.lv_course_detail);
        // Images are cached in memory and on disk and decoded as RGB_565 (2 bytes per pixel, no
        // alpha); these options are reused for the header icon and every row icon.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Only pull-from-start is enabled, so of the two refresh callbacks just
        // onPullDownToRefresh is triggered by the gesture.
        courseListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // An adapter over the still-empty list is attached at once so the list view has one before
        // any data arrives.
        mAdapter = new CourseListViewAdapter(mContext, specialtyList);
        courseListView.setAdapter(mAdapter);
    }

    private void setListener() {
        courseListView.setOnRefreshListener(this);
        courseListView.setOnItemClickListener(this);
    }

    /**
     * Each string is copied only when its key holds a non-null value, so missing keys leave the
     * field null; a missing "id" gives getInt's default of 0.
     */
    private void getIntentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getInt("id");
            if (bundle.getString("url") != null) {
                iconUrl = bundle.getString("url");
            }
            if (bundle.getString("fullName") != null) {
                fullName = bundle.getString("fullName");
            }
            if (bundle.getString("courseCode") != null) {
                code = bundle.getString("courseCode");
            }
            if (bundle.getString("description") != null) {
                description = bundle.getString("description");
            }

        }
    }

    private void initData() {
        // Header fields are set only when non-empty; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(fullName)) {
            courseName.setText(fullName);
        }
        if (!TextUtils.isEmpty(code)) {
            courseCode.setText(code);
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            //加载图片
            ImageLoader.getInstance().displayImage(iconUrl, resourceIcon, options);
        }
        String str = "";
        // Clickable plus LinkMovementMethod are what let the ClickableSpan below receive taps
        // inside the TextView.
        courseAbstract.setClickable(true);
        courseAbstract.setMovementMethod(LinkMovementMethod.getInstance());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }
        };

        if (!TextUtils.isEmpty(description)) {
            // Descriptions longer than 60 chars are cut; e.g. an 80-char description becomes 5
            // prefix chars + 60 + 5 suffix chars = 70 chars in total.
            if (description.length() <= 60) {

                str = "课程简介：" + description + "...更多";
            } else {

                str = "课程简介：" + description.substring(0, 60) + "...更多";

            }
        } else {
            // With no description the text is just prefix and suffix, 10 chars, so the span below
            // covers chars 5 to 10.
            str = "课程简介：...更多";
        }
        SpannableString coursepan = new SpannableString(str);

        // Every branch ends with the 5-char "...更多", so length-5 to length always spans exactly
        // that suffix.
        coursepan.setSpan(clickableSpan, str.length() - 5, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Applies the categoryDetailMore style over the same suffix range as the click span.
        coursepan.setSpan(new TextAppearanceSpan(getActivity(), R.style.categoryDetailMore), str.length() - 5, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        courseAbstract.setText(coursepan);
        loadData(true);
    }

    /**
     * A refresh resets currentPage to 1; any other call advances it by one.
     */
    private void loadData(boolean isRefresh) {
        if (isRefresh) {
            currentPage = 1;
        } else {
            currentPage++;
        }

        NetworkTask task = new HttpClientNetworkTask(NetworkTask.GET);
        task.execute(new String[]{"http://courses.example/clientInterface/tbCourseController/getCourseInfo.do?id=" + id});
        task.setResponceLintener(new NetworkTask.ResponceLintener() {
            @Override
            public void onSuccess(String result) {
                // The refresh indicator is stopped first, so it is dismissed even if parsing or
                // the status check below fails.
                courseListView.onRefreshComplete();
                CategoryCourseSpecialty specialtyListBean = JsonTool.toBean(result, CategoryCourseSpecialty.class);

                // Only status 1 with a non-empty data list replaces the rows; any other response
                // leaves the current list shown.
                if (1 == specialtyListBean.status) {
                    if (specialtyListBean.data != null && specialtyListBean.data.size() > 0) {
                        // Clear then addAll keeps the same list instance, and the handler message
                        // then rebuilds the adapter on the handler's thread.
                        specialtyList.clear();
                        specialtyList.addAll(specialtyListBean.data);
                        handler.sendEmptyMessage(0);
                    }
                }
            }

            @Override
            public void onError(String error) {
                // Failures are only logged; the current rows stay as they are.
                LogTag.i(error);
                courseListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down always reloads from page 1 and replaces the list.
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * getCount, getItem and getView read the outer specialtyList rather than the list passed in;
     * the fragment always passes that same instance.
     */
    class CourseListViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<CategoryCourseSpecialty.Specialty> mCourseResources;

        public CourseListViewAdapter(Context mContext, List<CategoryCourseSpecialty.Specialty> mCourseResources) {
            this.mContext = mContext;
            this.mCourseResources = mCourseResources;
        }

        @Override
        public int getCount() {
            return specialtyList.size();
        }

        @Override
        public Object getItem(int position) {
            return specialtyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // Rows are inflated and their children looked up only once; the holder is cached in
            // the view's tag and reused when a row is recycled.
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course_resource, null);
                mHolder = new ViewHolder();
                mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon_item);
                mHolder.resourceName = (TextView) convertView.findViewById(R.id.tv_course_resource_name);
                mHolder.author = (TextView) convertView.findViewById(R.id.tv_course_resource_author);
                mHolder.publisher = (TextView) convertView.findViewById(R.id.tv_course_resource_publisher);
                mHolder.price = (TextView) convertView.findViewById(R.id.tv_course_resource_price);
                mHolder.evaluate = (TextView) convertView.findViewById(R.id.tv_course_resource_evaluate);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // Only the icon and the name are filled, each only when non-null; the other holder
            // views keep their layout text.
            if (specialtyList.size() > 0) {
                if (specialtyList.get(position).courseIcon != null) {
                    ImageLoader.getInstance().displayImage(specialtyList.get(position).courseIcon, mHolder.ivIcon, options);
                }
                if (specialtyList.get(position).courseFull != null) {
                    mHolder.resourceName.setText(specialtyList.get(position).courseFull);
                }
            }
            return convertView;
        }

        /**
         * Caches a row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView ivIcon;
            TextView resourceName;
            TextView author;
            TextView publisher;
            TextView price;
            TextView evaluate;
        }
    }

}
