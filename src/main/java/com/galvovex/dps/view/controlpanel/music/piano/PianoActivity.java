package com.galvovex.dps.view.controlpanel.music.piano;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one full keyboard, or two stacked ones, in horizontal scroll views. White keys are
 * numbered 0 to 51 and black keys 52 plus their gap index; sounds, images and key areas all use
 * these numbers.
 */
public class PianoActivity extends Activity {
	/**
	 * 52 white keys at 128 wide give SCROLL_BAR_WIDTH, 52 × 128 = 6656; adding the 36 black keys
	 * gives 88, the SoundPool stream count.
	 */
	public static final int WHITE_KEY_COUNT = 52;
	public static final int BLACK_KEY_COUNT = 26;

	// the bar height in the bottom or top
	private final int BAR_HEIGHT = AndroidUtils.transform(80);
	// the white key width
	public static final int WHITE_KEY_WIDTH = AndroidUtils.transform(128);
	// the black key width
	public static final int BLACK_WIDTH = AndroidUtils.transform(94);
	// scroll bar width
	public static final int SCROLL_BAR_WIDTH = AndroidUtils
			.transform(6656);

	// the height of black key in one piano mode
	private static final int SIG_BLACK_KEY_HEIGHT = AndroidUtils.transform(360);
	// the height of black key in two piano mode
	private static final int DOU_BLACK_KEY_HEIGHT = AndroidUtils.transform(180);
	// the height of white key in one piano mode
	private static final int SIG_WIDTH_KEY_HEIGHT = AndroidUtils.transform(598);
	// the height of white key in two piano mode
	private static final int DOU_WIDTH_KEY_HEIGHT = AndroidUtils.transform(296);

	RelativeLayout baseLayout;// the main layout
	PianoView mv;// the PianoView
	
	// button to change single or two piano mode
	Button twoPianos;
	// button to close
	Button closeButton;
	
	// piano mode toggle: false shows one piano, true shows two pianos
	boolean isSinglePiano = false;

	/**
	 * White keys are added first, so index equals key number for 0 to 51; the list is cleared and
	 * rebuilt on each mode switch.
	 */
	ArrayList<PianoKey> keySet = new ArrayList<PianoKey>();
	// no black key image list
	ArrayList<Integer> noImgList = new ArrayList<Integer>();
	// no play list in right piano
	ArrayList<Integer> rightNoPlay = new ArrayList<Integer>();
	// no play list in left piano
	ArrayList<Integer> leftNoPlay = new ArrayList<Integer>();

	/**
	 * Set by initBitmap and read by initKeySet, so initBitmap must run first; currY_black stays 0
	 * in this class.
	 */
	int height_black = 0;
	int currY_black = 0;
	int height_white = 0;

	// Sound pool object
	SoundPool soundPool;
	/**
	 * soundMap holds the SoundPool sound id per key number.
	 */
	HashMap<Integer, Integer> soundMap;
	// Access to resources
	Resources res;
	// Access to program name
	String packageName;

	// white key images
	Bitmap[] whiteImgs;
	// black key images
	Bitmap[] blackImgs;

	// scroll moving ratio
	float xRatio;
	float yRatio;
	private HorizontalScrollBarView mScrollTopBar = null;
	private HorizontalScrollBarView mScrollBottomBar = null;

	// instance to set volumes
	AudioManager mgr;
	/**
	 * Kept as float so the division in playSound gives a fraction rather than an integer 0 or 1.
	 */
	float streamVolumeMax;

	/**
	 * click listener to the button
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_switch_piano:
				// Views and keys are cleared before the mode flips, then scroll views, bitmaps and
				// keys are rebuilt for the new mode.
				baseLayout.removeAllViews();
				keySet.clear();

				isSinglePiano = !isSinglePiano;
				twoPianos
						.setBackgroundResource((isSinglePiano) ? R.drawable.piano_single
								: R.drawable.piano_double);
				initScrollView();
				initBitmap();
				initKeySet();

				if (isSinglePiano) {
					// Delayed so the new views are laid out first; HorizontalScrollView clamps
					// scrollTo to its child's width, so an unmeasured child leaves it at 0.
					// Message 0 is sent only in two-piano mode, where a separate top view exists.
					mHandler.sendEmptyMessageDelayed(0, 50);
				}
				mHandler.sendEmptyMessageDelayed(1, 50);
				break;
			case R.id.btn_close_piano:
				/* 释放资源 ，并关闭Activity */
				releaseResources();
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * handler for set the scroll view init state
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 23 × 128 = 2944 puts white key 23 at the left edge.
				mScrollBottomBar.scrollTo(WHITE_KEY_WIDTH * 23, 0);
			} else if (msg.what == 0) {
				// The upper keyboard starts at white key 37, 37 × 128 = 4736.
				mScrollTopBar.scrollTo(WHITE_KEY_WIDTH * 37, 0);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the lists are filled before initBitmap and initKeySet use them, and
		// initView sets the layout before onPostExecute reads baseLayout and the buttons.
		super.onCreate(savedInstanceState);
		/* 初始化 AudioManager1 */
		mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		/* stream_music 表示是多媒体音量 */
		streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		res = getResources();
		// Initialize the package name to access resources
		packageName = getPackageName();
		/* 初始化键盘相关信息 */
		initKeyInfos();
		/* 初始化不用绘制按键 */
		initNOImg();
		/* 初始化要绘制的按键图片 */
		initBitmap();
		/* 初始化按键列表 */
		initKeySet();

		// Sounds load off the main thread; buttons and keyboards appear only in onPostExecute, so
		// no key can be played before soundMap exists.
		initSoundPoolTask soundPoolTask = new initSoundPoolTask();
		soundPoolTask.execute(new String[0]);
		initView();
	}

	/**
	 * init key information
	 */
	private void initKeyInfos() {
		/* init right piano no play keys */
		int[] rightNoplayNum = { 0, 2, 5, 9, 12, 16, 19, 23, 26, 30, 33, 37, 40,
				44, 47 };
		// Loop bounds must match the array lengths, 15 here and 15 below.
		for (int k = 0; k < 15; k++) {
			rightNoPlay.add(rightNoplayNum[k]);
		}

		/* init left piano no play keys */
		int[] leftNoPlayNum = { 1, 4, 8, 11, 15, 18, 22, 25, 29, 32, 36, 39,
				43, 46, 50 };
		// Each entry plus 52 appears in noImgList, so these are the white keys with no black key
		// after them; keep the two lists in step.
		for (int j = 0; j < 15; j++) {
			leftNoPlay.add(leftNoPlayNum[j]);
		}
	}

	/**
	 * init the view when activity created
	 */
	public void initView() {
		setContentView(R.layout.piano);
		baseLayout = (RelativeLayout) findViewById(R.id.layout_piano_content);
		twoPianos = (Button) findViewById(R.id.btn_switch_piano);
		closeButton = (Button) findViewById(R.id.btn_close_piano);
	}

	/**
	 * release key bitmaps when exit
	 */
	private void releaseBitmap() {
		// Recycles and nulls every key image; initBitmap calls this before replacing the arrays.
		int length = 0;
		if (blackImgs != null) {
			length = blackImgs.length;
			for (int i = 0; i < length; i++) {
				blackImgs[i].recycle();
				blackImgs[i] = null;
			}
		}
		if (whiteImgs != null) {
			length = whiteImgs.length;
			for (int i = 0; i < length; i++) {
				whiteImgs[i].recycle();
				whiteImgs[i] = null;
			}
		}
	}

	/**
	 * release all resources load from system when exit
	 */
	protected void releaseResources() {
		/* step 1 : release soundpools */
		// Afterwards soundPool, soundMap, keySet and leftNoPlay are null, so playSound and
		// initKeySet must not run again; both callers call finish() right after.
		for (Integer soundId : soundMap.values()) {
			soundPool.unload(soundId);
		}
		soundPool.release();
		soundPool = null;
		soundMap.clear();
		soundMap = null;
		/* step 2 : clear lists */
		keySet.clear();
		keySet = null;
		noImgList.clear();
		noImgList = null;
		rightNoPlay.clear();
		noImgList = null;
		leftNoPlay.clear();
		leftNoPlay = null;
		/* step 3 : release bitmaps */
		releaseBitmap();
		/* step 4 : recycle the main layout */
		baseLayout.removeAllViews();
		/* step 5 : auto gc */
		System.gc();
	}

	/**
	 * One scroll view in one-piano mode at full height, two otherwise at 296 + 80 = 376 each. View
	 * ids are scroll views 1110+i, top bar 1112, keyboards 1114+i, bottom bars 1116+i; the BELOW
	 * rules depend on them.
	 */
	private void initScrollView() {
		int num = 0;
		int layoutHeight = 0;
		int pianoHeight = 0;
		if (!isSinglePiano) {
			num = 1;
			layoutHeight = ViewGroup.LayoutParams.FILL_PARENT;
			pianoHeight = SIG_WIDTH_KEY_HEIGHT;
		} else {
			num = 2;
			layoutHeight = DOU_WIDTH_KEY_HEIGHT + BAR_HEIGHT;
			pianoHeight = DOU_WIDTH_KEY_HEIGHT;
		}

		for (int i = 0; i < num; i++) {
			RelativeLayout layout = new RelativeLayout(this);
			FrameLayout.LayoutParams paramsLayout = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, layoutHeight);
			layout.setLayoutParams(paramsLayout);

			// init the scroll view
			HorizontalScrollBarView scrollView = new HorizontalScrollBarView(
					this);
			scrollView.setId(1110 + i);
			scrollView.setHorizontalScrollBarEnabled(true);
			scrollView.setScrollContainer(true);
			RelativeLayout.LayoutParams scrollparams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, layoutHeight);
			if (i == 1) {
				// The second keyboard sits under the first scroll view, id 1110.
				scrollparams.addRule(RelativeLayout.BELOW, 1110);
			}
			scrollView.setLayoutParams(scrollparams);
			scrollView.addView(layout);
			baseLayout.addView(scrollView);

			if (i == 0) {
				mScrollTopBar = scrollView;
				initTopScrollBar(layout, i);
			}

			// init the piano component
			mv = new PianoView(this);
			mv.setId(1114 + i);
			RelativeLayout.LayoutParams pianoParam = new RelativeLayout.LayoutParams(
					SCROLL_BAR_WIDTH, pianoHeight);
			if (i == 0) {
				pianoParam.addRule(RelativeLayout.BELOW, 1112);
			} else {
				pianoParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			mv.setLayoutParams(pianoParam);
			layout.addView(mv);

			// True on every pass in one-piano mode but only on the second in two-piano mode, so a
			// single keyboard gets both bars, while two keyboards get the top bar above the upper
			// one and the bottom bar below the lower one.
			if (isSinglePiano && (i != 0) || (!isSinglePiano)) {
				initBottomScrollBar(layout, i);
				mScrollBottomBar = scrollView;
			}
		}
	}

	/**
	 * init the bottom scroll bar
	 * 
	 * @param layout
	 *            the layout will add the bottom bar
	 * @param i
	 *            the index of the loop
	 */
	private void initBottomScrollBar(RelativeLayout layout, int i) {
		// init the bottomBar
		ScroolbarLayout bottomScollBar = new ScroolbarLayout(this);
		bottomScollBar.setId(1116 + i);
		bottomScollBar.setBackgroundResource(R.drawable.pianobar1);
		RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(
				SCROLL_BAR_WIDTH, BAR_HEIGHT);

		if (i == 0) {
			bottomBarParams.addRule(RelativeLayout.BELOW, 1114);
		} else {
			bottomBarParams.addRule(RelativeLayout.BELOW, 1115);
		}
		bottomBarParams.bottomMargin = 0;
		// Always true here; the top bar passes true only in two-piano mode.
		bottomScollBar.setRequestDisallow(true);
		layout.addView(bottomScollBar, bottomBarParams);
	}

	/**
	 * init the top scroll bar
	 * 
	 * @param layout
	 *            the layout will add the top bar
	 * @param i
	 *            the index of the loop
	 */
	private void initTopScrollBar(RelativeLayout layout, int i) {
		// init the topBar
		ScroolbarLayout topScollBar = new ScroolbarLayout(this);
		topScollBar.setId(1112 + i);
		if (isSinglePiano) {
			topScollBar.setRequestDisallow(true);
		} else {
			topScollBar.setRequestDisallow(false);
		}
		topScollBar.setBackgroundResource(R.drawable.pianobar1);

		LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(
				SCROLL_BAR_WIDTH, BAR_HEIGHT);
		topBarParams.topMargin = 0;
		layout.addView(topScollBar, topBarParams);
	}

	/**
	 * init the list to save don't show image of keys
	 */
	private void initNOImg() {
		/* not show black key图片编号列表 */
		int[] noImg = { 53, 56, 60, 63, 67, 70, 74, 77, 81, 84, 88, 91, 95, 98,
				102 };
		// Black key numbers, 52 plus the gap index; 15 of the 51 gaps are skipped, leaving 36
		// black keys.
		for (int k = 0; k < 15; k++) {
			noImgList.add(noImg[k]);
		}
	}

	/**
	 * init and resize the key images
	 */
	public void initBitmap() {
		// One-piano mode uses transformed heights 360 black and 598 white, two-piano mode 180 and
		// 296.
		if (!isSinglePiano){
			height_black = SIG_BLACK_KEY_HEIGHT;
			height_white = SIG_WIDTH_KEY_HEIGHT;
		} else {
			height_black = DOU_BLACK_KEY_HEIGHT;
			height_white = DOU_WIDTH_KEY_HEIGHT;
		}

		if (blackImgs != null) 	releaseBitmap();

		blackImgs = new Bitmap[2];
		/* load black up key image from resources */
		Bitmap blackUp = BitmapFactory.decodeResource(res, R.drawable.black_up);
		/* resize the black up key */
		blackImgs[0] = Bitmap.createScaledBitmap(blackUp, BLACK_WIDTH,
				height_black, false);
		// Each decoded source is recycled once its scaled copy exists; index 0 is the up image, 1
		// the down image.
		blackUp.recycle();

		/* load black down key image from resources */
		Bitmap blackDown = BitmapFactory.decodeResource(res,
				R.drawable.black_down);
		/* resize the black down key */
		blackImgs[1] = Bitmap.createScaledBitmap(blackDown, BLACK_WIDTH,
				height_black, false);
		blackDown.recycle();

		whiteImgs = new Bitmap[2];
		/* load white up key image from resources */
		Bitmap whiteUp = BitmapFactory.decodeResource(res, R.drawable.white_up);
		/* resize the white up key */
		whiteImgs[0] = Bitmap.createScaledBitmap(whiteUp, WHITE_KEY_WIDTH,
				height_white, false);
		whiteUp.recycle();

		/* load white down key image from resources */
		Bitmap whiteDown = BitmapFactory.decodeResource(res,
				R.drawable.white_down);
		/* resize the white down key */
		whiteImgs[1] = Bitmap.createScaledBitmap(whiteDown, WHITE_KEY_WIDTH,
				height_white, false);
		whiteDown.recycle();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/* Set the audio mode to normal */
		mgr.setMode(AudioManager.MODE_NORMAL);
	}

	/**
	 * make the sound when key is pressed
	 */
	public void playSound(int sound) {
		// Plays at the music stream's own level, e.g. 7 of 15 gives about 0.47; sound must be a
		// key number loaded into soundMap.
		float mCurrentVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float volume = mCurrentVolume / streamVolumeMax;
		LogTag.i("tec", "mCurrentVolume=" + mCurrentVolume + ",streamVolumeMax="
				+ streamVolumeMax + ",volume=" + volume);
		soundPool.play(soundMap.get(sound), volume, // Left channel volume
				volume, // Right channel volume
				100, // priority
				0, // Loop unit 0 is not cycle
				1.0f // Unit 1 is the recommendation rate, 0.5-2.0
		);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back releases resources and is consumed without super; volume keys change the music
			// stream and still reach super.
			releaseResources();
			finish();
			return result;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		default:
			break;
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * init the keySets
	 */
	public void initKeySet() {
		// Example for white key 0 in one-piano mode with widths 128 and 94: half is 47, upper part
		// {81, 0, 47, 360}, lower part {0, 360, 128, 598 − 360 = 238}.
		int half_WidthBlack = BLACK_WIDTH / 2;
		// the height of black key's white bottom
		int height_WB = height_white - height_black;
		// the keys position array
		int[][] white = null;
		for (int i = 0; i < WHITE_KEY_COUNT; i++) {
			white = new int[][] {
					// row 0: upper part, row 1: lower part; each {x, y, width, height}
					{ WHITE_KEY_WIDTH * (i + 1) - half_WidthBlack, currY_black,
							half_WidthBlack, height_black },
					{ WHITE_KEY_WIDTH * i, currY_black + height_black,
							WHITE_KEY_WIDTH, height_WB } };

			// add infomation into arraylists
			if (rightNoPlay.contains(i)) {
				// The two lists share no key, so check order does not matter; key 51 is in neither
				// and is tagged "ALL".
				keySet.add(new PianoKey(this, white, whiteImgs[0],
						whiteImgs[1], i, "R"));
			} else if (leftNoPlay.contains(i)) {
				keySet.add(new PianoKey(this, white, whiteImgs[0],
						whiteImgs[1], i, "L"));
			} else if (i != WHITE_KEY_COUNT - 1) {
				keySet.add(new PianoKey(this, white, whiteImgs[0],
						whiteImgs[1], i, "T"));
			} else {
				keySet.add(new PianoKey(this, white, whiteImgs[0],
						whiteImgs[1], i, "ALL"));
			}
		}

		int[][] black_area = null;
		// Gap j lies between white keys j and j+1; its black key spans that boundary, e.g. j = 0
		// starts at 128 − 47 = 81 with width 94.
		for (int j = 0; j < WHITE_KEY_COUNT - 1; j++) {
			if (!noImgList.contains(j + WHITE_KEY_COUNT)) {
				black_area = new int[][] { { // 0:x-axis 1:y-axis 2:width
												// 3:height
						WHITE_KEY_WIDTH * (j + 1) - half_WidthBlack,
						currY_black, BLACK_WIDTH, height_black } };
				keySet.add(new PianoKey(this, black_area, blackImgs[0],
						blackImgs[1], j + WHITE_KEY_COUNT, "BLACK"));
			}
		}
	}

	/**
	 * a thread used to load sound resources from system
	 */
	class initSoundPoolTask extends AsyncTask<String, Integer, Void> {
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(PianoActivity.this);
			dialog.setMessage("加载资源中……");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			/* 创建音频缓冲池 */
			soundPool = new SoundPool(88, // 我们的电子琴是88键的
					AudioManager.STREAM_MUSIC, // 多媒体音频输出类型
					1); // 采样率，越高音质越高

			soundMap = new HashMap<Integer, Integer>();
			int id = 0;
			for (int i = 0; i < WHITE_KEY_COUNT; i++) {
				// White key i loads white(i+1), e.g. key 0 loads white1; black key n loads black
				// n, e.g. black52.
				id = res.getIdentifier(packageName + ":raw/white" + (i + 1),
						null, null);
				// 加载音频文件到缓冲池
				soundMap.put(i, soundPool.load(PianoActivity.this, id, 1));
			}

			int offset = WHITE_KEY_COUNT;
			for (int j = 0; j < WHITE_KEY_COUNT - 1; j++) {
				if (!noImgList.contains(j + offset)) {
					id = res.getIdentifier(packageName + ":raw/black" + (j + offset),
							null, null);
					soundMap.put(j + offset, soundPool.load(PianoActivity.this, id,
							1));
				}
			}
			return null;
		}

		/**
		 * destroy progress dialog and init scroll view component
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Listeners are attached only now, so a mode switch cannot run before the sound maps
			// exist.
			dialog.dismiss();
			closeButton.setVisibility(View.VISIBLE);
			twoPianos.setVisibility(View.VISIBLE);
			closeButton.setOnClickListener(mClickListener);
			twoPianos.setOnClickListener(mClickListener);
			initScrollView();
			if (!isSinglePiano) {
				mHandler.sendEmptyMessageDelayed(0, 50);
			}
			mHandler.sendEmptyMessageDelayed(1, 50);
		}
	}
}
