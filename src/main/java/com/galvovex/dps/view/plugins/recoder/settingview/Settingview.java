/*
 * A horizontal panel holding two VerticalSeekBarView bars, one for speed and one for tone, whose
 * labels are read out of the audio file paths it is given. The position of each bar indexes the
 * matching path array. A move on a bar that has paths passes that path to the
 * IAudioPathChangedListener. Each bar starts on the label "1.0" or "1", or on its first entry when
 * neither label is present.
 */
package com.galvovex.dps.view.plugins.recoder.settingview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;

public class Settingview extends LinearLayout {
	private final String TAG = "Settingview";
	private IAudioPathChangedListener mAudioPathChangedListener;
	/**
	 * Kept in the same order as the labels built from them, so a bar's progress index selects the
	 * path to report.
	 */
	private String[] mSpeedAudioPaths = null;
	private String[] mToneAudioPaths = null;
	private VerticalSeekBarView speedSoundSeekBar;
	private VerticalSeekBarView toneSeekBar;

	/**
	 * Either path array may be null; that bar then gets built-in labels, reports no path and is hidden.
	 */
	public Settingview(Context context, String[] speedPaths, String[] tonePaths) {
		super(context);
		this.mSpeedAudioPaths = speedPaths;
		this.mToneAudioPaths = tonePaths;
		setLayout();
		intializedViews(context);
	}

	public void setAudioParentPath(String path) {
		LogTag.i(TAG, "setAudioParentPath()");
	}

	private void setLayout() {
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				AndroidUtils.transform(160), AndroidUtils.transform(250));
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.bottomMargin = AndroidUtils.transform(10);
		this.setLayoutParams(layoutParams);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setBackgroundResource(R.drawable.progressbar_h_bg);
	}

	/**
	 * Takes the text between the last "+" and the last "." of each path.
	 * 
	 * @param target
	 * @return
	 */
	private String[] getSpeeds(String[] target) {
		// Example: "/sd/voice+1.5.mp3" gives start at the "+" and end at the final ".", so the
		// label is "1.5". With no "+", start is -1 and the label runs from the first character.
		String[] dst = new String[target.length];
		for (int i = 0; i < target.length; i++) {
			int start = target[i].lastIndexOf("+");
			int end = target[i].lastIndexOf(".");
			dst[i] = target[i].substring(start + 1, end);
		}
		return dst;
	}

	/**
	 * Takes the two characters before the last four characters of each path
	 * and joins them with commas.
	 * 
	 * @param array
	 * @return
	 */
	private String getToneStrings(String[] array) {
		// Example: "tone_-1.mp3" yields "-1", taken from six to four characters before the end.
		// The array must hold at least one path, or the final trim asks for a negative end index.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			CharSequence subSequence = array[i].subSequence(
					array[i].length() - 6, array[i].length() - 4);
			buffer.append(subSequence + ",");
		}
		// Drops the trailing comma left by the last append.
		return buffer.substring(0, buffer.length() - 1).toString();
	}

	private void intializedViews(Context context) {
		String[] speeds;
		if (mSpeedAudioPaths == null) {
			speeds = new String[] { "0.3", "1.0", "1.5", "2.0" };
		} else {
			speeds = getSpeeds(mSpeedAudioPaths);
		}
		speedSoundSeekBar = new VerticalSeekBarView(context, speeds, "音速");
		addView(speedSoundSeekBar);
		speedSoundSeekBar
				.setOnVerticalSeekBarViewChanged(new VerticalSeekBarView.OnVerticalSeekBarViewChanged() {
					@Override
					public void onChanged(int progress) {
						// Bars built on the fallback labels have no paths behind them, so they
						// report nothing.
						if (mSpeedAudioPaths != null) {
							mAudioPathChangedListener
									.audioPathChanged(mSpeedAudioPaths[progress]);
						}
					}
				});
		speedSoundSeekBar.setDefaultPosition(getIndexForDefault(speeds));
		String[] tones;
		if (mToneAudioPaths == null) {
			tones = new String[] { "-2", "-1", "1", "2" };
		} else {
			// The labels are joined with commas and then split again, which gives one label per
			// path.
			tones = getToneStrings(mToneAudioPaths).split(",");
		}
		toneSeekBar = new VerticalSeekBarView(context, tones, "音调");
		addView(toneSeekBar);
		toneSeekBar
				.setOnVerticalSeekBarViewChanged(new VerticalSeekBarView.OnVerticalSeekBarViewChanged() {
					@Override
					public void onChanged(int progress) {
						if (mToneAudioPaths != null) {
							mAudioPathChangedListener
									.audioPathChanged(mToneAudioPaths[progress]);
						}
					}
				});
		toneSeekBar.setDefaultPosition(getIndexForDefault(tones));
		// Hidden only after it is built and positioned, so both bars always exist as fields.
		if (mToneAudioPaths == null) {
			toneSeekBar.setVisibility(View.GONE);
		}
		if (mSpeedAudioPaths == null) {
			speedSoundSeekBar.setVisibility(View.GONE);
		}
	}

	private int getIndexForDefault(String[] values) {
		// Stays at 0 when no label matches. Example: the fallback tones {"-2","-1","1","2"} match
		// at index 2, and the fallback speeds match "1.0" at index 1.
		int result = 0;
		for (int i = 0; i < values.length; i++) {
			if ("1.0".equals(values[i]) || "1".equals(values[i])) {
				result = i;
				break;
			}
		}
		return result;
	}

	public void setOnAudioPathChangedListener(
			IAudioPathChangedListener listener) {
		mAudioPathChangedListener = listener;
	}

	public interface IAudioPathChangedListener {
		void audioPathChanged(String audioPath);
	}
}
