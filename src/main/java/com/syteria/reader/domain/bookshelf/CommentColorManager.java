/*
 * Tracks which of four fixed comment colours is selected and keeps that choice in the reading
 * preferences. The lazily created singleton maps the stored colour to an index when it is built,
 * and setCurrentColorIndex writes the colour back and commits at once.
 */
package com.syteria.reader.domain.bookshelf;

import android.graphics.Color;

import com.syteria.reader.ReaderEnv;

public class CommentColorManager {

	private static CommentColorManager mSingleton = null;

	private final String COMMENTCOLOR = "comment_color";

	public int[] mColors = new int[] { Color.rgb(0xED, 0x6C, 0x00),
			Color.rgb(0x74, 0xB8, 0x09), Color.rgb(0x26, 0x80, 0xD3),
			Color.rgb(0x96, 0x41, 0xD2) };

	private int mCurrentColorIndex = 0;

	public static synchronized CommentColorManager get() {
		if (mSingleton == null) {
			mSingleton = new CommentColorManager();
		}
		return mSingleton;
	}

	private CommentColorManager() {
		int color = ReaderEnv.get().getPrefInt(
				ReaderEnv.PrivatePref.READING, COMMENTCOLOR, mColors[0]);
		// A stored colour that is not in the palette leaves the index at 0.
		for (int i = 0; i < mColors.length; i++) {
			if (color == mColors[i]) {
				mCurrentColorIndex = i;
				break;
			}
		}
	}

	public void setCurrentColorIndex(int index) {
		// Any out-of-range index falls back to 0, the first colour.
		if (index < 0 || index >= mColors.length) {
			mCurrentColorIndex = 0;
		} else {
			mCurrentColorIndex = index;
		}
		saveSetting();
	}

	public int getCurrentColor() {
		return mColors[mCurrentColorIndex];
	}

	public int getCurrentColorIndex() {
		return mCurrentColorIndex;
	}

	/**
	 * Returns 0 both for the first colour and for any colour not in the palette.
	 */
	public int getColorIndex(int color) {
		for (int i = 0; i < mColors.length; i++) {
			if (color == mColors[i]) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * A palette colour comes back unchanged, and any other value becomes mColors[0].
	 */
	public int getCorrectedColor(int color) {
		for (int i = 0; i < mColors.length; i++) {
			if (color == mColors[i]) {
				return color;
			}
		}
		return mColors[0];
	}

	private void saveSetting() {
		ReaderEnv.get().setPrefInt(ReaderEnv.PrivatePref.READING,
				COMMENTCOLOR, mColors[mCurrentColorIndex]);
		ReaderEnv.get().commitPrefs();
	}
}
