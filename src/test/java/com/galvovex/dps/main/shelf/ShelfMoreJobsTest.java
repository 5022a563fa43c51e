/*
 * Covers further shelf jobs through AppHost: resuming a paused download, list mode, opening and
 * editing file packages, opening a slide deck outside the app, dropping an outdated copy, and the
 * older ShelfActivity's notice and group dialogs. Every test but the download one creates and logs
 * in a fresh account with its own phone number. Those tests then wait for MainActivity, insert
 * TextBook rows for that user, open the shelf tab by its label and act through views, popups and
 * dialogs found with ShelfTabJobsTest's helpers. Packages are modelled as a parent row with
 * belongType 1 and child rows with belongType 2, whose belong field is the parent id followed by a
 * comma. Results are read back from the database, the started intent, the shown texts or the last
 * toast.
 */
package com.galvovex.dps.main.shelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.base.shelf.MultiFilesActivity;
import com.galvovex.dps.base.shelf.ShelfActivity;
import com.galvovex.dps.base.shelf.view.GroupCategoryActivity;
import com.galvovex.dps.base.shelf.viewcloud.CloudShelfViewTest;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.platformstub.PlatformServer;

import java.io.File;
import java.lang.ref.Reference;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs of the shelf beside those of the other shelf tests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShelfMoreJobsTest {

	/**
	 * Made fresh in setUp for each test, so no login or state carries from one test to the next.
	 */
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	/** A download paused part way (a second tap on the book) goes on from where it stopped when started again. */
	@Test
	public void pausedDownloadResumesWhereItStopped() throws Exception {
		// 2 << 20 gives 2,097,152 random bytes, enough for progress to pass 20 percent before the
		// end; seed 9 makes the data repeatable.
		byte[] data = new byte[2 << 20];
		new Random(9).nextBytes(data);
		// a file the server stand-in keeps (under the folder it was first started with)
		File stored = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(PlatformServer.class, "platform"), "dataDir");
		Files.write(new File(stored, "big.epub").toPath(), data);
		final String url = "http://cloud.example/uploads/big.epub";
		final File target = new File(host.app.getFilesDir(), "books/big.epub");
		DownloadFileManager.setContext(host.app);
		// One-element arrays let the anonymous listeners record values; -1 means nothing has been
		// seen yet.
		final int[] pausedAt = { -1 };
		final CountDownLatch paused = new CountDownLatch(1);
		DownloadListener first = new DownloadListener() {
			@Override
			public void downloading(int percent) {
				// Pauses only once, at the first report of 20 percent or more; the pausedAt check
				// stops later reports from toggling the download again.
				if (percent >= 20 && pausedAt[0] < 0) {
					pausedAt[0] = percent;
					// what a second tap on the book does: the manager's start toggles a running download to paused
					DownloadFileManager.getInstance().startDownload(url, target.getPath(), this);
				}
			}

			@Override
			public void pause() {
				paused.countDown();
			}
		};
		assertTrue(DownloadFileManager.getInstance().startDownload(url, target.getPath(), first));
		// The first run must reach pause within 20 seconds before the second start resumes it with
		// a new listener.
		assertTrue(paused.await(20, TimeUnit.SECONDS));
		final int[] resumedAt = { -1 };
		final CountDownLatch done = new CountDownLatch(1);
		DownloadListener second = new DownloadListener() {
			@Override
			public void downloading(int percent) {
				if (resumedAt[0] < 0) {
					resumedAt[0] = percent;
				}
			}

			@Override
			public void finishDownload(String path) {
				done.countDown();
			}
		};
		assertTrue(DownloadFileManager.getInstance().startDownload(url, target.getPath(), second));
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// The first progress of the resumed run must not be below the pause point, as it would be
		// after a restart from zero; the message shows both values.
		assertTrue(pausedAt[0] + " then " + resumedAt[0], resumedAt[0] >= pausedAt[0]);
		// Byte-for-byte equality shows the two parts joined with no gap or repeat.
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		// the manager holds its listeners weakly: these stay until here
		Reference.reachabilityFence(first);
		Reference.reachabilityFence(second);
	}

	/** The list mode of the shelf's menu shows the shelf's books one a row instead of in a grid. */
	@Test
	public void listModeShowsTheShelfOneBookARow() {
		host.account("13812349201", "secret9");
		host.login("13812349201", "secret9");
		Activity main = host.runUntil(MainActivity.class, 10000);
		ShelfTabJobsTest.tap(main.getWindow().getDecorView(), "书架");
		host.run(1000);
		// The shelf starts as a grid of more than one column, so the one-column check afterwards
		// shows a change.
		assertTrue(shownGrid(main).getNumColumns() > 1);
		main.findViewById(R.id.book_shelf_list).performClick();
		// The list-mode item lives in the menu's popup window, reached through the shadow
		// application's latest popup.
		shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_list_mode).performClick();
		host.run(500);
		GridView grid = shownGrid(main);
		assertEquals(1, grid.getNumColumns());
		// A child count above zero shows the list still holds books after the switch.
		assertTrue(grid.getChildCount() > 0);
	}

	/** A package of files opens in its own screen, which lists the package's files. */
	@Test
	public void filePackageOpensWithItsFiles() {
		host.account("13812349202", "secret9");
		host.login("13812349202", "secret9");
		Activity main = host.runUntil(MainActivity.class, 10000);
		String user = main.getSharedPreferences("data", 0).getString("user_id", "");
		// Each row is id, name, book type, belong type and parent; the file URL ends in .pdf for
		// type 1 and .epub otherwise.
		String[][] rows = { { "f-1", "课程资料", "7", "1", null }, { "f-1a", "讲义", "1", "2", "f-1," },
				{ "f-1b", "习题", "2", "2", "f-1," } };
		for (String[] r : rows) {
			TextBook book = new TextBook();
			book.setTextBookId(r[0]);
			book.setTextBookName(r[1]);
			book.setLocalBookName(r[0]);
			book.setFileUrl("/files/" + r[0] + (r[2].equals("1") ? ".pdf" : ".epub"));
			book.setBookType(Integer.parseInt(r[2]));
			book.setBelongType(Integer.parseInt(r[3]));
			book.setBelong(r[4]);
			book.setDownloadType(1);
			book.setUserID(user);
			new TextBookSQLiteDatabase(host.app).insertTextBook(book);
		}
		ShelfTabJobsTest.tap(main.getWindow().getDecorView(), "书架");
		host.run(1000);
		ShelfTabJobsTest.tapBook(main, "f-1");
		// The top activity is the failure message, so a wrong screen is named.
		assertTrue(String.valueOf(host.top()), host.runUntil(MultiFilesActivity.class, 2000) instanceof MultiFilesActivity);
		host.run(300);
		// The package screen must show the package's name and both file names.
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("课程资料", "讲义", "习题")));
	}

	/** A file deleted from a package that the user put in a group of their own leaves the package and stays on the device. */
	@Test
	public void fileDeletedFromAGroupedPackageLeavesIt() {
		host.account("13812349208", "secret9");
		host.login("13812349208", "secret9");
		Activity main = host.runUntil(MainActivity.class, 10000);
		String user = main.getSharedPreferences("data", 0).getString("user_id", "");
		TextBookSQLiteDatabase db = new TextBookSQLiteDatabase(host.app);
		// Each row is id, book type, belong type, belong and local-created mark: package p-1 sits
		// in group g-1 and is marked locally created, while p-1a belongs to p-1.
		String[][] rows = { { "p-1", "7", "1", "g-1,", "yes" }, { "p-1a", "1", "2", "p-1,", null } };
		for (String[] r : rows) {
			TextBook book = new TextBook();
			book.setTextBookId(r[0]);
			book.setTextBookName(r[0]);
			book.setBookType(Integer.parseInt(r[1]));
			book.setBelongType(Integer.parseInt(r[2]));
			book.setBelong(r[3]);
			book.setLocalCreated(r[4]);
			book.setHasDeCompressed(1);
			book.setUserID(user);
			db.insertTextBook(book);
		}
		ShelfTabJobsTest.tap(main.getWindow().getDecorView(), "书架");
		host.run(1000);
		// The files screen is opened directly with the package id once the shelf has loaded.
		Activity files = host.open(new Intent(host.app, MultiFilesActivity.class).putExtra("bookId", "p-1"));
		host.run(300);
		files.findViewById(R.id.btn_edit_textbook).performClick();
		files.findViewById(R.id.btn_selectall_textbook).performClick();
		files.findViewById(R.id.btn_delete_textbook).performClick();
		// The OK label comes from the readerx resources, matching the dialog's button text.
		ShelfTabJobsTest.tapDialog(host.app.getString(com.syteria.readerx.R.string.ok));
		host.run(1000);
		// The file keeps isDeleted 0 while its belong becomes empty, so it leaves the package
		// without being removed.
		assertEquals("", db.getTextBookById("p-1a").getBelong());
		assertEquals(0, db.getTextBookById("p-1a").getIsDeleted());
	}

	/**
	 * A downloaded slide deck on the shelf opens in the phone's viewer for it, and the shelf marks it read
	 * in the book and in the reading records it syncs.
	 */
	@Test
	public void slideDeckOpensOutsideAndIsRecordedAsRead() throws Exception {
		host.account("13812349203", "secret9");
		host.login("13812349203", "secret9");
		Activity main = host.runUntil(MainActivity.class, 10000);
		String user = main.getSharedPreferences("data", 0).getString("user_id", "");
		TextBookSQLiteDatabase db = new TextBookSQLiteDatabase(host.app);
		TextBook book = new TextBook();
		book.setTextBookId("s-1");
		book.setTextBookName("演示文稿");
		book.setLocalBookName("s-1");
		book.setFileName("s-1");
		book.setFileUrl("/files/s-1.ppt");
		// Type 9 with a .ppt file URL, marked downloaded, finished and decompressed, is the kind
		// of book whose tap is checked below.
		book.setBookType(9);
		book.setDownloadType(1);
		book.setHasAccredit(1);
		book.setHasDeCompressed(1);
		book.setFinish(1);
		book.setBelongType(1);
		book.setUserID(user);
		db.insertTextBook(book);
		// The local path comes from the database after the insert, so the file is written exactly
		// where the shelf will look.
		File deck = new File(db.getTextBookLocalPath("s-1"));
		deck.getParentFile().mkdirs();
		// Four bytes give the file some content; the test checks only the intent and the records,
		// not the bytes.
		Files.write(deck.toPath(), new byte[] { (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0 });
		ShelfTabJobsTest.tap(main.getWindow().getDecorView(), "书架");
		host.run(1000);
		ShelfTabJobsTest.tapBook(main, "s-1");
		// The tap hands the deck outside: the next started intent is a view intent with the
		// PowerPoint MIME type and a data path ending in the deck's path.
		Intent view = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.ms-powerpoint", view.getType());
		assertTrue(view.getData().getPath().endsWith(deck.getPath()));
		// The read value must be set both on the book row and in the type 9 education record,
		// whose URL-encoded meta must decode to JSON holding it.
		assertEquals("已读", db.getTextBookById("s-1").getReadProgress());
		EducationRecord record = new EducationRecordDao(host.app).getEducationRecordByType(user, "s-1", 9);
		assertTrue(URLDecoder.decode(record.getMeta(), "UTF-8").contains("\"readprocess\":\"已读\""));
	}

	/** Off Wi-Fi, the update mark of a downloaded book, once the user goes on, drops the old copy to fetch the book again. */
	@Test
	public void updateMarkOffWifiDropsTheOldCopy() throws Exception {
		host.account("13812349207", "secret9");
		host.login("13812349207", "secret9");
		Activity main = host.runUntil(MainActivity.class, 10000);
		String user = main.getSharedPreferences("data", 0).getString("user_id", "");
		TextBookSQLiteDatabase db = new TextBookSQLiteDatabase(host.app);
		TextBook book = new TextBook();
		book.setTextBookId("u-1");
		book.setTextBookName("新版教材");
		book.setLocalBookName("u-1");
		book.setFileUrl("/files/u-1.epub");
		book.setBookType(2);
		book.setDownloadType(1);
		book.setHasAccredit(1);
		book.setHasDeCompressed(1);
		book.setFinish(1);
		// needUpdate 1 on a finished, downloaded book gives it the update mark whose
		// download-state button is tapped below.
		book.setNeedUpdate(1);
		book.setBelongType(1);
		book.setUserID(user);
		db.insertTextBook(book);
		File copy = new File(db.getTextBookLocalPath("u-1"));
		copy.getParentFile().mkdirs();
		Files.write(copy.toPath(), new byte[] { 1, 2, 3 });
		ShelfTabJobsTest.tap(main.getWindow().getDecorView(), "书架");
		host.run(1000);
		// The grid is the first CloudShelfViewTest's, and each child's tag is its BookViewHolder,
		// matched by book id.
		GridView grid = ((CloudShelfViewTest) ShelfTabJobsTest.find(main.getWindow().getDecorView(), CloudShelfViewTest.class).get(0)).getGridView();
		for (int i = 0; i < grid.getChildCount(); i++) {
			com.galvovex.dps.base.shelf.tool.BookViewHolder holder = (com.galvovex.dps.base.shelf.tool.BookViewHolder) grid.getChildAt(i).getTag();
			if ("u-1".equals(holder.boodID)) {
				holder.btnDownloadState.performClick();
			}
		}
		// The continue dialog must appear and be confirmed; afterwards the old copy is gone and
		// the row's finish flag is back to 0.
		ShelfTabJobsTest.tapDialog("继续下载");
		host.run(1000);
		assertFalse(copy.exists());
		assertEquals(0, db.getTextBookById("u-1").getFinish());
	}

	/** The older shelf, opened on its cloud tab with the server's message as the code scan opens it, shows that message with OK alone; OK closes it. */
	@Test
	public void olderShelfShowsTheScanMessageWithOk() {
		host.account("13812349204", "secret9");
		host.login("13812349204", "secret9");
		host.runUntil(MainActivity.class, 10000);
		// The tab and msg extras open the older shelf the way the scan does, on its cloud tab with
		// the server's message.
		host.open(new Intent(host.app, ShelfActivity.class).putExtra("tab", "cloud").putExtra("msg", "已加入云端书架"));
		host.run(1000);
		assertTrue(host.top() instanceof ShelfActivity);
		Dialog notice = null;
		// The last dialog that is still showing and holds a notice_msg view is kept; if none
		// matches, notice stays null and the test fails on it.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			notice = d.isShowing() && d.findViewById(R.id.notice_msg) != null ? d : notice;
		}
		StringBuilder shown = new StringBuilder();
		for (View v : ShelfTabJobsTest.find(notice.getWindow().getDecorView(), TextView.class)) {
			// Only shown TextViews are joined, each followed by a bar, so views hidden in the
			// dialog add nothing to the compared text.
			shown.append(v.isShown() ? ((TextView) v).getText() + "|" : "");
		}
		assertEquals("已加入云端书架|Ok|", shown.toString());
		ShelfTabJobsTest.tapDialog("Ok");
		assertFalse(notice.isShowing());
	}

	/** On the older shelf's local tab, the group button shows the group list; a named group joins it, a blank name is refused; the group screen lists them too. */
	@Test
	public void olderShelfGroupButtonListsAndAddsGroups() {
		host.account("13812349205", "secret9");
		host.login("13812349205", "secret9");
		host.runUntil(MainActivity.class, 10000);
		Activity shelf = host.open(new Intent(host.app, ShelfActivity.class));
		host.run(1000);
		shelf.findViewById(R.id.btn_group_textbook).performClick();
		host.run(300);
		View groups = shadowOf(host.app).getLatestPopupWindow().getContentView();
		ListView list = groups.findViewById(R.id.my_books_groups);
		// The popup's group list must start with the default group before any group is added.
		assertEquals("全部", ((TextView) list.getChildAt(0).findViewById(R.id.group_item_name)).getText().toString());
		ShelfTabJobsTest.tap(groups, "添加");
		((EditText) ShelfTabJobsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0)).setText("数学组");
		ShelfTabJobsTest.tapDialog(host.app.getString(com.syteria.readerx.R.string.ok));
		host.run(300);
		// A new group is appended, so it is the adapter's last item.
		assertEquals("数学组", list.getAdapter().getItem(list.getCount() - 1));
		ShelfTabJobsTest.tap(groups, "添加");
		// The second add is confirmed with the field left empty, which must give the blank-name
		// toast.
		ShelfTabJobsTest.tapDialog(host.app.getString(com.syteria.readerx.R.string.ok));
		host.run(300);
		assertEquals("输入的分类名称不能为空！", AppHost.lastToast());
		// GroupCategoryActivity reads the same groups, so the new group must be last there as
		// well.
		ListView screen = host.open(new Intent(host.app, GroupCategoryActivity.class)).findViewById(R.id.my_books_groups);
		assertEquals("数学组", screen.getAdapter().getItem(screen.getCount() - 1));
	}

	/** On the older shelf's group list, renaming a group to a blank name is refused and the group keeps its name. */
	@Test
	public void olderShelfGroupRenameToBlankIsRefused() {
		host.account("13812349206", "secret9");
		host.login("13812349206", "secret9");
		host.runUntil(MainActivity.class, 10000);
		Activity shelf = host.open(new Intent(host.app, ShelfActivity.class));
		host.run(1000);
		shelf.findViewById(R.id.btn_group_textbook).performClick();
		host.run(300);
		View groups = shadowOf(host.app).getLatestPopupWindow().getContentView();
		ListView list = groups.findViewById(R.id.my_books_groups);
		ShelfTabJobsTest.tap(groups, "添加");
		((EditText) ShelfTabJobsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0)).setText("数学组");
		ShelfTabJobsTest.tapDialog(host.app.getString(com.syteria.readerx.R.string.ok));
		host.run(300);
		groups.findViewById(R.id.edit_my_group).performClick();
		host.run(300);
		// The new group is scrolled into view before its row's check menu is clicked in edit mode.
		list.setSelection(list.getCount() - 1);
		host.run(300);
		// The ListView keeps children only for visible rows, so the child index is the position
		// minus the first visible position; with 5 groups and row 2 first visible, the last group
		// is child 2.
		list.getChildAt(list.getCount() - 1 - list.getFirstVisiblePosition()).findViewById(R.id.check_item_menu).performClick();
		host.run(300);
		groups.findViewById(R.id.rename_my_group).performClick();
		((EditText) ShelfTabJobsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0)).setText("  ");
		ShelfTabJobsTest.tapDialog(host.app.getString(com.syteria.readerx.R.string.ok));
		host.run(300);
		assertEquals("输入的分类名称不能为空！", AppHost.lastToast());
		// The refused rename leaves the group's name unchanged.
		assertEquals("数学组", list.getAdapter().getItem(list.getCount() - 1));
	}

	/**
	 * Returns the grid of the first shown CloudShelfViewTest, since more than one may exist and
	 * only the visible one reflects the mode; with none shown it throws AssertionError to fail the
	 * test.
	 */
	private static GridView shownGrid(Activity main) {
		for (View v : ShelfTabJobsTest.find(main.getWindow().getDecorView(), CloudShelfViewTest.class)) {
			if (v.isShown()) {
				return ((CloudShelfViewTest) v).getGridView();
			}
		}
		throw new AssertionError("no shelf shown");
	}
}
