/*
 * Exercises the shelf's download and book-opening paths on the plain Application, with no test
 * logging in. setUp starts PlatformServer on a folder under the app's files, points the app at it
 * and creates the SD-card and data folders the app reads. Tests build activities with Robolectric
 * or through AppHost and check what they start or show. They use the main looper's shadow both to
 * run posted work and, through its next scheduled task time, to prove nothing is left pending. The
 * audio tests share two helpers: audioBook writes a track and its shelf row, and openAudioBook
 * opens that book through LoadingActivity and waits for AudioActivity.
 */
package com.galvovex.dps.main.shelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.core.openflow.OpenFlowActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.view.audio.AudioActivity;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.image.ImageActivity;
import com.galvovex.dps.view.video.VideoActivity;
import com.galvovex.dps.view.video.VideoPlayerActivity;
import com.galvovex.mobile.study.ui.PaperExamActivity;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.platformstub.PlatformServer;
import com.syteria.examhtml.QzExamActivity;
import com.syteria.reader.QzMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shelf and opening books. The application is the plain one while DPSApplication is not
 * in the build, so the test sets the folders the app sets up at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShelfJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The server keeps its data under the app's files folder and pointApp directs the app's
		// requests to it; both must happen before any test makes a request.
		PlatformServer.start(new File(app.getFilesDir(), "platform"));
		PlatformServer.pointApp(app);
		new File(Constants.SDCardDiretory).mkdirs();
		// DPSApplication puts the app's folders under its root at start
		if (Constant.DATAPATH.equals("/data")) {
			Constant.DATAPATH = app.getFilesDir() + Constant.DATAPATH;
		}
		new File(Constant.DATAPATH).mkdirs();
	}

	@Test
	public void downloadsABookFileFromTheServer() throws Exception {
		// The manager needs its context set before getInstance is used.
		DownloadFileManager.setContext(app);
		File target = new File(app.getFilesDir(), "books/sample.epub");
		final CountDownLatch done = new CountDownLatch(1);
		// startDownload must accept the request; completion is signalled only through
		// finishDownload, which releases the latch.
		assertTrue(DownloadFileManager.getInstance().startDownload("http://cloud.example/files/sample.epub",
				target.getPath(), new DownloadListener() {
					@Override
					public void finishDownload(String path) {
						done.countDown();
					}
				}));
		// Waits up to 30 seconds for the download thread, then compares the result byte for byte
		// with the source file the server holds.
		assertTrue(done.await(30, TimeUnit.SECONDS));
		assertArrayEquals(Files.readAllBytes(new File("stubs/platform/files/sample.epub").toPath()),
				Files.readAllBytes(target.toPath()));
	}

	@Test
	public void imageBookShowsItsPicture() throws Exception {
		File picture = new File(app.getFilesDir(), "book.png");
		// A 4 by 3 red picture gives both a size and a colour to check; PNG is lossless, so the
		// pixel stays exactly red.
		Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// the extras LoadingActivity.viewImage gives an image book (type 5)
		Intent intent = new Intent(app, ImageActivity.class).putExtra("bookPath", picture.getPath())
				.putExtra("bookID", "img1");
		ImageActivity screen = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		// The ImageView is taken as the first child of the content frame, so the screen must set
		// it as its content view.
		ImageView view = (ImageView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertNotNull(shown);
		// Width 4 shows the bitmap was decoded at full size from the file, and pixel (0,0) shows
		// the colour.
		assertTrue(shown.getWidth() == 4 && shown.getPixel(0, 0) == Color.RED);
	}

	/** LoadingActivity opens a shelf book of each type in its reader, with the book's file. */
	@Test
	public void loadingOpensEachBookTypeInItsReader() throws Exception {
		// Each row gives a book type, the reader LoadingActivity must start for it, and a file
		// name. Every file is written as a zip holding index.html, so the same content serves each
		// type and the type 12 exam folder can be checked after unpacking.
		Object[][] types = { { 0, OpenFlowActivity.class, "j" }, { 1, ViewerActivity.class, "b.pdf" },
				{ 2, QzMainActivity.class, "b.epub" }, { 3, AudioActivity.class, "b.mp3" },
				{ 4, VideoActivity.class, "b.mp4" }, { 5, ImageActivity.class, "b.png" },
				{ 6, PaperExamActivity.class, "p" }, { 12, QzExamActivity.class, "exam.zip" } };
		TextBookSQLiteDatabase db = new TextBookSQLiteDatabase(app);
		for (Object[] t : types) {
			File file = new File(app.getFilesDir(), "open/" + t[2]);
			file.getParentFile().mkdirs();
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
			out.putNextEntry(new ZipEntry("index.html"));
			out.write("<p>1+1=2</p>".getBytes("UTF-8"));
			out.close();
			TextBook book = new TextBook();
			book.setTextBookId("t" + t[0]);
			book.setTextBookName("book " + t[0]);
			book.setBookType((Integer) t[0]);
			// The row must be in the database before LoadingActivity is built, since the activity
			// is given only the book id and the file path.
			db.insertTextBook(book);
			Intent open = new Intent(app, LoadingActivity.class).putExtra("bookID", "t" + t[0])
					.putExtra("FILEDATA", file.getPath());
			Robolectric.buildActivity(LoadingActivity.class, open).setup();
			// Idling the main looper runs what LoadingActivity posted, so the reader's start has
			// happened before it is read. getNextStartedActivity consumes one start per call, so
			// each pass sees its own.
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) t[1]).getName(), started.getComponent().getClassName());
			if (t[1] == QzExamActivity.class) {
				// For the exam reader, the started intent carries an exampath folder that must
				// hold index.html, which shows the zip was unpacked there.
				assertTrue(new File(started.getStringExtra("exampath"), "index.html").isFile());
			} else if (t[1] != PaperExamActivity.class && t[1] != OpenFlowActivity.class) {
				// For the other file readers, the file name must appear in the intent's URI form,
				// which includes its extras; types 0 and 6 are not checked this way.
				assertTrue(started.toUri(0), started.toUri(0).contains(file.getName()));
			}
		}
	}

	/** A video link (as a scanned code gives it) plays in the player screen from its start. */
	@Test
	public void videoPlayerPlaysALink() {
		String url = "http://cloud.example/files/clip.mp4";
		// Registering media info of 4000 ms for the URL lets the shadow media player accept that
		// source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(4000, 0));
		VideoPlayerActivity screen = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(app, VideoPlayerActivity.class).putExtra("video_url", url)).setup().get();
		// The VideoView is reached by reflection through the screen's player field and then its
		// mVideoView field, so renaming either field breaks this test.
		VideoView view = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "player"), "mVideoView");
		assertEquals(url, shadowOf(view).getVideoPath());
		// START is the state the shadow records once start() is called, so the video must be
		// playing as soon as setup ends.
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
	}

	/** An audio book left by its return button saves its reading progress once, not again when the screen goes. */
	@Test
	public void audioBookLeftByReturnSavesProgressOnce() throws Exception {
		AppHost host = new AppHost();
		audioBook("r0", 0);
		Activity audio = openAudioBook(host, "r0");
		host.run(500);
		// The log is cleared after opening, so only writes caused by leaving are counted.
		ShadowLog.clear();
		audio.findViewById(R.id.audio_return).performClick();
		host.run(500);
		assertTrue(audio.isDestroyed());
		// nothing of the screen stays scheduled, such as its progress refresh
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		// the progress record is written by a save, or by an update when it is there already
		int writes = 0;
		// Writes are counted from log lines under the "text" tag whose message starts with the
		// given prefix; exactly 1 means the button and the destruction that follows saved once
		// between them.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("text")) {
			if (item.msg.startsWith("执行了")) {
				writes++;
			}
		}
		assertEquals(1, writes);
	}

	/** An encoded audio book left while its track is still being decoded plays nothing after the screen goes. */
	@Test
	public void audioBookLeftWhileDecodingPlaysNothing() throws Exception {
		// The paused executor holds every AsyncTask background step until runAll, so the return
		// click lands while the track is still being decoded.
		PausedExecutorService decoder = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(decoder);
		AppHost host = new AppHost();
		audioBook("r1", 1);
		// Media info is also registered for the decoded temporary file, so a player started on it
		// would prepare and schedule its refresh, which the final assert would catch.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(Constant.TEXTBOOK_AUDIOPATH, "_audio_tmp").getPath()),
				new MediaInfo(65000, 0));
		Activity audio = openAudioBook(host, "r1");
		audio.findViewById(R.id.audio_return).performClick();
		decoder.runAll();
		host.run(500);
		assertTrue(audio.isDestroyed());
		// no player started for the decoded track, whose progress refresh would stay scheduled
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/** Picking the playing track again from the list plays it from its start. */
	@Test
	public void audioTrackPickedAgainPlaysFromItsStart() throws Exception {
		AppHost host = new AppHost();
		audioBook("r2", 0);
		Activity audio = openAudioBook(host, "r2");
		// The track plays for 3000 ms before it is picked again, so reading 00:00 afterwards shows
		// a restart.
		host.run(3000);
		audio.findViewById(R.id.audio_list).performClick();
		((ListView) audio.findViewById(R.id.audio_list_view)).performItemClick(null, 0, 0);
		host.run(500);
		assertEquals("00:00", ((TextView) audio.findViewById(R.id.currenttime_audio)).getText().toString());
	}

	/** An audio book played again after it was read keeps "read" in its progress record. */
	@Test
	public void audioBookPlayedAgainKeepsItsReadProgress() throws Exception {
		AppHost host = new AppHost();
		// user_id u1 is stored first because the reading record is looked up under that user.
		app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("user_id", "u1").commit();
		audioBook("r3", 0);
		// The first visit leaves a record and the second plays the book again; the type 9 record
		// must still hold the read value after both.
		for (int visit = 0; visit < 2; visit++) {
			openAudioBook(host, "r3").findViewById(R.id.audio_return).performClick();
			host.run(500);
		}
		String meta = new EducationRecordDao(app).getEducationRecordByType("u1", "r3", 9).getMeta();
		// The meta is URL-encoded JSON, so it is decoded before readprocess is read.
		assertEquals("已读", new JSONObject(URLDecoder.decode(meta, "UTF-8")).optString("readprocess"));
	}

	/** A shelf audio book of the given download type (nonzero: encoded) with its track in the audio folder. */
	private void audioBook(String id, int downloadType) throws Exception {
		// The track is named from the id and filled with 2100 zero bytes, and 65000 ms of media
		// info is registered for its path so the shadow player accepts it.
		File file = new File(Constant.TEXTBOOK_AUDIOPATH, id + ".mp3");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[2100]);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new MediaInfo(65000, 0));
		TextBook book = new TextBook();
		book.setTextBookId(id);
		book.setTextBookName("Track");
		book.setLocalBookName(id);
		book.setFileUrl(id + ".mp3");
		// Type 3 is the type the loading test shows LoadingActivity sending to AudioActivity.
		book.setBookType(3);
		book.setDownloadType(downloadType);
		book.setHasDeCompressed(1);
		new TextBookSQLiteDatabase(app).insertTextBook(book);
	}

	/**
	 * Uses the same path audioBook wrote, then waits up to 3000 ms for AudioActivity and returns
	 * it.
	 */
	private Activity openAudioBook(AppHost host, String id) {
		File file = new File(Constant.TEXTBOOK_AUDIOPATH, id + ".mp3");
		host.open(new Intent(app, LoadingActivity.class).putExtra("bookID", id).putExtra("FILEDATA", file.getPath()));
		return host.runUntil(AudioActivity.class, 3000);
	}
}
