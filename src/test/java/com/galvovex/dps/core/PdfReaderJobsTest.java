package com.galvovex.dps.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.annotation.PdfAnnotationView;
import com.galvovex.dps.view.controlpanel.GeneralButtonGridView;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.menu.PdfPageTopMenu;
import com.galvovex.dps.view.notewidget.PdfNoteWidgetView;
import com.galvovex.dps.view.pdf.PDFThumbActivity;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The PDF reader on a three-page PDF the test writes, locked with the book's passport,
 * opened from the shelf's loading screen as a book of type 1 (the shelf's per-book check passed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PdfReaderJobsTest {

	private static final String BOOK = "pdf1";
	private static final String PASSPORT = "pp-4711";
	private AppHost host;
	private File pdf;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		pdf = new File(host.app.getFilesDir(), "books/" + BOOK + ".pdf");
		writePdf();
		TextBook book = new TextBook();
		book.setTextBookId(BOOK);
		book.setTextBookName("Rivers");
		book.setBookType(1);
		book.setUserID("u1");
		book.setShareUrl("http://books.example/share/" + BOOK);
		new TextBookSQLiteDatabase(host.app).insertTextBook(book);
		host.app.getSharedPreferences("data", 0).edit().putString("user_id", "u1").commit();
	}

	@After
	public void tearDown() {
		// back to the shelf, as a reader leaves the book
		if (host.top() instanceof PDFThumbActivity) {
			host.top().finish();
			host.run(200);
		}
		if (host.top() instanceof ViewerActivity) {
			host.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			host.run(200);
		}
	}

	/** Opens with the passport at page 1, taps on the right edge turn forward, back saves the progress. */
	@Test
	public void opensWithPassportTurnsPagesAndSavesProgress() {
		ViewerActivity viewer = open();
		assertEquals(3, viewer.getTotalPageCount());
		assertEquals(1, viewer.getCurrentPageNum());
		assertNotNull(viewer.getCurrentPageImage().getBitmap());
		tap(viewer, 0.9f);
		tap(viewer, 0.9f);
		assertEquals(3, viewer.getCurrentPageNum());
		tap(viewer, 0.1f);
		assertEquals(2, viewer.getCurrentPageNum());
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.run(200);
		assertTrue(viewer.isDestroyed());
		assertEquals("2,66.67", new TextBookSQLiteDatabase(host.app).getTextBookById(BOOK).getReadProgress());
	}

	/** The top menu's thumbnails show every page; choosing one goes back to the reader at that page. */
	@Test
	public void thumbnailsJumpToTheChosenPage() {
		ViewerActivity viewer = open();
		menu(viewer).findViewById(R.id.browseview).performClick();
		PDFThumbActivity thumbs = (PDFThumbActivity) host.runUntil(PDFThumbActivity.class, 2000);
		GridView grid = (GridView) thumbs.findViewById(R.id.gridThumb);
		assertEquals(3, grid.getAdapter().getCount());
		View item = grid.getAdapter().getView(2, null, grid);
		Bitmap thumb = ((BitmapDrawable) ((ImageView) item.findViewById(R.id.ThumbItemImage)).getDrawable()).getBitmap();
		assertEquals(300, thumb.getHeight());
		grid.performItemClick(item, 2, 2);
		assertTrue(host.runUntil(ViewerActivity.class, 2000) == viewer);
		assertTrue(thumbs.isDestroyed());
		assertEquals(3, viewer.getCurrentPageNum());
	}

	/** The outline, from the top menu by touch, lists the PDF's entries; choosing one turns to its page. */
	@Test
	public void outlineEntryTurnsToItsPage() {
		ViewerActivity viewer = open();
		press(viewer, menu(viewer).findViewById(R.id.slidbar));
		PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = find(popup.getContentView(), ListView.class);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Bends", ((TextView) row.findViewById(com.syteria.readerx.R.id.tv_title)).getText());
		list.performItemClick(row, 1, 1);
		assertEquals(3, viewer.getCurrentPageNum());
		assertFalse(popup.isShowing());
	}

	/** Searching, from the top menu by touch, from the first page goes to the next page that holds the words. */
	@Test
	public void searchGoesToThePageWithTheWords() {
		ViewerActivity viewer = open();
		press(viewer, menu(viewer).findViewById(R.id.search));
		View content = shadowOf(host.app).getLatestPopupWindow().getContentView();
		((EditText) content.findViewById(R.id.edit_search)).setText("Oxbow");
		content.findViewById(R.id.search).performClick();
		assertEquals(3, viewer.getCurrentPageNum());
	}

	/** The top menu's bookmark button, tapped, marks the current page and a second tap takes the mark away. */
	@Test
	public void bookmarkButtonMarksAndUnmarksThePage() {
		ViewerActivity viewer = open();
		tap(viewer, 0.9f);
		View mark = menu(viewer).findViewById(R.id.mark);
		press(viewer, mark);
		assertTrue(viewer.mBookmarkManager.hasBookMarkInPage(2));
		assertFalse(viewer.mBookmarkManager.hasBookMarkInPage(1));
		press(viewer, mark);
		assertFalse(viewer.mBookmarkManager.hasBookMarkInPage(2));
	}

	/** The toolbar's pen draws on the page and saves the drawing as the page's annotation record. */
	@Test
	public void drawingOnThePageIsSaved() {
		ViewerActivity viewer = open();
		grid(viewer).onItemImageClickListenter(R.drawable.generalbtn_notes_a);
		host.run(100);
		PdfAnnotationView ann = find(viewer.getParentLayout(), PdfAnnotationView.class);
		View core = ann.getVgTouchView().getCoreView();
		touch(core, MotionEvent.ACTION_DOWN, 20, 20);
		touch(core, MotionEvent.ACTION_MOVE, 60, 80);
		touch(core, MotionEvent.ACTION_UP, 100, 120);
		ann.findViewById(R.id.saveAndQuiteBtn).performClick();
		host.run(1500);
		assertEquals("批注保存成功", AppHost.lastToast());
		EducationRecord drawn = new EducationRecordDao(host.app).getEducationRecordByType("u1", BOOK, 3);
		assertEquals(1, drawn.getPageNum());
		assertTrue(new File(EducationRecordUtil.getFileName("u1", drawn.getId(), "endorse.vg")).length() > 0);
	}

	/** A sticky note written on a page is saved when it closes and stays on the page. */
	@Test
	public void stickyNoteIsSavedOnThePage() {
		ViewerActivity viewer = open();
		grid(viewer).onItemImageClickListenter(R.drawable.generalbtn_note_a);
		PdfNoteWidgetView note = find(viewer.getParentLayout(), PdfNoteWidgetView.class);
		((EditText) note.findViewById(R.id.edt_note_content)).setText("the river bends here");
		touch(note, MotionEvent.ACTION_DOWN, 5, 5);
		host.run(300);
		EducationRecord saved = new EducationRecordDao(host.app).getEducationRecordByType("u1", BOOK, 99);
		assertEquals(1, saved.getPageNum());
		assertEquals(1, viewer.getListNoteWidget().size());
	}

	/** A screenshot of the page is kept as a record of it; the record list shows its picture on a tap. */
	@Test
	public void screenshotIsListedAndShownFromTheRecordList() {
		ViewerActivity viewer = open();
		grid(viewer).onItemImageClickListenter(R.drawable.generalbtn_screen_a);
		assertEquals("截屏成功", AppHost.lastToast());
		assertEquals(1, new EducationRecordDao(host.app).getEducationRecordByType("u1", BOOK, 2).getPageNum());
		menu(viewer).findViewById(R.id.education_record).performClick();
		ListView records = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.educationrecord_listView);
		records.getAdapter().getView(1, null, records).performClick();
		Dialog picture = ShadowDialog.getLatestDialog();
		assertTrue(picture.isShowing());
		ImageView shown = (ImageView) picture.findViewById(R.id.show_img_view);
		assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
	}

	/** Share opens the share sheet; WeChat takes the book's share link (the SDK stand-in sends nothing). */
	@Test
	public void shareOffersTheBookToWeChat() {
		ViewerActivity viewer = open();
		grid(viewer).onItemImageClickListenter(R.drawable.generalbtn_share_a);
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		sheet.findViewById(R.id.wc).performClick();
		host.run(100);
		assertEquals("分享到微信", AppHost.lastToast());
		assertFalse(sheet.isShowing());
	}

	private ViewerActivity open() {
		// the screen the book is opened from stays below the reader
		host.open(new Intent(host.app, Activity.class));
		host.open(new Intent(host.app, LoadingActivity.class).putExtra("bookID", BOOK)
				.putExtra("FILEDATA", pdf.getPath()).putExtra("passport", PASSPORT));
		ViewerActivity viewer = (ViewerActivity) host.runUntil(ViewerActivity.class, 3000);
		host.run(300);
		return viewer;
	}

	private static PdfPageTopMenu menu(ViewerActivity viewer) {
		return viewer.mPageMenu.getPageTopMenu();
	}

	private static GeneralButtonGridView grid(ViewerActivity viewer) {
		return viewer.mGeneralButtonBar.getmGridview();
	}

	/** A single tap at the given share of the page view's width. */
	private void tap(ViewerActivity viewer, float share) {
		View page = viewer.view.getView();
		float x = page.getWidth() * share, y = page.getHeight() / 2f;
		touch(page, MotionEvent.ACTION_DOWN, x, y);
		touch(page, MotionEvent.ACTION_UP, x, y);
		host.run(500);
	}

	/** A tap by touch on a view of the reader's menus, shown first by a double tap on the page when hidden. */
	private void press(ViewerActivity viewer, View v) {
		host.press(viewer, viewer.view.getView(), v);
	}

	private static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 10, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static <T> T find(View v, Class<T> cls) {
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

	/** Three pages of text, an outline of two entries (pages 1 and 3), locked with the passport. */
	private void writePdf() throws Exception {
		pdf.getParentFile().mkdirs();
		try (PDDocument doc = new PDDocument()) {
			String[] texts = { "Rivers begin in the hills.", "They carry sand to the plain.", "An oxbow lake forms where a river bends." };
			PDDocumentOutline outline = new PDDocumentOutline();
			for (String text : texts) {
				PDPage page = new PDPage(PDRectangle.A5);
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.beginText();
					cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
					cs.newLineAtOffset(40, 500);
					cs.showText(text);
					cs.endText();
				}
			}
			String[] titles = { "Sources", "Bends" };
			for (int i = 0; i < titles.length; i++) {
				PDOutlineItem item = new PDOutlineItem();
				item.setTitle(titles[i]);
				item.setDestination(doc.getPage(i * 2));
				outline.addLast(item);
			}
			doc.getDocumentCatalog().setDocumentOutline(outline);
			doc.protect(new StandardProtectionPolicy("owner", PASSPORT, new AccessPermission()));
			doc.save(pdf);
		}
	}
}
