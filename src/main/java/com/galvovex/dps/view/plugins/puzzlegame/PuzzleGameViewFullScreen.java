/*
 * Runs a full-screen jigsaw game: a top bar with start, pause, view-picture and exit buttons,
 * chosen by orientation and the pad flag, sits over a PuzzleGameFrameView that holds the pieces.
 * Play is driven by the flags isLive, isStart, isBarriersSuccess and isAllSuccesses, which change
 * on button clicks and on the frame view's success callback. A Timer sends a message each second
 * to a Handler, which adds one to the elapsed seconds and shows them as hh:mm:ss. After the last
 * picture is solved, the left dialog button starts an AsyncTask that submits the time and passes
 * the response to the ShowRankList callback. initialize must run once before play, because it adds
 * the child views, sets the listeners and creates the Handler that the timer methods use.
 */
package com.galvovex.dps.view.plugins.puzzlegame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.cebx.internal.domain.plugin.puzzle.PuzzleImageItem;
import com.galvovex.cebx.internal.domain.plugin.puzzle.Rank;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.view.userbehavior.HttpManager;
import com.galvovex.dps.view.userbehavior.RankBehavior;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * 拼图游戏
 */
public class PuzzleGameViewFullScreen extends FrameLayout{
	private static final String TAG = "PuzzleGameFullScreenView";


	/**
	 * Ranking settings read when the score is built: row count, deadline and sort order.
	 */
	private Rank rank;
	/**
	 * Sent as the ranking id of the submitted score.
	 */
	private int id;
	private int pageDirection;
	private int rankUid;
	/**
	 * Handler message code for one elapsed second.
	 */
	private static final int STARTTIMER = 1;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private View mTopControlView;
	// 计时器
	private Timer mTimer;
	/**
	 * The TimerTask currently scheduled; it is set back to null on pause so that the next start
	 * builds a new task, since a cancelled TimerTask cannot be scheduled again.
	 */
	private TimerTask task = null;
	private Handler mHandler;
	/**
	 * Last tick message sent; it only decides between new Message and Message.obtain.
	 */
	private Message msg = null;
	private Button mStartButton;// 开始游戏
	private Button mPauseButton;// 暂停游戏
	private Button mOriginalViewButton;// 查看原图
	private Button mExitButton;// 游戏退出
	private TextView mBarriersShowTxt;// 关卡显示
	private TextView mTimeShowTxt;// 时间显示
	private boolean isLive;// 游戏是否开始
	private boolean isStart;// 游戏是否进行中，是否开始计时
	private boolean isAllSuccesses = false;// 是否为最终过关成功
	private boolean isBarriersSuccess = false;// 是否为关卡成功
	private PuzzleGameFrameView mPuzzleGameFrameView;// 游戏帧布局
	/**
	 * Changed on the Handler's thread by each tick; reset by destoryCountTimeThread, by a fresh
	 * game start and after a final score is submitted.
	 */
	private int mTimeSecondCount = 0;// 记录开始到结束共耗时多少秒
	/**
	 * Shared by the original-picture preview and the pause overlay; each sets it to null after
	 * dismissing it, so the next use makes a new window.
	 */
	private PopupWindow mPopupWindow;// 弹出的框
	private Bitmap sourcePictureBitmap;// 记录当前拼图大小的源图片Btm
	private Bitmap pauseImageBitmap;// 记录暂停背景图片
	private GameExit gameExit;
	private ShowRankList showRankList;
	
	/**
	 * Only inflates the top bar and looks up its controls; nothing is added to this layout until
	 * initialize. Portrait picks the pad or phone vertical layout, while landscape uses one layout
	 * for both.
	 */
	public PuzzleGameViewFullScreen(Context context) {
		super(context);
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Configuration cfg = getResources().getConfiguration();
		if (cfg.orientation == cfg.ORIENTATION_PORTRAIT) {
			if(DPSApplication.isPad){
				mTopControlView = mLayoutInflater.inflate(R.layout.puzzle_game_top_layout_v, null);	
			}else{
				mTopControlView = mLayoutInflater.inflate(R.layout.puzzle_game_top_layout_v_phone, null);
			}
		}else{
			mTopControlView = mLayoutInflater.inflate(R.layout.puzzle_game_top_layout, null);
		}
		
		findTopControlViews();

	}

	/**
	 * The game frame is added after the bar and fills the parent, so FrameLayout draws it above
	 * the bar where they overlap.
	 */
	public void initialize(List<PuzzleImageItem> ints, Rank rank, int id, int pageDirection) {
			this.rank = rank;

			this.id = id;
			this.pageDirection = pageDirection;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		 int height = wm.getDefaultDisplay().getHeight();

		FrameLayout.LayoutParams mTopLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(mTopControlView, mTopLayoutParams);

		FrameLayout.LayoutParams mGameFrameLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPuzzleGameFrameView = new PuzzleGameFrameView(mContext, ints, width, height, pageDirection);
		addView(mPuzzleGameFrameView, mGameFrameLayoutParams);

		// Must follow creation of the frame view, because it reads that view's current level text.
		setButtonClickListener();

		// 设置在关卡成功后回调接口，获取弹出框显示结果
		mPuzzleGameFrameView.setOnPictureSuccessInterface(new OnPictureSuccess() {

			@Override
			public void onPictureSuccess(int pictureIndex, boolean isPictureAllSuccess) {
				isLive = true;
				isStart = false;
				pauseCountTimeThread();

				showSuccessDialog(isPictureAllSuccess);
			}
		});

		// Bound to the looper of the thread that calls initialize, so ticks from the Timer's
		// background thread update the TextView on that thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case STARTTIMER:
					mTimeSecondCount++;
					mTimeShowTxt.setText(getFormatTime(mTimeSecondCount));
					break;
				default:
				}
			}
		};

	}

	public View getView() {
		return this;
	}

	/**
	 * Pauses before dropping the timer, so the Timer is cancelled while it is still referenced;
	 * any Throwable is printed, so destroy never throws.
	 */
	public void destroy() {

		try {

			pauseCountTimeThread();
			destoryCountTimeThread();

			if(mHandler != null){
				mHandler = null;
			}
			
			mPuzzleGameFrameView.destorySelf();
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// 查找控件
	private void findTopControlViews() {
		// Both btn_exit lookup and the click switch use the same com.syteria.readerx R class, so
		// they must stay in step.
		mStartButton = (Button) mTopControlView.findViewById(R.id.btnStart);
		mPauseButton = (Button) mTopControlView.findViewById(R.id.btn_pause);
		mOriginalViewButton = (Button) mTopControlView.findViewById(R.id.btn_view);
		mExitButton = (Button) mTopControlView.findViewById(com.syteria.readerx.R.id.btn_exit);
		mBarriersShowTxt = (TextView) mTopControlView.findViewById(R.id.txt_barriers_show);
		mTimeShowTxt = (TextView) mTopControlView.findViewById(R.id.txt_time_show);

		// Pause stays disabled and dimmed to 0.3 alpha until a game starts; 0.3 marks a disabled
		// button throughout.
		mPauseButton.setEnabled(false);
		mPauseButton.setAlpha(0.3f);
	}

	// 设置button的点击监听
	private void setButtonClickListener() {
		mStartButton.setOnClickListener(onClickListener);
		mPauseButton.setOnClickListener(onClickListener);
		// A touch listener rather than a click listener, so the picture shows only while the
		// button is held.
		mOriginalViewButton.setOnTouchListener(mOriginalPicturelisListener);
		mExitButton.setOnClickListener(onClickListener);

		mBarriersShowTxt.setText(mPuzzleGameFrameView.getNowBarriersShowString());
	}

	// 查看原图的触摸事件
	OnTouchListener mOriginalPicturelisListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mOriginalViewButton.setBackgroundResource(R.drawable.ic_view_on);
				ImageView imageView = new ImageView(mContext);
				if (sourcePictureBitmap == null) {
					sourcePictureBitmap = mPuzzleGameFrameView.getNowBitmap();
				}
				imageView.setImageBitmap(sourcePictureBitmap);
				mPopupWindow = new PopupWindow(imageView, mPuzzleGameFrameView.getViewWidth(),
						mPuzzleGameFrameView.getViewHeight(), true);
				mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				break;			
			case MotionEvent.ACTION_MOVE:				
				break;
			case MotionEvent.ACTION_UP:
				mOriginalViewButton.setBackgroundResource(R.drawable.ic_view_normal);
				if(mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				if(sourcePictureBitmap != null){
					sourcePictureBitmap = null;
				}
				break;
			default:
				return false;
			}
			return true;
		}
	};

	// View的点击监听事件
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case com.syteria.readerx.R.id.btn_exit:
				ExitDialog(mContext).show();
				
				break;

			// Cases in order: not live starts a fresh game; all solved returns to the first
			// picture; level solved shows the next picture without starting the timer; playing
			// acts as replay, stopping and clearing the timer and showing the first picture whole;
			// otherwise restarts the current picture and timer.
			case R.id.btnStart:

				if (isLive) {// 游戏开启 可进行<过关>操作
					if (isAllSuccesses) {// 过关成功后再次点击按钮 全关卡成功
						isAllSuccesses = false;
						isStart = false;

						mPauseButton.setEnabled(false);
						mPauseButton.setAlpha(0.3f);
						mStartButton.setBackgroundResource(R.drawable.img_btn_start);

						pauseCountTimeThread();
						destoryCountTimeThread();
						mPuzzleGameFrameView.returnFristPicture();

						mBarriersShowTxt.setText(mPuzzleGameFrameView.getNowBarriersShowString());

						mPuzzleGameFrameView.originalPicture();
						mPuzzleGameFrameView.controlGameStartOrStop(false);

					} else if (isBarriersSuccess) {// 关卡成功后点击下一关按钮查看下关图片

						isBarriersSuccess = false;
						isStart = false;

						mPauseButton.setEnabled(false);
						mPauseButton.setAlpha(0.3f);
						mStartButton.setBackgroundResource(R.drawable.img_btn_start);

						mPuzzleGameFrameView.nextPicture();

						mBarriersShowTxt.setText(mPuzzleGameFrameView.getNowBarriersShowString());
					} else if (isStart) {// 游戏开始
						isStart = false;

						mPauseButton.setEnabled(false);
						mPauseButton.setAlpha(0.3f);
						mStartButton.setBackgroundResource(R.drawable.img_btn_start);

						pauseCountTimeThread();
						destoryCountTimeThread();

						mPuzzleGameFrameView.returnFristPicture();

						mBarriersShowTxt.setText(mPuzzleGameFrameView.getNowBarriersShowString());

						mPuzzleGameFrameView.originalPicture();
						mPuzzleGameFrameView.controlGameStartOrStop(false);

					} else {// 游戏未开始

						// The count is not reset here, so time carries over between levels: after
						// 40 s on picture one, the first tick at zero delay shows 00:00:41 on
						// picture two.
						isStart = true;
						mPuzzleGameFrameView.controlGameStartOrStop(true);

						mPuzzleGameFrameView.restartPicture();
						startCountTimeThread();

						mPauseButton.setEnabled(true);
						mPauseButton.setAlpha(1f);						
						
						mStartButton.setBackgroundResource(R.drawable.img_btn_replay);
					}
				} else {// 游戏未开启
					isLive = true;
					isStart = true;
					isBarriersSuccess = false;
					mTimeSecondCount = 0;
					mPuzzleGameFrameView.restartPicture();
					startCountTimeThread();
					mPuzzleGameFrameView.controlGameStartOrStop(true);
					mPauseButton.setEnabled(true);
					mPauseButton.setAlpha(1f);

					mStartButton.setBackgroundResource(R.drawable.img_btn_replay);
				}

				break;
			case R.id.btn_pause:

				// Ignored until a game is live. While paused, start and view-picture are disabled
				// and the pieces are hidden under the pause image; resuming keeps the count,
				// because pause does not reset it.
				if (isLive) {// 游戏开启

					if (isStart) {// 游戏开始

						Log.i("", "btn_pause 333");
						isStart = false;

						mStartButton.setEnabled(false);
						mStartButton.setAlpha(0.3f);

						pauseCountTimeThread();
						showPauseView(true);
						mOriginalViewButton.setEnabled(false);
						mOriginalViewButton.setAlpha(0.3f);

						mPuzzleGameFrameView.controlGameStartOrStop(false);

						mPauseButton.setBackgroundResource(R.drawable.img_btn_continue);
					} else {// 游戏已暂停

						isStart = true;

						mStartButton.setEnabled(true);
						mStartButton.setAlpha(1f);

						startCountTimeThread();
						showPauseView(false);
						mOriginalViewButton.setEnabled(true);
						mOriginalViewButton.setAlpha(1f);

						mPuzzleGameFrameView.controlGameStartOrStop(true);

						mPauseButton.setBackgroundResource(R.drawable.img_btn_stop);
					}
				}

				break;
			default:
				break;
			}
		}
	};

	// 退出游戏 确认框
	private Dialog ExitDialog(Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("系统信息");
		builder.setMessage("确定要退出游戏吗?");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						gameExit.onGameExit();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		return builder.create();
	}

	/**
	 * Left button: on a full success it sends the score, otherwise it leaves a next-level state
	 * for the start button. Right button: on a full success it ends the game so the next start is
	 * fresh, otherwise it goes straight to the next picture.
	 */
	private void showSuccessDialog(final boolean isAllSuccess) {

		final PuzzleGameBarriersSuccessDialog dialog = new PuzzleGameBarriersSuccessDialog(mContext,
				R.style.puzzle_dialog, isAllSuccess);
		dialog.setLeftButtonClickInterface(new DialogButtonClick() {

			@Override
			public void onButtonClick() {
				dialog.dismiss();

				if (isAllSuccess) {

					isAllSuccesses = isAllSuccess;
					isBarriersSuccess = true;
					isStart = false;

					mPuzzleGameFrameView.controlGameStartOrStop(false);

					mPauseButton.setBackgroundResource(R.drawable.img_btn_stop);
					mPauseButton.setEnabled(false);
					mPauseButton.setAlpha(0.3f);
					
					// execute runs onPreExecute at once on this thread, so the score reads
					// mTimeSecondCount before the next line sets it to 0.
					RankListTask rankListTask = new RankListTask();
					rankListTask.execute();//执行智慧成绩排行榜任务
					mTimeSecondCount = 0;


				} else {

					isBarriersSuccess = true;
					isStart = false;

					pauseCountTimeThread();

					mPuzzleGameFrameView.controlGameStartOrStop(false);

					mPauseButton.setBackgroundResource(R.drawable.img_btn_stop);
					mPauseButton.setEnabled(false);
					mPauseButton.setAlpha(0.3f);
					mStartButton.setBackgroundResource(R.drawable.img_btn_next_goal);
				}
			}
		});
		dialog.setRightButtonClickInterface(new DialogButtonClick() {

			@Override
			public void onButtonClick() {
				dialog.dismiss();
				if (isAllSuccess) {
					isStart = false;
					isAllSuccesses = isAllSuccess;
					// With isLive false, the next start click takes the fresh-game branch, which
					// resets the count.
					isLive = false;
					mPauseButton.setEnabled(false);
					mPauseButton.setAlpha(0.3f);
				} else {
					isStart = false;
					isBarriersSuccess = false;

					pauseCountTimeThread();

					mPuzzleGameFrameView.controlGameStartOrStop(false);

					mPauseButton.setBackgroundResource(R.drawable.img_btn_stop);
					mPauseButton.setEnabled(false);
					mPauseButton.setAlpha(0.3f);
					
					mPuzzleGameFrameView.nextPicture();

					mStartButton.setBackgroundResource(R.drawable.img_btn_start);
					mBarriersShowTxt.setText(mPuzzleGameFrameView.getNowBarriersShowString());
				}
			}
		});
		dialog.show();
	}

	/**
	 * Builds a TimerTask only when none exists, then always makes a new daemon Timer, because a
	 * cancelled Timer cannot schedule again. Delay 0 with period 1000 ms makes the first tick fire
	 * at once.
	 */
	private void startCountTimeThread() {
		if (mTimer == null) {
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {
						// Either way a fresh Message is sent on each tick, because a queued
						// message cannot be sent again.
						if (msg == null) {
							msg = new Message();
						} else {
							msg = Message.obtain();
						}
						msg.what = STARTTIMER;
						mHandler.sendMessage(msg);
					}
				};
			}
		} else {
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {
						if (msg == null) {
							msg = new Message();
						} else {
							msg = Message.obtain();
						}
						msg.what = STARTTIMER;
						mHandler.sendMessage(msg);
					}
				};
			}
		}
		mTimer = new Timer(true);
		mTimer.schedule(task, 0, 1000);
	}

	/**
	 * Cancels the task and timer and removes queued ticks, so a tick posted just before the cancel
	 * cannot add a second after pausing. The count and the cancelled mTimer reference are kept.
	 */
	private void pauseCountTimeThread() {
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mHandler.removeMessages(STARTTIMER);
		}
	}

	/**
	 * Used after pauseCountTimeThread to forget the timer and show zero time; the text matches
	 * getFormatTime's trailing space.
	 */
	private void destoryCountTimeThread() {

		mTimer = null;
		mTimeSecondCount = 0;
		mTimeShowTxt.setText("00:00:00 ");
	}

	/**
	 * Example: 3725 s gives 1 hour, 3725 % 3600 / 60 = 2 minutes and 5 seconds, shown as "01:02:05
	 * ".
	 */
	private String getFormatTime(int secondCount) {
		int hourCount = secondCount / 3600;
		int minuteCount = secondCount % 3600 / 60;
		int secondCountshow = secondCount % 60;

		return getFormatTimeString(hourCount) + ":" + getFormatTimeString(minuteCount) + ":"
				+ getFormatTimeString(secondCountshow) + " ";
	}

	private String getFormatTimeString(int time) {
		// Below 10 gets a leading zero and above 100 keeps the last two digits: 7 gives "07", 42
		// gives "42", 125 gives "25", and exactly 100 stays "100". Only hours can exceed 59.
		return time < 10 ? "0" + time : time > 100 ? (time % 100) + "" : time + "";
	}
	public void setGameExitInterface(GameExit mGameExit) {
		this.gameExit = mGameExit;
		
	}
	// 显示暂停布局
	private void showPauseView(boolean isShowOrDissmiss) {
		if (isShowOrDissmiss) {

			ImageView imageView = new ImageView(mContext);
			if (pauseImageBitmap == null) {
				pauseImageBitmap = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.ic_puzzle_game_pause);
			}
			imageView.setImageBitmap(pauseImageBitmap);
			if (mPopupWindow == null) {
				if (DPSApplication.isPad) {
					mPopupWindow = new PopupWindow(imageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
							false);
				} else {
					mPopupWindow = new PopupWindow(imageView, LayoutParams.WRAP_CONTENT,
							AndroidUtils.transform(500), false);
				}

			}
			
			mPuzzleGameFrameView.setVisibility(View.INVISIBLE);
			
			mPopupWindow.showAtLocation(mPuzzleGameFrameView, Gravity.CENTER, 0, 0);
		} else {
			mPuzzleGameFrameView.setVisibility(View.VISIBLE);
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}

			if (pauseImageBitmap != null) {
				pauseImageBitmap.recycle();
				pauseImageBitmap = null;
			}
		}
	}
	
	public void setShowRankListInterface(ShowRankList showRankListResult){
		this.showRankList = showRankListResult;
	}
	//模拟假数据
	public RankBehavior getTestRankBehaviorData(){
		RankBehavior rankBehavior = new RankBehavior();
		rankBehavior.setUserId("demo");//CPMS系统中用户名
		rankBehavior.setNickName("rrrr");//昵称，如何获得呢？？？？
		rankBehavior.setRankUid("1");//CPMS系统中的用户uid
		rankBehavior.setRankingId(id);//itemId ID
		rankBehavior.setRankNum(rank.getRankNum());//排行榜显示条数
		rankBehavior.setMagGuid("16354");//刊期GUID，暂时不知道如何获得刊期GUID？？？？
		//组装data：在排名截止时间之前提交用时秒数，否则提交0
		if(rank.getRankDeadLine().getTime()>System.currentTimeMillis()){
			//大于当前时间直接提交数据
			rankBehavior.setData(mTimeSecondCount+"");//提交的时间数据
		}else{
			//已过截止时间
			rankBehavior.setData("0");
		}
		rankBehavior.setRankOrder(rank.getRankOrder());//进步效果排序
		return  rankBehavior;
	}
	
	//用于更新排行榜的数据
	public class RankListTask extends AsyncTask<String, Integer, String> {
		private MyAlertMessage dialog;
		private RankBehavior behavior;

		@Override
		protected String doInBackground(String... params) {
			RankBehavior rankBehavior = behavior;
			//提交成绩
			com.galvovex.dps.view.userbehavior.HttpManager httpManager = new com.galvovex.dps.view.userbehavior.HttpManager(rankBehavior);
			String result = null;
			//提交并返回结果
			try {
				result = httpManager.getResponseData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() { // 执行前设置
			super.onPreExecute();
			behavior = getTestRankBehaviorData();
			dialog = new MyAlertMessage(mContext);
			dialog.showProgressBar("正在获取数据，请等待...",mContext);

		}

		@Override
		protected void onPostExecute(String result) { // 执行后相应的组件操作，UI操作

			super.onPostExecute(result);
			dialog.dismissProgress();
			if (result == null) {
				Toast.makeText(getContext(), "获取数据为null", Toast.LENGTH_LONG).show();
			} else {
				// 显示排行榜
				showRankList.onShowRankList(result);
			}
			// isAllSuccesses stays true, so the next start click takes the all-solved branch back
			// to the first picture.
			isBarriersSuccess = false;
		}
	}
}
