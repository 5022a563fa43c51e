package com.galvovex.dps.view.plugins.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen player of a page's video plug-in, started by VideoPlayerView.zoom. Its VideoPlayer's
 * zoom button hands progress, playing state and plug-in id back to the reader (result code 3).
 */
public class VideoActivity extends Activity {

	private VideoPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		int pluginId = intent.getIntExtra("pluginId", 0);
		player = new VideoPlayer(this, intent.getStringExtra("video_url"), pluginId);
		player.setPlayLoop(intent.getBooleanExtra("is_loop", false));
		player.setZoomInOrZoomOut(true);
		player.setMediaController(new BarController(this, pluginId));
		player.setShowControllerPanel(intent.getBooleanExtra("is_show_controler", true));
		setContentView(player);
		player.seekTo(intent.getIntExtra("position", 0));
		if (intent.getBooleanExtra("is_playing", false)) {
			player.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		player.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		player.release();
	}
}
