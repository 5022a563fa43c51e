/*
 * Checks that the media in a book's first chapter reaches the right player or view when tapped,
 * pressed or simply shown. setUp writes a book whose chapter holds a picture, a video, a song,
 * background music, a zipped widget and a GIF. It then opens the book and keeps the reading
 * feature. Each test reads object boxes from the current PageDrawable, taps or waits on the host,
 * and checks the views that appear. The played helper reads whatever file StreamProxy was last
 * pointed at, so comparing it with the bytes written for one media file shows which file the
 * player got.
 */
package com.syteria.reader;

import static com.syteria.reader.EpubFixture.find;
import static com.syteria.reader.EpubFixture.open;
import static com.syteria.reader.EpubFixture.reading;
import static com.syteria.reader.EpubFixture.writeEpub;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.galvovex.dps.AppHost;
import com.syteria.reader.domain.audio.AudioStreamProxy;
import com.syteria.reader.domain.document.PageDrawable;
import com.syteria.reader.ui.general.GlGallery;
import com.syteria.reader.ui.general.QzLabelView;
import com.syteria.reader.ui.reading.ReadingFeature;
import com.syteria.reader.ui.reading.ReadingView;
import com.syteria.reader.ui.reading.gif.QzGifBroswer;
import com.syteria.reader.ui.reading.multicallout.StreamProxy;
import com.syteria.readercore.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Media in the pages of the EPUB reader: video, music, background audio, an HTML widget
 * and a picture that the first chapter's XHTML holds, the book opened from the shelf through
 * LoadingActivity and a finger tapping the reading view where the kernel put each object.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubMediaJobsTest {
	/**
	 * Picture bytes stored in the book as images/pic.png, also used as the video poster and as the
	 * AR picture.
	 */
	private static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
	/**
	 * Bytes stored as images/moving.gif, which the page shows through its GIF view rather than as
	 * an illustration.
	 */
	private static final byte[] GIF = java.util.Base64.getDecoder().decode(
			"R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
	private AppHost host;
	private Activity reader;
	private ReadingFeature reading;

	@Before
	public void setUp() throws Exception {
		// A fresh host for each test; its run calls advance it so posted work happens before the
		// assertions.
		host = new AppHost();
		// the device plays whatever it is given, for a minute
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The picture and GIF paths climb out of OEBPS with ../images, while the media and widget
		// paths are relative to OEBPS, matching where writeEpub stores each entry.
		String c1 = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>"
				+ "<p><img src=\"../images/pic.png\" alt=\"A picture\"/>Under the picture.</p>"
				+ "<p>A film <video src=\"media/clip.mp4\" controls=\"controls\" poster=\"../images/pic.png\"/>to watch.</p><p>Some text.</p>"
				+ "<p>A song <audio src=\"media/song.mp3\" controls=\"controls\"/>to tap.</p>"
				+ "<p>Music <audio src=\"media/bg.mp3\" autoplay=\"autoplay\"/>behind the page.</p>"
				+ "<p>A widget <iframe src=\"widget.zip\"/>in the page.</p><p><img src=\"../images/moving.gif\"/>A moving picture.</p></body></html>";
		ByteArrayOutputStream widget = new ByteArrayOutputStream();
		// The widget is a zip inside the book whose only entry is w/index.html;
		// widgetShowsItsIndexPage expects the loaded URL to end in that path.
		try (ZipOutputStream zos = new ZipOutputStream(widget)) {
			zos.putNextEntry(new ZipEntry("w/index.html"));
			zos.write("<html><body>widget</body></html>".getBytes("UTF-8"));
		}
		// Each pair after the chapter is an entry path followed by its content, either a string or
		// bytes; the media contents are short marker strings that played() is compared against.
		reader = open(host, "em1", "Media", writeEpub("media.epub", "OEBPS/c1.xhtml", c1, "images/pic.png", PNG, "images/moving.gif", GIF,
				"OEBPS/media/clip.mp4", "film bytes", "OEBPS/media/song.mp3", "song bytes", "OEBPS/media/bg.mp3", "music bytes",
				"OEBPS/widget.zip", widget.toByteArray()));
		reading = reading(host);
	}

	/** Taps the reading view in the middle of the box. */
	private void tap(Rect r) {
		// Taps the centre, e.g. a box from (10,20) to (110,70) is tapped at (60,45).
		EpubFixture.tap(reader, r.centerX(), r.centerY());
		// Gives the host 800 ms so that whatever the tap starts can run before the caller looks.
		host.run(800);
	}

	private static byte[] played() throws Exception {
		// The proxy URI is read as a local file path, so its bytes are the content of the media
		// file the player was last given.
		return Files.readAllBytes(new File(StreamProxy.get().getProxyUri()).toPath());
	}

	@Test
	public void tappedVideoPlaysInItsWindow() throws Exception {
		PageDrawable page = reading.getCurrentPageDrawable();
		// Only one media box is counted on the page, the video; the song is reached by offsetting
		// this box in tappedSongPlays.
		assertEquals(1, page.getMediaCount());
		tap(page.getMediaBounds(0));
		SurfaceView surface = find(reader.getWindow().getDecorView(), SurfaceView.class);
		assertNotNull(surface);
		// Robolectric's fake holder never creates a surface by itself, so each registered callback
		// is told of one; without this the player has nowhere to draw.
		for (SurfaceHolder.Callback each : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			each.surfaceCreated(surface.getHolder());
		}
		host.run(1000);
		assertArrayEquals("film bytes".getBytes("UTF-8"), played());
		// prepared and started: the loading spinner is gone
		assertEquals(View.GONE, reader.findViewById(R.id.general__videoplayer_view__loading).getVisibility());
	}

	@Test
	public void tappedSongPlays() throws Exception {
		PageDrawable page = reading.getCurrentPageDrawable();
		Rect song = page.getMediaBounds(0);
		// The song is taken to lie two box heights below the video, e.g. a box from y=100 to 150
		// moves to y=200 to 250.
		song.offset(0, 2 * song.height());
		tap(song);
		host.run(1000);
		assertArrayEquals("song bytes".getBytes("UTF-8"), played());
		// playing, with its controls: the bar runs over the song's minute
		PopupWindow controls = shadowOf(host.app).getLatestPopupWindow();
		assertTrue(controls.isShowing());
		// The bar's maximum is the 60000 ms duration that setUp makes every media source report.
		assertEquals(60000, ((SeekBar) controls.getContentView().findViewById(R.id.music_seekbar)).getMax());
	}

	@Test
	public void backgroundMusicPlaysWithThePage() throws Exception {
		// No tap is made: the autoplay audio starts from the page alone once the host has run.
		host.run(1000);
		assertArrayEquals("music bytes".getBytes("UTF-8"), played());
		// the page's music is handed to the player
		assertTrue(reading.checkReadingModeFlags(16));
	}

	/** The read-aloud proxy, started as the player starts it, still answers after five seconds without a request. */
	@Test
	public void readAloudProxyStillAnswersAfterAnIdleSpell() throws Exception {
		// Stopped in finally so that a failed assertion still leaves the proxy stopped.
		AudioStreamProxy.get().onStart();
		try {
			// Slightly more than the five seconds of idle time the test is about.
			Thread.sleep(5500);
			try (Socket socket = new Socket(AudioStreamProxy.LOCAL_IP_ADDRESS, AudioStreamProxy.LOCAL_PORT)) {
				// Asks for a file the proxy does not have, so any live proxy answers with a 404
				// status line.
				socket.getOutputStream().write("GET /none.mp3 HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes("US-ASCII"));
				String status = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII")).readLine();
				assertTrue(status, status.contains(" 404 "));
			}
		} finally {
			AudioStreamProxy.get().onStop();
		}
	}

	@Test
	public void widgetShowsItsIndexPage() throws Exception {
		host.run(1000);
		WebView web = find(reader.getWindow().getDecorView(), WebView.class);
		assertNotNull(web);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/w/index.html"));
	}

	@Test
	public void tappedPictureOpensTheViewer() throws Exception {
		PageDrawable page = reading.getCurrentPageDrawable();
		assertEquals(1, page.getIllustrationCount());
		tap(page.getIllustrationBounds(0));
		// The viewer is a dialog holding a GlGallery.
		Dialog viewer = ShadowDialog.getLatestDialog();
		assertTrue(viewer.isShowing());
		assertNotNull(find(viewer.getWindow().getDecorView(), GlGallery.class));
	}

	/** A long press on a picture shows its menu, with the share button. */
	@Test
	public void pressedPictureShowsItsMenu() throws Exception {
		Rect pic = reading.getCurrentPageDrawable().getIllustrationBounds(0);
		View page = find(reader.getWindow().getDecorView(), ReadingView.class);
		// Down, then 800 ms held before up, makes a long press rather than a tap.
		EpubFixture.touch(page, MotionEvent.ACTION_DOWN, pic.centerX(), pic.centerY());
		host.run(800);
		EpubFixture.touch(page, MotionEvent.ACTION_UP, pic.centerX(), pic.centerY());
		host.run(300);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		QzLabelView share = find(menu.getWindow().getDecorView(), QzLabelView.class);
		assertEquals(reader.getString(R.string.reading__textinteract_view___share), share.getText().toString());
	}

	@Test
	public void gifPictureStandsInThePage() throws Exception {
		PageDrawable page = reading.getCurrentPageDrawable();
		assertEquals(1, page.getGifImageCount());
		QzGifBroswer gif = find(reader.getWindow().getDecorView(), QzGifBroswer.class);
		assertNotNull(gif);
		// The GIF view stands at the top of the GIF's box on the page, compared as whole pixels.
		assertEquals(page.getGifImageBounds(0).top, (int) gif.getY());
	}

	/** A tap on a book's AR picture (OEBPS/images/AR.png) opens the AR screen in place of the viewer. */
	@Test
	public void tappedArPictureOpensTheArScreen() throws Exception {
		// The media book is closed before a second book, holding only the AR picture, is opened in
		// its place.
		reader.finish();
		host.run(500);
		// Here the picture path is images/AR.png relative to OEBPS, so the stored entry is
		// OEBPS/images/AR.png.
		reader = open(host, "ar1", "AR", writeEpub("ar.epub", "OEBPS/c1.xhtml",
				"<html><body><p><img src=\"images/AR.png\"/>Point the camera.</p></body></html>", "OEBPS/images/AR.png", PNG));
		tap(reading(host).getCurrentPageDrawable().getIllustrationBounds(0));
		assertTrue(host.top() instanceof com.mibenex.arlib.ImageTargets);
	}
}
