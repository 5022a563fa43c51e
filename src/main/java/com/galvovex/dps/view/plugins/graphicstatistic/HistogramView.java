/*
 * Builds a bar chart inside a FrameLayout from a GraphicStatistic. The constructor copies size,
 * speed, orientation, text and 3D settings and loads a plist list of maps into chart entries.
 * initViews then splits the bound box into one equal cell per entry and adds a HistogramItemView
 * for each to an inner LinearLayout. Every item gets a callback that shows, moves or hides one
 * floating TextView added through WindowManager, so that popup, its layout params and the
 * WindowManager reference are shared by all bars. initViews must run after construction, and
 * destoryResources leaves the instance with null fields.
 */
package com.galvovex.dps.view.plugins.graphicstatistic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.cebx.internal.domain.plugin.stats.GraphicStatistic;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.xmlwise.Plist;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 直方图
 */
public class HistogramView extends FrameLayout {
    private Context mContext;
    /**
     * One entry per bar, in plist order. It stays null only when the data path is null, and it may
     * be partly filled if loading fails midway.
     */
    private List<OneDimensionalChartInfo> mDatasInfos;//数据集
    private GraphicStatisticEnum.Speed mSpeed = GraphicStatisticEnum.Speed.SLOW;//运行速度
    /**
     * Holds 0 or 1 from getOrientation and goes straight to LinearLayout.setOrientation. In
     * initViews, 0 splits the width among bars and 1 splits the height.
     */
    private int mOrientation = 0;//显示的方向
    private int mTextColor = Color.BLACK;//字体颜色
    private boolean isTextAnimation = true;//是否需要文字动画
    private boolean is3DEffect = true;//是否需要支持3D效果
    private LinearLayout histogramLayout;//直方图绘图的区域

    /**
     * A single popup reused by every bar. It is created on the first touch and later only hidden,
     * never recreated until destoryResources.
     */
    private TextView showItemInfo = null;//显示点的数值大小
    private WindowManager mWm = null;
    private WindowManager.LayoutParams moveTextLayoutParams = null;


    private float mTotalWidth;
    private float mTotalHeight;
    private String mPlistFileLoc;
    /**
     * The size of one bar cell, set in initViews from the bound box and the entry count.
     */
    private float mSignalWidth;
    private float mSignalHeight;
    private GraphicStatistic mGraphicStatistic;
    private HistogramItemView[] histogramItemViews;

    public HistogramView(Context context, GraphicStatistic mGraphicStatistic) {
        super(context);
        mContext = context;
        this.mGraphicStatistic = mGraphicStatistic;
        mTotalWidth = mGraphicStatistic.getBoundBox().getWidth();
        mTotalHeight = mGraphicStatistic.getBoundBox().getHeight();
        mSpeed = GraphicStatisticEnum.getSpeed(mGraphicStatistic.getSpeed());
        mOrientation = getOrientation(mGraphicStatistic.getOrientation());
        mTextColor = mGraphicStatistic.getTextColor();
        isTextAnimation = mGraphicStatistic.isTextAnimation();
        is3DEffect = mGraphicStatistic.isIs3D();
        mPlistFileLoc = mGraphicStatistic.getDatePath();
        // Loading happens here, but no views are built until initViews is called.
        getData(mPlistFileLoc);
        histogramLayout = new LinearLayout(context);
        // Items are added later by initViews; until then this layout is not attached to the view.
        histogramLayout.setOrientation(mOrientation);
    }

    /**
     * 获取数据
     */
    private void getData(String dataPath) {
        try {
            if (dataPath != null) {
                // The list is assigned before the file is read, so a parse error leaves an empty
                // or partial list rather than null.
                mDatasInfos = new ArrayList<OneDimensionalChartInfo>();
                List<Map<String, Object>> dataList = Plist.loadForList(new File(dataPath));
                Map<String, Object> map = null;
                for (int i = 0; i < dataList.size(); i++) {
                    map = dataList.get(i);
                    // Each plist dictionary becomes one bar entry; three maps yield three bars.
                    mDatasInfos.add(OneDimensionalMapParse.getChartInfo(map));
                }
                // Only the loaded map list is cleared; the converted entries are already held in
                // mDatasInfos.
                dataList.clear();
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so the chart silently shows whatever entries were
            // read before the failure.
            e.printStackTrace();
        }
    }

    /**
     * 技能点：根据集合大小获取控件大小
     * 知识点：直方图中一个单位的控件代表一组数据（集合中的每一项）
     */
    protected void initViews() {
        //单位大小
        if (mOrientation == 0) {
            // Float division, e.g. width 300 with 3 entries gives 100 per bar. An empty list gives
            // Infinity here, but the item loop then creates nothing.
            mSignalWidth = mTotalWidth / mDatasInfos.size();
            mSignalHeight = mTotalHeight;
        } else {
            mSignalWidth = mTotalWidth;
            mSignalHeight = mTotalHeight / mDatasInfos.size();
        }
        //计算最大值用于显示相对大小更加方便
        double biggestPercent = 0;
        // Finds the largest absolute percent as the common scale for all bars. For percents 20,
        // -50 and 30 it is 50, so negative values scale by their magnitude.
        for (OneDimensionalChartInfo mobileInfo : mDatasInfos) {
            if (biggestPercent < Math.abs(mobileInfo.getPercentSize())) {
                biggestPercent = Math.abs(mobileInfo.getPercentSize());
            }
        }

        //设置直方图单位大小
        LinearLayout.LayoutParams layoutParams = null;
        if (mOrientation == 0) {
            // The float cell size is truncated to whole pixels, so 100.7 becomes 100 and a few
            // pixels can be left unused at the end.
            layoutParams = new LinearLayout.LayoutParams((int) mSignalWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) mSignalHeight);
        }
        //设置每一项直方图控件
        histogramItemViews = new HistogramItemView[mDatasInfos.size()];
        // Needs mDatasInfos to be non-null, so a null data path makes this method throw.
        for (int i = 0; i < mDatasInfos.size(); i++) {
            histogramItemViews[i] = new
                    HistogramItemView(
                                        mContext,
                                        mDatasInfos.get(i),
                                        mSpeed,
                                        isTextAnimation,
                                        is3DEffect
                                       ,mTextColor
                                       ,mSignalWidth
                                       ,mSignalHeight
                                       ,biggestPercent
                                       ,mOrientation
                                       ,i
                                       ,mGraphicStatistic);
                histogramLayout.addView(histogramItemViews[i], layoutParams);
                histogramItemViews[i].setShowLineInfoInterface(new ShowTouchItemInfo() {
                    @Override
                    public void showTouchItemInfo(boolean mTouchOnLineWays, String info, float posX,
                                                  float poxY) {
                        // A true flag shows or moves the popup over the touched point, while a
                        // false flag only hides it.
                        if (mTouchOnLineWays) {
                            if (moveTextLayoutParams == null) {
                                moveTextLayoutParams = new WindowManager.LayoutParams();
                                // The popup window neither takes touches nor focus, so touches
                                // keep reaching the bars underneath.
                                moveTextLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                                                             WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                                moveTextLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                                moveTextLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                moveTextLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                                moveTextLayoutParams.format = PixelFormat.TRANSLUCENT;
                            }
                            if (showItemInfo == null) {
                                mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                                initShowItemInfo();
                                showItemInfo.setText(info);
                                // Centres the popup on posX and places its bottom at poxY. On the
                                // first call the new TextView is not yet measured, so its width
                                // and height read 0 and the popup starts at exactly posX, poxY.
                                // Later calls with width 80 and posX 200 give x = 160.
                                moveTextLayoutParams.x = (int) (posX - showItemInfo.getWidth() / 2);
                                moveTextLayoutParams.y = (int) (poxY - showItemInfo.getHeight());
                                mWm.addView(showItemInfo, moveTextLayoutParams);
                            } else {
                                showItemInfo.setText(info);
                                // Turns the popup back on after a false flag set it to GONE.
                                showItemInfo.setVisibility(VISIBLE);
                                moveTextLayoutParams.x = (int) (posX - showItemInfo.getWidth() / 2);
                                moveTextLayoutParams.y = (int) (poxY - showItemInfo.getHeight());
                                mWm.updateViewLayout(showItemInfo, moveTextLayoutParams);
                            }
                            showItemInfo.postInvalidate();
                        } else {
                            if (showItemInfo != null) {
                                showItemInfo.setVisibility(GONE);
                            }
                        }
                    }
                });
            }
            FrameLayout.LayoutParams histogramLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(histogramLayout, histogramLayoutParams);
        }

        private int getOrientation (String orientation)
        {
            int orientationPara = 0;
            if (orientation.equals("HORIZONTAL")) {
                // "HORIZONTAL" maps to 1 and "VERTICAL" to 0; any other string also gives 0. A
                // null string throws a NullPointerException at equals.
                orientationPara = 1;
            } else if (orientation.equals("VERTICAL")) {
                orientationPara = 0;
            }
            return orientationPara;
        }


        /**
         * 初始化显示点数值信息
         */
        private void initShowItemInfo()
        {
            showItemInfo =new TextView(mContext);
            showItemInfo.setMaxLines(3);
            // Caps the popup at 200 pixels wide and three lines, so long info text wraps or is
            // cut.
            showItemInfo.setMaxWidth(200);
            showItemInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_line_view_bg));
            showItemInfo.setGravity(Gravity.CENTER);
            showItemInfo.setTextColor(Color.BLACK);
            showItemInfo.setVisibility(VISIBLE);
        }

        /**
         * 释放资源
         */
        public void destoryResources ()
        {
            // Detaches this FrameLayout's own children first; the inner layout and item views are
            // released further down.
            detachAllViewsFromParent();
            removeAllViews();
            // mWm is set only when the popup was first added, so a non-null mWm means the popup is
            // in the window and must be removed.
            if (mWm != null) {
                mWm.removeViewImmediate(showItemInfo);
                mWm = null;
            }
            LogTag.w("CF!!!", "SJDKLF");
            AndroidUtils.releaseResourceOfViewBG(showItemInfo);
            showItemInfo = null;

            if (histogramLayout != null) {
                histogramLayout.removeAllViews();
                histogramLayout.destroyDrawingCache();
                histogramLayout = null;
                if (histogramItemViews != null) {
                    for (HistogramItemView item : histogramItemViews) {
                        // Each bar frees its own resources. This runs only while histogramLayout
                        // is still set, so a second call skips it.
                        item.releaseResources();
                    }
                }
                histogramItemViews = null;
            }
            // An empty list is left in place rather than set to null.
            if (mDatasInfos != null && !mDatasInfos.isEmpty()) {
                mDatasInfos.clear();
                mDatasInfos = null;
            }
            mSpeed = null;
            mPlistFileLoc = null;
            mContext = null;
            moveTextLayoutParams = null;
            // Requests a collection once all references above are dropped; the JVM may ignore it.
            System.gc();
        }





    }
