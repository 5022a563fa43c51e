/*
 * Shows one click-to-play page element. It sizes itself from the element's bound box, creates an
 * HMusicPlayer, and adds a SymbolView lyric overlay only when the lyric file exists. initialize
 * must run first, because it assigns the player and animation that the other callbacks use.
 * onRender schedules optional autoplay on a Handler and connects the overlay to the player when
 * the lyrics are usable. destroy and releaseResources both cancel a pending autoplay;
 * releaseResources also releases the player, detaches it from its parent and clears the reference.
 */
package com.galvovex.dps.view.plugins.clickplay;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.clickPlay.ClickPlay;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.clickplay.players.APlayer;
import com.galvovex.dps.view.plugins.clickplay.players.HMusicPlayer;
import com.galvovex.dps.view.plugins.clickplay.players.ILoadSpeedAudioPathSet;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.File;

public class ClickPlayView extends FrameLayout implements PluginView<ClickPlay> {
	private String TAG = "ClickPlayView";
	
	private Context mContext;

	private AnimationPair mAnimationPair;

	private APlayer player;

	private ClickPlay clickPlay;

	private Box box;

	private SymbolView symbolView = null;
	/**
	 * The Handler is bound to the thread that constructs this view, so the delayed autoplay runs
	 * on that thread.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			player.playMusic();
		}

	};

	public ClickPlayView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void initialize(ClickPlay entity) {
		this.clickPlay = entity;

		this.box = entity.getBoundBox();

		// The view takes the box's width and height, with the box's left and top as margins inside
		// the page.
		setLayoutParams(getLayoutParams(this.box));

		player = new HMusicPlayer(mContext, entity);
		// The overlay is added only when the lyric file is on disk, so symbolView stays null
		// otherwise and every later use checks for that.
		File file = new File(entity.getLrcLoc());
		if (file.exists()) {
			symbolView = new SymbolView(mContext, clickPlay, player);
			addView(symbolView);
		}
		
		// 父容器为FrameLayout时播放器加到父容器中，否则加到自身
		ViewGroup layoutView = null;
		ViewParent viewParent = getParent();
		// If the view is not yet attached, getParent returns null and the player is added to this
		// view instead.
		if (viewParent instanceof FrameLayout) {
			layoutView = (ViewGroup) this.getParent();
		}
		if(layoutView != null){
			// When the player sits in the parent, it is positioned relative to the page, so the
			// box offset is added to its margins. For example, a box left of 100 and a player left
			// of 20 give 120. The player's own params object is changed in place.
			player.layoutParams.leftMargin += box.getLeftMargin();
			player.layoutParams.topMargin += box.getTopMargin();
	       
			layoutView.addView(player, player.layoutParams);
		} else {
			addView(player,player.layoutParams);
		}

		mAnimationPair = AnimationUtil.getAnimationPair(
				entity.getPluginAnimations(), entity.getPageWidth(),
				entity.getPageHeight());

		// The provider reads clickPlay on every call rather than copying the paths once.
		player.setOnLoadSpeedAudioPathSet(mILoadSpeedAudioPathSet);
	}

	private ILoadSpeedAudioPathSet mILoadSpeedAudioPathSet = new ILoadSpeedAudioPathSet() {
		@Override
		public String[] getStringPahts() {
			return clickPlay.getAudioSpeedPaths();
		}
	};

	private LayoutParams getLayoutParams(Box box) {
		LayoutParams lp = new LayoutParams(box.getWidth(), box.getHeight(),
				Gravity.LEFT);
		lp.leftMargin = box.getLeftMargin();
		lp.topMargin = box.getTopMargin();
		return lp;
	}

	@Override
	public void onRender() {
		
		LogTag.w(TAG, "onRender");
		if (clickPlay.isAutoPlay()) {
			// The delay is in seconds and is converted to milliseconds, so 1.5 gives 1500 ms; any
			// fraction of a millisecond is truncated.
			handler.postDelayed(runnable, (long) (clickPlay.getDelayTime() * 1000));
		}
		// The overlay is handed to the player only when its lyrics are usable, so a lyric file
		// that is present but unusable never reaches the player.
		if(symbolView!=null && symbolView.lrcIsAvailable()){
			player.setSymbolView(symbolView);
		}
	}

	@Override
	public View getView() {
		return ClickPlayView.this;
	}

	@Override
	public void destroy() {
		getView().clearAnimation();
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		
		// Pausing stops the recorder and the music first, then the overlay clears its pending
		// lyric updates.
		onPause();
		if(symbolView!=null && symbolView.lrcIsAvailable()){
			symbolView.onPause();
		}
	}

	@Override
	public void releaseResources() {
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		if(player != null){
			player.releaseSource();
			// The player may have been added either to the parent FrameLayout or to this view, so
			// it is removed from whichever parent it has now.
			ViewParent playerParent = player.getParent();
			if (playerParent instanceof ViewGroup) {
				((ViewGroup) playerParent).removeView(player);
			}
			player = null;
		}
	}
	
	
	@Override
	public void onPause() {
		player.stopRecorder();
		player.pauseMusic();
	}

	@Override
	public void onResume() {

	}

	@Override
	public void playAnimation() {
		// mAnimationPair is built in initialize from the entity's animations and page size.
		mAnimationPair.startAnimation(ClickPlayView.this);
	}
}
