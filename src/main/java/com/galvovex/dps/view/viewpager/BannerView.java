/*
 * Shows a row of banner images in an AutoScrollViewPager that advances on its own, with a row of
 * dots marking the current banner and taps opening a screen chosen by each banner's link. The
 * constructor inflates the layout and sizes the pager from the screen width. setData then copies
 * each Banner's picture into mImageList, builds the adapter on first use and rebuilds the dots.
 * The adapter reports an effectively endless page count and maps every pager position onto the
 * list by modulo. The dot listener and the click listeners use the same modulo, so page, dot and
 * banner stay in step, and mBannerList must be set before any page is tapped.
 */
package com.galvovex.dps.view.viewpager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.entity.Banner;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.category.CategoryCourseDetailActivity;
import com.galvovex.dps.main.home.GoodsDetailActivity;
import com.galvovex.dps.main.home.TopicActivity;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.image.ImageDownLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends LinearLayout {

    /**
     * viewPager 広告控件
     */
    private AutoScrollViewPager mViewPager;

    /**
     * Holds one inflated dot view per banner; setDotsLayout rebuilds it, and its page listener
     * toggles the dot backgrounds.
     */
    private LinearLayout mDotsLayout;

    /**
     * viewPager 图片适配器
     */
    private ImageBannerAdapter mImageAdapter;
    private LayoutInflater mInflater;
    private Context mContext;
    private View mView;
    /**
     * Picture URLs in banner order. The adapter keeps a reference to this same list, so setData
     * refills it in place rather than replacing it.
     */
    private ArrayList<String> mImageList = new ArrayList<String>();
    /**
     * Banners behind the pictures, indexed by the same modulo position as mImageList; click
     * listeners read the link from here.
     */
    private ArrayList<Banner> mBannerList;
    /**
     * The dot index that is highlighted now and the one being highlighted next; both stay in
     * 0..size-1, not raw pager positions.
     */
    private int mOldIndex = 0;
    private int mCurIndex = 0;

    /** action地址是否要进行拼接 */
    private boolean mFormatImgUrl = true;

    /** 是否要同比例缩放 */
    private boolean isStrech = true;
    /**
     * The pager height from the layout before initView overrides it, and the height computed from
     * the screen width; setStrech switches between the two.
     */
    private int mDefaultHeight;
    private int mBannerHeight;

    public BannerView(Context context) {
        super(context);
        // initView reads mContext for the inflater and the screen size, so mContext is assigned
        // first.
        mContext = context;
        initView();
    }

    public BannerView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        initView();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        mInflater = LayoutInflater.from(mContext);
        // Inflates into this view itself, so the banner layout becomes this LinearLayout's
        // children.
        mView = mInflater.inflate(R.layout.special_header_layout, this);
        mViewPager = (AutoScrollViewPager) mView.findViewById(R.id.banner_viewpager);
        mDotsLayout = (LinearLayout) mView.findViewById(R.id.dots_layout);

        // The banner keeps the aspect ratio defBannerHeight:defBannerWidth at full screen width;
        // when isPadTemp is set, a shorter height is used for the same width.
        int[] wh = AndroidUtils.getScreenWidthAndHeight(mContext);
        int defBannerHeight = AndroidUtils.transform(220);
        int defBannerWidth = AndroidUtils.transform(414);
        if (DPSApplication.isPadTemp) {
            defBannerHeight = AndroidUtils.transform(180);
            defBannerWidth = AndroidUtils.transform(414);
        }

        int bannerWidth = wh[0];
        // The float cast keeps the fraction until the final truncation. If transform returned its
        // input, a 1080-pixel-wide screen would give 1080 * 220 / 414 = 573.9, stored as 573.
        int bannerHeight = (int) ((float) bannerWidth * defBannerHeight / defBannerWidth);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
        // The layout's own height is saved before it may be overwritten, so setStrech(false) can
        // restore it.
        mDefaultHeight = params.height;
        mBannerHeight = bannerHeight;
        // isStrech's field initializer has already run when the constructors call this, so it is
        // true here and the computed height is always applied at construction.
        if (isStrech) {
            params.height = bannerHeight;
            mViewPager.setLayoutParams(params);
        }
    }

    /**
     * 设置数据
     *
     * @param bannerList 专区头部广告数据
     */
    public void setData(final ArrayList<Banner> bannerList) {
        // A null or empty list leaves the current banners, adapter and dots as they were.
        if (bannerList == null || bannerList.size() == 0) {
            return;
        }

        mBannerList = bannerList;

        // The list is refilled rather than reassigned because an existing adapter holds this same
        // list.
        mImageList.clear();
        for (Banner banner : bannerList) {
            mImageList.add(banner.getBannerPic());
        }

        // The adapter and auto-scroll are set up only on the first non-empty call; later calls
        // just push the refreshed list and notify the pager.
        if (mImageAdapter == null) {
            initViewPager();
        } else {
            mImageAdapter.setImages(mImageList);
        }

        // Dots are rebuilt on every call so their count matches the new banner count.
        setDotsLayout(mDotsLayout, R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.dot_focused,
                R.drawable.dot_normal, mImageList);
    }

    public void setStrech(boolean isStrech) {
        this.isStrech = isStrech;
        if (mViewPager != null) {
            ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
            // Works before or after data is set; it only swaps the pager height between the two
            // values recorded in initView.
            params.height = isStrech ? mBannerHeight : mDefaultHeight;
            mViewPager.setLayoutParams(params);
        }
    }

    /**
     * 设置action地址是否要进行拼接
     *
     * @param formatImgUrl
     */
    public void setFormatImgUrl(boolean formatImgUrl) {
        this.mFormatImgUrl = formatImgUrl;
    }

    /**
     * 设置广告图片点点
     * 
     * @param dotLayout 点点布局
     * @param dotLayoutId 点点布局的item的ouyt的控件ID
     * @param dotLayoutItemId item_layout中的ImageView ID
     * @param focusedId 高亮图片
     * @param normalId 正常状态图片
     * @param list 广告集合
     */
    private void setDotsLayout(final LinearLayout dotLayout, int dotLayoutId, final int dotLayoutItemId,
                               final int focusedId, final int normalId, final List<String> list) {
        // Nothing is drawn for an empty list, which also keeps the modulo below from dividing by
        // zero.
        if (list == null || list.size() == 0 || dotLayout == null) {
            return;
        }
        // Old dots are removed first so that repeated setData calls don't stack dots.
        dotLayout.removeAllViews();
        Log.i("", "homefragment list.size(): " + list.size());
        for (int i = 0; i < list.size(); i++) {
            // Each dot is inflated without a parent; the unselected dots keep whatever background
            // the item layout gives them.
            View view = mInflater.inflate(dotLayoutId, null);
            dotLayout.addView(view);
        }

        // The dot for the page shown now starts highlighted.
        mOldIndex = mViewPager.getCurrentItem() % list.size();
        dotLayout.getChildAt(mOldIndex).findViewById(dotLayoutItemId).setBackgroundResource(focusedId);

        // This replaces any listener set by an earlier call, so only the latest list and dot views
        // are tracked.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Stops if the remembered index no longer has a dot view.
                if (dotLayout.getChildAt(mOldIndex) == null) {
                    return;
                }

                if (list.size() != 0) {
                    if (dotLayout.getChildAt(position % list.size()) == null) {
                        return;
                    }
                    // Maps the endless pager position to a banner index: with 3 banners, position
                    // 7 gives 7 % 3 = 1, the second dot.
                    mCurIndex = position % list.size();
                } else {
                    mCurIndex = position;
                }

                if (dotLayout.getChildAt(mCurIndex) != null) {
                    // The old dot goes back to normal before the new one is focused, and mOldIndex
                    // then moves so the next change clears this dot.
                    View old_view = dotLayout.getChildAt(mOldIndex).findViewById(dotLayoutItemId);
                    if (old_view != null) {
                        old_view.setBackgroundResource(normalId);
                    }
                    View view = dotLayout.getChildAt(mCurIndex).findViewById(dotLayoutItemId);
                    if (view != null) {
                        view.setBackgroundResource(focusedId);
                    }
                    mOldIndex = mCurIndex;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 设置广告viewPagerImageAdapter
     */
    private void initViewPager() {
        // Called once, with mImageList already filled, so the adapter starts with a non-empty
        // list.
        mImageAdapter = new ImageBannerAdapter(mInflater, mContext);
        mImageAdapter.setImages(mImageList);
        mViewPager.setAdapter(mImageAdapter);
        // Starts at position 0, which is banner 0, so setDotsLayout highlights dot 0 % size = 0.
        mViewPager.setCurrentItem(0);

        // The scroll settings are applied and auto-scroll is started on a new thread: interval
        // 5000L, direction 1, cycling on and stop-on-touch on.
        new Thread(new Runnable() {
            @Override
            public void run() {

                mViewPager.setInterval(5000L);
                mViewPager.setDirection(1);
                // 循环滚动
                mViewPager.setCycle(true);
                // 自动滚动持续时间
                mViewPager.setAutoScrollDurationFactor(3.0);
                // 接触就停
                mViewPager.setStopScrollWhenTouch(true);
                // 开启边界动画
                mViewPager.setBorderAnimation(true);

                // 开始轮播
                mViewPager.startAutoScroll();
            }
        }).start();

    }

    /**
     * 开始轮播
     */
    public void startAutoScroll() {
        // The null check makes this do nothing after onDestroy has cleared the pager.
        if (mViewPager != null) {
            mViewPager.startAutoScroll();
        }
    }

    /**
     * 停止轮播
     */
    public void stopAutoScroll() {
        if (mViewPager != null) {
            mViewPager.stopAutoScroll();
        }
    }

    /**
     * 释放资源
     */
    public void onDestroy() {
        // Releases the pager, URL list and adapter; startAutoScroll and stopAutoScroll check for
        // null, so they do nothing afterwards.
        if (mViewPager != null) {
            mViewPager.destroyDrawingCache();
            mViewPager = null;
        }
        if (mImageList != null) {
            mImageList.clear();
            mImageList = null;
        }
        if (mImageAdapter != null) {
            mImageAdapter = null;
        }
    }

    /**
     * Makes one image page per position, cycling through imageList by modulo, so a short list
     * fills an unbounded page range.
     */
    class ImageBannerAdapter extends PagerAdapter {

        private ArrayList<String> imageList;
        private LayoutInflater inflater;
        private Context context;

        public ImageBannerAdapter(LayoutInflater inflater, Context context) {
            this.inflater = inflater;
            this.context = context;
        }

        /**
         * Ignores null or empty input, so imageList is never set to an empty list; instantiateItem
         * relies on a non-zero size for its modulo.
         */
        public void setImages(ArrayList<String> image) {
            if (image != null && image.size() > 0) {
                this.imageList = image;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Reports Integer.MAX_VALUE pages so the pager can keep moving forward; the content
            // repeats every imageList.size() positions.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            // instantiateItem returns the page view itself as the key, so an identity comparison
            // matches a page with its key.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false, so the view is added to the container below only
            // once.
            final View imageLayout = inflater.inflate(R.layout.item_homepager_image, container, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(com.syteria.readerx.R.id.image);
            // The listener keeps the banner index, not the pager position, so it can index
            // mBannerList directly; with 4 banners, position 10 gives index 2.
            imageView.setOnClickListener(new MyItemListener(position % imageList.size()));
            String imageUrl = imageList.get(position % imageList.size());
            // When mFormatImgUrl is on, the raw picture path goes through Formater.formatUrl with
            // a fixed base string; otherwise it is loaded as given.
            if (mFormatImgUrl) {
                imageUrl = Formater.formatUrl("resource.example", imageList.get(position % imageList.size()));
            }
            ImageDownLoader.imageLoaderShowImage(imageUrl, imageView, R.drawable.alert_bg, R.drawable.alert_bg,
                    R.drawable.alert_bg);
            try {
                // Only a view with no parent is added. Any exception from adding is caught and
                // printed, so the page is still returned.
                if (imageLayout.getParent() == null) {
                    container.addView(imageLayout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imageLayout;
        }
    }

    /**
     * 自定义滚动广告图片点击监听器
     */
    private class MyItemListener implements OnClickListener {
        /**
         * Index into mBannerList, already reduced by modulo in instantiateItem.
         */
        private int position;

        public MyItemListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View arg0) {
            Log.i("", "banner url: " + mBannerList.get(position).getUrl());
            // Links have the form tag:value; an empty link, or one without a colon, does nothing.
            String link = mBannerList.get(position).getUrl();
            if(link == null || TextUtils.isEmpty(link)) {
                return;
            }
            // Splitting on every colon leaves arrTag[1] holding only the text up to the second
            // colon; for example "book:123" gives tag "book" and id "123".
            String[] arrTag = link.split(":");
            Intent intent = new Intent();
            if(arrTag == null || arrTag.length <= 1) {
                return;
            }
            String tag = arrTag[0];
            if (tag == null) return;
            // Tags are compared after trimming; any tag other than book, course or topic is
            // ignored.
            if(tag.trim().equals("book")) {
                intent.setClass(mContext, GoodsDetailActivity.class);
                intent.putExtra("bookId", arrTag[1]);
                mContext.startActivity(intent);
            } else if(tag.trim().equals("course")) {
                intent.setClass(mContext, CategoryCourseDetailActivity.class);
                // The course value must parse as an int, otherwise Integer.parseInt throws
                // NumberFormatException.
                intent.putExtra("id", Integer.parseInt(arrTag[1]));
                mContext.startActivity(intent);
            } else if(tag.trim().equals("topic")) {
                intent.setClass(mContext, TopicActivity.class);
                // Topic passes the whole link, tag included, rather than arrTag[1], so values that
                // contain colons reach TopicActivity intact.
                intent.putExtra("topicurl", link);
                mContext.startActivity(intent);
            }
        }
    }

}
