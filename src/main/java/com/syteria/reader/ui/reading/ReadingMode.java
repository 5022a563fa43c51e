/*
 * Tracks the current reading mode as a bit set of FLAG_* values, starting at FLAG_NORMAL.
 * changeReadingMode sets the requested flags, and each one clears the flags it conflicts with. It
 * then clears the requested flags and falls back to FLAG_NORMAL when no media, full-screen,
 * slide-show or music flag remains. It reports whether the bit set changed.
 */
package com.syteria.reader.ui.reading;

public class ReadingMode {

	public final static int FLAG_NORMAL = 0x01;
	public final static int FLAG_SLIDE_SHOW = 0x02;
	public final static int FLAG_PLAY_MEDIA = 0x04;
	public final static int FLAG_PLAY_MEDIA_FULLSCREEN = 0x08;
	public final static int FLAG_PLAY_AUDIO_TEXT = 0x10;
	public final static int FLAG_PLAY_DOC_IMAGE = 0x20;
	public final static int FLAG_PLAY_MUSIC = 0x40; //背景音乐

	private int mCurFlag = FLAG_NORMAL;

	/**
	 * 更改界面然后调用该函数 即可
	 */
	public boolean changeReadingMode(int openflags, int closeflags) {
		// Flags are added before they are cleared, so a flag other than FLAG_NORMAL named in both
		// arguments ends up cleared.
		final int oldFlag = mCurFlag;

		addFlags(openflags);
		clearFlags(closeflags);

		if (mCurFlag != oldFlag) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * True only if every bit of flag is set, so passing several flags ORed together tests for all
	 * of them.
	 */
	public boolean checkReadingModeFlags(int flag) {
		return (mCurFlag & flag) == flag;
	}

	public int get() {
		return mCurFlag;
	}

	public void set(ReadingMode readingMode) {
		this.mCurFlag = readingMode.mCurFlag;
	}

	private void addFlags(int flag) {
		if (flag == 0)
			return;

		// Example: from FLAG_NORMAL (0x01), adding FLAG_PLAY_MEDIA gives 0x05, then the media
		// branch clears NORMAL, leaving 0x04.
		mCurFlag |= flag;

		if ((flag & FLAG_NORMAL) == FLAG_NORMAL) {
			mCurFlag &= ~FLAG_PLAY_MEDIA;
			mCurFlag &= ~FLAG_PLAY_DOC_IMAGE;
			mCurFlag &= ~FLAG_PLAY_MEDIA_FULLSCREEN;
			mCurFlag &= ~FLAG_PLAY_MUSIC;
		}

		if ((flag & FLAG_SLIDE_SHOW) == FLAG_SLIDE_SHOW) {
			mCurFlag &= ~FLAG_NORMAL;
		}

		if ((flag & FLAG_PLAY_AUDIO_TEXT) == FLAG_PLAY_AUDIO_TEXT) {
			mCurFlag &= ~FLAG_PLAY_MEDIA;
			mCurFlag &= ~FLAG_PLAY_MEDIA_FULLSCREEN;
			mCurFlag &= ~FLAG_PLAY_MUSIC;
		}

		if ((flag & FLAG_PLAY_MEDIA_FULLSCREEN) == FLAG_PLAY_MEDIA_FULLSCREEN) {
			mCurFlag &= ~FLAG_NORMAL;
			mCurFlag &= ~FLAG_PLAY_MEDIA;
			mCurFlag &= ~FLAG_PLAY_AUDIO_TEXT;
			mCurFlag &= ~FLAG_PLAY_MUSIC;
		}

		if ((flag & FLAG_PLAY_MEDIA) == FLAG_PLAY_MEDIA) {
			mCurFlag &= ~FLAG_NORMAL;
			mCurFlag &= ~FLAG_PLAY_AUDIO_TEXT;
			mCurFlag &= ~FLAG_PLAY_MEDIA_FULLSCREEN;
			mCurFlag &= ~FLAG_PLAY_MUSIC;
		}

		if ((flag & FLAG_PLAY_MUSIC) == FLAG_PLAY_MUSIC) {
			mCurFlag &= ~FLAG_NORMAL;
			mCurFlag &= ~FLAG_PLAY_AUDIO_TEXT;
			mCurFlag &= ~FLAG_PLAY_MEDIA_FULLSCREEN;
			mCurFlag &= ~FLAG_PLAY_MEDIA;
		}
	}

	//总有1个可用
	private void clearFlags(int flag) {
		if (flag == 0)
			return;

		// Example: from 0x10 (audio text only), clearing 0x10 leaves 0, so NORMAL is added, giving
		// 0x01. Clearing 0x02 instead leaves 0x10 and still adds NORMAL, giving 0x11, because the
		// NORMAL branch does not clear audio text.
		mCurFlag &= ~flag;
		if (!checkReadingModeFlags(FLAG_PLAY_MEDIA)
				&& !checkReadingModeFlags(FLAG_PLAY_MEDIA_FULLSCREEN)
				&& !checkReadingModeFlags(FLAG_SLIDE_SHOW)
				&& !checkReadingModeFlags(FLAG_PLAY_MUSIC)) {
			addFlags(FLAG_NORMAL);
		}
	}
}
