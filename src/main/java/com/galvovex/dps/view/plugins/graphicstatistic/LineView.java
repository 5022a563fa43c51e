/*
 * Loads chart series from a plist file, builds a LineItemView sized by them and hosts it full
 * size, and shows the touched series' note in a floating text window. The constructor only reads
 * the bound box and parses the file. initViews, which the owner calls next, finds the global y
 * range, takes the x count and labels from the first series and wires the tip callback.
 * releaseResources tears down the chart, the tip window and the held data.
 */
package com.galvovex.dps.view.plugins.graphicstatistic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvovex.cebx.internal.domain.plugin.stats.GraphicStatistic;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.xmlwise.Plist;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LineView extends FrameLayout{

	private TextView showViewInfo = null;
	private WindowManager mWm = null;
	private WindowManager.LayoutParams moveTextLayoutParams =null;
	
	private boolean isShowInfo;
	
	private float viewWidth;
	private float viewHeight;

	private LineItemView lineViewBg;
	private Context context;
	private GraphicStatistic graphicStatistic;
	private String[] xValueInfos;

	private List<TwoDimensionalChartInfo> twoDimensionalChartInfos;

	public LineView(Context context) {
		super(context);
		this.context = context;
	}

	public LineView(Context context, GraphicStatistic graphicStatistic) {
		super(context);
		this.context = context;
		this.graphicStatistic = graphicStatistic;
		viewWidth = graphicStatistic.getBoundBox().getWidth();
		viewHeight = graphicStatistic.getBoundBox().getHeight();
		getData(graphicStatistic.getDatePath());
	}

	/**
	 * Each plist entry becomes one series; any exception is printed and swallowed, so a failed
	 * load can leave the list partly filled, and a null path leaves it null.
	 */
	private void getData(String dataPath) {
		try {
			if (dataPath != null) {
				twoDimensionalChartInfos = new ArrayList<TwoDimensionalChartInfo>();
				List<Map<String, Object>> dataList = Plist.loadForList(new File(
						dataPath));
				for (int i = 0; i < dataList.size(); i++) {
					Map<String, Object> map = dataList.get(i);
					twoDimensionalChartInfos.add(TwoDimensionalMapParse
							.getChartInfo(map));
				}
				dataList.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds nothing when no series loaded. Every series needs at least as many points as the first,
	 * since LineItemView copies that many values from each.
	 */
	protected void initViews() {
		if (twoDimensionalChartInfos.isEmpty()) {
			return;
		}
		double[] maxAndminValue = getMaxAndMinYvalue();
		double maxYvalue = maxAndminValue[0];
		double minYvalue = maxAndminValue[1];
		int totalXPoint = getTotalXPoint();
		lineViewBg = new LineItemView(context, maxYvalue, minYvalue,
				totalXPoint, getXValueInfo(), viewWidth, viewHeight,
				graphicStatistic);

		lineViewBg.setDatas(twoDimensionalChartInfos);

		FrameLayout.LayoutParams lineViewBgLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);

		addView(lineViewBg, lineViewBgLayoutParams);

		// ================================提示信息
		lineViewBg.setShowLineInfoInterface(new ShowTouchItemInfo() {
			@Override
			public void showTouchItemInfo(boolean showInfo,
					 final String info, final float x, final float y) {
				isShowInfo = showInfo;
				if (isShowInfo) {
					
					if (moveTextLayoutParams == null) {
						// Built once and reused: FLAG_NOT_TOUCHABLE lets touches pass through the
						// tip to the chart, and LEFT|TOP gravity makes x and y absolute offsets
						// that match the raw touch coordinates.
						moveTextLayoutParams = new WindowManager.LayoutParams();
						// 添加坐标系统-这里添加为从左上角开始
						moveTextLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
						moveTextLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
						moveTextLayoutParams.height =  WindowManager.LayoutParams.WRAP_CONTENT;
						moveTextLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
						moveTextLayoutParams.format = PixelFormat.TRANSLUCENT;
					}
					
					if (showViewInfo == null) {
						initShowViewInfo();
						// Aims to centre the tip horizontally above the finger. Before its first
						// layout the view is measured so its size is known.
						showViewInfo.setText(info);
						int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
						showViewInfo.measure(unspecified, unspecified);
						moveTextLayoutParams.x = (int)(x - showViewInfo.getMeasuredWidth()/2);
						moveTextLayoutParams.y = (int)(y - showViewInfo.getMeasuredHeight());
						mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
						mWm.addView(showViewInfo, moveTextLayoutParams);
					} else {
						showViewInfo.setText(info);
						showViewInfo.setVisibility(View.VISIBLE);
						// Later updates use the size from the tip's last layout, which still
						// reflects the previous text rather than the one just set.
						moveTextLayoutParams.x = (int)(x - showViewInfo.getWidth()/2);
						moveTextLayoutParams.y = (int)(y - showViewInfo.getHeight());
						mWm.updateViewLayout(showViewInfo, moveTextLayoutParams);
					}
					showViewInfo.postInvalidate();
				} else if (showViewInfo != null) {
					showViewInfo.setVisibility(View.GONE);
				}

			}
		});
	}

	private void initShowViewInfo() {
		showViewInfo = new TextView(context);
		showViewInfo.setMaxLines(5);
		showViewInfo.setMaxWidth(AndroidUtils.transform(250));
		showViewInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_line_view_bg));
		showViewInfo.setTextColor(Color.BLACK);
		
		showViewInfo.setVisibility(View.VISIBLE);
	}

	/**
	 * Scans every point of every series for the overall extremes, so series [3, 8] and [1, 5] give
	 * max 8 and min 1.
	 */
	private double[] getMaxAndMinYvalue() {
		double maxYvalue = -Double.MAX_VALUE;
		double minYvalue = Float.MAX_VALUE;

		TwoDimensionalChartInfo[] chartData = new TwoDimensionalChartInfo[twoDimensionalChartInfos
				.size()];
		ChartData[] datas = new ChartData[chartData.length];
		for (int i = 0; i < twoDimensionalChartInfos.size(); i++) {
			chartData[i] = twoDimensionalChartInfos.get(i);
			ChartData[] chartDatas = chartData[i].getData();
			for (int j = 0; j < chartDatas.length; j++) {
				if (maxYvalue < chartDatas[j].getyPaint()) {
					maxYvalue = chartDatas[j].getyPaint();
				}
				if (minYvalue > chartDatas[j].getyPaint()) {
					minYvalue = chartDatas[j].getyPaint();
				}
			}
		}
		return new double[] { maxYvalue, minYvalue };
	}

	/**
	 * The first series sets the x count and labels for the whole chart.
	 */
	private int getTotalXPoint() {
		return twoDimensionalChartInfos.get(0).getData().length;
	}

	private String[] getXValueInfo() {
		xValueInfos = new String[getTotalXPoint()];
		ChartData[] chartDatas = twoDimensionalChartInfos.get(0).getData();
		for (int j = 0; j < chartDatas.length; j++) {
			xValueInfos[j] = chartDatas[j].getxPaint();
		}
		return xValueInfos;
	}
	/**
	 * 释放资源
	 */
	public void releaseResources() {
		this.detachAllViewsFromParent();
		if(lineViewBg != null){
			lineViewBg.releaseResources();
			lineViewBg.destroyDrawingCache();
			lineViewBg = null;
		}
		
		// mWm is set only when the tip window was first added, so the window is removed only in
		// that case.
		if(mWm != null){
			mWm.removeView(showViewInfo);
			mWm = null;
		}
		AndroidUtils.releaseResourceOfViewBG(showViewInfo);
		showViewInfo = null;
		
		if(xValueInfos != null){
			for(String s:xValueInfos){
				s=null;
			}
			xValueInfos = null;
		}

		if(twoDimensionalChartInfos != null && !twoDimensionalChartInfos.isEmpty()){
			twoDimensionalChartInfos.clear();
			twoDimensionalChartInfos = null;
		}
		graphicStatistic = null;
		context = null;
		moveTextLayoutParams = null;
		System.gc();
	}
}
