/*
 * Lays out one animated bar per vote option in a vertical stack inside this frame. The full
 * constructor stores the options and their counts, formatListDatas turns each count into a chart
 * entry whose caption is the count or a one-decimal percentage followed by the option text, and
 * initViews builds a VoteHistogramItem for each entry, scaled against the highest count and given
 * an equal share of the height. destoryView tears the items down, which also stops their animation
 * threads.
 */
package com.galvovex.dps.view.plugins.voting;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galvovex.cebx.internal.domain.plugin.voting.VoteContent;
import com.galvovex.dps.view.plugins.graphicstatistic.GraphicStatisticEnum;
import com.galvovex.dps.view.plugins.graphicstatistic.OneDimensionalChartInfo;

import java.util.ArrayList;
import java.util.List;

public class VoteHistogramView extends FrameLayout {
	private Context context;
	private List<OneDimensionalChartInfo> listDatas;
	private VoteHistogramItem[] histogramItemView;
	public float mTotalWidth;
	public float mTotalHeight;
	private LinearLayout histogramLayout;
	static float mSignalWidth;
	private float mSignalHeight;
	private GraphicStatisticEnum.Speed mSpeed = GraphicStatisticEnum.Speed.NORMAL;
	/**
	 * 根情况来决定横竖展示
	 */
	private int mOrientation = LinearLayout.VERTICAL;
	private boolean isTextAnimation = true;
	private boolean is3DEffect = true;
	private String resultStyle = "RATIO";
	private ArrayList<VoteContent> votecontent;
	private int[] voteResult;
	private int voteItemCount; 

	public VoteHistogramView(Context context) {
		super(context);
		this.context = context;
	}

	public VoteHistogramView(Context context,
			ArrayList<VoteContent> voteContent, int[] voteResult, float viewWidth,
			float viewHeight, String resultStyle) {
		super(context);
		this.context = context;
		this.mTotalWidth = viewWidth;
		this.mTotalHeight = viewHeight;
		this.resultStyle=resultStyle;
		histogramLayout = new LinearLayout(context);
		histogramLayout.setOrientation(mOrientation);
		this.votecontent=voteContent;
		this.voteResult=voteResult;
		// voteResult is read at the same indices as voteContent, so it needs at least as many
		// entries as there are options.
		voteItemCount=voteContent.size();
		formatListDatas();
		initViews();
	}

	/**
	 * 构建对象
	 */
	private void formatListDatas() {
		listDatas = new ArrayList<OneDimensionalChartInfo>();
		getMaxVoteResult();
		// 获取召开的总票数
		int totalCount = getTotalVoteCount();
		for (int i = 0; i < voteItemCount; i++) {
			// 选项赋值
			String numberOfvotes = null;
			//获取选票数量形式（可以通过结果形式的配置属性来设置）
			if(resultStyle.equals("COUNT")){
				numberOfvotes = voteResult[i]+"";
			}else if(resultStyle.equals("RATIO")){
				// Share of the total as a float percentage, 0 when nobody voted; the string is cut
				// one digit after the point, so 1 of 3 votes gives 33.333... and shows 33.3%, and
				// no votes shows 0.0%.
				String vote = (totalCount == 0 ? 0f : voteResult[i]/ (float)totalCount *100) +"";
				int pointPositon = vote.indexOf(".");
				numberOfvotes = vote.substring(0,pointPositon+2)+"%";
			}
			//每增加一个item则会增加一个矩形图和标注，在其中显示voteitem的内容，此处为第二个标注
			OneDimensionalChartInfo oneDimensionalChartInfo =new OneDimensionalChartInfo();
			oneDimensionalChartInfo.setColor(Color.GRAY);
			oneDimensionalChartInfo.setName("");
			oneDimensionalChartInfo.setNote(numberOfvotes+"  "+votecontent.get(i).getVoteItem());
			// The raw count, not a percentage, is the bar's target value, which matches initViews
			// scaling every bar against the highest count.
			oneDimensionalChartInfo.setPercentSize(voteResult[i]);;
			listDatas.add(oneDimensionalChartInfo) ;		
		}
	}

	/**
	 * 获取最大的投票结果
	 */
	private int getMaxVoteResult() {
		int max = 0;
		for (int i = 0; i < voteItemCount; i++) {
			if (voteResult[i] > max) {
				max = voteResult[i];
			}
		}
		return max;
	}

	/**
	 * 获取总票数
	 */
	private int getTotalVoteCount() {
		int totalVote = 0;
		for (int i = 0; i < voteItemCount; i++) {
			totalVote += voteResult[i];
		}
		return totalVote;
	}


	protected void initViews() {
		mSignalWidth = mTotalWidth;
		//每个图表的高度
		mSignalHeight = mTotalHeight / voteItemCount;
		//视图参数定义（宽，高）
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) mSignalHeight);
		// The highest count sets the scale, so the leading option's bar spans 80% of the width and
		// the others are proportional to it.
		float biggestPercent = getMaxVoteResult();
		histogramItemView = new VoteHistogramItem[voteItemCount];
		for (int i = 0; i < voteItemCount; i++) {
			//数组中的每一项都是一个item视图对象
			histogramItemView[i] = new VoteHistogramItem(context, listDatas.get(i),
					mSpeed, isTextAnimation, is3DEffect, mSignalWidth,
					mSignalHeight, biggestPercent, mOrientation, i);
			// Rows stack top to bottom in option order because the layout is vertical.
			histogramLayout.addView(histogramItemView[i], layoutParams);
		}
		//将视图加入
		FrameLayout.LayoutParams histogramLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(histogramLayout, histogramLayoutParams);
	}

	/**
	 * Items are destroyed only while histogramLayout is still set, so a second call skips them;
	 * each destroy stops that item's thread and removes its queued messages.
	 */
	protected void destoryView() {
		removeAllViews();
		detachAllViewsFromParent();
		if (histogramLayout != null) {
			histogramLayout.removeAllViews();
			histogramLayout.destroyDrawingCache();
			histogramLayout = null;
			for (VoteHistogramItem item : histogramItemView) {
				item.destroy();
				item.destroyDrawingCache();
			}
			histogramItemView = null;
			if (!listDatas.isEmpty()) {
				listDatas.clear();
				listDatas = null;
			}
		}

		mSpeed = null;
		voteResult = null;
		context = null;
		destroyDrawingCache();
	}

}
