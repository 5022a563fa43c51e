/*
 * Hosts a RoundItemView with an info strip below it, which shows the selected slice's name and
 * value or, while the strip is pressed, its note. The constructor only inflates the strip;
 * initViews, which must run before use, creates the pie, places both children and wires up the
 * callback and the touch listener. The callback and the listener share chartInfo and isShowNote,
 * so while a note is held down the callback leaves the text alone.
 */
package com.galvovex.dps.view.plugins.graphicstatistic;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvovex.cebx.internal.domain.plugin.stats.GraphicStatistic;
import com.galvovex.dps.founderreader.R;

/**
 * 饼状图的页面容器
 * 
 * @see FrameLayout, RoundItemView
 */
public class RoundView extends FrameLayout {
	/* 饼状图 */
	private RoundItemView roundItemView;
	/**
	 * Starts as an empty instance so the touch listener has an object to read before the pie
	 * reports any slice.
	 */
	private OneDimensionalChartInfo chartInfo = new OneDimensionalChartInfo();
	/* 界面容器（上层） */
	private LayoutInflater mLayoutInflater;
	// 图形注释内容布局 view
	private View infoLayout;
	// 点击显示注释按钮
	private Button showChartNoteBtn;
	// 共用文本框：点击显示饼状图名，表格横向名，表格纵向名，饼状图点击后显示注释文本，表格点击后显示注释文本
	private TextView showCharInfoTxt;

	// 定义变量 isShowNote 用于控制是否显示注释
	private boolean isShowNote = false;
	private Context context;
	/** 图形样式解析对象 */
	private GraphicStatistic graphicStatistic;

	public RoundView(Context context, GraphicStatistic graphicStatistic) {
		super(context);
		this.context = context;
		this.graphicStatistic = graphicStatistic;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infoLayout = mLayoutInflater.inflate(R.layout.round_view_info_layout,
				null);
		showChartNoteBtn = (Button) infoLayout.findViewById(R.id.show_info_btn);
		showCharInfoTxt = (TextView) infoLayout.findViewById(R.id.show_info_txt);
	}

	/**
	 * 初始化控件视图，包括饼状图的控件
	 */
	public void initViews() {
		roundItemView = new RoundItemView(context, graphicStatistic);
		// The pie's height and the strip's top margin both come from getViewHeight, so the strip
		// sits directly under the pie, at 70% of the bound-box width.
		addView(roundItemView,new LayoutParams( LayoutParams.FILL_PARENT, roundItemView.getViewHeight()));

		// 设置插件参数
		LayoutParams params = new LayoutParams((int) (graphicStatistic
				.getBoundBox().getWidth() * 0.7f), LayoutParams.WRAP_CONTENT);
		
		params.topMargin = roundItemView.getViewHeight();
		params.gravity = Gravity.CENTER_HORIZONTAL;
		addView(infoLayout, params); // 注释信息显示界面

		// 显示饼状图每一项名字的接口
		roundItemView.setTouchRotationInterface(new ShowRoundItemInfo() {

			@Override
			public void showRoundItemInfo(OneDimensionalChartInfo chartsInfo) {
				// The pie calls this on every redraw once a slice is selected, so skipping it
				// while isShowNote is set keeps the note on screen.
				if (!isShowNote) { // 注释没有显示时
					// 文字样式:字体颜色，字体内容
					chartInfo = chartsInfo;
					// Forces the alpha byte to 255 so colours stored without alpha still show:
					// 0x3366CC becomes 0xFF3366CC.
					int color = chartsInfo.getColor() | 0xFF000000;
					showCharInfoTxt.setTextColor(color);
					showCharInfoTxt.setText(chartInfo.getName() + ": " + chartsInfo.getPercentSize());
				}
			}
		});
		// One listener serves both the strip and its button.
		infoLayout.setOnTouchListener(touchListener);
		showChartNoteBtn.setDuplicateParentStateEnabled(false);
		showChartNoteBtn.setOnTouchListener(touchListener);
	}

	// 定义全局的触摸事件监听器
	OnTouchListener touchListener = new OnTouchListener() {

		/**************************************************************************
		 * - Description: 定义点击和放开不同操作的行为 : 当开始触摸界面时，实现对注释信息的显示，当
		 * 触摸放开时，停止注释信息显示
		 * 
		 * @param v
		 * @param event
		 * @return: boolean 返回结果
		 **************************************************************************/

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			// Events are consumed only for ACTION_DOWN and ACTION_MOVE when chartInfo has a note,
			// so the view keeps receiving that gesture; otherwise false lets each event pass on.
			boolean isDeal = false;
			v.getParent().requestDisallowInterceptTouchEvent(true);
			// 注释文本内容部分为有数据时才可以开启显示注释
			if (chartInfo.getNote() != null) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isShowNote = true; // 有注释内容时，修改为 true，保证只有不显示注释时才可
					// 以进行点击事件
					showChartNoteBtn.setVisibility(View.GONE);

					// 显示注释文本
					showCharInfoTxt.setText(chartInfo.getNote());
					isDeal = true;
					break;
				case MotionEvent.ACTION_MOVE:
					isDeal = true;
					break;
				// UP and CANCEL bring the button back and restore the name and value text.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isShowNote = false; // 当点击放开时，注释不再显示
					showChartNoteBtn.setVisibility(View.VISIBLE);
					showCharInfoTxt.setText(chartInfo.getName() + ": " + chartInfo.getPercentSize());
					break;
				}
			}
			return isDeal;
		}
	};

	/**
	 * 释放资源
	 */
	public void releaseResources() {
		// Children are detached before each one is released.
		clearDisappearingChildren();
		detachAllViewsFromParent();
		if(roundItemView != null) {
			roundItemView.releaseResources();
			roundItemView = null;
		}
		if(showChartNoteBtn != null) {
			showChartNoteBtn.destroyDrawingCache();
			showChartNoteBtn = null;
		}
		if(showCharInfoTxt != null) {
			showCharInfoTxt.setText(null);
			showCharInfoTxt.destroyDrawingCache();
			showCharInfoTxt = null;
		}
		if(infoLayout != null) {
			infoLayout.destroyDrawingCache();
			infoLayout = null;
		}
		if(mLayoutInflater != null) {
			mLayoutInflater = null;
		}
		chartInfo = null;
		graphicStatistic = null;
	    System.gc();
	}
}
