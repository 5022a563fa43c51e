/*
 * Stacks a VerticalSeekBar over a caption, with one bar step for each entry of seekBarValues. Each
 * progress change is passed as an index to the OnVerticalSeekBarViewChanged listener set by the
 * owner, and the caption then shows the label and the picked value. A listener must be set before
 * the bar's progress changes.
 */
package com.galvovex.dps.view.plugins.recoderplayer.views.settingview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.dps.view.plugins.recoderplayer.IOnSeekBarChangeListener;

/**
 * 
 * 包含了指标垂直SeekBar和提示的TextView的一整个控件
 */
public class VerticalSeekBarView extends LinearLayout {
	
	private Context context;

	private VerticalSeekBar verticalSeekBar;
	
	private TextView bottomTxt;
	
	/**
	 * Display strings; a bar position is an index into this array.
	 */
	private String[] seekBarValues;
	
	private String bottomTxtContent;
	
	
	//实现事件传递的匿名自定义事件接口实现类
	OnVerticalSeekBarViewChanged barViewChanged;
	
	
	public VerticalSeekBarView(Context context,String[] seekBarValues,String bottomTxtContent) {
		super(context);
		this.context = context;
		this.seekBarValues = seekBarValues;
		this.bottomTxtContent = bottomTxtContent;
		
		setLayout();
		intializedViews();
	}

	private void setLayout() {
		LayoutParams layoutParams = new LayoutParams(80,250);
		layoutParams.setMargins(0, 0, 0, 0);
		setLayoutParams(layoutParams);
		setOrientation(LinearLayout.VERTICAL);
		
	}
	
	//供外界调用接口设置内部事件回调接口实现类
	public void setOnVerticalSeekBarViewChanged(OnVerticalSeekBarViewChanged barViewChanged){
		this.barViewChanged = barViewChanged;
	}

	private void intializedViews() {
		//垂直SeekBar
		verticalSeekBar = new VerticalSeekBar(context);
		LayoutParams layoutParamsBar = new LayoutParams(20, 190);
		layoutParamsBar.topMargin = 10;
		layoutParamsBar.bottomMargin = 10;
		layoutParamsBar.gravity = Gravity.CENTER_HORIZONTAL;
		verticalSeekBar.setLayoutParams(layoutParamsBar);
		addView(verticalSeekBar);
		
		//再次改正seekbar的Max达到整数值即可
		verticalSeekBar.setMax(seekBarValues.length-1);
		verticalSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		
		//底部提示文字
		bottomTxt = new TextView(context);
		LayoutParams layoutParamsTxt = new LayoutParams(LayoutParams.FILL_PARENT, 40);
		layoutParamsTxt.gravity = Gravity.CENTER;
		addView(bottomTxt, layoutParamsTxt);
		bottomTxt.setText(bottomTxtContent);
		bottomTxt.setTextSize(18.0f);
		bottomTxt.setTextColor(Color.BLACK);
	}
	
	/**
	 * 垂直seekbar的value改变事件，该事件被SettingView的同类型事件所监听，即为本类的内部事件
	 * 
	 */
	IOnSeekBarChangeListener seekBarChangeListener = new IOnSeekBarChangeListener() {
		
		public void onStopTrackingTouch(VerticalSeekBar VerticalSeekBar) {
		}
		
		public void onStartTrackingTouch(VerticalSeekBar VerticalSeekBar) {
		}
		
		public void onProgressChanged(VerticalSeekBar VerticalSeekBar, int progress,
				boolean fromUser) {
			
			//以接口回调的形式接触到外界，这里即为内部的数据变更接口实现类
			barViewChanged.onChanged(progress);
			bottomTxt.setText(bottomTxtContent + ":" + seekBarValues[progress]);
		}
	};
	
	
	/**
	 * 事件的独立接口设置
	 * 供上一层View设置事件实现类
	 */
	public interface OnVerticalSeekBarViewChanged{
		public void onChanged(int position);
	}
	
	
}
