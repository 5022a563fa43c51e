/*
 * Hosts one statistic chart as a plugin view: initialize stores the entity, builds its animation
 * pair and places the frame at the entity's box with software rendering. onRender creates the
 * chart child matching the style only while isRelease is true, then clears the flag, so repeated
 * renders build it once. destroy and releaseResources remove whichever child exists and set the
 * flag again so a later onRender rebuilds. initialize must come first, because onRender and
 * playAnimation read the entity and animation pair it sets.
 */
package com.galvovex.dps.view.plugins.graphicstatistic;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.stats.GraphicStatistic;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginView;

public class GraphicStatisticView extends FrameLayout implements
		PluginView<GraphicStatistic> {

	private AnimationPair mAnimationPair;
	private HistogramView mHistogramView;
	private RoundView roundView;
	private LineView lineView;
	private GraphicStatistic mGraphicStatistic;

	/**
	 * True while no chart child exists; it starts true so the first onRender builds one.
	 */
	private boolean isRelease = true;

	public GraphicStatisticView(Context context) {
		super(context);
	}

	@Override
	public void initialize(GraphicStatistic entity) {
		LogTag.i("", "当前组件是统计图表");
		mGraphicStatistic = entity;
		mAnimationPair = AnimationUtil.getAnimationPair(
				entity.getPluginAnimations(), entity.getPageWidth(),
				entity.getPageHeight());
		setLayout(entity.getBoundBox());
		// 关闭硬件加速
		setLayerType(LAYER_TYPE_SOFTWARE, null); 
	}

	/**
	 * 根据统计图表类型添加不同的组件
	 * 
	 * @param style
	 */
	private void addedGraphStatisticDifferentView(String style) {
		// Only the exact strings HISTOGRAM, ROUND and LINE add a child; any other style adds
		// nothing, and a null style throws NullPointerException.
		if (style.equals("HISTOGRAM")) {
			mHistogramView = new HistogramView(getContext(), mGraphicStatistic);
			addView(mHistogramView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			mHistogramView.initViews();
		} else if (style.equals("ROUND")) {
			roundView = new RoundView(getContext(), mGraphicStatistic);
			addView(roundView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			roundView.initViews();
		} else if (style.equals("LINE")) {
			lineView = new LineView(getContext(), mGraphicStatistic);
			addView(lineView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			lineView.initViews();
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onRender() {
		if (isRelease) {
			addedGraphStatisticDifferentView(mGraphicStatistic.getStyle());
			isRelease = false;
		}

	}

	// 增加Entity的播放方法
	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onResume() {
	}

	@Override
	public void destroy() {
		// Unlike releaseResources, this keeps mGraphicStatistic, so a later onRender can rebuild
		// the child without a new initialize.
		this.getView().clearAnimation();
		// 页面销毁设置释放资源标志为true
		isRelease = true;
		removeAllViews();
		if (mHistogramView != null) {
			mHistogramView.removeAllViews();
			mHistogramView.destoryResources();
			mHistogramView = null;
		}
		if (roundView != null) {
			roundView.removeAllViews();
			roundView.releaseResources();
			roundView.destroyDrawingCache();
			roundView = null;
		}
		if (lineView != null) {
			lineView.removeAllViews();
			lineView.releaseResources();
			lineView.destroyDrawingCache();
			lineView = null;
		}
	}

	private void setLayout(Box box) {
		// Width and height come from the box, and its margins place the frame's top-left corner:
		// left margin 40 and top margin 100 put it 40 pixels from the left and 100 pixels down.
		LayoutParams layoutParams = new FrameLayout.LayoutParams(
				box.getWidth(), box.getHeight(), Gravity.LEFT);
		layoutParams.leftMargin = box.getLeftMargin();
		layoutParams.topMargin = box.getTopMargin();
		setLayoutParams(layoutParams);
	}

	@Override
	public void releaseResources() {
		isRelease = true;
		removeAllViews();
		detachAllViewsFromParent();
		if (mHistogramView != null) {
			mHistogramView.removeAllViews();
			mHistogramView.destoryResources();
			mHistogramView = null;
		}
		if (roundView != null) {
			roundView.removeAllViews();
			roundView.releaseResources();
			roundView.destroyDrawingCache();
			roundView = null;
		}
		if (lineView != null) {
			lineView.removeAllViews();
			lineView.releaseResources();
			lineView.destroyDrawingCache();
			lineView = null;
		}
		System.gc();
		// The entity is dropped last, so initialize must supply a new one before the next
		// onRender, which reads its style.
		mGraphicStatistic = null;
	}
}
