/*
 * Builds a three-page journal under the app's download folder, registers it, and then drives the
 * app into the reader. The constructor writes Main.xml, DocInfo.xml, PageInfo.xml, an empty
 * glossary, and each page's text and JPEG image. It then inserts the book into the textbook
 * database and signs the user in. openReader walks LoadingActivity, the cover flow and
 * ReaderActivity through the shared AppHost. awaitPage and await advance that host one step at a
 * time until a condition holds, while touch and find are static helpers for driving and searching
 * view trees.
 */
package com.galvovex.dps.core.readerpage;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.core.openflow.OpenFlowActivity;
import com.galvovex.dps.core.openflow.view.CoverFlowView;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;

/**
 * A journal folder of three pages written as JournalReaderJobsTest writes it (plain pages for the
 * xekmerc stand-in, page images), the book on the shelf, a signed-in user, and the reader opened on it.
 */
final class JournalFixture {

	/**
	 * The host in which every call of the fixture opens and steps activities; tests reach the app
	 * through host.app.
	 */
	final AppHost host;
	/**
	 * Root folder of the journal, named after the book id under Constant.DOWNLOADSPATH; write()
	 * resolves every path against it, and openReader passes its path to LoadingActivity as
	 * FILEDATA.
	 */
	final File pkg;
	final String book;

	JournalFixture(String book, String user) throws Exception {
		this.book = book;
		host = new AppHost();
		pkg = new File(Constant.DOWNLOADSPATH, book);
		// Set before any file is written or activity opened; the flag is static, so it stays set
		// for everything that runs later in the same process.
		Constant.readMainxmlFromLocalFile = true;
		// MagPage is 3 to match the three pages the loop below writes.
		write("Main.xml", dict("MagGUID", "guid-1", "MagPage", "3", "PagesLayout", "1", "PageDirection", "2",
				"VerticalViewSize", "768,1024", "HorizontalViewSize", "1024,768", "DocBaseLoc", "Doc",
				"DocInfoName", "DocInfo.xml", "PageBaseLoc", "Page", "PageInfoName", "PageInfo.xml",
				"VocBaseLoc", "Voc", "VocInfoName", "Voc.xml"));
		write("JournalData/Doc/DocInfo.xml", "<plist><dict><key>ThumbImgBaseLoc</key><string>ThumbImage</string>"
				+ "<key>ChannelList</key><array>" + dict("ChannelTitle", "Unit 1", "PageNum", "1") + "</array>"
				+ "<key>StructInfo</key><array><dict><key>IsAd</key><false/>"
				+ "<key>ArticleTitle</key><string>Lesson one</string><key>ArticleChannel</key><string>Unit 1</string>"
				+ "<key>ArticlePageNumList</key><string>1 2 3</string><key>TitleImage</key><string>t1.png</string>"
				+ "</dict></array></dict></plist>");
		write("JournalData/Page/PageInfo.xml", dict("PagePathName", "p_#/#.cebx", "ImagePathName", "p_#/#.jpg"));
		write("JournalData/Voc/Voc.xml", "<plist><array></array></plist>");
		// Pages are numbered 1 to 3, the numbers DocInfo's ArticlePageNumList names; each folder
		// p_<n> gets the page text and an image.
		for (int p = 1; p <= 3; p++) {
			write("JournalData/Page/p_" + p + "/V.cebx", "box 0 0 192 256\ntext 10 30 180 40 Page " + p + "\n");
			// The 192 by 256 bitmap has the same size as the page text's box line and is written
			// as a JPEG at quality 80.
			Bitmap image = Bitmap.createBitmap(192, 256, Bitmap.Config.ARGB_8888);
			image.eraseColor(Color.rgb(200, 220, 255));
			try (FileOutputStream out = new FileOutputStream(new File(pkg, "JournalData/Page/p_" + p + "/V.jpg"))) {
				image.compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
		}
		// No read progress is set on this row, so the book enters the shelf database with only its
		// id, name and type.
		TextBook tb = new TextBook();
		tb.setTextBookId(book);
		tb.setTextBookName("Journal " + book);
		tb.setBookType(0);
		new TextBookSQLiteDatabase(host.app).insertTextBook(tb);
		signIn(user);
	}

	/** What a login does for the signed-in user. */
	void signIn(String user) {
		// commit() writes synchronously, so the user id is stored before initCommonData runs.
		host.app.getSharedPreferences("data", 0).edit().putString("user_id", user).commit();
		StatisticDataUtil.initCommonData();
	}

	/** Opens the journal from the shelf and picks its first page in the cover flow. */
	ReaderActivity openReader() throws Exception {
		// A plain Activity is opened only when nothing is on top, so the loading screen has a
		// screen beneath it; on a second call the current top stays.
		if (host.top() == null) {
			host.open(new Intent(host.app, Activity.class));
		}
		host.open(new Intent(host.app, LoadingActivity.class).putExtra("bookID", book).putExtra("FILEDATA", pkg.getPath()));
		// The cover flow is a private field read by reflection from the activity that runUntil
		// returns once OpenFlowActivity is reached within its limit of 3000.
		CoverFlowView covers = ReflectionHelpers.getField(host.runUntil(OpenFlowActivity.class, 3000), "mCoverFlowView");
		// Position 0 is the first page, which is why the wait below is for page 1.
		covers.performItemClick(null, 0, 0);
		ReaderActivity reader = (ReaderActivity) host.runUntil(ReaderActivity.class, 3000);
		awaitPage(reader, 1);
		return reader;
	}

	void awaitPage(final ReaderActivity reader, final int page) throws Exception {
		await("page " + page, () -> {
			ReaderLayout l = reader.getReaderLayout();
			// Page numbers are 1-based here; all four checks must hold together, so a missing,
			// unfinished or different page keeps the wait going.
			return l != null && l.getPage() != null && l.isFinish() && l.getPage().getIndex() == page;
		});
	}

	void await(String what, Callable<Boolean> done) throws Exception {
		// Checks the condition up to 100 times, stepping the host after each false answer; if none
		// holds, the test fails with the given text, such as "page 1".
		for (int i = 0; i < 100; i++) {
			if (done.call()) {
				return;
			}
			host.step();
		}
		fail(what);
	}

	static void touch(View v, int action, float x, float y) {
		// Down time 0, event time 10 and meta state 0; the event is recycled after dispatch, so
		// the view must not keep a reference to it.
		MotionEvent e = MotionEvent.obtain(0, 10, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static <T> T find(View v, Class<T> cls) {
		// Depth-first with the root first: the view itself is returned if it matches, then each
		// child subtree in order; the first match wins and null means none.
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static String dict(String... kv) {
		StringBuilder sb = new StringBuilder("<dict>");
		// kv holds key, value pairs; an odd count throws at kv[i + 1]. Example: dict("a", "b")
		// gives <dict><key>a</key><string>b</string></dict>.
		for (int i = 0; i < kv.length; i += 2) {
			sb.append("<key>").append(kv[i]).append("</key><string>").append(kv[i + 1]).append("</string>");
		}
		return sb.append("</dict>").toString();
	}

	void write(String path, String text) throws Exception {
		File f = new File(pkg, path);
		f.getParentFile().mkdirs();
		// A bare dict gets a plist root, while text already starting with <plist> is written
		// unchanged.
		if (text.startsWith("<dict>")) {
			text = "<plist>" + text + "</plist>";
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes("UTF-8"));
		}
	}
}
