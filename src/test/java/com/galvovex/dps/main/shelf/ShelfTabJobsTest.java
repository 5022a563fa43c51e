/*
 * Robolectric tests that drive the app through AppHost: each one sets up an account, files on disk
 * or TextBookSQLiteDatabase rows, opens an Intent, advances the app with run or runUntil under a
 * time limit, and then checks the activity reached, its intent extras and the stored book rows.
 * The two cloud shelf tests share cloudShelfBookTapped, which logs in, inserts a cloud book row,
 * switches to the shelf tab and confirms the download dialog. The static helpers find, tap,
 * tapBook and tapDialog walk view trees recursively so the tests can click things by their text or
 * by book id instead of by view id.
 */
package com.galvovex.dps.main.shelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.base.shelf.tool.BookViewHolder;
import com.galvovex.dps.base.shelf.viewcloud.CloudShelfViewTest;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.core.openflow.OpenFlowActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.DownLoadBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.view.audio.AudioActivity;
import com.galvovex.dps.view.video.VideoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The shelf tab inside the app: books that reach it from outside or from the server, and the books it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShelfTabJobsTest {

	/**
	 * Replaced in setUp before every test, so no test sees another test's host.
	 */
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	/** An .epub opened from outside before login: after login the shelf takes it in and opens it. */
	@Test
	public void externalEpubIsImportedAfterLoginAndOpened() throws Exception {
		// The account must exist before the login form below is submitted, and permissions are
		// granted before any screen opens.
		host.account("13812349001", "secret9");
		host.allowPermissions();
		File epub = new File(host.app.getFilesDir(), "inbox/Outside.epub");
		epub.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(epub);
		// Only a few header bytes are written, because the assertions check the stored row and the
		// loading intent, not the book's content.
		out.write(new byte[] { 'P', 'K', 3, 4 });
		out.close();
		// A file Uri with ACTION_VIEW aimed at MainActivity stands for another app handing the
		// file over; with nobody logged in, the next step expects LoginActivity.
		host.open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(epub), host.app, MainActivity.class));
		Activity login = host.runUntil(LoginActivity.class, 3000);
		((EditText) login.findViewById(R.id.username_activate)).setText("13812349001");
		((EditText) login.findViewById(R.id.password_activate)).setText("secret9");
		login.findViewById(R.id.loginBtn_activate).performClick();
		// After login, the file handed over earlier must still be handled, which ends in
		// LoadingActivity.
		Activity loading = host.runUntil(LoadingActivity.class, 10000);
		assertTrue(String.valueOf(loading), loading instanceof LoadingActivity);
		// The book id is the file name without its extension, so "Outside.epub" gives "Outside".
		assertEquals("Outside", loading.getIntent().getStringExtra("bookID"));
		TextBook book = new TextBookSQLiteDatabase(host.app).getTextBookById("Outside");
		// Type 2 is the same type the cloud shelf test gives its epub row.
		assertEquals(2, book.getBookType());
		// The row points at the inbox file itself, not at a copy of it.
		assertEquals(epub.getPath(), book.getFileUrl());
	}

	/** A .dpub package opened from outside while logged in is unpacked into a shelf book and opened in the journal reader. */
	@Test
	public void externalDpubIsUnpackedOntoTheShelfAndOpened() throws Exception {
		host.account("13812349003", "secret9");
		host.login("13812349003", "secret9");
		// Waiting for MainActivity makes sure the login finished before the package is built.
		host.runUntil(MainActivity.class, 10000);
		File dpub = new File(host.app.getFilesDir(), "inbox/Lesson.dpub");
		dpub.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dpub));
		zip.putNextEntry(new ZipEntry("Main.xml"));
		StringBuilder main = new StringBuilder("<plist><dict>");
		// A flat array of key/value pairs: each even index is a plist key and the following odd
		// index is its string value.
		String[] kv = { "MagGUID", "g1", "MagPage", "1", "PagesLayout", "1", "PageDirection", "2",
				"VerticalViewSize", "768,1024", "HorizontalViewSize", "1024,768", "DocBaseLoc", "Doc",
				"DocInfoName", "DocInfo.xml", "PageBaseLoc", "Page", "PageInfoName", "PageInfo.xml",
				"VocBaseLoc", "Voc", "VocInfoName", "Voc.xml" };
		for (int i = 0; i < kv.length; i += 2) {
			// Each pair becomes a key element followed by a string element inside the single dict.
			main.append("<key>").append(kv[i]).append("</key><string>").append(kv[i + 1]).append("</string>");
		}
		zip.write(main.append("</dict></plist>").toString().getBytes("UTF-8"));
		// Also path/content pairs; each path is JournalData plus a BaseLoc and an InfoName from
		// the keys above, for example "Doc" and "DocInfo.xml" give JournalData/Doc/DocInfo.xml.
		String[] files = { "JournalData/Doc/DocInfo.xml", "<plist><dict/></plist>", "JournalData/Page/PageInfo.xml",
				"<plist><dict><key>PagePathName</key><string>p_#/#.cebx</string></dict></plist>",
				"JournalData/Voc/Voc.xml", "<plist><array/></plist>" };
		for (int i = 0; i < files.length; i += 2) {
			zip.putNextEntry(new ZipEntry(files[i]));
			zip.write(files[i + 1].getBytes("UTF-8"));
		}
		zip.close();
		// the user has left the app: a running main screen (single task) would only switch tabs
		host.top().finish();
		// Lets the finish take effect before the new launch.
		host.run(200);
		// With no main screen running, this launch handles the file instead of only switching
		// tabs.
		host.open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(dpub), host.app, MainActivity.class));
		Activity reader = host.runUntil(OpenFlowActivity.class, 10000);
		assertTrue(String.valueOf(reader), reader instanceof OpenFlowActivity);
		// The id is taken from the intent rather than assumed, and the database is then asked for
		// that id's name.
		String id = reader.getIntent().getStringExtra("bookID");
		TextBookSQLiteDatabase db = new TextBookSQLiteDatabase(host.app);
		assertEquals("Lesson", db.getTextBookById(id).getTextBookName());
		File folder = new File(db.getTextBookLocalPath(id));
		// The unpacked tree lands in the book's local folder with its zip paths kept.
		assertTrue(new File(folder, "JournalData/Page/PageInfo.xml").isFile());
		// The unpacked folder holds a HAS_DECOMPRESSED directory as well as the JournalData files.
		assertTrue(new File(folder, "HAS_DECOMPRESSED").isDirectory());
	}

	/** An audio book plays from its file, is marked read, and the next button plays the next audio book. */
	@Test
	public void audioBookPlaysAndGoesOnToTheNext() throws Exception {
		String[] names = { "Track one", "Track two" };
		for (int i = 0; i < 2; i++) {
			// Both tracks sit under Constant.TEXTBOOK_AUDIOPATH as a0.mp3 and a1.mp3.
			File file = new File(Constant.TEXTBOOK_AUDIOPATH, "a" + i + ".mp3");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), new byte[] { 'I', 'D', '3' });
			// Robolectric's media player shadow plays only data sources registered with a
			// MediaInfo; the 65000 ms duration is 65 s, which the screen shows as 01:05, and the 0
			// means no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new MediaInfo(65000, 0));
			TextBook book = new TextBook();
			book.setTextBookId("a" + i);
			book.setTextBookName(names[i]);
			book.setLocalBookName("a" + i);
			// The row's file URL is a server-style path; the file actually played is the one
			// passed as FILEDATA below.
			book.setFileUrl("/files/a" + i + ".mp3");
			// Type 3 marks these rows as audio books; the video test uses 4.
			book.setBookType(3);
			new TextBookSQLiteDatabase(host.app).insertTextBook(book);
		}
		// LoadingActivity is opened directly with the book id and the file path, skipping the
		// shelf.
		host.open(new Intent(host.app, LoadingActivity.class).putExtra("bookID", "a0")
				.putExtra("FILEDATA", new File(Constant.TEXTBOOK_AUDIOPATH, "a0.mp3").getPath()));
		Activity audio = host.runUntil(AudioActivity.class, 3000);
		// Gives the player time to prepare and start before the screen is checked.
		host.run(500);
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("Track one", "01:05")));
		// The player is a private field, so it is read by reflection.
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(audio, "mediaPlayer")).isPlaying());
		// Opening the book alone sets its read progress to "已读".
		assertEquals("已读", new TextBookSQLiteDatabase(host.app).getTextBookById("a0").getReadProgress());
		// The next button should move from a0 to a1, the other audio row.
		audio.findViewById(R.id.audio_next).performClick();
		host.run(300);
		assertTrue(host.texts().toString(), host.texts().contains("Track two"));
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(audio, "mediaPlayer")).isPlaying());
	}

	/** A video book plays in the video screen, and its list switches to another video book on the shelf. */
	@Test
	public void videoBookPlaysAndItsListSwitchesToAnother() throws Exception {
		for (int i = 0; i < 2; i++) {
			File file = new File(Constant.TEXTBOOK_VIDEOPATH, "v" + i + ".mp4");
			file.getParentFile().mkdirs();
			// Only a few header bytes are written; playback runs in the media shadow, not from the
			// file's content.
			Files.write(file.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
			// Registered with a 9000 ms duration so the video shadow accepts the path.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new MediaInfo(9000, 0));
			TextBook book = new TextBook();
			book.setTextBookId("v" + i);
			book.setTextBookName("Clip " + i);
			// Video rows carry the file name, whereas the audio rows above carry a file URL.
			book.setFileName(file.getName());
			book.setBookType(4);
			new TextBookSQLiteDatabase(host.app).insertTextBook(book);
		}
		host.open(new Intent(host.app, LoadingActivity.class).putExtra("bookID", "v0")
				.putExtra("FILEDATA", new File(Constant.TEXTBOOK_VIDEOPATH, "v0.mp4").getPath()));
		VideoActivity video = (VideoActivity) host.runUntil(VideoActivity.class, 3000);
		host.run(300);
		// The VideoView sits two private fields deep, inside the activity's player object.
		VideoView view = ReflectionHelpers.getField(ReflectionHelpers.getField(video, "player"), "mVideoView");
		assertTrue(shadowOf(view).getVideoPath().endsWith("v0.mp4"));
		// START means play was called on the view, not just that a path was set.
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
		ListView list = (ListView) video.findViewById(R.id.video_list_view);
		// Position 1 is the second row of the list, which the next assertions expect to be v1.
		list.performItemClick(null, 1, 1);
		host.run(300);
		assertTrue(shadowOf(view).getVideoPath().endsWith("v1.mp4"));
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
		// The activity's current book must follow the list, not only the view's path.
		assertEquals("v1", video.getCurrentBook().getTextBookId());
	}

	/** A book the cloud shelf lists but has not downloaded: a tap and a confirm fetch it from the server onto the phone. */
	@Test
	public void cloudShelfBookDownloadsOnTap() throws Exception {
		cloudShelfBookTapped("13812349004", "g-103", "古诗词赏析");
		TextBookSQLiteDatabase db = new TextBookSQLiteDatabase(host.app);
		// Finish is 1 once the file is on the phone; the unpaid case below expects 0.
		assertEquals(1, db.getTextBookById("g-103").getFinish());
		// The downloaded file must match, byte for byte, the file the stub server keeps for
		// /files/sample.epub.
		assertArrayEquals(Files.readAllBytes(new File("stubs/platform/files/sample.epub").toPath()),
				Files.readAllBytes(new File(db.getTextBookLocalPath("g-103")).toPath()));
		List<String> shelf = host.texts();
		// lastIndexOf picks the book's grid cell over any earlier text with the same name, and the
		// text just before it is that cell's status label.
		assertEquals(shelf.toString(), "未读", shelf.get(shelf.lastIndexOf("古诗词赏析") - 1));
	}

	/** A priced book not paid for: the server withholds its file, and the tap downloads nothing. */
	@Test
	public void cloudShelfBookNotPaidForIsNotDownloaded() throws Exception {
		// A different account and book, so this book's row starts unrelated to the first cloud
		// test.
		cloudShelfBookTapped("13812349005", "g-101", "数学分析导论");
		assertEquals(0, new TextBookSQLiteDatabase(host.app).getTextBookById("g-101").getFinish());
	}

	/** Logs in, puts the goods on the cloud shelf as the entitlement sync (DownLoadBook) writes it, taps it and confirms. */
	private void cloudShelfBookTapped(String phone, String id, String name) throws Exception {
		host.account(phone, "secret9");
		host.login(phone, "secret9");
		// The main activity is kept so its shared preferences and window can be used below.
		Activity main = host.runUntil(MainActivity.class, 10000);
		TextBook book = new TextBook();
		book.setTextBookId(id);
		book.setTextBookName(name);
		book.setLocalBookName(id);
		book.setFileName(name);
		book.setBookType(2);
		// Download type, authorisation flag, group and belong type set the row up as a cloud book
		// that the shelf lists.
		book.setDownloadType(1);
		book.setFileUrl("/files/sample.epub");
		book.setHasAccredit(1);
		book.setGroup("全部");
		// The user id comes from the "data" preferences written at login, so the row belongs to
		// the logged-in user; it is "" if that key is missing.
		book.setUserID(main.getSharedPreferences("data", 0).getString("user_id", ""));
		book.setBelongType(1);
		new TextBookSQLiteDatabase(host.app).insertTextBook(book);
		// Switches to the shelf tab by its visible label.
		tap(main.getWindow().getDecorView(), "书架");
		// Gives the grid time to load the inserted row.
		host.run(1000);
		tapBook(main, id);
		host.run(300);
		// The tap must first show the download confirmation dialog; its visible texts are listed
		// when it does not.
		assertTrue(host.texts().toString(), host.texts().contains("建议在wifi环境下下载，是否继续？"));
		tapDialog("继续下载");
		// Gives the download time to finish before the callers check the row and the file.
		host.run(2000);
	}

	/** Taps a book of the shelf grid. */
	static void tapBook(Activity main, String id) {
		// Takes the first CloudShelfViewTest in the window; get(0) throws if there is none.
		GridView grid = ((CloudShelfViewTest) find(main.getWindow().getDecorView(), CloudShelfViewTest.class).get(0)).getGridView();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Cells are matched by the book id kept in each child's BookViewHolder tag.
			if (id.equals(((BookViewHolder) grid.getChildAt(i).getTag()).boodID)) {
				// Every matching child is clicked, with its child index passed as position and id.
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
	}

	/**
	 * Searches every dialog Robolectric has recorded as shown, skips dismissed ones, and stops
	 * after the first successful tap; if nothing matches it returns without doing anything.
	 */
	static void tapDialog(String text) {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && tap(d.getWindow().getDecorView(), text)) {
				return;
			}
		}
	}

	/**
	 * Depth-first search that lists a parent before its children, so get(0) gives the match
	 * closest to the root.
	 */
	static java.util.List<android.view.View> find(android.view.View v, Class<?> cls) {
		java.util.List<android.view.View> out = new java.util.ArrayList<>();
		if (cls.isInstance(v)) {
			out.add(v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				out.addAll(find(((android.view.ViewGroup) v).getChildAt(i), cls));
			}
		}
		return out;
	}

	/** Taps the view that shows the text (or the nearest clickable one around it). */
	static boolean tap(android.view.View v, String text) {
		// The text must match exactly, after converting it to a String.
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
			// Climbs from the text view to its nearest clickable ancestor, stopping at the root.
			while (!v.isClickable() && v.getParent() instanceof android.view.View) {
				v = (android.view.View) v.getParent();
			}
			// performClick returns false when no click listener ran, which makes the caller's loop
			// go on to later children.
			return v.performClick();
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (tap(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		// No view in this subtree showed the text, or none of the matches handled the click.
		return false;
	}
}
