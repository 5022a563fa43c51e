/*
 * Loads a picture from a URI string in an AsyncTask and puts it in place of the default picture
 * once decoded. setPicUri cancels any running load, shows the default at once and starts a task
 * that captures the save file and decoder as they are at that call. For http or https with a save
 * file, the bytes are first copied to that file and decoded from it. A result is shown only while
 * its URI is still current, and a failed load goes to the listener.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows a picture named by a URI (a file, or an http(s) address), decoded off the main thread by
 * the decoder when one is set; the default picture shows meanwhile and on error. A picture read
 * from the network can be saved to a file.
 */
public class PicView extends ImageView {
	/**
	 * Kept next to the scale type so getPicStretch returns the enum that was set, not a value read
	 * back from ImageView.
	 */
	private PicStretch mStretch = PicStretch.CENTER;
	private PicViewListener mListener = null;
	private PicViewDecoder mDecoder = null;
	/**
	 * 0 means no default picture, and showDefault then clears the drawable.
	 */
	private int mDefaultPicResId = 0;
	private String mPicUri = null;
	private File mSavePicAs = null;
	private AsyncTask<Void, Void, Bitmap> mTask = null;

	public PicView(Context context) {
		this(context, null);
	}

	public PicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPicStretch(PicStretch.CENTER);
	}

	/**
	 * SCALE_CROP, SCALE_INSIDE and SCALE_FILL map to CENTER_CROP, FIT_CENTER and FIT_XY; every
	 * other value falls to CENTER.
	 */
	public void setPicStretch(PicStretch stretch) {
		mStretch = stretch;
		switch (stretch) {
			case SCALE_CROP:
				setScaleType(ScaleType.CENTER_CROP);
				break;
			case SCALE_INSIDE:
				setScaleType(ScaleType.FIT_CENTER);
				break;
			case SCALE_FILL:
				setScaleType(ScaleType.FIT_XY);
				break;
			default:
				setScaleType(ScaleType.CENTER);
				break;
		}
	}

	public PicStretch getPicStretch() {
		return mStretch;
	}

	public void setPicListener(PicViewListener listener) {
		mListener = listener;
	}

	public void setPicDecoder(PicViewDecoder decoder) {
		mDecoder = decoder;
	}

	public void setDefaultPic(int resId) {
		mDefaultPicResId = resId;
		// With a URI set, whatever is shown is left alone; the new default first appears on the
		// next setPicUri.
		if (mPicUri == null) {
			showDefault();
		}
	}

	/** Where a picture read from the network is saved (null: not saved). */
	public void setSavePicAs(File file) {
		mSavePicAs = file;
	}

	public String getPicUri() {
		return mPicUri;
	}

	private void showDefault() {
		if (mDefaultPicResId != 0) {
			setImageResource(mDefaultPicResId);
		} else {
			setImageDrawable(null);
		}
	}

	public void setPicUri(final String uri) {
		// A cancelled task never reaches onPostExecute, so its bitmap is never shown.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		mPicUri = uri;
		showDefault();
		// A null or empty URI is still recorded in mPicUri, but no task starts and the default
		// stays.
		if (uri == null || uri.length() == 0) {
			return;
		}
		// Captured here so setter calls made while the task runs only affect the next load.
		final File saveAs = mSavePicAs;
		final PicViewDecoder decoder = mDecoder;
		mTask = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					Uri parsed = Uri.parse(uri);
					// Only these two schemes count as network; any other scheme, or none, is
					// opened as a local file at the URI's path.
					boolean remote = "http".equals(parsed.getScheme()) || "https".equals(parsed.getScheme());
					if (remote && saveAs != null) {
						try (InputStream in = new URL(uri).openStream(); FileOutputStream out = new FileOutputStream(saveAs)) {
							byte[] buf = new byte[8192];
							int n;
							while ((n = in.read(buf)) > 0) {
								out.write(buf, 0, n);
							}
						}
					}
					// A remote URI without a save file is streamed from the network; a remote URI
					// with one is read from the copy just written; anything else is read from its
					// path.
					InputStream in = remote && saveAs == null ? new URL(uri).openStream()
							: new FileInputStream(remote ? saveAs : new File(parsed.getPath()));
					try {
						return decoder != null ? decoder.decodePic(uri, in) : BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					// Any exception from parsing, the network, the file or the decoder ends as
					// null, which onPostExecute reports just like a stream BitmapFactory could not
					// decode.
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				mTask = null;
				// A result for a URI that is no longer current is dropped, bitmap or error alike.
				if (!uri.equals(mPicUri)) {
					return;
				}
				if (bitmap != null) {
					setImageBitmap(bitmap);
				} else if (mListener != null) {
					mListener.onPicError(PicView.this);
				}
			}
		};
		// The thread pool lets several views load at once instead of queuing on AsyncTask's serial
		// default executor.
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
