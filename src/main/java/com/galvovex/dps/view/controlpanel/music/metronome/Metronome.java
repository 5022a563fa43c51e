/*
 * Runs a metronome screen: a pendulum view swings through a four-step rotation cycle while a
 * single-thread scheduled pool ticks every speed milliseconds, flashing a light and playing beeps
 * in the pattern chosen on the beat wheel. Dragging the slider recomputes rate and speed, and
 * releasing it rebuilds the four animations and, if the metronome is running, replaces the pool.
 * isStart, index, beat and animationsMap are shared between the UI thread and the pool thread, so
 * every view change made by a tick is posted to its view. Stopping with the switch lets the tick
 * thread end the pool at the next full swing, while pause, exit and the back confirmation shut it
 * down at once.
 */
package com.galvovex.dps.view.controlpanel.music.metronome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.controlpanel.music.metronome.widget.ArrayWheelAdapter;
import com.galvovex.dps.view.controlpanel.music.metronome.widget.OnWheelChangedListener;
import com.galvovex.dps.view.controlpanel.music.metronome.widget.WheelView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Metronome extends Activity implements View.OnClickListener {
	private MoveImageView swingSlider, swithbut;
	private ImageView swithbutBg, exitBtn, setting, metronomeLight;
	private FrameLayout beatWheelViewFrame, balancingPoint;
	private WheelView beatWheelView;
	private EditText rate_editText, beat_editText;
	/**
	 * Running flag, written on the UI thread and read by AnimationHandle on the pool thread, which
	 * shuts the pool at a cycle boundary once this is false.
	 */
	private volatile boolean isStart = false;
	// 速率
	private long rate = 40;
	/**
	 * Tick period in ms, set as 30000 / rate in initData and on slider moves, so sounds, which
	 * fall on every other tick, are 2 * speed apart; rate 40 gives 750 ms per tick.
	 */
	private long speed;
	/**
	 * Position of the chosen wheel item, from 0 for "1/4" to 8 for "12/8"; it selects the case in
	 * AnimationHandle.
	 */
	private volatile int beat = 0;
	/**
	 * Tick counter, reset by startSwing and incremented before use by each tick; index % 4 picks
	 * the swing step, and odd values sound and flash.
	 */
	public volatile int index = 0;
	private boolean isShowSetting = false;
	private ScheduledExecutorService pool;
	private AudioManager mgr = null;
	private SoundPool soundPool;
	private int streamVolume;
	private SparseIntArray soundPoolMap;
	/**
	 * Four rotation steps keyed 0 to 3, replaced as a whole by initAnimation and read from the
	 * pool thread.
	 */
	private volatile SparseArray<Animation> animationsMap;
	private AlphaAnimation imagepoint_alphaAnimation;
	private SwapViews mSwapviewThread;
	private HandlePoint pointThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏
		this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout has to be in place before initView looks up its views.
		initConfiguration();
		AndroidUtils.setRate(this);
		initView();
		initData();
		initAnimation();
		initPointAnimation();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing stops the ticks at once instead of waiting for the swing to finish, and
		// startMove with isStart false slides the switch knob back to the left.
		if (pool != null && !pool.isShutdown()) {
			pool.shutdownNow();
		}
		isStart = false;
		startMove();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundPool != null) {
			soundPool.release();
		}
	}

	// 闪烁的动画效果
	private void initPointAnimation() {
		// A 100 ms fade from opaque to clear, restarted by HandlePoint on each sounded tick.
		imagepoint_alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		imagepoint_alphaAnimation.setDuration(100);
	}
	
	/**
	 * Builds the four steps with the current speed, so it has to run again whenever speed changes
	 * or the swing falls out of step with the ticks.
	 */
	private void initAnimation() {
		animationsMap = new SparseArray<Animation>();
		for (int i = 0; i < 4; i++) {
			animationsMap.put(i, createAnimation(i));
		}
	}

	private void initData() {
		speed = (long) (30000.0 / rate);
		mgr = (AudioManager) getApplicationContext().getSystemService(
				AUDIO_SERVICE);
		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		// One stream at a time; the music stream volume is read once here and reused by every
		// playSound call.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 10);
		// the three sounds the beat handler plays (0, 1 and 2), each the app's plain beep
		int beep = soundPool.load(this, R.raw.beep, 1);
		soundPoolMap = new SparseIntArray();
		for (int i = 0; i < 3; i++) {
			soundPoolMap.put(i, beep);
		}
	}

	private void initConfiguration() {
		if (AndroidUtils.isOrientationLandscape(this)) {
			this.setContentView(R.layout.metronome_h);
		} else {
			this.setContentView(R.layout.metronome_s);
		}
	}

	private void initView() {
		exitBtn = (ImageView) this.findViewById(R.id.swing_exit_btn);
		balancingPoint = (FrameLayout) this
				.findViewById(R.id.balancing_point_imageView);
		swingSlider = (MoveImageView) this
				.findViewById(R.id.swing_slider_imageView);
		swithbut = (MoveImageView) this
				.findViewById(R.id.swing_swithbut_imageView);
		setting = (ImageView) this.findViewById(R.id.swing_setting_imageView);
		swithbutBg = (ImageView) this.findViewById(R.id.swing_swithbut_bg);
		metronomeLight = (ImageView) this
				.findViewById(R.id.metronome_light_off_imageView);
		beat_editText = (EditText) this.findViewById(R.id.swing_beat_editText);
		rate_editText = (EditText) this.findViewById(R.id.swing_rate_editText);
		rate_editText.setText(rate + "");

		beatWheelView = new WheelView(this);
		beatWheelViewFrame = (FrameLayout) this
				.findViewById(R.id.swing_wheelview);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		beatWheelViewFrame.addView(beatWheelView, layoutParams);
		final String[] beatItems = { "1/4", "2/4", "3/4", "4/4", "5/4(2+3)",
				"5/4(3+2)", "6/8", "9/8", "12/8" };
		beatWheelView.setVisibleItems(3);
		beatWheelView.setAdapter(new ArrayWheelAdapter<String>(beatItems));
		beatWheelView.setCurrentItem(0);
		beat_editText.setText(beatItems[0]);
		beatWheelView.setVisibility(View.INVISIBLE);

		// The wheel position becomes beat directly, so the order of beatItems must match the cases
		// in AnimationHandle.
		beatWheelView
				.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						beat_editText.setText(beatItems[newValue]);
						beat = newValue;
					}
				});
		swingSlider.setOnTouchListener(new View.OnTouchListener() {
			private float startY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only single-finger drags change the tempo; each MOVE shifts the slider by a
				// tenth of the finger's travel and then rebases startY.
				if (event.getPointerCount() == 1) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startY = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						float dis = event.getRawY() - startY;
						swingSlider.moveUpDowm(dis / 10);
						startY = event.getRawY();
						// 重新设置rate,speed
						rate = (long) (((200d - 32d)
								/ AndroidUtils.transform(440)) * swingSlider
								.getPositionY() + 40);
						speed = (long) (30000.0 / rate);
						rate_editText.setText(rate + "");
						break;
					// On release the animations are rebuilt with the new speed, and a running pool
					// is replaced, because a fixed-rate schedule keeps the period it was created
					// with.
					case MotionEvent.ACTION_UP:
						// 按新的速度重建动画
						initAnimation();
						if (isStart) {
							if (pool != null && !pool.isShutdown()) {
								pool.shutdownNow();
							}
							startSwing();
						}
						break;

					}
				}
				return true;
			}
		});

		setting.setOnClickListener(this);
		swithbutBg.setOnClickListener(this);
		exitBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.swing_swithbut_bg:
			// Switching off does not stop the pool here; the tick thread shuts it when index
			// reaches a multiple of 4. Switching on replaces any pool still running, including one
			// that is winding down.
			isStart = !isStart;
			startMove();
			if (isStart) {
				if (pool != null && !pool.isShutdown()) {
					pool.shutdownNow();
				}
				startSwing();
			}
			break;
		case R.id.swing_setting_imageView:
			isShowSetting = !isShowSetting;
			if (isShowSetting) {
				beatWheelView.setVisibility(View.VISIBLE);
			} else {
				beatWheelView.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.swing_exit_btn:
			if (pool != null && !pool.isShutdown()) {
				pool.shutdownNow();
			}
			this.finish();
			break;
		default:
			break;
		}

	}

	// 关闭activiyt
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens a confirmation and the key is consumed either way; only the positive button
		// stops the pool and finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("确定退出吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									if (pool != null && !pool.isShutdown()) {
										pool.shutdownNow();
									}
									Metronome.this.finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void playSound(int sound) {
		// Plays the sample stored under key 0 to 2 once, with priority 1, no loop and normal rate.
		soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1,
				0, 1.0f);
	}

	protected void startMove() {
		// Only moves the switch knob; the callers start or stop the tick schedule.
		if (isStart) {
			swithbut.moveToRight();
		} else {
			swithbut.moveToleft();
		}
	}

	public void startSwing() {
		// Resetting makes the first tick land on index 1: the 0 to 40 degree step and the first
		// sound.
		index = 0;
		initAnimation();
		// 重置旋转角
		mSwapviewThread = new SwapViews();
		// SwapViews shows step 0 (-40 to 0) on the UI thread, while the pool's first tick runs
		// with no delay.
		balancingPoint.post(mSwapviewThread);
		pointThread = new HandlePoint();
		// A new pool for each start, because a shut-down executor cannot be reused; callers shut
		// the old one first.
		pool = Executors.newScheduledThreadPool(1);
		AnimationHandle animationHandle = new AnimationHandle();
		pool.scheduleAtFixedRate(animationHandle, 0, speed,
				TimeUnit.MILLISECONDS);

	}

	private RotateAnimation createAnimation(int i) {
		// Java's remainder keeps the sign, so for i = 0..3 this gives -40 to 0, 0 to 40, 40 to 0
		// and 0 to -40 degrees, a full swing about the view's bottom centre.
		float start = (i % 4 - 1) % 2 * 40;
		float end = (2 - i % 4) % 2 * 40;
		RotateAnimation rotateAnimation = new RotateAnimation(start, end,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1.0f);
		rotateAnimation.setDuration(speed);
		rotateAnimation.restrictDuration(speed);
		// Odd steps swing outward from the centre and slow down, even steps fall back toward the
		// centre and speed up.
		if (i % 2 != 0) {
			rotateAnimation.setInterpolator(new DecelerateInterpolator());
		} else {
			rotateAnimation.setInterpolator(new AccelerateInterpolator());
		}
		return rotateAnimation;
	}

	class AnimationHandle implements Runnable {

		@Override
		public void run() {
			// 已停止时在摆动周期结束处关闭线程池
			index++;
			// A multiple of 4 ends a full swing, and only there is a stopped metronome's pool shut
			// down, so switching off does not halt the pendulum mid-swing.
			if (index % 4 == 0) {
				if (!isStart) {
					pool.shutdownNow();
				}
			}
			// Odd ticks start steps 1 and 3, the centre crossings, so the light and the sound fire
			// once every 2 * speed ms.
			if (index % 2 != 0) {
				// "会闪烁"
				metronomeLight.post(pointThread);
				// 节拍声音
				switch (beat) {
				// In 1/4 every sounded tick plays sound 0.
				case 0:
					playSound(0);
					break;
				// From here each pattern repeats every 2 × beats-per-measure ticks, with sound 0
				// at remainder 3; 2/4 has indexes 1, 3, 5, 7 playing 1, 0, 1, 0.
				case 1:
					if (index % 4 == 3) {
						playSound(0);
					} else if (index % 4 == 1) {
						playSound(1);
					}
					break;
				case 2:
					if (index % 6 == 3) {
						playSound(0);
					} else if (index % 6 == 5) {
						playSound(1);
					} else if (index % 6 == 1) {
						playSound(1);
					}
					break;
				case 3:
					if (index % 8 == 3) {
						playSound(0);
					} else if (index % 8 == 5) {
						playSound(1);
					} else if (index % 8 == 7) {
						playSound(1);
					} else if (index % 8 == 1) {
						playSound(1);
					}
					break;
				// The two 5/4 groupings differ only in where sound 2 falls: remainder 7 here and 9
				// in case 5.
				case 4:
					if (index % 10 == 3) {
						playSound(0);
					} else if (index % 10 == 5) {
						playSound(1);
					} else if (index % 10 == 7) {
						playSound(2);
					} else if (index % 10 == 9) {
						playSound(1);
					} else if (index % 10 == 1) {
						playSound(1);
					}
					break;
				case 5:
					if (index % 10 == 3) {
						playSound(0);
					} else if (index % 10 == 5) {
						playSound(1);
					} else if (index % 10 == 7) {
						playSound(1);
					} else if (index % 10 == 9) {
						playSound(2);
					} else if (index % 10 == 1) {
						playSound(1);
					}
					break;
				// 6/8, 9/8 and 12/8 play sound 0 at remainder 3 and sound 2 every third sounded
				// tick after it (9, 15, 21), starting each group of three.
				case 6:
					if (index % 12 == 3) {
						playSound(0);
					} else if (index % 12 == 5) {
						playSound(1);
					} else if (index % 12 == 7) {
						playSound(1);
					} else if (index % 12 == 9) {
						playSound(2);
					} else if (index % 12 == 11) {
						playSound(1);
					} else if (index % 12 == 1) {
						playSound(1);
					}
					break;
				case 7:
					if (index % 18 == 3) {
						playSound(0);
					} else if (index % 18 == 5) {
						playSound(1);
					} else if (index % 18 == 7) {
						playSound(1);
					} else if (index % 18 == 9) {
						playSound(2);
					} else if (index % 18 == 11) {
						playSound(1);
					} else if (index % 18 == 13) {
						playSound(1);
					} else if (index % 18 == 15) {
						playSound(2);
					} else if (index % 18 == 17) {
						playSound(1);
					} else if (index % 18 == 1) {
						playSound(1);
					}
					break;
				case 8:
					if (index % 24 == 3) {
						playSound(0);
					} else if (index % 24 == 5) {
						playSound(1);
					} else if (index % 24 == 7) {
						playSound(1);
					} else if (index % 24 == 9) {
						playSound(2);
					} else if (index % 24 == 11) {
						playSound(1);
					} else if (index % 24 == 13) {
						playSound(1);
					} else if (index % 24 == 15) {
						playSound(2);
					} else if (index % 24 == 17) {
						playSound(1);
					} else if (index % 24 == 19) {
						playSound(1);
					} else if (index % 24 == 21) {
						playSound(2);
					} else if (index % 24 == 23) {
						playSound(1);
					} else if (index % 24 == 1) {
						playSound(1);
					}
					break;

				default:
					break;
				}
			}
			// Runs on every tick, including one that has just shut the pool, and is posted because
			// this code runs on the pool thread.
			final Animation animation = animationsMap.get((index) % 4);
			balancingPoint.post(new Runnable() {
				@Override
				public void run() {
					balancingPoint.setAnimation(animation);
					balancingPoint.startAnimation(animation);
				}
			});
		}

	}

	private final class HandlePoint implements Runnable {
		@Override
		public void run() {
			// Clearing first restarts the fade even while the previous one is still running.
			metronomeLight.clearAnimation();
			metronomeLight.startAnimation(imagepoint_alphaAnimation);
		}
	}

	private final class SwapViews implements Runnable {
		public void run() {
			// Starts the step for the current index, which startSwing has just reset to 0.
			balancingPoint.startAnimation(animationsMap.get((index) % 4));
		}
	}

}
