/*
 * Reads the record file into matching lists of times and frame contents, then posts one
 * main-thread task per frame at its recorded delay from now; each task puts its frame into the
 * core as dynamic content. The last task counts that frame's shapes and, unless onPlayWillEnd asks
 * to keep going, calls stopPlay, which drops pending tasks, clears the playing flags on the view
 * and the core, and reports the end. startPlay calls stopPlay first, so a new play cancels a
 * running one.
 */
package brimeria.vgplay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import brimeria.altanex.IGraphView;
import brimeria.altanex.view.ViewHelperImpl;

/**
 * Plays back a drawing recorded by ViewHelperImpl.startRecord: each line of the record file shows
 * its shapes at its time over the graph view, then the listener hears the end.
 */
public class PlayingHelper {

    public interface OnPlayEndedListener {
        /**
         * Returning true leaves playback on after the last frame; the caller must then call
         * stopPlay itself.
         */
        boolean onPlayWillEnd(IGraphView view);

        /**
         * PlayingHelper always passes null as extra.
         */
        void onPlayEnded(IGraphView view, int shapeCount, Object extra);
    }

    private final IGraphView mView;
    /**
     * Tied to the main looper, so every frame task runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPlayEndedListener mListener;
    private long mStart;
    /**
     * True from startPlay until stopPlay, so the end is reported only once per play.
     */
    private boolean mPlaying;
    private int mShapeCount;

    public PlayingHelper(IGraphView view) {
        mView = view;
    }

    public static String getVersion() {
        return "1.0";
    }

    public void setOnPlayEndedListener(OnPlayEndedListener listener) {
        mListener = listener;
    }

    /** Starts playing the record in the folder path; false when it holds no record. */
    public boolean startPlay(String path) {
        stopPlay();
        final List<String> frames = new ArrayList<String>();
        List<Long> ticks = new ArrayList<Long>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    new FileInputStream(new File(path, ViewHelperImpl.RECORD_FILE)), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    // Lines without a tab, or starting with one, are skipped; a time that is not a
                    // number aborts the whole play with false.
                    int tab = line.indexOf('\t');
                    if (tab > 0) {
                        ticks.add(Long.parseLong(line.substring(0, tab)));
                        frames.add(line.substring(tab + 1));
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
        if (frames.isEmpty()) {
            return false;
        }
        mPlaying = true;
        mShapeCount = 0;
        setPlaying(true);
        // The core enters playback mode before any frame is posted.
        mView.coreView().setPlayback(true);
        mStart = SystemClock.elapsedRealtime();
        for (int i = 0; i < frames.size(); i++) {
            final String frame = frames.get(i);
            final boolean last = i == frames.size() - 1;
            // The delay is the recorded tick counted from now, so frames keep their recorded
            // spacing; the first line's tick of 0 shows at once on the next loop turn.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    mView.coreView().setDynamicContent(frame);
                    if (last) {
                        // The shape count of the last frame is what onPlayEnded reports.
                        mShapeCount = countShapes(frame);
                        if (mListener == null || !mListener.onPlayWillEnd(mView)) {
                            stopPlay();
                        }
                    }
                }
            }, ticks.get(i));
        }
        return true;
    }

    private static int countShapes(String frame) {
        try {
            // The length of the frame's shapes array; a frame that is not JSON or has no such
            // array counts as 0.
            return new org.json.JSONObject(frame).getJSONArray("shapes").length();
        } catch (org.json.JSONException e) {
            return 0;
        }
    }

    public void stopPlay() {
        // Removes every pending task before the flag check, so even a play that already ended
        // leaves nothing queued.
        mHandler.removeCallbacksAndMessages(null);
        if (mPlaying) {
            mPlaying = false;
            setPlaying(false);
            mView.coreView().setPlayback(false);
            if (mListener != null) {
                mListener.onPlayEnded(mView, mShapeCount, null);
            }
        }
    }

    private void setPlaying(boolean playing) {
        // Only the GraphView of ViewHelperImpl carries the playing flag; other views skip this
        // step.
        if (mView instanceof ViewHelperImpl.GraphView) {
            ((ViewHelperImpl.GraphView) mView).setPlaying(playing);
        }
    }

    public int getPlayTicks() {
        // 0 when nothing is playing.
        return mPlaying ? (int) (SystemClock.elapsedRealtime() - mStart) : 0;
    }
}
