/*
 * Controller for a panel with a brightness slider and a pair of left-hand mode buttons, all
 * reading and writing through ReadingFeature. refreshView loads the current mode, brightness and
 * hand setting into the widgets, and it runs at construction and after each change made from the
 * panel. Dragging the slider first forces manual brightness mode, then maps the position linearly
 * into the feature's brightness range. Callbacks given to requestHideMenu or requestDetach run
 * once when the panel leaves its stub.
 */
package com.syteria.reader.ui.reading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.syteria.core.app.BrightnessMode;
import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.ui.UiUtils;
import com.syteria.reader.ReaderEnv;
import com.syteria.readercore.R;

public class ReadingBrightnessSeekController extends Controller {
	
	protected static final int ANIM_DURATION = 200;
	
	private Runnable mOnHidden = null;
	private Runnable mOnDetach = null;
	
	private final ReadingFeature mReadingFeature = getContext().queryFeature(ReadingFeature.class);
	private final ViewGroup mOptionsView;
	private final SeekBar mSeekBrightnessView;
	
	public ReadingBrightnessSeekController(ManagedContextBase context) {
		super(context);
		
		mOptionsView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.reading__reading_brightness_view, null);
		// On HD layouts the panel is 320 dp wide; otherwise it spans the parent.
		mOptionsView.setLayoutParams(new ViewGroup.LayoutParams(ReaderEnv.get().forHd() ? UiUtils.dip2px(getContext(), 320) : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(mOptionsView);
		mSeekBrightnessView = (SeekBar)findViewById(R.id.reading__reading_options_view__seek_brightness);
		
		findViewById(R.id.reading__reading_brightness_view__left_hand_off).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mReadingFeature.setLeftHandMode(false);
				ReadingBrightnessSeekController.this.refreshView();
			}
			
		});
		
		findViewById(R.id.reading__reading_brightness_view__left_hand_on).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mReadingFeature.setLeftHandMode(true);
				ReadingBrightnessSeekController.this.refreshView();
			}
			
		});
		
		refreshView();
		
		mSeekBrightnessView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Touching the slider in automatic mode switches to manual first. The refresh then
				// enables the min and max markers and swaps in the normal progress drawable.
				if (mReadingFeature.getScreenBrightnessMode() != BrightnessMode.MANUAL) {
					mReadingFeature.setScreenBrightnessMode(BrightnessMode.MANUAL);
					refreshView();
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags write brightness, so progress set by refreshView is ignored.
				// Progress is read as thousandths: with range [0.1, 1.0], progress 500 gives 0.1 +
				// 0.9 × 0.5 = 0.55.
				if (fromUser) {
					float[] range = mReadingFeature.getScreenBrightnessRange();
					float percent = progress / 1000.0f;
					float brightness = range[0] + (range[1] - range[0]) * percent;
					mReadingFeature.setScreenBrightness(brightness);
				}
			}
		});
	}
	
	@Override
	protected void onDetachFromStub() {
		super.onDetachFromStub();
		// The hide callback runs before the detach callback. Each is cleared after it runs so that
		// a later detach does not repeat it.
		if (mOnHidden != null) {
			mOnHidden.run();
			mOnHidden = null;
		}
		if (mOnDetach != null) {
			mOnDetach.run();
			mOnDetach = null;
		}
	}
	
	private final void refreshView() {
		findViewById(R.id.reading__reading_options_view__min_brightness).setEnabled(mReadingFeature.getScreenBrightnessMode() == BrightnessMode.MANUAL);
		findViewById(R.id.reading__reading_options_view__max_brightness).setEnabled(mReadingFeature.getScreenBrightnessMode() == BrightnessMode.MANUAL);
		
		if (mReadingFeature.getScreenBrightnessMode() == BrightnessMode.MANUAL) {
			mSeekBrightnessView.setProgressDrawable(getDrawable(R.drawable.reading__reading_options_view__seek_brightness_normal));
		} else {
			mSeekBrightnessView.setProgressDrawable(getDrawable(R.drawable.reading__reading_options_view__seek_brightness_disabled));
		}
		
		float[] range = mReadingFeature.getScreenBrightnessRange();
		float brightness = mReadingFeature.getScreenBrightness();
		// Inverse of the slider mapping: brightness 0.55 in range [0.1, 1.0] gives 0.5, which is
		// shown as progress 500.
		float percent = (brightness - range[0]) / (range[1] - range[0]);
		mSeekBrightnessView.setProgress(Math.round(percent * 1000));
		
		findViewById(R.id.reading__reading_brightness_view__left_hand_off).setSelected(!mReadingFeature.inLeftHandMode());
		findViewById(R.id.reading__reading_brightness_view__left_hand_on).setSelected(mReadingFeature.inLeftHandMode());
	}
	
	/**
	 * Stores the callback for onDetachFromStub, replacing any earlier one that has not run yet.
	 */
	protected void requestHideMenu(Runnable onHidden) {
		mOnHidden = onHidden;
		requestHideMenu();
	}
	
	protected void requestDetach(Runnable onDetach) {
		mOnDetach = onDetach;
		requestDetach();
	}
	
}
