/*
 * Reads the puzzle image items, rank, id and page direction from the launching intent's extras,
 * then picks a background and a screen orientation. It then stacks a full-screen puzzle view over
 * that background. On each resume it wires the view's callbacks. An exit request overlays a
 * progress layout and starts a thread that destroys the view and finishes the activity. A
 * rank-list request opens ShowRankListActivity with the response data. onDestroy interrupts any
 * running exit thread and releases the background image.
 */
package com.galvovex.dps.view.plugins.puzzlegame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.cebx.internal.domain.plugin.puzzle.PuzzleImageItem;
import com.galvovex.cebx.internal.domain.plugin.puzzle.Rank;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.AbstractActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

public class PuzzleGameActivity extends AbstractActivity {
	/**
	 * Intent extra key under which the rank list response string is handed to
	 * ShowRankListActivity.
	 */
	public static String RESPONSE_DATA = "responseData";
	private static int RANK_REQUEST_CODE = 1;
	private List<PuzzleImageItem> mPuzzleImageItems = new ArrayList<PuzzleImageItem>();
	private Rank rank;
	private ImageView mImageViewBg;
	/**
	 * 1 for landscape and 0 for portrait, as chosen in onCreate and passed to the puzzle view; it
	 * stays 0 when the direction extra matches no case.
	 */
	private int mPageDirection;
	private PuzzleGameViewFullScreen puzzleGameViewFullScreen;
	private int id;
	
	private TextView exitTextview;
	
	private InitEngineTask initEngineTask;
	private ExitThread exitThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (initEngineTask != null) {
			initEngineTask.onCancelled();
		}
		// A missing page_direction reads as 0 from the Bundle, so it falls into the landscape
		// case.
		Bundle puzzleDataBundle = getIntent().getExtras();
		mPuzzleImageItems = puzzleDataBundle
				.getParcelableArrayList("ParcelableArrayList");
		rank = (Rank) puzzleDataBundle.getParcelable("rank");
		id = puzzleDataBundle.getInt("id");
		mImageViewBg = new ImageView(this);
		int pageDirection = puzzleDataBundle.getInt("page_direction");
		// 0 and 6 force landscape, 1 and 7 force portrait, and 2 defers to the Screen_Direction
		// boolean; any other value sets no background and requests no orientation.
		switch (pageDirection) {
		case 0:
		case 6:
			mPageDirection = 1;
			mImageViewBg.setBackgroundResource(R.drawable.ic_puzzle_game_bg_heng);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 1:
		case 7:
			mPageDirection = 0;
			// Portrait uses a separate background on pads and on phones.
			if(DPSApplication.isPad){
				mImageViewBg.setBackgroundResource(R.drawable.ic_puzzle_game_bg);
			}
			else{
				mImageViewBg.setBackgroundResource(R.drawable.ic_puzzle_game_bg_phone);
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 2: {
			boolean isDirection = puzzleDataBundle
					.getBoolean("Screen_Direction");
			// True selects landscape and false selects portrait, mirroring cases 0 and 1.
			if (isDirection) {
				mPageDirection = 1;
				mImageViewBg.setBackgroundResource(R.drawable.ic_puzzle_game_bg_heng);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				mPageDirection = 0;
				if(DPSApplication.isPad){
					mImageViewBg.setBackgroundResource(R.drawable.ic_puzzle_game_bg);
				}
				else{
					mImageViewBg.setBackgroundResource(R.drawable.ic_puzzle_game_bg_phone);
				}
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		}
		default:
			break;
		}
		// The background image is the base content, and the puzzle view added next is layered over
		// it, filling the parent.
		setContentView(mImageViewBg);
		puzzleGameViewFullScreen = new PuzzleGameViewFullScreen(this);
		puzzleGameViewFullScreen.initialize(mPuzzleImageItems, rank, id,
				mPageDirection);
		addContentView(puzzleGameViewFullScreen, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The callbacks are reset on every resume, replacing earlier ones, and they capture this
		// activity instance.
		puzzleGameViewFullScreen.setGameExitInterface(new GameExit() {

			@Override
			public void onGameExit() {
				// The progress layout covers the game while teardown runs on the exit thread.
				View progressView  = getLayoutInflater().inflate(R.layout.progress,null);
				addContentView(progressView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));

				// The handler is passed so the thread can post its message back to the thread that
				// created the activity.
				exitThread = new ExitThread(mHandler);
				exitThread.start();
			}
		});
		puzzleGameViewFullScreen.setShowRankListInterface(new ShowRankList() {

			@Override
			public void onShowRankList(String responseData) {
				// Opens the rank list for a result, passing the raw response string under
				// RESPONSE_DATA.
				Intent intent = new Intent(PuzzleGameActivity.this,
						ShowRankListActivity.class);
				intent.putExtra(RESPONSE_DATA, responseData);
				startActivityForResult(intent, RANK_REQUEST_CODE);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Only a started exit has a thread to stop; clearing the handler drops the reference held
		// here.
		if (exitThread != null) {
			exitThread.interrupt();
			exitThread = null;
			mHandler = null;
		}
		AndroidUtils.releaseResourceOfImageView(mImageViewBg);
	}

	
	/**
	 * Receives the ExitThread message on the activity's thread and writes exit text into
	 * exitTextview.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			for (int i = 0; i < msg.what % 6 ; i++) {
				exitTextview.setText("正在退出 ..."+i);
			}
		};
	};
	/**
	 * In one pass it sends a message, destroys the puzzle view and finishes the activity; the
	 * counter is read before it is incremented, so the message carries 0.
	 */
	class ExitThread extends Thread {
		/**
		 * Default handler, used only by the no-argument constructor.
		 */
		Handler handler = new Handler();
		private int i=0;
		
		public ExitThread() {
			
		}
		public ExitThread(Handler handler) {
			this.handler = handler;
		}
		
		@Override
		public void run() {
			Message msg = new Message();
			msg.what=i;
			handler.sendMessage(msg);
			
			 LogTag.i("", "拼图游戏的线程");
			 
			 // Exceptions from destroy or finish are only printed, so the thread ends either way.
			 try {
				 puzzleGameViewFullScreen.destroy();
				 finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			 
			i++;
		}
	};
	
	
	/**
	 * Destroys the puzzle view off the main thread, then finishes the activity in onPostExecute on
	 * the main thread.
	 */
	public  class InitEngineTask extends AsyncTask<String, Integer, Void> {


		@Override
		protected Void doInBackground(String... params) {
			puzzleGameViewFullScreen.destroy();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			finish();
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
			// Shows the first published progress value in the exit text.
			exitTextview.setText("正在退出 ..."+values[0]);
			
			
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}
}
