/*
 * Pager of remote images with a row of dot indicators and a "立即体验" label that opens LoginActivity
 * and finishes the hosting activity. setData copies the URLs, builds the adapter on the first call
 * or refreshes it later, then rebuilds one dot per image and installs a page listener that moves
 * the focused dot and shows the label only on the last page. When stretching is on, the pager
 * height is set to the second value from AndroidUtils.getScreenWidthAndHeight, and the height from
 * the layout file is saved so setStrech(false) can put it back. onDestroy clears the fields, so
 * the view cannot be fed again afterwards.
 */
package com.galvovex.dps.base.guide;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.IntentUtil;
import com.galvovex.dps.utils.image.ImageDownLoader;
import com.galvovex.dps.view.viewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告栏
 */
public class GuideImageView extends LinearLayout {

    private LayoutInflater mInflater;
    private View mView;

    private LinearLayout mDotsLayout;

    private TextView mTvInfo;

    /**
     * The adapter is given this same list object, so the clear and addAll in setData also change
     * what the adapter shows.
     */
    private ArrayList<String> mImageList = new ArrayList<String>();

    private ImageAdapter mImageAdapter;

    private AutoScrollViewPager mViewPager;
    /**
     * mOldIndex is the dot now focused and mCurIndex the dot for the selected page; both start at
     * 0 to match the first dot focused in setDotsLayout.
     */
    private int mOldIndex = 0;
    private int mCurIndex = 0;
    private Context mContext = null;

    private boolean mFormatImgUrl = true;
    private boolean isStrech = true;
    /**
     * Height from the layout file, saved before stretching so setStrech(false) can restore it.
     */
    private int mDefaultHeight;

    public GuideImageView(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    public void initView() {
        mInflater = LayoutInflater.from(mContext);
        // Inflating with this view as root attaches the layout's children to it, so mView is this
        // view itself.
        mView = mInflater.inflate(R.layout.special_header_layout, this);
        mViewPager = (AutoScrollViewPager) mView
                .findViewById(R.id.banner_viewpager);
        mDotsLayout = (LinearLayout) mView.findViewById(R.id.dots_layout);
        mTvInfo = (TextView) mView.findViewById(R.id.tv_info);
        mTvInfo.setText("立即体验");
        mTvInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The context must be an Activity, or the cast throws ClassCastException;
                // GuideActivity passes itself.
                IntentUtil.startActivity(mContext, LoginActivity.class);
                ((Activity)mContext).finish();
            }
        });

        // 拉伸banner图均匀显示
        int[] res = AndroidUtils.getScreenWidthAndHeight(mContext);

        int screenWidth = res[0];
        int bannerHeight = res[1];

        // The cast needs the pager's parent in the layout file to be a RelativeLayout.
        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mViewPager
                .getLayoutParams();
        mDefaultHeight = params.height;
        if (isStrech) {
            params.height = bannerHeight;
            mViewPager.setLayoutParams(params);
        }

    }

    /**
     * A null list throws NullPointerException at addAll.
     */
    public void setData(ArrayList<String> imageList) {
        mImageList.clear();
        mImageList.addAll(imageList);

        // The first call creates the adapter; later calls hand the same list back so setImages can
        // tell the pager to redraw.
        if (mImageAdapter == null) {
            initViewPager();
        } else {
            mImageAdapter.setImages(mImageList);
        }
        // Dots are rebuilt on every call, one per image.
        setDotsLayout(mDotsLayout, R.layout.ad_bottom_item, R.id.ad_item_v,
                R.drawable.dot_focused, R.drawable.dot_normal, mImageList);
    }

    public void setStrech(boolean isStrech) {
        this.isStrech = isStrech;
        if (mViewPager != null) {
            ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
            // The screen height is read again on each call; false restores the height saved in
            // initView.
            params.height = isStrech ? AndroidUtils.getScreenWidthAndHeight(mContext)[1] : mDefaultHeight;
            mViewPager.setLayoutParams(params);
        }
    }

    public void setFormatImgUrl(boolean formatImgUrl) {
        this.mFormatImgUrl = formatImgUrl;
    }

    /**
     * 点布局
     *
     * @param dotLayout       装点View的容器
     * @param dotLayoutId     点的布局ID
     * @param dotLayoutItemId 点布局中点View的ID
     * @param focusedId       获得焦点点ID
     * @param normalId        正常状态点ID
     * @param list            图片列表
     */
    private void setDotsLayout(final LinearLayout dotLayout,
                               int dotLayoutId, final int dotLayoutItemId, final int focusedId,
                               final int normalId, final List<String> list) {
        // With no images, no dots are drawn and the earlier page listener stays in place.
        if (list == null || list.size() == 0 || dotLayout == null) {
            return;
        }

        dotLayout.removeAllViews();
        // 将点加入dotLayout
        for (int i = 0; i < list.size(); i++) {

            // With a null root, the layout params of the dot layout's root element are dropped and
            // the container's defaults apply.
            dotLayout.addView(mInflater.inflate(dotLayoutId, null));

        }

        // 第一个点获得焦点状态
        dotLayout.getChildAt(0).findViewById(dotLayoutItemId)
                .setBackgroundResource(focusedId);

        // 页面滑动时跟随改变点
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Stops without changes if the previously focused dot no longer exists.
                if (dotLayout.getChildAt(mOldIndex) == null) {
                    return;
                }
                if (list.size() != 0) {
                    // position % size maps a page to its dot; with 4 images page 2 maps to dot 2,
                    // and since this adapter's pages run only from 0 to size-1 the dot always
                    // equals the page.
                    if (dotLayout.getChildAt(position % list.size()) == null) {
                        return;
                    }

                    // 最后一页显示“立即体验”
                    if (position == list.size() - 1) {
                        mTvInfo.setVisibility(View.VISIBLE);
                    } else {
                        mTvInfo.setVisibility(View.GONE);
                    }

                    // 设置CurIndex
                    mCurIndex = position % list.size();
                } else {
                    mCurIndex = position;
                }


                if (dotLayout.getChildAt(mCurIndex) == null) {
                    return;
                }

                // 取消上一个点焦点状态
                View oldItemLayout = dotLayout.getChildAt(mOldIndex)
                        .findViewById(dotLayoutItemId);
                if (oldItemLayout != null)// oldItemLayout could be empty
                {
                    oldItemLayout.setBackgroundResource(normalId);
                }

                // 设置当前点焦点状态
                View curItemLayout = dotLayout.getChildAt(mCurIndex)
                        .findViewById(dotLayoutItemId);
                if (curItemLayout != null)
                {
                    curItemLayout.setBackgroundResource(focusedId);
                }

                // Remembered so the next selection can clear this dot.
                mOldIndex = mCurIndex;

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
    }

    private void initViewPager() {

        mImageAdapter = new ImageAdapter(mInflater, mContext);
        mImageAdapter.setImages(mImageList);
        mViewPager.setAdapter(mImageAdapter);
        mViewPager.setCurrentItem(0);

    }

    /**
     * Call only once the view is no longer needed; setData and page changes use the fields cleared
     * here.
     */
    public void onDestroy() {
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
     * 每条目点击时间监听器 Class MyItemListener.
     *
     */
    private class MyItemListener implements OnClickListener {

        private int position;

        public MyItemListener(int p) {
            position = p;
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * One page per URL, inflated on demand in instantiateItem and removed in destroyItem as the
     * pager moves.
     */
    class ImageAdapter extends PagerAdapter {

        private ArrayList<String> imageList;
        private LayoutInflater inflater;
        private Context context;

        public ImageAdapter(LayoutInflater inflater, Context context) {
            this.inflater = inflater;
            this.context = context;
        }

        /**
         * A null or empty list is ignored and the previous list stays.
         */
        public void setImages(ArrayList<String> imageList) {
            if (imageList != null && imageList.size() > 0) {
                this.imageList = imageList;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Returns 0 until setImages has received a non-empty list.
            return imageList == null ? 0 : imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its root View, which instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.item_homepager_image,
                    container, false);

            ImageView imageView = (ImageView) imageLayout
                    .findViewById(com.syteria.readerx.R.id.image);

            String imageUrl = imageList.get(position);

            // The white drawable resource is handed to the loader along with the URL and target
            // view.
            int res = R.drawable.white;

            ImageDownLoader.loadImageFromNet(imageUrl, imageView, null, res,
                    null);

            try {
                // The page was inflated with attachToRoot false, so it has no parent yet and is
                // added here; the check keeps it from being added twice.
                if (imageLayout.getParent() == null) {
                    container.addView(imageLayout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

    }

}
