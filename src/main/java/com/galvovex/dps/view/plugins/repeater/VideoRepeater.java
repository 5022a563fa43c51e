package com.galvovex.dps.view.plugins.repeater;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Repeater player for a video file: a VideoView under the repeater controller, with the same
 * marks as AudioRepeater. A video has no alternate track, so shift() does nothing.
 */
public class VideoRepeater extends FrameLayout implements CustomController.PlayerControl, MediaPlayer.OnCompletionListener {

	private final Context mContext;
	private final Idatebase mParent;
	private final String mMainURI;
	private final ArrayList<String> groups;
	private VideoView mVideoView;
	private CustomController mController;
	private MarkListAdapter mAdapter;

	public VideoRepeater(Context context, Idatebase parent, String mainURI) {
		super(context);
		mContext = context;
		mParent = parent;
		mMainURI = mainURI;
		groups = (ArrayList<String>) mParent.getMarkListFromDB();
		mVideoView = new VideoView(context);
		mVideoView.setVideoPath(mMainURI);
		mVideoView.setOnCompletionListener(this);
		addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	public void setMediaController(CustomController controller) {
		mController = controller;
		addView(controller, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		controller.setMediaPlayer(this);
	}

	@Override
	public void start() {
		if (mVideoView == null) {
			mVideoView = new VideoView(mContext);
			mVideoView.setVideoPath(mMainURI);
			mVideoView.setOnCompletionListener(this);
			addView(mVideoView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		}
		mVideoView.start();
	}

	@Override
	public void pause() {
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}

	@Override
	public void reset() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView.setVideoPath(mMainURI);
		}
	}

	@Override
	public void release() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			removeView(mVideoView);
			mVideoView = null;
		}
	}

	@Override
	public boolean isPlaying() {
		return mVideoView != null && mVideoView.isPlaying();
	}

	@Override
	public int getDuration() {
		return mVideoView != null ? mVideoView.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return mVideoView != null ? mVideoView.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int msec) {
		if (mVideoView != null) {
			mVideoView.seekTo(msec);
		}
	}

	@Override
	public void shift() {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mController != null) {
			mController.updatePlayPause();
		}
	}

	@Override
	public BaseAdapter getMarkListAdapter() {
		if (mAdapter == null) {
			mAdapter = new MarkListAdapter(mContext, groups);
		}
		return mAdapter;
	}

	@Override
	public void addMark(int msec) {
		String str = String.valueOf(msec);
		if (!groups.contains(str)) {
			groups.add(str);
			mParent.insertMarkFromDB(str);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void deleteMark(int msec) {
		String str = String.valueOf(msec);
		if (groups.contains(str)) {
			groups.remove(str);
			mParent.deleteMarkFromDB(str);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public List<String> getMarkDate() {
		return groups;
	}
}
