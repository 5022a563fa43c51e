package com.galvovex.dps.main.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.base.shelf.MultiBooksActivity;
import com.galvovex.dps.base.shelf.tool.BookViewHolder;
import com.galvovex.dps.base.shelf.view.BookShelfView;
import com.galvovex.dps.base.shelf.viewcloud.CloudShelfViewTest;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.DownLoadBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.main.shelf.view.IndexBookShelf;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The shelf tab's own list: finding, arranging and removing the books it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShelfListJobsTest {

	private AppHost host;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.account("13812349101", "secret9");
		host.login("13812349101", "secret9");
		main = host.runUntil(MainActivity.class, 10000);
		String user = main.getSharedPreferences("data", 0).getString("user_id", "");
		// rows as the entitlement sync (DownLoadBook) writes them for two goods of the catalogue
		String[][] goods = { { "g-103", "古诗词赏析" }, { "g-102", "大学物理讲义" } };
		for (String[] g : goods) {
			TextBook book = new TextBook();
			book.setTextBookId(g[0]);
			book.setTextBookName(g[1]);
			book.setLocalBookName(g[0]);
			book.setBookType(2);
			book.setDownloadType(1);
			book.setHasAccredit(1);
			book.setGroup("全部");
			book.setUserID(user);
			book.setBelongType(1);
			new TextBookSQLiteDatabase(host.app).insertTextBook(book);
		}
	}

	private void openShelf() {
		ShelfTabJobsTest.tap(main.getWindow().getDecorView(), "书架");
		host.run(1000);
	}

	/** The search box of the shelf leaves only the books whose name holds the words. */
	@Test
	public void searchShowsOnlyMatchingBooks() {
		openShelf();
		assertTrue(shelf().containsAll(Arrays.asList("古诗词赏析", "大学物理讲义")));
		main.findViewById(R.id.book_shelf_search).performClick();
		View pop = shadowOf(host.app).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.edt_search)).setText("物理");
		pop.findViewById(R.id.tv_search_cancel).performClick();
		host.run(500);
		assertTrue(shelf().toString(), shelf().contains("大学物理讲义") && !shelf().contains("古诗词赏析"));
	}

	/** Sorting by name from the shelf's menu puts the books in the order of their names. */
	@Test
	public void sortByNameOrdersTheShelf() {
		openShelf();
		List<String> names = new ArrayList<>(Arrays.asList("古诗词赏析", "大学物理讲义", "简明远程教材编写指南（样章）"));
		names.sort(Collator.getInstance(Locale.CHINA));
		main.findViewById(R.id.book_shelf_list).performClick();
		View pop = shadowOf(host.app).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.rb_order_name).performClick();
		host.run(300);
		List<String> shelf = shelf();
		shelf.retainAll(names);
		assertEquals(names, shelf);
	}

	/** In edit mode a selected book is deleted from the shelf, with its file. */
	@Test
	public void editModeDeletesTheSelectedBook() {
		openShelf();
		TextBookSQLiteDatabase db = new TextBookSQLiteDatabase(host.app);
		String id = db.getTextIdByLocalBookName("简明远程教材编写指南（样章）");
		File file = new File(db.getTextBookLocalPath(id));
		assertTrue(file.isFile());
		main.findViewById(R.id.book_shelf_list).performClick();
		shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_sort_out).performClick();
		host.run(500);
		GridView grid = (GridView) ShelfTabJobsTest.find(main.getWindow().getDecorView(), BookShelfView.class).get(0);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (id.equals(((BookViewHolder) grid.getChildAt(i).getTag()).boodID)) {
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
		ShelfTabJobsTest.tap(main.getWindow().getDecorView(), "删除");
		host.run(300);
		ShelfTabJobsTest.tapDialog("确认");
		host.run(1000);
		assertEquals(1, db.getTextBookById(id).getIsDeleted());
		assertFalse(file.exists());
	}

	/** The recent-reading row drops every book deleted from the shelf, two side by side as well. */
	@Test
	public void recentRowDropsEveryDeletedBook() {
		TextBookSQLiteDatabase db = new TextBookSQLiteDatabase(host.app);
		db.deleteBookById("g-103");
		db.deleteBookById("g-102");
		main.getSharedPreferences("data", 0).edit().putString("recentlybooks", "g-103,g-102,gone,").commit();
		IndexBookShelf recent = new IndexBookShelf(main);
		assertEquals(0, recent.getChildCount());
		assertEquals("", main.getSharedPreferences("data", 0).getString("recentlybooks", null));
	}

	/**
	 * A package of books opens in its own screen, and the entitlement sync it starts drops the package's books
	 * the server no longer grants (the server stand-in grants none).
	 */
	@Test
	public void packageOpensAndSyncDropsBooksNoLongerGranted() {
		TextBookSQLiteDatabase db = new TextBookSQLiteDatabase(host.app);
		String user = main.getSharedPreferences("data", 0).getString("user_id", "");
		String[][] rows = { { "p-1", "物理资源包", "8", "1", null }, { "p-1a", "力学", "2", "2", "p-1," },
				{ "p-1b", "光学", "2", "2", "p-1," } };
		for (String[] r : rows) {
			TextBook book = new TextBook();
			book.setTextBookId(r[0]);
			book.setTextBookName(r[1]);
			book.setBookType(Integer.parseInt(r[2]));
			book.setBelongType(Integer.parseInt(r[3]));
			book.setBelong(r[4]);
			book.setDownloadType(1);
			book.setUserID(user);
			db.insertTextBook(book);
		}
		openShelf();
		ShelfTabJobsTest.tapBook(main, "p-1");
		host.runUntil(MultiBooksActivity.class, 2000);
		assertTrue(host.texts().toString(), host.texts().contains("物理资源包"));
		host.run(2000);
		assertNull(db.getTextBookById("p-1a"));
		assertNull(db.getTextBookById("p-1b"));
		assertEquals(8, db.getTextBookById("p-1").getBookType());
	}

	/** The texts of the books the shelf grid shows. */
	private List<String> shelf() {
		List<String> out = new ArrayList<>();
		for (View v : ShelfTabJobsTest.find(main.getWindow().getDecorView(), CloudShelfViewTest.class)) {
			if (v.isShown()) {
				for (View t : ShelfTabJobsTest.find(v, android.widget.TextView.class)) {
					out.add(((android.widget.TextView) t).getText().toString());
				}
			}
		}
		return out;
	}
}
