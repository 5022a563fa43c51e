/*
 * Shows a poster image with a play button on top and keeps a video player hidden beneath until the
 * button is tapped, then reveals and starts the player; stop() returns the view to the poster
 * state. With the one-argument constructor the player is built with no source, and setVideoInfo
 * later supplies the poster and video paths. The three-argument constructor passes both paths in
 * at creation instead. initScreen() installs the full-screen callback, which places this view by
 * margins using the values stored by setPosition(), so those values should be set before the
 * player leaves full screen.
 */
package org.oblefen.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.StringUtil;

import java.io.File;

public class EpubVideoView extends FrameLayout {

	private Context context;
	/**
	 * rootView is always this view; the full-screen listener changes its layout params.
	 */
	private FrameLayout layout, viewContainer, rootView;
	private VideoPlayer player;
	private ImageView imageView, playBtn;
	private BarController controller, mediaco;
	private TopController topController;
	private String posterSrc, src;

	/**
	 * Margins applied when the player leaves full screen; they are zero until setPosition() is
	 * called.
	 */
	private int mLeft, mTop;

	public EpubVideoView(Context context) {
		super(context);
		this.context = context;
		rootView = this;

		initVideoView();
	}

	public EpubVideoView(Context context, String src, String posterSrc) {
		super(context);
		this.context = context;
		this.src = src;
		this.posterSrc = posterSrc;
		rootView = this;

		createVideoView();
	}

	/**
	 * Builds the view with no video source yet. setVideoInfo() must follow before anything can
	 * play.
	 */
	public void initVideoView() {

		layout = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.custom_video_screen, null);
		viewContainer = (FrameLayout) layout.findViewById(R.id.custom_content);
		imageView = (ImageView) layout
				.findViewById(com.syteria.readerx.R.id.imageview);
		playBtn = (ImageView) layout.findViewById(R.id.imageview_btn);

		Log.i("", "createVideoView 111");
		// The player starts with a null source; setVideoInfo() hands it the file path later
		// through change().
		if (player == null) {
			Log.i("", "createVideoView 222");
			player = new VideoPlayer(context, null, false);
			player.setZoomInOrZoomOut(true);
			// 将视频对象添加到容器中
			viewContainer.addView(player);
		}

		Log.i("", "createVideoView 333");
		if (controller == null) {
			Log.i("", "createVideoView 444");
			controller = new BarController(context);
			// The bar and top controllers hold references to each other, and the player drives the
			// bar controller.
			topController = new TopController(context, controller);
			controller.setTopController(topController);
			player.setMediaController(controller);
		}
		// The player stays invisible until play(), so only the poster and the play button show at
		// first.
		player.setVisibility(View.INVISIBLE);

		imageView.setVisibility(View.VISIBLE);
		playBtn.setVisibility(View.VISIBLE);
		playBtn.bringToFront();
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		addView(layout, lp);
	}

	/**
	 * Needs initVideoView() to have run, because it uses imageView and player. If the poster
	 * decodes to null, the earlier image stays.
	 */
	public void setVideoInfo(String posterUrl, String audioUrl) {
		posterSrc = posterUrl;
		src = audioUrl;

		// 设置初始界面图片
		if (!StringUtil.isEmpty(posterSrc)) {

			Log.i("", "this.posterSrc " + this.posterSrc);
			Bitmap bit = BitmapFactory.decodeFile(this.posterSrc);
			if (bit != null) {
				Log.i("", "this.posterSrc 1111");
				imageView.setImageBitmap(bit);
			}

		}

		// 通过uri播放本地视频
		File file = new File(src);
		// Only a path that exists on disk reaches the player; otherwise the player keeps whatever
		// source it had.
		if (file.exists()) {
			Log.i("createVideoView", "src 111: " + file.getAbsolutePath());
			player.change(file.getAbsolutePath());
		}

	}

	/**
	 * Same layout as initVideoView(), except that the poster is decoded first and src goes
	 * straight to the VideoPlayer constructor. The file check further down only logs.
	 */
	public void createVideoView() {

		layout = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.custom_video_screen, null);
		viewContainer = (FrameLayout) layout.findViewById(R.id.custom_content);
		imageView = (ImageView) layout
				.findViewById(com.syteria.readerx.R.id.imageview);
		playBtn = (ImageView) layout.findViewById(R.id.imageview_btn);

		// 设置初始界面图片
		if (!posterSrc.isEmpty()) {

			Log.i("", "this.posterSrc " + this.posterSrc);
			Bitmap bit = BitmapFactory.decodeFile(this.posterSrc);
			if (bit != null) {
				Log.i("", "this.posterSrc 1111");
				imageView.setImageBitmap(bit);
			}

		}

		Log.i("", "createVideoView 111");
		if (player == null) {
			Log.i("", "createVideoView 222");
			player = new VideoPlayer(context, src, false);
			player.setZoomInOrZoomOut(true);
			// 将视频对象添加到容器中
			viewContainer.addView(player);
		}

		Log.i("", "createVideoView 333");
		if (controller == null) {
			Log.i("", "createVideoView 444");
			controller = new BarController(context);
			topController = new TopController(context, controller);
			controller.setTopController(topController);
			player.setMediaController(controller);
		}
		player.setVisibility(View.INVISIBLE);

		imageView.setVisibility(View.VISIBLE);
		playBtn.setVisibility(View.VISIBLE);
		playBtn.bringToFront();

		File file = new File(src);
		if (file.exists()) {
			Log.i("createVideoView", "src 111: " + file.getAbsolutePath());
		}

		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		addView(layout, lp);
	}

	/**
	 * Only stores the margins; the view does not move until the player reports leaving full
	 * screen.
	 */
	public void setPosition(int left, int top) {
		mLeft = left;
		mTop = top;
	}

	/**
	 * Call this after a constructor has created the player. The callback builds RelativeLayout
	 * params, so the view's parent is expected to be a RelativeLayout. Entering full screen puts
	 * the view at margin 0,0, and leaving it restores mLeft and mTop.
	 */
	public void initScreen() {

		player.setScreenChangeListener(new VideoPlayer.IScreenChangedListener() {

			@Override
			public void screenChange(boolean isFull) {
				if (isFull) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.leftMargin = 0;
					lp.topMargin = 0;
					rootView.setLayoutParams(lp);

				} else {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.leftMargin = mLeft;
					lp.topMargin = mTop;
					rootView.setLayoutParams(lp);
				}

			}

			@Override
			public void setPlayBtnVisibility(int vis) {
				if (playBtn != null) {
					playBtn.setVisibility(vis);
				}
			}
		});

	}

	/**
	 * 跳转到指定时间进行播放
	 */
	public void seekTo(int time_msec) {
		// Does nothing if there is no player yet.
		if (player != null) {
			player.seekTo(time_msec);
		}

	}

	/**
	 * 播放视频
	 */
	public void play() {
		// The player is shown and raised above the poster before start(), so the video is not
		// hidden behind the image.
		player.setVisibility(View.VISIBLE);
		player.bringToFront();
		playBtn.setVisibility(View.INVISIBLE);
		player.start();
	}

	/**
	 * 暂停视频
	 */
	public void pause() {
		// Pauses through the controller rather than the player, which likely keeps the
		// controller's own state in step.
		controller.pause();
	}

	/**
	 * 停止视频
	 */
	public void stop() {
		// The player is reset only while it is playing, but the controller is always reset.
		if (player.isPlaying()) {
			player.reset();
		}
		controller.reset();
		player.setVisibility(View.INVISIBLE);

		imageView.setVisibility(View.VISIBLE);
		playBtn.setVisibility(View.VISIBLE);
		playBtn.bringToFront();
	}
}
