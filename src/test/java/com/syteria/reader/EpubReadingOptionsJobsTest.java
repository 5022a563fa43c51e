/*
 * Tests the reading options on a single-chapter book of forty paragraphs opened from the shelf.
 * setUp only writes the book; each test opens it with openBook, so every test starts from its own
 * freshly opened reader. The tests change options either through ReadingFeature calls or by
 * clicking and touching views found by id, and they call frames between steps so layout, redraws
 * and uploads can finish. pageCount waits for pagination, so tests that compare page counts read
 * it before and after the change. The search and error-report tests depend on the paragraph text
 * and on the book id given in openBook.
 */
package com.syteria.reader;

import static com.syteria.reader.EpubFixture.frames;
import static com.syteria.reader.EpubFixture.open;
import static com.syteria.reader.EpubFixture.reading;
import static com.syteria.reader.EpubFixture.writeEpub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvovex.dps.AppHost;
import com.galvovex.platformstub.PlatformServer;
import com.google.gson.JsonObject;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.ui.ItemsView;
import com.syteria.domain.SettingsInfo;
import com.syteria.reader.domain.document.DocRenderParams;
import com.syteria.reader.domain.font.FontsManager;
import com.syteria.reader.ui.reading.PageAnimationMode;
import com.syteria.reader.ui.reading.PageFlippingEffect;
import com.syteria.reader.ui.reading.ReadingCorrectErrorController;
import com.syteria.reader.ui.reading.ReadingFeature;
import com.syteria.reader.ui.reading.ReadingSlideModeChangeController;
import com.syteria.reader.ui.reading.ReadingTheme;
import com.syteria.reader.ui.reading.TypesettingStyle;
import com.syteria.readercore.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The EPUB reader's reading options on a book opened from the shelf through
 * LoadingActivity, as EpubReadingScreenJobsTest opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubReadingOptionsJobsTest {
	private AppHost host;
	/**
	 * Written once per test in setUp and opened again by each openBook call.
	 */
	private File epub;
	/**
	 * Set by openBook; it stays null until a test opens the book.
	 */
	private Activity reader;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		StringBuilder body = new StringBuilder();
		// Forty paragraphs fill more than two pages, which the first test checks; the numbering
		// makes "Paragraph 3" match 11 paragraphs, 3 and 30 to 39.
		for (int i = 0; i < 40; i++)
			body.append("<p>Paragraph ").append(i).append(" of the long chapter, which is written long enough to fill a few lines.</p>");
		epub = writeEpub("e2.epub", "OEBPS/c1.xhtml", "<html><body><h1>One</h1>" + body + "</body></html>");
	}

	/** The page count once the book's layout is paginated (-1 while it is not), waiting up to two seconds. */
	private int pageCount(ReadingFeature reading) {
		// At most 20 rounds of 100 frames; a count still at -1 after the last round is returned as
		// it is.
		for (int i = 0; i < 20 && reading.getPageCount() < 0; i++)
			frames(reader, 100);
		return reading.getPageCount();
	}

	private ReadingFeature openBook() {
		// The book id eb2 is checked later as the resourceUuid of the error report.
		reader = open(host, "eb2", "Long", epub);
		return reading(host);
	}

	/** A larger font lays the book out again on more pages; tighter lines on fewer. */
	@Test
	public void fontSizeAndLineSpacingLayTheBookOutAgain() {
		ReadingFeature reading = openBook();
		int before = pageCount(reading);
		assertTrue(before > 2);
		// zoomIn reports whether it changed the size; the relaid book then has more pages but
		// stays on the first one.
		assertTrue(reading.zoomIn());
		frames(reader, 300);
		int larger = pageCount(reading);
		assertTrue("pages " + before + " -> " + larger, larger > before);
		assertEquals(0, reading.getCurrentPageIndex());

		// the options screen's "tight" button: the style is stored, then applied
		reading.getPrefs().setTypesettingStyle(TypesettingStyle.TIGHT);
		reading.getPrefs().commit();
		reading.applyTypesetting();
		frames(reader, 300);
		int tight = pageCount(reading);
		assertTrue("pages " + larger + " -> " + tight, tight < larger);
	}

	/** Night mode and a dark theme redraw the shown page with their rendering (dimmed, or for dark pages). */
	@Test
	public void nightModeAndThemeRedrawThePage() {
		ReadingFeature reading = openBook();
		DocRenderParams day = reading.getCurrentPageDrawable().getRenderParams();
		assertEquals(1f, day.mNightAlpha, 0f);
		assertFalse(day.mOptimizeForNight);
		reading.setNightMode(true);
		frames(reader, 300);
		DocRenderParams night = reading.getCurrentPageDrawable().getRenderParams();
		assertEquals(0.2f, night.mNightAlpha, 0f);
		assertTrue(night.mOptimizeForNight);

		// a theme turns night mode off; this one is dark
		reading.setReadingTheme(ReadingTheme.THEME3);
		frames(reader, 300);
		assertFalse(reading.inNightMode());
		DocRenderParams dark = reading.getCurrentPageDrawable().getRenderParams();
		// The dark theme keeps the dark-page rendering but, unlike night mode, no dimming: alpha
		// returns to 1.
		assertEquals(1f, dark.mNightAlpha, 0f);
		assertTrue(dark.mOptimizeForNight);
	}

	/** The flip mode chosen on its screen is kept, and pages still turn with the curl. */
	@Test
	public void curlFlipModeIsKeptAndTurnsPages() {
		ReadingFeature reading = openBook();
		// The controller is built on the reader without being shown; clicking the curl button in
		// its view is enough to set both the effect and the stored mode.
		ReadingSlideModeChangeController modes = new ReadingSlideModeChangeController((ManagedContextBase) reader);
		modes.getContentView().findViewById(R.id.reading__reading_options_view__typesetting_curl).performClick();
		assertEquals(PageFlippingEffect.CURL_OUT, reading.getPageFlippingEffect());
		assertEquals(PageAnimationMode.CURL_OUT, reading.getPrefs().getPageAnimationMode());
		frames(reader, 200);
		reading.pageDown();
		// 800 frames leave time for the curl animation to finish before the index is read.
		frames(reader, 800);
		assertEquals(1, reading.getCurrentPageIndex());
	}

	/** Seeking to a page shows it. */
	@Test
	public void seeksToAPage() {
		ReadingFeature reading = openBook();
		int count = pageCount(reading);
		// The page two before the end, e.g. page 3 of a five-page book; this needs at least two
		// pages.
		reading.gotoPage(count - 2);
		frames(reader, 300);
		assertEquals(count - 2, reading.getCurrentPageIndex());
	}

	/** A text error reported from the reader reaches the server with the book, chapter, text and remark. */
	@Test
	public void reportsATextErrorToTheServer() {
		openBook();
		ManagedContextBase context = (ManagedContextBase) reader;
		// The selected text and chapter title given here come back as content and title in the
		// upload.
		ReadingCorrectErrorController form = new ReadingCorrectErrorController(context, "Paragraph 3", "One");
		context.queryFeature(ReaderFeature.class).pushHalfPageSmoothly(form, null);
		frames(reader, 300);
		((EditText) form.getContentView().findViewById(R.id.correct_error_edittext)).setText("typo in the third");
		form.getContentView().findViewById(R.id.correct_error_submit).performClick();
		// Waits up to 30 rounds of 100 frames for the feedback upload to reach the stub server.
		for (int i = 0; i < 30 && PlatformServer.uploads("feedback").isEmpty(); i++)
			frames(reader, 100);
		JsonObject sent = PlatformServer.uploads("feedback").get(0);
		assertEquals("u1", sent.get("userId").getAsString());
		assertEquals("eb2", sent.get("resourceUuid").getAsString());
		assertEquals("One", sent.get("title").getAsString());
		assertEquals("Paragraph 3", sent.get("content").getAsString());
		assertEquals("typo in the third", sent.get("feedbackContent").getAsString());
	}

	private View shown(int id) {
		// Looks only in the reader's own window; the search dialog has its own window and is
		// searched through its decor view.
		return reader.getWindow().getDecorView().findViewById(id);
	}

	/** Menu, search, a word typed: the third of its results, tapped where it shows, brings its page. */
	@Test
	public void tappedThirdSearchResultShowsItsPage() {
		ReadingFeature reading = openBook();
		// Waits for pagination so the search runs over a laid-out book.
		pageCount(reading);
		reading.requestMenu();
		frames(reader, 300);
		shown(R.id.reading__reading_menu_view__search).performClick();
		frames(reader, 300);
		View search = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// "Paragraph 3", then 30, 31, ...
		((EditText) search.findViewById(R.id.reading__search_text_view__input)).setText("Paragraph 3");
		frames(reader, 500);
		// The third result is Paragraph 31; it is touched at its centre through the dialog's decor
		// view, so the list's own touch handling picks it.
		View third = ((ItemsView) search.findViewById(R.id.reading__search_text_view__result_list)).getItemView(2);
		int[] at = new int[2];
		third.getLocationInWindow(at);
		float x = at[0] + third.getWidth() / 2f, y = at[1] + third.getHeight() / 2f;
		search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		frames(reader, 800);
		assertTrue(reading.getCurrentPageIndex() > 0);
		// The trailing space makes the check match paragraph 31 as a whole number.
		assertTrue(reading.getCurrentPageDrawable().getTextContent().contains("Paragraph 31 "));
	}

	/**
	 * A font picked from the list (the app's own font is listed) is kept and the book is laid out with it;
	 * the list opens as a side page that the reader tells its listeners of.
	 */
	@Test
	public void customFontFromTheListIsKeptAndLaidOutWith() throws Exception {
		ReadingFeature reading = openBook();
		// An array so the listener lambda can count calls; opening the font list must call it
		// once.
		final int[] told = new int[1];
		((ManagedContextBase) host.app).queryFeature(ReaderFeature.class).addSidePagesChangedListener(() -> told[0]++);
		File fonts = FontsManager.get().getFontDirectory();
		// A second font is made by copying the app's font under a new name, so the list shows two
		// entries.
		Files.copy(new File(fonts, "DroidSansFallback.ttf").toPath(), new File(fonts, "Kai.ttf").toPath());
		reading.requestMenu();
		frames(reader, 300);
		shown(R.id.reading__reading_menu_bottom_view__options).performClick();
		frames(reader, 300);
		shown(R.id.reading__reading_prefs_view__custom_fonts_setting).performClick();
		frames(reader, 300);
		ViewGroup list = (ViewGroup) shown(R.id.reading__custom_font_list_view__list);
		assertEquals(1, told[0]);
		assertEquals(2, list.getChildCount());
		// The app's font is listed first and marked as current before Kai is picked.
		View app = list.getChildAt(0), kai = list.getChildAt(1);
		assertEquals("DroidSansFallback", ((TextView) app.findViewById(R.id.reading__custom_font_view__font_name)).getText().toString());
		assertEquals(View.VISIBLE, app.findViewById(R.id.reading__font_check_image).getVisibility());

		kai.performClick();
		frames(reader, 300);
		// Only the file name is stored, and the layout's default font name takes the same name.
		assertEquals("Kai.ttf", SettingsInfo.getInstance().getCurFontFullPath());
		assertEquals(View.VISIBLE, kai.findViewById(R.id.reading__font_check_image).getVisibility());
		assertEquals(View.INVISIBLE, app.findViewById(R.id.reading__font_check_image).getVisibility());
		assertEquals("Kai.ttf", reading.getDocument().getLayoutParams().mDefaultFontName_zh);
	}

	private static MotionEvent twoFingers(int action, float x, float y) {
		// Pointer 0 sits at (x, y) and pointer 1 at (2x, y), e.g. x=100 gives 100 and 200, so both
		// fingers move up together.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x * (i + 1);
			coords[i].y = y;
		}
		return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** The brightness bar and a two-finger drag up change the window's brightness; the setting is kept. */
	@Test
	public void brightnessBarAndTwoFingerDragSetTheWindowBrightness() {
		ReadingFeature reading = openBook();
		reading.requestMenu();
		frames(reader, 300);
		shown(R.id.reading__reading_menu_bottom_view__settings).performClick();
		frames(reader, 300);
		SeekBar bar = (SeekBar) shown(R.id.reading__reading_options_view__seek_brightness);
		// setProgress alone reports a change not made by the user, so the listener is called by
		// hand with fromUser true, between start and stop, as a drag would.
		SeekBar.OnSeekBarChangeListener user = org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener();
		user.onStartTrackingTouch(bar);
		bar.setProgress(500);
		user.onProgressChanged(bar, 500, true);
		user.onStopTrackingTouch(bar);
		assertEquals(0.51f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(0.51f, reading.getPrefs().getScreenBrightness(), 0.001f);
		reading.hideReadingMenu();
		frames(reader, 300);

		View page = reader.getWindow().getDecorView();
		// The drag starts a third of the way across and 80% down, and rises 100 dp in ten steps,
		// e.g. at density 1 that is 10 px a step.
		float x = page.getWidth() / 3f, y = page.getHeight() * 0.8f, up = 100 * page.getResources().getDisplayMetrics().density;
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The second finger goes down at pointer index 1, encoded into the action's index bits.
		page.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y));
		for (int i = 1; i <= 10; i++)
			page.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, x, y - up * i / 10));
		page.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - up));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y - up, 0));
		frames(reader, 100);
		float brightness = reading.getPrefs().getScreenBrightness();
		// After the 100 dp drag up, brightness rises from the 0.51 the bar set to above 0.9, and
		// the window follows the stored setting.
		assertTrue("brightness " + brightness, brightness > 0.9f);
		assertEquals(brightness, reader.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	/** The font panel's larger-type button, touched where it shows, lays the book out on more pages. */
	@Test
	public void fontPanelsLargerButtonTouchedEnlargesTheType() {
		ReadingFeature reading = openBook();
		int before = pageCount(reading);
		reading.requestMenu();
		frames(reader, 300);
		shown(R.id.reading__reading_menu_bottom_view__options).performClick();
		frames(reader, 300);
		View larger = shown(R.id.reading__reading_options_view__zoom_in);
		int[] at = new int[2];
		larger.getLocationInWindow(at);
		View screen = reader.getWindow().getDecorView();
		// The touch lands 5 px inside the button's top-left corner in window coordinates and goes
		// through the decor view, so it reaches the button by hit testing rather than by
		// performClick.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
		frames(reader, 300);
		assertTrue(pageCount(reading) > before);
	}
}
