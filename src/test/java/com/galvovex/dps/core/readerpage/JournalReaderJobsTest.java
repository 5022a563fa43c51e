/*
 * Robolectric tests that write a three-page journal, register it and user u1, and then drive the
 * app through the loading screen, the cover flow and the reader. The tests check page turning, the
 * toolbar tools, the top menu, the reader settings, education records, bookmarks and the update
 * check. Server state is read over HTTP from the PlatformServer the app talks to. setUp builds the
 * journal folder, the textbook row and the signed-in prefs before each test. Most tests then go
 * through openJournal or openReader and awaitPage, and await advances the shared AppHost one step
 * at a time until a condition holds. tearDown clears the static flag that setUp sets.
 */
package com.galvovex.dps.core.readerpage;

import static com.galvovex.dps.core.readerpage.JournalFixture.find;
import static com.galvovex.dps.core.readerpage.JournalFixture.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.core.openflow.OpenFlowActivity;
import com.galvovex.dps.core.openflow.view.CoverFlowView;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.my.SettingActivity;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;
import com.galvovex.dps.view.annotation.AnnotationView;
import com.galvovex.dps.view.browser.Html5Activity;
import com.galvovex.dps.view.controlpanel.GeneralButtonGridView;
import com.galvovex.dps.view.controlpanel.music.metronome.widget.WheelView;
import com.galvovex.dps.view.controlpanel.service.SyncDataService;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.sync.SynEpubEducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.glossary.GlossaryActivity;
import com.galvovex.dps.view.laserpen.LaserPenView;
import com.galvovex.dps.view.menu.bookmark.DpubBookMarkManager;
import com.galvovex.dps.view.menu.preview.BrowseActivity;
import com.galvovex.dps.view.menu.search.DrawView;
import com.galvovex.dps.view.notewidget.NoteWidgetView;
import com.galvovex.dps.view.plugins.outline.OutlineView;
import com.galvovex.dps.view.plugins.pointread.MediaPlayerManager;
import com.galvovex.dps.view.plugins.pointread.PointReadView;
import com.galvovex.dps.view.screenshot.CurtainSelectView;
import com.galvovex.dps.view.screenshot.NewSpotlightLayout;
import com.galvovex.platformstub.PlatformServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The journal (CEBX) reader on a journal folder the test writes: page files in the plain
 * form the xekmerc stand-in reads, page images, and the user and book the app keeps in its prefs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class JournalReaderJobsTest {

	/**
	 * Used as the folder name under DOWNLOADSPATH, the textbook id, the LoadingActivity extra and
	 * the bookid sent to the server.
	 */
	private static final String BOOK = "jr1";
	private AppHost host;
	private File pkg;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		pkg = new File(Constant.DOWNLOADSPATH, BOOK);
		writeJournal();
		TextBook book = new TextBook();
		book.setTextBookId(BOOK);
		book.setTextBookName("Journal one");
		book.setBookType(0);
		// The first number of the saved progress is the cover flow position the journal resumes
		// at. "1,..." selects position 1, which is page 2, and leaving from page 3 later stores
		// "2,100.00".
		book.setReadProgress("1,100.00");
		new TextBookSQLiteDatabase(host.app).insertTextBook(book);
		// commit() writes synchronously, so the user id is in place before initCommonData runs.
		host.app.getSharedPreferences("data", 0).edit().putString("user_id", "u1").commit();
		// what a login does for the signed-in user
		StatisticDataUtil.initCommonData();
	}

	@After
	public void tearDown() {
		// The flag is static and would otherwise stay set for later tests in the same process.
		Constant.readMainxmlFromLocalFile = false;
	}

	/**
	 * Opening a journal: the cover flow resumes the saved page and opens the reader there; pages turn,
	 * an outline area jumps, a point-read spot plays. Back in the cover flow the page read is shown;
	 * leaving saves the progress and uploads the usage statistics; the progress goes to the server and
	 * comes back to a device without it through "sync now" in the reader settings.
	 */
	@Test
	public void opensJournalTurnsPagesAndSyncsReadingProgress() throws Exception {
		Activity flow = openJournal();
		CoverFlowView covers = ReflectionHelpers.getField(flow, "mCoverFlowView");
		// Position 1 comes from the saved progress "1,100.00" written in setUp.
		assertEquals(1, covers.getSelectedItemPosition());
		// Clicking position 1 opens the reader on page 2, the 1-based number awaitPage checks.
		covers.performItemClick(null, 1, 1);
		final ReaderActivity reader = (ReaderActivity) host.runUntil(ReaderActivity.class, 3000);
		awaitPage(reader, 2);

		reader.getReaderPageMenu().getPageBottomMenu().findViewById(R.id.prepage).performClick();
		awaitPage(reader, 1);
		String audio = new File(pkg, "JournalData/audio/a.mp3").getPath();
		// The shadow player only plays data sources that have media info registered; this
		// registers the point-read file's path with a duration of 1000 and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The point-read view comes from the uri line writeJournal puts on page 1, which names
		// audio/a.mp3.
		find(reader.getReaderLayout(), PointReadView.class).performClick();
		// The player is a private field of the MediaPlayerManager singleton, read by reflection to
		// check its shadow state.
		MediaPlayer player = ReflectionHelpers.getField(MediaPlayerManager.getMediaPlayerManagerInstance(), "mPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// The outline view comes from page 1's goto line, which points at Page/p_3/V.cebx, so the
		// click leads to page 3.
		find(reader.getReaderLayout(), OutlineView.class).performClick();
		awaitPage(reader, 3);

		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		flow = host.runUntil(OpenFlowActivity.class, 3000);
		covers = ReflectionHelpers.getField(flow, "mCoverFlowView");
		// Position 2 is page 3, the page the reader was left on.
		assertEquals(2, covers.getSelectedItemPosition());
		// The user's statistics file exists after the reader closes and before the cover flow is
		// left.
		assertTrue(new File(Constant.STATISTICPATH, "u1").exists());
		flow.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.step();
		// Leaving the cover flow has stored the position of page 3, index 2, as the new progress.
		assertEquals("2,100.00", readProgress());
		// The upload is seen by the statistics file being removed, which takes host steps.
		await("statistics uploaded", () -> !new File(Constant.STATISTICPATH, "u1").exists());
		// the shelf the reader returns to uploads the progress of its books, as ShelfFragment does
		SynEpubEducationRecordManager.SyncUpLoadEducationRecord(host.app, "u1", EducationRecordManager.PROGRESS_BOOKID);
		// The progress record lives on the server under the PROGRESS_BOOKID book, with this
		// journal's id in its body.
		await("progress on the server", () -> serverRecords(EducationRecordManager.PROGRESS_BOOKID).contains(BOOK));

		// on a device without that progress, "sync now" in the reader settings brings it back
		new TextBookSQLiteDatabase(host.app).updateTextBookColumnItem("read_progress", "", BOOK);
		// Removing both the progress column and the local record leaves nothing that could supply
		// "2,100.00" except the server.
		EducationRecordDao dao = new EducationRecordDao(host.app);
		dao.deleteById(dao.getEducationRecordByID(BOOK));
		// openReader opens a new loading screen on top of the existing task, then the settings
		// icon opens the settings dialog.
		openReader().mGeneralButtonBar.getmGridview().onItemImageClickListenter(R.drawable.generalbtn_set_a);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sync_at_once).performClick();
		// The downloaded progress matches what was uploaded earlier in this test.
		await("progress downloaded", () -> "2,100.00".equals(readProgress()));
	}

	/**
	 * Toolbar: draw on a page and save the annotation, a sticky note, a screenshot, curtain,
	 * spotlight and laser pen, 2x zoom, and a bookmark in the in-app browser.
	 */
	@Test
	public void toolbarSavesAnnotationNoteAndScreenshot() throws Exception {
		final ReaderActivity reader = openReader();
		ReaderLayout page = reader.getReaderLayout();
		GeneralButtonGridView grid = reader.mGeneralButtonBar.getmGridview();
		final EducationRecordDao dao = new EducationRecordDao(host.app);

		// The host step lets the annotation view appear before its write view is read.
		grid.onItemImageClickListenter(R.drawable.generalbtn_notes_a);
		host.step();
		AnnotationView ann = page.getmAViewHandler().getHandleWriteView();
		View core = ann.getVgTouchView().getCoreView();
		// A single down, move and up stroke on the core view is enough for a drawing to save.
		touch(core, MotionEvent.ACTION_DOWN, 20, 20);
		touch(core, MotionEvent.ACTION_MOVE, 60, 80);
		touch(core, MotionEvent.ACTION_UP, 100, 120);
		ann.findViewById(R.id.saveAndQuiteBtn).performClick();
		// Waits until the latest toast is the app's annotation-saved message.
		await("annotation saved", () -> "批注保存成功".equals(AppHost.lastToast()));
		// Type 3 is the record the drawing is stored under; its endorse.vg file must be non-empty,
		// which shows the stroke was written.
		EducationRecord drawn = dao.getEducationRecordByType("u1", BOOK, 3);
		assertTrue(new File(EducationRecordUtil.getFileName("u1", drawn.getId(), "endorse.vg")).length() > 0);

		grid.onItemImageClickListenter(R.drawable.generalbtn_note_a);
		NoteWidgetView note = find(page, NoteWidgetView.class);
		((EditText) note.findViewById(R.id.edt_note_content)).setText("remember the river");
		// No host step follows the touch, so the note text must already be in its file when the
		// assertions below read it.
		touch(note, MotionEvent.ACTION_DOWN, 5, 5);
		// Type 99 is the record the sticky note is stored under, and its id names the notetext.txt
		// file.
		String noteId = dao.getEducationRecordByType("u1", BOOK, 99).getId();
		assertEquals("remember the river", new String(java.nio.file.Files.readAllBytes(
				new File(EducationRecordUtil.getFileName("u1", noteId, "notetext.txt")).toPath()), "UTF-8"));
		assertEquals(1, page.getListNoteWidget().size());

		grid.onItemImageClickListenter(R.drawable.generalbtn_screen_a);
		// The screenshot toast is checked without stepping, so the capture and its message happen
		// within the click.
		assertEquals("截屏成功", AppHost.lastToast());
		// Type 2 is the screenshot record.
		assertNotNull(dao.getEducationRecordByType("u1", BOOK, 2));

		// Each tool is switched on by one icon id, its view is looked for in the page, and then
		// the paired id is sent before the next tool starts.
		grid.onItemImageClickListenter(R.drawable.generalbtn_curtain_a);
		assertNotNull(find(page, CurtainSelectView.class));
		grid.onItemImageClickListenter(R.drawable.generalbtn_curtain_a_open);
		grid.onItemImageClickListenter(R.drawable.generalbtn_spot_a);
		assertNotNull(find(page, NewSpotlightLayout.class));
		grid.onItemImageClickListenter(R.drawable.generalbtn_spot_a_open);
		grid.onItemImageClickListenter(R.drawable.generalbtn_pen_a_un);
		assertNotNull(find(page, LaserPenView.class));

		// The page width at normal scale is kept so the zoom can be checked as exactly double and
		// then back to this value.
		final int width = page.getPage().getWidth();
		grid.onItemImageClickListenter(R.drawable.generalbtn_amplify_a);
		await("page at 2x", () -> loaded(reader) && reader.getReaderLayout().getPage().getWidth() == 2 * width);
		grid.onItemImageClickListenter(R.drawable.generalbtn_amplify_a_un);
		await("page at 1x", () -> loaded(reader) && reader.getReaderLayout().getPage().getWidth() == width);

		grid.onItemImageClickListenter(R.drawable.generalbtn_browser_a);
		// The browser activity is waited for within a limit of 2000.
		Activity browser = host.runUntil(Html5Activity.class, 2000);
		browser.findViewById(R.id.html5layout_addfav).performClick();
		String marks = new String(java.nio.file.Files.readAllBytes(new File(Constant.BOOKMARKPATH, "bookmark.xml").toPath()), "UTF-8");
		// The new entry has an empty iconName and the browser's start URL as its title, written to
		// bookmark.xml under BOOKMARKPATH.
		assertTrue(marks, marks.contains("<bookmark><iconName></iconName><title>http://www.baidu.com</title>"));
	}

	/**
	 * A bookmark file the browser cannot read (cut short) is left as it is when the browser is
	 * closed; a bookmark added afterwards is still stored.
	 */
	@Test
	public void unreadableBookmarkFileIsKeptWhenTheBrowserCloses() throws Exception {
		GeneralButtonGridView grid = openReader().mGeneralButtonBar.getmGridview();
		File file = new File(Constant.BOOKMARKPATH, "bookmark.xml");
		file.getParentFile().mkdirs();
		// A valid bookmark document cut off inside a closing title tag, so the file cannot be
		// parsed.
		String cut = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><plist><bookmarks><bookmark><iconName></iconName><title>Rivers</tit";
		java.nio.file.Files.write(file.toPath(), cut.getBytes("UTF-8"));
		grid.onItemImageClickListenter(R.drawable.generalbtn_browser_a);
		Activity browser = host.runUntil(Html5Activity.class, 2000);
		// Back is sent as a down and an up key event, and the host then runs 300 so the activity
		// can finish and be destroyed.
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.run(300);
		assertTrue(browser.isDestroyed());
		// The file is compared byte for byte with what was written, so any rewrite on close would
		// fail here.
		assertEquals(cut, new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));

		grid.onItemImageClickListenter(R.drawable.generalbtn_browser_a);
		host.runUntil(Html5Activity.class, 2000).findViewById(R.id.html5layout_addfav).performClick();
		// Checks the toast the app shows after a bookmark is added.
		assertEquals("添加成功", AppHost.lastToast());
		String marks = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
		// Only a contains check is made, so whatever happens to the cut content, the new entry
		// must be present.
		assertTrue(marks, marks.contains("<bookmark><iconName></iconName><title>http://www.baidu.com</title>"));
	}

	/**
	 * Top menu, shown by a double tap on the page and used by touch: outline, full-text search,
	 * bookmark; then glossary and the preview strip.
	 */
	@Test
	public void topMenuFindsAndMarksPages() throws Exception {
		final ReaderActivity reader = openReader();
		View menu = reader.getReaderPageMenu().getPageTopMenu();

		press(reader, menu.findViewById(R.id.slidbar));
		// The outline is the list in the latest dialog's window; its three rows come from the
		// DocInfo that writeJournal writes.
		ListView outline = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		assertEquals(3, outline.getCount());
		// Row 2 leads to page 3.
		outline.performItemClick(outline.getAdapter().getView(2, null, outline), 2, 2);
		awaitPage(reader, 3);

		press(reader, menu.findViewById(R.id.search));
		View search = shadowOf(host.app).getLatestPopupWindow().getContentView();
		((EditText) search.findViewById(R.id.edit_search)).setText("hill");
		search.findViewById(R.id.search).performClick();
		// The result list id comes from a separate R class, not the app's own.
		final ListView hits = (ListView) search.findViewById(com.syteria.readerx.R.id.list);
		// The adapter is set only when the search ends, so its presence marks completion.
		await("search done", () -> hits.getAdapter() != null);
		assertEquals(2, hits.getCount()); // the hit on page 2 and the summary row
		hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
		awaitPage(reader, 2);
		// Opening a hit draws a DrawView on the page.
		assertNotNull(find(reader.getReaderLayout(), DrawView.class));

		press(reader, menu.findViewById(R.id.mark));
		shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.addmark).performClick();
		// The bookmark is checked through a new DpubBookMarkManager for the reader, for the page
		// just shown.
		assertTrue(new DpubBookMarkManager(reader).hasMark(2));

		menu.findViewById(R.id.btn_glossary).performClick();
		Activity glossary = host.runUntil(GlossaryActivity.class, 2000);
		final ListView words = (ListView) glossary.findViewById(R.id.listview_glossary);
		// Voc.xml holds one word, so the list shows two rows: row 0 is the letter heading "A" and
		// row 1 is the word "apple".
		await("glossary listed", () -> words.getCount() == 2);
		assertEquals("apple", ((TextView) words.getAdapter().getView(1, null, words)
				.findViewById(R.id.txt_glossary_item_word)).getText().toString());
		assertEquals("A", ((TextView) words.getAdapter().getView(0, null, words)
				.findViewById(R.id.txt_glossary_item_letter)).getText().toString());
		// The glossary is finished and stepped so the reader's menu is on top again for the
		// preview strip.
		glossary.finish();
		host.step();

		menu.findViewById(R.id.browseview).performClick();
		BrowseActivity browse = (BrowseActivity) host.runUntil(BrowseActivity.class, 2000);
		// Item 0 of the preview opens a fresh ReaderActivity on page 1.
		browse.onItemClick(null, null, 0, 0);
		final ReaderActivity back = (ReaderActivity) host.runUntil(ReaderActivity.class, 2000);
		awaitPage(back, 1);
	}

	/**
	 * Reader settings and education records: the settings save the sync period and start the timed
	 * sync, which uploads the page's records through the storage socket; the record list filters and
	 * deletes them, a sync from the list removes them from the server, and leaving the reader stops
	 * the timed sync.
	 */
	@Test
	public void settingsAndEducationRecordsSyncWithServer() throws Exception {
		ReaderActivity reader = openReader();
		GeneralButtonGridView grid = reader.mGeneralButtonBar.getmGridview();
		// Two screenshots give two records of type 2, the only records this test creates.
		grid.onItemImageClickListenter(R.drawable.generalbtn_screen_a);
		grid.onItemImageClickListenter(R.drawable.generalbtn_screen_a);
		final EducationRecordDao dao = new EducationRecordDao(host.app);
		final List<EducationRecord> shots = dao.getAllInTextBook("u1", BOOK, true);
		assertEquals(2, shots.size());

		grid.onItemImageClickListenter(R.drawable.generalbtn_set_a);
		Dialog settings = ShadowDialog.getLatestDialog();
		((CheckBox) settings.findViewById(R.id.cbx_show_annotate)).setChecked(false);
		((WheelView) settings.findViewById(R.id.wheelview_ten_bit)).setCurrentItem(3);
		((WheelView) settings.findViewById(R.id.wheelview_single_bit)).setCurrentItem(6);
		settings.findViewById(R.id.img_setting_complete).performClick();
		final SharedPreferences data = host.app.getSharedPreferences("data", 0);
		await("settings saved", () -> data.getInt("auto_sync_duration", 10) == 25);
		assertFalse(data.getBoolean("show_annotation", true));

		grid.onItemImageClickListenter(R.drawable.generalbtn_set_a);
		// After the settings are reopened, the sync button starts SyncDataService; the shadow only
		// records the intent, so the service is built and started from it by hand.
		settings.findViewById(R.id.btn_perform_sync_at_once).performClick();
		Intent started = shadowOf(host.app).getNextStartedService();
		SyncDataService service = Robolectric.buildService(SyncDataService.class, started).create()
				.startCommand(0, 1).get();
		// The period is stored in milliseconds: 25 minutes is 25 * 60 * 1000 = 1,500,000.
		assertEquals(25 * 60 * 1000L, (long) ReflectionHelpers.getField(service, "period"));
		// Both screenshot ids must appear in the server's reply for this book before the test goes
		// on.
		await("records on the server", () -> serverRecords(BOOK).contains(shots.get(0).getId())
				&& serverRecords(BOOK).contains(shots.get(1).getId()));

		reader.getReaderPageMenu().getPageTopMenu().findViewById(R.id.education_record).performClick();
		View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ListView records = (ListView) list.findViewById(R.id.educationrecord_listView);
		// Three rows: the page's heading and its two screenshots.
		assertEquals(3, records.getCount()); // the page's heading and its two records
		list.findViewById(R.id.educationrecord_annotation).performClick();
		// The annotation filter shows nothing, because no annotation was made in this test.
		assertEquals(0, records.getCount());
		list.findViewById(R.id.educationrecord_screencapture).performClick();
		assertEquals(3, records.getCount());
		list.findViewById(R.id.educationrecord_edit).performClick();
		list.findViewById(R.id.educationrecord_selectall).performClick();
		list.findViewById(R.id.educationrecord_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The DAO returns null, not an empty list, when no records remain.
		await("records deleted", () -> dao.getAllInTextBook("u1", BOOK, true) == null);
		assertEquals(0, records.getCount());
		list.findViewById(R.id.educationrecord_finish).performClick();
		list.findViewById(R.id.educationrecord_sync_btn).performClick();
		// The sync from the list removes the deleted records from the server, shown by the first
		// id being gone from its reply.
		await("records deleted on the server", () -> !serverRecords(BOOK).contains(shots.get(0).getId()));

		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.step();
		// Leaving the reader stops the timed sync, shown by the next stopped service being
		// SyncDataService.
		assertEquals(SyncDataService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * The settings' sync period wheels show the stored period's two digits; the unit wheel turned by
	 * touch comes round past 9, and done saves the period the wheels show.
	 */
	@Test
	public void syncPeriodWheelsShowTheStoredPeriodAndSaveTheTurnedOne() throws Exception {
		final SharedPreferences data = host.app.getSharedPreferences("data", 0);
		// The stored period 25 is what the wheels must show when the dialog opens.
		data.edit().putInt("auto_sync_duration", 25).commit();
		openReader().mGeneralButtonBar.getmGridview().onItemImageClickListenter(R.drawable.generalbtn_set_a);
		Dialog settings = ShadowDialog.getLatestDialog();
		WheelView tens = (WheelView) settings.findViewById(R.id.wheelview_ten_bit);
		WheelView units = (WheelView) settings.findViewById(R.id.wheelview_single_bit);
		assertEquals("25", shown(tens) + shown(units));
		// a drag up over seven rows of the unit wheel
		float row = Math.max(1, units.getHeight() / 3f);
		// The drag runs from 8 rows down to half a row, a distance of 7.5 rows, which the
		// assertion expects to move seven items. The units digit goes from 5 to 12, wrapping round
		// to 2, while the tens digit stays 2.
		touch(units, MotionEvent.ACTION_DOWN, 10, 8 * row);
		touch(units, MotionEvent.ACTION_MOVE, 10, row / 2);
		touch(units, MotionEvent.ACTION_UP, 10, row / 2);
		assertEquals("22", shown(tens) + shown(units));
		settings.findViewById(R.id.img_setting_complete).performClick();
		await("settings saved", () -> data.getInt("auto_sync_duration", 25) == 22);
	}

	/** The digit a wheel shows in its middle row. */
	private static String shown(WheelView wheel) {
		// Returns null when the wheel has no adapter; otherwise it returns the adapter's item at
		// the current position.
		return wheel.getAdapter() == null ? null : wheel.getAdapter().getItem(wheel.getCurrentItem());
	}

	/** Self-update check: an installed version older than the server's latest one is offered the update. */
	@Test
	public void updateCheckOffersNewerVersion() throws Exception {
		// The installed versionName is set on the shadow package info to 0.9, below the version
		// the server reports.
		shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionName = "0.9";
		Activity settings = host.open(new Intent(host.app, SettingActivity.class));
		settings.findViewById(R.id.my_update).performClick();
		// The offer is found among the texts the host can see; this string is what the offer shows
		// for the server's version.
		await("update offered", () -> host.texts().contains("1.0: journal reader"));
	}

	/** "Previous page" on the first page stays on it; the page kept for leaving stays the first. */
	@Test
	public void previousPageOnFirstPageKeepsTheFirst() throws Exception {
		ReaderActivity reader = openReader();
		reader.getReaderPageMenu().getPageBottomMenu().findViewById(R.id.prepage).performClick();
		host.step();
		// The pager index is 0-based, so 0 is page 1, the first page.
		assertEquals(0, reader.getCurrentPagerIndex());
	}

	/**
	 * A tap by touch on a view of the reader's menus, shown first by a double tap on the page when
	 * hidden. The window is drawn first, as a phone draws it, which ends the pager's scroll to the
	 * page shown.
	 */
	private void press(ReaderActivity reader, View v) {
		View window = reader.getWindow().getDecorView();
		// createBitmap needs a non-zero size, so the decor view must already be laid out; the
		// reader is open when this runs.
		Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 3; frame++) {
			window.draw(screen);
			host.step();
		}
		// host.press gets the reader layout as well as the target view, which it uses for the
		// double tap that shows the menus.
		host.press(reader, reader.getReaderLayout(), v);
	}

	private ReaderActivity openReader() throws Exception {
		CoverFlowView covers = ReflectionHelpers.getField(openJournal(), "mCoverFlowView");
		// Position 0 opens page 1, even though the saved progress selects position 1 in the cover
		// flow.
		covers.performItemClick(null, 0, 0);
		ReaderActivity reader = (ReaderActivity) host.runUntil(ReaderActivity.class, 3000);
		awaitPage(reader, 1);
		return reader;
	}

	private static boolean loaded(ReaderActivity reader) {
		ReaderLayout layout = reader.getReaderLayout();
		// A layout exists, it holds a page, and that page has finished rendering.
		return layout != null && layout.getPage() != null && layout.isFinish();
	}

	/** Runs the app until its reader shows the page (1-based) rendered. */
	private void awaitPage(final ReaderActivity reader, final int page) throws Exception {
		await("page " + page, () -> loaded(reader) && reader.getReaderLayout().getPage().getIndex() == page);
	}

	private void await(String what, Callable<Boolean> done) throws Exception {
		// Checks the condition up to 100 times, stepping the host after each false answer; if none
		// holds, the test fails with the given text.
		for (int i = 0; i < 100; i++) {
			if (done.call()) {
				return;
			}
			host.step();
		}
		fail(what);
	}

	private String readProgress() {
		// The value is read from the database on each call, so it sees progress the app stored or
		// downloaded since the last call.
		return new TextBookSQLiteDatabase(host.app).getTextBookById(BOOK).getReadProgress();
	}

	/** The ids and versions of the user's records of this book the server holds. */
	private static String serverRecords(String book) throws IOException {
		// The query sends type=update for user u1 and the given book id; callers only look for ids
		// inside the reply body.
		URL url = new URL("http://" + PlatformServer.address() + "/cloudstore/store?type=update&userid=u1&bookid=" + book);
		// Proxy.NO_PROXY sends the request straight to the server address, bypassing any system
		// proxy setting.
		try (InputStream in = url.openConnection(Proxy.NO_PROXY).getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private Activity openJournal() {
		if (host.top() == null) {
			// the screen the journal is opened from (the shelf), which stays in the task under it
			host.open(new Intent(host.app, Activity.class));
		}
		// The book id and the folder path are the two extras that LoadingActivity is given.
		Intent open = new Intent(host.app, LoadingActivity.class).putExtra("bookID", BOOK)
				.putExtra("FILEDATA", pkg.getPath());
		host.open(open);
		// Returns the cover flow activity once it is reached within a limit of 3000.
		return host.runUntil(OpenFlowActivity.class, 3000);
	}

	/** A journal of three pages: text, an outline area to page 3 and a point-read spot on page 1. */
	private void writeJournal() throws Exception {
		Constant.readMainxmlFromLocalFile = true;
		write("Main.xml", dict("MagGUID", "guid-1", "MagPage", "3", "PagesLayout", "1", "PageDirection", "2",
				"VerticalViewSize", "768,1024", "HorizontalViewSize", "1024,768", "DocBaseLoc", "Doc",
				"DocInfoName", "DocInfo.xml", "PageBaseLoc", "Page", "PageInfoName", "PageInfo.xml",
				"VocBaseLoc", "Voc", "VocInfoName", "Voc.xml"));
		// Two articles: "Lesson one" on pages 1 and 2, and "Lesson two" on page 3.
		write("JournalData/Doc/DocInfo.xml", "<plist><dict><key>ThumbImgBaseLoc</key><string>ThumbImage</string>"
				+ "<key>ChannelList</key><array>" + dict("ChannelTitle", "Unit 1", "PageNum", "1") + "</array>"
				+ "<key>StructInfo</key><array><dict><key>IsAd</key><false/>"
				+ "<key>ArticleTitle</key><string>Lesson one</string><key>ArticleChannel</key><string>Unit 1</string>"
				+ "<key>ArticlePageNumList</key><string>1 2</string><key>TitleImage</key><string>t1.png</string>"
				+ "</dict><dict><key>IsAd</key><false/>"
				+ "<key>ArticleTitle</key><string>Lesson two</string><key>ArticleChannel</key><string>Unit 1</string>"
				+ "<key>ArticlePageNumList</key><string>3</string><key>TitleImage</key><string>t3.png</string>"
				+ "</dict></array></dict></plist>");
		write("JournalData/Page/PageInfo.xml", dict("PagePathName", "p_#/#.cebx", "ImagePathName", "p_#/#.jpg"));
		// One glossary word whose definition file is written next to it.
		write("JournalData/Voc/Voc.xml", "<plist><array>" + dict("word", "apple", "definition", "apple.html")
				+ "</array></plist>");
		write("JournalData/Voc/apple.html", "a fruit");
		for (int p = 1; p <= 3; p++) {
			// Only page 2's text contains "hill", which the search test depends on. Page 1 also
			// gets a goto area pointing at page 3 and a uri area for the audio file.
			write("JournalData/Page/p_" + p + "/V.cebx", "box 0 0 192 256\n"
					+ "text 10 30 180 40 Page " + p + (p == 2 ? " the river runs by the hill.\n" : " the river.\n")
					+ (p == 1 ? "goto 10 70 50 80 Page/p_3/V.cebx\nuri 60 20 90 40 audio/a.mp3\n" : ""));
			// The 192 by 256 image has the same size as the box line and is written as a JPEG at
			// quality 80.
			Bitmap image = Bitmap.createBitmap(192, 256, Bitmap.Config.ARGB_8888);
			image.eraseColor(Color.rgb(200, 220, 255));
			File jpg = new File(pkg, "JournalData/Page/p_" + p + "/V.jpg");
			FileOutputStream out = new FileOutputStream(jpg);
			image.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		}
		// The audio file holds only three bytes; playback is checked through the shadow player and
		// the media info registered for this path.
		write("JournalData/audio/a.mp3", "ID3");
	}

	private static String dict(String... kv) {
		StringBuilder sb = new StringBuilder("<dict>");
		// kv holds key, value pairs; an odd count throws at kv[i + 1]. Example: dict("word",
		// "apple") gives <dict><key>word</key><string>apple</string></dict>.
		for (int i = 0; i < kv.length; i += 2) {
			sb.append("<key>").append(kv[i]).append("</key><string>").append(kv[i + 1]).append("</string>");
		}
		return sb.append("</dict>").toString();
	}

	private void write(String path, String text) throws Exception {
		File f = new File(pkg, path);
		f.getParentFile().mkdirs();
		// A bare dict gets a plist root, while text already starting with <plist> is written
		// unchanged.
		if (text.startsWith("<dict>")) {
			text = "<plist>" + text + "</plist>";
		}
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
