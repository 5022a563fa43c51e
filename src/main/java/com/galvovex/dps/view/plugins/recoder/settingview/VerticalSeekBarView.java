/*
 * A fixed-width vertical column with a seek bar above a caption. The bar has one step per entry in
 * seekBarValues. Each progress change passes the step index to the OnVerticalSeekBarViewChanged
 * callback and then rewrites the caption as the label, a colon, and the value at that index.
 */
package com.galvovex.dps.view.plugins.recoder.settingview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.plugins.recoder.IOnSeekBarChangeListener;

public class VerticalSeekBarView extends LinearLayout {
	private String bottomTxtContent;// 功能提示
	private String[] seekBarValues;
	private Context context;
	private VerticalSeekBar verticalSeekBar;
	private TextView bottomTxt;

	public VerticalSeekBarView(Context context, String[] seekBarValues,
			String bottomTxtContent) {
		super(context);
		this.context = context;
		this.seekBarValues = seekBarValues;
		this.bottomTxtContent = bottomTxtContent;
		setLayout();
		intializedViews();

	}

	private void setLayout() {
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				AndroidUtils.transform(80), AndroidUtils.transform(250));
		layoutParams.setMargins(0, 0, 0, 0);
		this.setLayoutParams(layoutParams);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Must be set before the bar's progress changes, because the progress handler calls it without
	 * a null check.
	 */
	OnVerticalSeekBarViewChanged barViewChanged;

	public void setOnVerticalSeekBarViewChanged(
			OnVerticalSeekBarViewChanged barViewChanged) {
		this.barViewChanged = barViewChanged;
	}

	private void intializedViews() {
		verticalSeekBar = new VerticalSeekBar(context);
		LinearLayout.LayoutParams layoutParamsBar = new LinearLayout.LayoutParams(
				AndroidUtils.transform(24), AndroidUtils.transform(190));
		layoutParamsBar.topMargin = AndroidUtils.transform(10);
		layoutParamsBar.bottomMargin = AndroidUtils.transform(10);
		layoutParamsBar.gravity = Gravity.CENTER_HORIZONTAL;
		verticalSeekBar.setLayoutParams(layoutParamsBar);
		addView(verticalSeekBar);
		// The bar runs from 0 to length-1, so progress can index seekBarValues directly. Example:
		// four values give a max of 3.
		verticalSeekBar.setMax(seekBarValues.length - 1);
		verticalSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		// 功能提示
		bottomTxt = new TextView(context);
		LinearLayout.LayoutParams layoutParamsTxt = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				AndroidUtils.transform(40));
		layoutParamsTxt.gravity = Gravity.CENTER;
		addView(bottomTxt, layoutParamsTxt);
		bottomTxt.setText(bottomTxtContent);
		bottomTxt.setTextSize(18f);
		bottomTxt.setTextColor(0xff000000);
	}

	/**
	 * Reacts only to progress changes; touch start and touch stop are ignored.
	 */
	IOnSeekBarChangeListener seekBarChangeListener = new IOnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(VerticalSeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(VerticalSeekBar seekBar, int progress,
				boolean fromUser) {
			// The callback runs before the caption is updated.
			barViewChanged.onChanged(progress);
			// Example: label "L" at index 1 of {"0.3","1.0"} shows "L:1.0".
			bottomTxt.setText(new StringBuilder(String.valueOf(bottomTxtContent)).append(":")
					.append(seekBarValues[progress]).toString());
		}
	};

	public void setDefaultPosition(int defaultPosition) {
		verticalSeekBar.setProgress(defaultPosition);
	}

	/**
	 * True only when the caption text equals the fixed speed label followed by ":0". The bare
	 * label that is shown before any change gives false.
	 */
	public boolean isDefaultPosition() {
		return bottomTxt.getText().equals("音速:0");

	}

	public interface OnVerticalSeekBarViewChanged {
		void onChanged(int index);
	}
}
