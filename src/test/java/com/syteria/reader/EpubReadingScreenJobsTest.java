package com.syteria.reader;

import static com.syteria.reader.EpubFixture.frames;
import static com.syteria.reader.EpubFixture.open;
import static com.syteria.reader.EpubFixture.reading;
import static com.syteria.reader.EpubFixture.writeEpub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.syteria.reader.ui.reading.ReadingFeature;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The EPUB reader's screen as the app starts it: a book of type 2 on the shelf opened
 * through LoadingActivity, which starts QzMainActivity on the small EPUB the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubReadingScreenJobsTest {
	private AppHost host;
	private File epub;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		epub = writeEpub("e1.epub");
	}

	private Activity reader;

	/** Opens the book from the shelf as LoadingActivity does for type 2; the reader's feature. */
	private ReadingFeature openBook() {
		reader = open(host, "eb1", "Tiny", epub);
		return reading(host);
	}

	/** Opening from the shelf shows the first page; pages turn forward and back; leaving saves the progress. */
	@Test
	public void opensPagesThroughAndSavesProgressOnExit() {
		ReadingFeature reading = openBook();
		assertEquals(0, reading.getCurrentPageIndex());
		assertTrue(reading.getCurrentPageDrawable().getTextContent().startsWith("One"));

		reading.pageDown();
		frames(reader, 600);
		assertEquals(1, reading.getCurrentPageIndex());
		assertTrue(reading.getCurrentPageDrawable().getTextContent().startsWith("Two"));
		reading.pageUp();
		frames(reader, 600);
		assertEquals(0, reading.getCurrentPageIndex());

		reading.pageDown();
		frames(reader, 600);
		assertEquals(1, reading.getCurrentPageIndex());
		// Back leaves the reader; its exit hook from LoadingActivity writes the progress and closes the loading screen
		reader.onBackPressed();
		host.run(1000);
		String progress = new TextBookSQLiteDatabase(host.app).getTextBookById("eb1").getReadProgress();
		// the last of the two pages: the whole book read
		assertEquals("0,100.00", progress);
		assertTrue(host.top() == null || !(host.top() instanceof LoadingActivity));
	}

	/** The screen is kept on while reading, until the prefs' timeout passes with no touch; a touch keeps it on again. */
	@Test
	public void screenStaysOnForTheTimeoutAfterTheLastTouch() {
		ReadingFeature reading = openBook();
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		assertTrue((reader.getWindow().getAttributes().flags & keepOn) != 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(reading.getPrefs().getScreenTimeout()));
		assertEquals(0, reader.getWindow().getAttributes().flags & keepOn);
		reader.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue((reader.getWindow().getAttributes().flags & keepOn) != 0);
	}
}
