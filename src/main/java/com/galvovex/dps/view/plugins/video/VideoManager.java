/*
 * A process-wide static registry of the one video registered as playing. Registering a different
 * video resets the previous one through resetForMutliVideo, so only the latest one plays.
 * HAS_VIDEO_PLAYING is set on the first registration and cleared only by destory.
 */
package com.galvovex.dps.view.plugins.video;

import android.content.Context;
import android.widget.FrameLayout;

import com.galvovex.dps.utils.LogTag;

public class VideoManager {

    public static boolean HAS_VIDEO_PLAYING = false;
    private static final String TAG = "VideoManager";
    public static FrameLayout currentVideo = null;

    public static VideoManager videoManager = null;

    private VideoManager(Context context) {
    }

    public static VideoManager getInstance(Context context) {
        if (videoManager == null) {
            videoManager = new VideoManager(context);
        }
        return videoManager;
    }

    /**
     * 注册正在播放的视频 如果currentVideo不为空，则resetForMutliVideo当前播放的视频
     */
    public synchronized static void registered(FrameLayout video) {

        // Registering the same video again leaves it playing.
        if (currentVideo == null) {
            HAS_VIDEO_PLAYING = true;
        } else {
            if (currentVideo != video) {
                // The cast requires the previously registered view to be a VideoPlayerView.
                VideoPlayerView view = (VideoPlayerView) currentVideo;
                view.resetForMutliVideo();
            }

        }
        currentVideo = video;

    }

    /**
     * Forgets the current video without resetting it.
     */
    public static void destory() {
        HAS_VIDEO_PLAYING = false;
        currentVideo = null;
    }

    /**
     * 取消注册正在播放的视频，但不进行释放资源的操作
     */
    public static void unRegistered() {
        // Resets the current video but keeps it registered; any exception is only logged.
        try {
            if (currentVideo instanceof VideoPlayerView) {
                VideoPlayerView view = (VideoPlayerView) currentVideo;
                if (view != null) {
                    view.resetForMutliVideo();
                }
            }
        } catch (Exception e) {
            LogTag.w(TAG, e.getMessage());
        }
    }

}
