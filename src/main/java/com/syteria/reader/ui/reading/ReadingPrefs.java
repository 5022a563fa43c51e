/*
 * Stores and reads the reader's display and paging options in one private preferences file. Sizes
 * are kept in pixels: the dip bounds are converted with the screen density read once at
 * construction, and font sizes are clamped into those bounds both when written and when read. Enum
 * options are stored as strings. When the stored text names no constant, the default is used.
 * Every setter writes through put, which applies each change on its own edit, so callers need no
 * particular order of calls.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.syteria.core.app.BrightnessMode;
import com.syteria.reader.ReaderEnv;

/**
 * The reader's reading options, kept in the "reading_prefs" preferences: font size, typesetting,
 * theme and night mode with their brightness, page animation, orientation, script conversion and
 * the other reading switches. The setters apply at once; commit is kept for callers that end a
 * batch of changes with it.
 */
public class ReadingPrefs {
	/**
	 * Font bounds in dip. The getters convert them to pixels, so at density 2.75 the range 12..40
	 * becomes 33..110 px.
	 */
	private static final int MIN_FONT_DIP = 12;
	private static final int MAX_FONT_DIP = 40;
	/**
	 * Step used by getLargerFontSize and getSmallerFontSize: 2 dip, which at density 2.75 is 5.5
	 * and rounds up to 6 px.
	 */
	private static final int FONT_STEP_DIP = 2;
	/**
	 * Bounds offered for note text, converted to pixels like the font bounds.
	 */
	private static final int MIN_NOTE_FONT_DIP = 12;
	private static final int MAX_NOTE_FONT_DIP = 20;

	/** The page colour of each theme (CUSTOM takes the user's colour). */
	private static final int[] THEME_COLORS = { 0, 0xFFF5F1E8, 0xFFFFFFFF, 0xFF3A3A3A, 0xFF1F2A33, 0xFF2B2B2B,
			0xFFE3EDCD, 0xFF40332B, 0xFFF6E7CE };

	private final Context mContext;
	private final SharedPreferences mPrefs;
	/**
	 * Read once in the constructor, so dip keeps using this density even if the display's density
	 * changes later.
	 */
	private final float mDensity;

	public ReadingPrefs(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences("reading_prefs", Context.MODE_PRIVATE);
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Rounds to the nearest pixel; e.g. 18 dip at density 1.5 gives 27 px.
	 */
	private int dip(int dip) {
		return Math.round(dip * mDensity);
	}

	/**
	 * A stored string that names no constant makes valueOf throw IllegalArgumentException, and the
	 * default is returned instead. With no entry at all, the default's own name is looked up,
	 * which also yields the default.
	 */
	private <E extends Enum<E>> E getEnum(String key, Class<E> type, E defValue) {
		try {
			return Enum.valueOf(type, mPrefs.getString(key, defValue.name()));
		} catch (IllegalArgumentException e) {
			return defValue;
		}
	}

	/**
	 * Picks the typed editor call from the boxed value's class. Enums and any other type go
	 * through toString into a string entry, which getEnum reads back by constant name.
	 */
	private void put(String key, Object value) {
		SharedPreferences.Editor editor = mPrefs.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value.toString());
		}
		// apply() updates the in-memory values at once and writes to disk in the background, so
		// the next getter already sees the new value.
		editor.apply();
	}

	/**
	 * Has nothing to do, because each setter has already applied its change.
	 */
	public void commit() {
	}

	// ---- font ----

	public int getMinFontSize() {
		return dip(MIN_FONT_DIP);
	}

	public int getMaxFontSize() {
		return dip(MAX_FONT_DIP);
	}

	public int getMinNoteFontSize() {
		return dip(MIN_NOTE_FONT_DIP);
	}

	public int getMaxNoteFontSize() {
		return dip(MAX_NOTE_FONT_DIP);
	}

	public int getFontSize() {
		// Default when nothing is stored: the environment's size if ReaderEnv is set, otherwise 18
		// dip in pixels.
		int defSize = ReaderEnv.get() != null ? ReaderEnv.get().getDefaultReadingFontSize() : dip(18);
		// Clamped on read as well, so a stored 120 px against a 110 px maximum comes back as 110.
		return Math.max(getMinFontSize(), Math.min(getMaxFontSize(), mPrefs.getInt("font_size", defSize)));
	}

	public void setFontSize(int size) {
		// Values outside the bounds are stored clamped.
		put("font_size", Math.max(getMinFontSize(), Math.min(getMaxFontSize(), size)));
	}

	/** One step up from size, at most the largest size. */
	public int getLargerFontSize(int size) {
		// E.g. at density 2 with size 76: 76 + 4 = 80, the maximum, so a further step also returns
		// 80.
		return Math.min(getMaxFontSize(), size + dip(FONT_STEP_DIP));
	}

	/** One step down from size, at least the smallest size. */
	public int getSmallerFontSize(int size) {
		return Math.max(getMinFontSize(), size - dip(FONT_STEP_DIP));
	}

	// ---- typesetting ----

	public TypesettingStyle getTypesettingStyle() {
		return getEnum("typesetting_style", TypesettingStyle.class, TypesettingStyle.NORMAL);
	}

	public void setTypesettingStyle(TypesettingStyle style) {
		put("typesetting_style", style);
	}

	public double getCustomLineGap() {
		// Stored as a float and widened to double for callers.
		return mPrefs.getFloat("custom_line_gap", 1.0f);
	}

	public double getCustomParaSpacing() {
		return mPrefs.getFloat("custom_para_spacing", 1.0f);
	}

	public double getCustomFirstLineIndent() {
		return mPrefs.getFloat("custom_first_line_indent", 2.0f);
	}

	public int getCustomPageInnerPaddingHorz() {
		// The default is 20 dip converted to pixels; a stored value is returned as it is, in
		// pixels.
		return mPrefs.getInt("custom_inner_padding_horz", dip(20));
	}

	public int getCustomPageInnerPaddingVert() {
		return mPrefs.getInt("custom_inner_padding_vert", dip(20));
	}

	public boolean getChsToCht() {
		return mPrefs.getBoolean("chs_to_cht", false);
	}

	public void setChsToCht(boolean on) {
		put("chs_to_cht", on);
	}

	// ---- theme ----

	public ReadingTheme getReadingTheme() {
		return getEnum("reading_theme", ReadingTheme.class, ReadingTheme.THEME0);
	}

	public void setReadingTheme(ReadingTheme theme) {
		put("reading_theme", theme);
	}

	public int getCustomPageTextColor() {
		return mPrefs.getInt("custom_text_color", Color.BLACK);
	}

	public void setCustomPageTextColor(int color) {
		put("custom_text_color", color);
	}

	public int getCustomPageBackgroundColor() {
		return mPrefs.getInt("custom_background_color", Color.WHITE);
	}

	public void setCustomPageBackgroundColor(int color) {
		put("custom_background_color", color);
	}

	/** The page colour of a theme. */
	public int getReadingThemeColor(ReadingTheme theme) {
		// Indexed by ordinal, so THEME_COLORS must hold one colour per ReadingTheme constant in
		// declaration order. CUSTOM reads the user's background colour instead.
		return theme == ReadingTheme.CUSTOM ? getCustomPageBackgroundColor() : THEME_COLORS[theme.ordinal()];
	}

	/** The page background of the current theme (black at night). */
	public Drawable getReadingThemeDrawable() {
		// Night mode overrides every theme, CUSTOM included, with black.
		return new ColorDrawable(getNightMode() ? Color.BLACK : getReadingThemeColor(getReadingTheme()));
	}

	public boolean getNightMode() {
		return mPrefs.getBoolean("night_mode", false);
	}

	public void setNightMode(boolean on) {
		put("night_mode", on);
	}

	// ---- screen ----

	/** Milliseconds the screen stays on while reading. */
	public int getScreenTimeout() {
		// The default is 5 * 60 * 1000 = 300000 ms, five minutes.
		return mPrefs.getInt("screen_timeout", 5 * 60 * 1000);
	}

	public BrightnessMode getScreenBrightnessMode() {
		return getEnum("screen_brightness_mode", BrightnessMode.class, BrightnessMode.SYSTEM);
	}

	public void setScreenBrightnessMode(BrightnessMode mode) {
		put("screen_brightness_mode", mode);
	}

	public float getScreenBrightness() {
		return mPrefs.getFloat("screen_brightness", 0.5f);
	}

	public void setScreenBrightness(float brightness) {
		put("screen_brightness", brightness);
	}

	public BrightnessMode getNightlyScreenBrightnessMode() {
		// Night settings are kept apart from the day ones. Their defaults are manual mode at 0.2,
		// where the day defaults are system mode at 0.5.
		return getEnum("nightly_screen_brightness_mode", BrightnessMode.class, BrightnessMode.MANUAL);
	}

	public void setNightlyScreenBrightnessMode(BrightnessMode mode) {
		put("nightly_screen_brightness_mode", mode);
	}

	public float getNightlyScreenBrightness() {
		return mPrefs.getFloat("nightly_screen_brightness", 0.2f);
	}

	public void setNightlyScreenBrightness(float brightness) {
		put("nightly_screen_brightness", brightness);
	}

	public boolean getShowSystemBar() {
		return mPrefs.getBoolean("show_system_bar", false);
	}

	public boolean getShowTopStatusBar() {
		return mPrefs.getBoolean("show_top_status_bar", true);
	}

	public boolean getShowBottomStatusBar() {
		return mPrefs.getBoolean("show_bottom_status_bar", true);
	}

	public ReadingOrientation getReadingOrientation() {
		return getEnum("reading_orientation", ReadingOrientation.class, ReadingOrientation.PORTRAIT);
	}

	public void setReadingOrientation(ReadingOrientation orientation) {
		put("reading_orientation", orientation);
	}

	// ---- paging ----

	public PageAnimationMode getPageAnimationMode() {
		return getEnum("page_animation_mode", PageAnimationMode.class, PageAnimationMode.TRANSLATION);
	}

	public void setPageAnimationMode(PageAnimationMode mode) {
		put("page_animation_mode", mode);
	}

	public SlideShowEffect getSlideShowEffect() {
		return getEnum("slide_show_effect", SlideShowEffect.class, SlideShowEffect.SIMPLE);
	}

	public void setSlideShowEffect(SlideShowEffect effect) {
		put("slide_show_effect", effect);
	}

	public boolean getTurnPageByVolKeys() {
		return mPrefs.getBoolean("turn_page_by_vol_keys", true);
	}

	public void setTurnPageByVolKeys(boolean on) {
		put("turn_page_by_vol_keys", on);
	}

	public boolean getLeftHandMode() {
		return mPrefs.getBoolean("left_hand_mode", false);
	}

	public void setLeftHandMode(boolean on) {
		put("left_hand_mode", on);
	}

	public boolean getReadingAudioSync() {
		return mPrefs.getBoolean("reading_audio_sync", false);
	}

	public void setReadingAudioSync(boolean on) {
		put("reading_audio_sync", on);
	}
}
