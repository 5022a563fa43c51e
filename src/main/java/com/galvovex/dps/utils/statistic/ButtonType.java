/*
 * Int ids numbered 0 to 24 without gaps, one per button, kept in an interface so they can be used
 * as plain constants wherever a button has to be identified by number.
 */
package com.galvovex.dps.utils.statistic;

public interface ButtonType {
	public int PEN_BUTTON = 0;
	public int DRAFT_BUTTON = 1;
	public int CAP_SCREEN_BUTTON = 2;
	public int CAMERA_BUTTON = 3;
	public int SET_BUTTON = 4;
	public int LOCK_BUTTON = 5;
	public int NOTES_BUTTON = 6;
	public int PIANO_BUTTON = 7;
	public int MONITOR_BUTTON = 8;
	public int PRINTSCREEN_BUTTON = 9;
	public int BLACK_BUTTON = 10;
	public int METRONOME_BUTTON = 11;
	public int SILENT_BUTTON = 12;
	public int SILENT_RECORDSCREEN_BUTTON = 13;
	public int NOTE_BUTTON = 14;
	public int SCREENRECORDING_BUTTON = 15;
	public int CURTAIN_BUTTON = 16;
	public int SPOT_BUTTON = 17;
	public int SEARCH_BUTTON = 18;
	public int CATALOG_BUTTON = 19;
	public int THUMBNAV_BUTTON = 20;
	public int RECORD_BUTTON = 21;
	public int BOOKMARK_BUTTON = 22;
	public int EPUB_BUTTON = 23;
	/**
	 * Highest id in use; a new button needs 25 to keep every id distinct.
	 */
	public int SHARE_BUTTON = 24;
}
