/*
 * Shows a text label plugin as a scroll container that holds one TextView. initialize must run
 * first. It keeps the entity, builds the animation pair from the entity's animations and page
 * size, sets the scroll bars, text, size and colour, and places itself in a FrameLayout parent
 * using the entity's bound box. playAnimation then runs that pair on this view, destroy only
 * clears the running animation, and releaseResources drops the child view and the references.
 */
package com.galvovex.dps.view.plugins.label;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.label.TextLabel;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginView;

/**
 * 文字标签
 */
public class TextLabelView extends ScrollView implements PluginView<TextLabel> {

	private TextLabel textLabel;
	private TextView textView;
	private Context context;
	private AnimationPair mAnimationPair;

	private static final boolean DEBUG = false;

	public TextLabelView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void initialize(TextLabel entity) {

		LogTag.i("", "当前的组件是文本");

		textLabel = entity;

		// The pair is built only here and playAnimation reuses it, so playAnimation needs
		// initialize to have run first.
		mAnimationPair = AnimationUtil.getAnimationPair(
				textLabel.getPluginAnimations(), textLabel.getPageWidth(),
				textLabel.getPageHeight());

		setBackgroundColor(Color.TRANSPARENT);

		// Both scroll bar directions follow the single isShowScroll flag.
		if (textLabel.isShowScroll()) {
			setVerticalScrollBarEnabled(true);
			setHorizontalScrollBarEnabled(true);
		} else {
			setVerticalScrollBarEnabled(false);
			setHorizontalScrollBarEnabled(false);
		}

		textView = new TextView(context);
		textView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		textView.setText(textLabel.getTextContent());

		// If the font size arrives as a String, Float.valueOf parses it, and a non-numeric value
		// throws NumberFormatException. The one-argument setTextSize reads the value as scaled
		// pixels.
		textView.setTextSize(Float.valueOf(textLabel.getFontSize()));
		textView.setTextColor(textLabel.getTextColor());

		setLayout(textLabel.getBoundBox());

		addView(textView);
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * Size and offset come from the box, for example a 200x100 box at left 30, top 40 gives a
	 * 200x100 view placed 30 px right and 40 px down inside a FrameLayout parent.
	 */
	private void setLayout(Box box) {
		LayoutParams rootParams = new FrameLayout.LayoutParams(box.getWidth(),
				box.getHeight(), Gravity.LEFT);
		rootParams.leftMargin = box.getLeftMargin();
		rootParams.topMargin = box.getTopMargin();
		setLayoutParams(rootParams);
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void destroy() {
		clearAnimation();
	}

	@Override
	public void onRender() {

	}

	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);

	}

	@Override
	public void releaseResources() {
		// Children are removed first, then the text is cleared and both references are nulled, so
		// initialize must run again before this view can show anything.
		removeAllViews();
		if (null != textView) {
			textView.setText(null);
			textView = null;
		}
		if (null != textLabel) {
			textLabel = null;
		}
	}

	@Override
	public void onResume() {	
	}
}
