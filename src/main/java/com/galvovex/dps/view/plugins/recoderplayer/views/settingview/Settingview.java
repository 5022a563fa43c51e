/*
 * Panel holding two vertical selectors: one sets a playback speed factor and one picks the
 * accompaniment file whose path, built under parentPath, getTonePath returns. Each selector
 * position indexes its own string array, and the speed is kept as a float that owners read through
 * getMusicSpeedOffset. setAudioParentPath must be called before any tone is chosen or any path is
 * requested.
 */
package com.galvovex.dps.view.plugins.recoderplayer.views.settingview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;

import java.io.File;

/**
 * 
 * 设置调节音调和音乐的轮播速度的控件，长方形
 */
public class Settingview extends LinearLayout {
	
	//音乐播放速度，1.0为正常播放
	private float musicSpeed = 1.0f;
	
	private VerticalSeekBarView speedSoundSeekBar;
	private VerticalSeekBarView toneSeekBar;
	
	/**
	 * Prefix to which the file names are added directly, so it needs a trailing separator.
	 */
	private String parentPath;
	private final String TAG ="Settingview";
	private String tonePath = null;
	
	
	public Settingview(Context context) {
		super(context);
		
		setLayout();
		intializedViews(context);
	}

	public void setAudioParentPath(String path){
		LogTag.i(TAG, "setAudioParentPath()");
		this.parentPath = path;
	}
	
	private void setLayout(){
		LayoutParams layoutParams = new LayoutParams(160, 250);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		setLayoutParams(layoutParams);
		layoutParams.bottomMargin = 10;
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.progressbar_h_bg);
	}
	
	private void intializedViews(Context context){
		//速度变换
		final String[] speedSoundValues = {"0.5","1.0","1.25","1.5","1.75","2"};
		
		speedSoundSeekBar = new VerticalSeekBarView(context, speedSoundValues, "音速");
		addView(speedSoundSeekBar);
		
		speedSoundSeekBar.setOnVerticalSeekBarViewChanged(new VerticalSeekBarView.OnVerticalSeekBarViewChanged() {
			
			public void onChanged(int position) {
				musicSpeed = Float.parseFloat(speedSoundValues[position]);
				}
		});
		
		//音调改变
		final String[] toneValues = {"-1",""};
		toneSeekBar = new VerticalSeekBarView(context, toneValues, "音调");
		
		addView(toneSeekBar);
		
		toneSeekBar.setOnVerticalSeekBarViewChanged(new VerticalSeekBarView.OnVerticalSeekBarViewChanged() {
			
			public void onChanged(int position) {
				LogTag.i(TAG, "parentPath=" + parentPath);
				// Position 0 gives parentPath + "accom-1.mid"; the file at that path is passed to
				// AndroidUtils.enDeCryption at once.
				tonePath = parentPath + "accom" + toneValues[position] + ".mid";
				AndroidUtils.enDeCryption(tonePath);
				LogTag.i(TAG, "tonePath=" + tonePath);
                  
				}
		});
	}

	/**
	 * Returns the factor itself, 1.0 by default, not a change from normal speed.
	 */
	public float getMusicSpeedOffset() {
		return musicSpeed;
	}
	
	/**
	 * With no tone chosen, accom.mid is used if it exists, else accom.mp3; once chosen, the saved
	 * tonePath is returned unchanged.
	 */
	public String getTonePath(){
		LogTag.i(TAG, "getTonePath()");
		String path;
		if(tonePath == null){
			File file = new File(parentPath + "accom" + ".mid");
			if(file.exists()){
				path = parentPath + "accom" + ".mid";
			}
			else{
				path = parentPath + "accom" + ".mp3";
			}
		}
		else{
			path = tonePath;
		}
		return path;
	}

}
