// Stand-in for the android-gif-drawable library's drawable (not served): plays a GIF with the
// platform's android.graphics.Movie decoder, scaled to its bounds, looping until paused.
package pl.droidsonroids.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GifDrawable extends Drawable implements Animatable, Runnable {
	private static final long FRAME_MS = 16;
	private final Movie movie;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final ArrayList<AnimationListener> listeners = new ArrayList<AnimationListener>();
	private boolean playing = true;
	private long startTime = SystemClock.uptimeMillis();
	private int position;
	private int loops;

	public GifDrawable(InputStream stream) throws IOException {
		movie = Movie.decodeStream(stream);
		if (movie == null)
			throw new IOException("not a GIF");
	}

	public void addAnimationListener(AnimationListener listener) {
		listeners.add(listener);
	}

	public boolean isPlaying() {
		return playing;
	}

	@Override
	public boolean isRunning() {
		return playing;
	}

	@Override
	public void start() {
		if (!playing) {
			playing = true;
			startTime = SystemClock.uptimeMillis() - position;
			loops = 0;
			invalidateSelf();
		}
	}

	public void pause() {
		if (playing) {
			playing = false;
			unscheduleSelf(this);
		}
	}

	@Override
	public void stop() {
		pause();
	}

	// The platform's Movie holds no native frames to free here, so recycling ends the playback.
	public void recycle() {
		// Unlike the library, whose recycle frees the decoder and leaves nothing to draw, this
		// only pauses, so the drawable can still be started and drawn.
		pause();
	}

	private void advance() {
		int duration = movie.duration();
		if (!playing || duration <= 0)
			return;
		long elapsed = SystemClock.uptimeMillis() - startTime;
		position = (int) (elapsed % duration);
		int done = (int) (elapsed / duration);
		// The GIF's own loop count is ignored here: playback repeats until paused, whereas the
		// library stops after the count stored in the file.
		while (loops < done && playing) {
			loops++;
			for (AnimationListener l : new ArrayList<AnimationListener>(listeners))
				l.onAnimationCompleted(loops - 1);
			if (!playing)
				position = 0;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		advance();
		movie.setTime(position);
		Rect b = getBounds();
		canvas.save();
		canvas.translate(b.left, b.top);
		if (movie.width() > 0 && movie.height() > 0)
			canvas.scale((float) b.width() / movie.width(), (float) b.height() / movie.height());
		movie.draw(canvas, 0, 0, paint);
		canvas.restore();
		if (playing)
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
	}

	@Override
	public void run() {
		invalidateSelf();
	}

	@Override
	public int getIntrinsicWidth() {
		return movie.width();
	}

	@Override
	public int getIntrinsicHeight() {
		return movie.height();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		paint.setColorFilter(filter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
