package com.galvovex.dps.core.readerpage;

import static com.galvovex.dps.core.readerpage.JournalFixture.find;
import static com.galvovex.dps.core.readerpage.JournalFixture.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.base64.Base64;
import com.galvovex.dps.view.annotation.AnnotationView;
import com.galvovex.dps.view.controlpanel.GeneralButtonGridView;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.glossary.AddGlossaryWordDialog;
import com.galvovex.dps.view.glossary.GlossaryActivity;
import com.galvovex.dps.view.menu.preview.BrowseActivity;
import com.galvovex.dps.view.plugins.quiz.QuizActivity;
import com.galvovex.dps.view.plugins.quiz.QuizView15;
import com.galvovex.dps.view.screenshot.NewSpotlightLayout;
import com.galvovex.dps.view.screenshot.ScreenShotManager;
import com.galvovex.dps.view.screenshot.ScreenShotSelectView;
import com.galvovex.dps.view.screenshot.ShowMagnifierDialog;
import com.galvovex.platformstub.PlatformServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import altanex.view.PaintView;

/** The journal reader's remaining tools on a journal folder the test writes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class JournalToolsJobsTest {

	private JournalFixture j;

	@Before
	public void setUp() throws Exception {
		j = new JournalFixture("jt1", "u1");
	}

	@After
	public void tearDown() {
		Constant.readMainxmlFromLocalFile = false;
	}

	/**
	 * The camera's photo lands in the page's annotation; draft paper draws without saving a record;
	 * the magnifier of the spotlight shows the selection enlarged; the question dialog wants a text.
	 */
	@Test
	public void cameraDraftMagnifierAndQuestion() throws Exception {
		ReaderActivity reader = j.openReader();
		ReaderLayout page = reader.getReaderLayout();
		GeneralButtonGridView grid = reader.mGeneralButtonBar.getmGridview();
		EducationRecordDao dao = new EducationRecordDao(j.host.app);

		grid.onItemImageClickListenter(R.drawable.generalbtn_draft_a);
		j.host.step();
		AnnotationView ann = page.getmAViewHandler().getHandleWriteView();
		stroke(ann);
		String drawn = ann.getShapes();
		ann.findViewById(R.id.saveAndQuiteBtn).performClick();
		j.host.run(300);
		assertNotEquals(drawn, ann.getShapes());
		assertNull(dao.getEducationRecordByType("u1", j.book, 3));

		// a stroke on the page, then a photo beside it
		grid.onItemImageClickListenter(R.drawable.generalbtn_notes_a);
		j.host.step();
		stroke(ann);
		grid.onItemImageClickListenter(R.drawable.generalbtn_camera_a);
		Intent camera;
		do {
			camera = shadowOf(reader).getNextStartedActivityForResult().intent;
		} while (camera.getComponent() != null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera app writes the photo to the file the granted uri names
		try (OutputStream photo = new FileOutputStream(out.getPath().substring("/root".length()))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		}
		shadowOf(reader).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertTrue(ann.getShapes(), ann.getShapes().contains("captuerimage0.png"));
		ann.findViewById(R.id.saveAndQuiteBtn).performClick();
		j.await("photo saved", () -> "批注保存成功".equals(AppHost.lastToast()));
		EducationRecord shot = dao.getEducationRecordByType("u1", j.book, 3);
		assertTrue(new File(EducationRecordUtil.getFileName("u1", shot.getId(), "captuerimage0.png")).length() > 0);
		dao.deleteById(shot);

		grid.onItemImageClickListenter(R.drawable.generalbtn_spot_a);
		j.host.step();
		NewSpotlightLayout spot = find(page, NewSpotlightLayout.class);
		find(spot, ImageView.class).performClick();
		ShowMagnifierDialog magnifier = (ShowMagnifierDialog) ShadowDialog.getLatestDialog();
		assertTrue(magnifier.isShowing());
		grid.onItemImageClickListenter(R.drawable.generalbtn_spot_a_open);

		reader.getReaderPageMenu().getPageTopMenu().findViewById(R.id.question).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		Button send = find(ask.getWindow().getDecorView(), Button.class);
		send.performClick();
		assertEquals("文本不能为空", AppHost.lastToast());
		find(ask.getWindow().getDecorView(), EditText.class).setText("why is the river wide?");
		send.performClick();
		assertEquals("发送成功", AppHost.lastToast());
	}

	private static void stroke(AnnotationView ann) {
		View core = ann.getVgTouchView().getCoreView();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(0, 20 * i, action, 20 + 8 * i, 20 + 10 * i, 0);
			core.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The pen's eraser removes a stroke tapped in the middle of a long straight stretch of it. */
	@Test
	public void eraserRemovesAStrokeTappedInItsMiddle() throws Exception {
		ReaderActivity reader = j.openReader();
		reader.mGeneralButtonBar.getmGridview().onItemImageClickListenter(R.drawable.generalbtn_notes_a);
		j.host.step();
		AnnotationView ann = reader.getReaderLayout().getmAViewHandler().getHandleWriteView();
		PaintView core = (PaintView) ann.getVgTouchView().getCoreView();
		touch(core, MotionEvent.ACTION_DOWN, 40, 40);
		for (float x : new float[] { 60, 80, 340 })
			touch(core, MotionEvent.ACTION_MOVE, x, 40);
		touch(core, MotionEvent.ACTION_UP, 340, 40);
		assertEquals(1, core.getCoreView().getShapeCount());
		ann.findViewById(R.id.eraserToolBtn).performClick();
		touch(core, MotionEvent.ACTION_DOWN, 210, 42);
		touch(core, MotionEvent.ACTION_UP, 210, 42);
		assertEquals(0, core.getCoreView().getShapeCount());
	}

	/** An annotation saved on a page is back when the pen is taken up there again, after the page was left. */
	@Test
	public void savedAnnotationIsBackWhenThePageIsBuiltAgain() throws Exception {
		final ReaderActivity reader = j.openReader();
		GeneralButtonGridView grid = reader.mGeneralButtonBar.getmGridview();
		grid.onItemImageClickListenter(R.drawable.generalbtn_notes_a);
		j.host.step();
		AnnotationView drawn = reader.getReaderLayout().getmAViewHandler().getHandleWriteView();
		stroke(drawn);
		drawn.findViewById(R.id.saveAndQuiteBtn).performClick();
		j.await("annotation saved", () -> "批注保存成功".equals(AppHost.lastToast()));
		// page 3 and back: page 1 leaves the pager, so coming back builds it anew
		View bottom = reader.getReaderPageMenu().getPageBottomMenu();
		for (int page : new int[] { 2, 3, 2, 1 }) {
			bottom.findViewById(page > reader.getReaderLayout().getPage().getIndex() ? R.id.nextpage : R.id.prepage).performClick();
			j.awaitPage(reader, page);
		}
		grid.onItemImageClickListenter(R.drawable.generalbtn_notes_a);
		j.host.step();
		AnnotationView opened = reader.getReaderLayout().getmAViewHandler().getHandleWriteView();
		assertNotSame(drawn, opened);
		assertEquals(1, ((PaintView) opened.getVgTouchView().getCoreView()).getCoreView().getShapeCount());
	}

	/** Of two unshared annotations on a page, made a month apart, the pen keeps the newer one. */
	@Test
	public void newerOfTwoUnsharedAnnotationsSurvivesWhenThePenOpensThePage() throws Exception {
		EducationRecordDao dao = new EducationRecordDao(j.host.app);
		EducationRecord older = EducationRecord.getNewRecord("u1", j.book, 1, null, 3, "u1");
		older.setTimeCreated(older.getTimeCreated() - 30L * 24 * 3600 * 1000);
		EducationRecord newer = EducationRecord.getNewRecord("u1", j.book, 1, null, 3, "u1");
		assertTrue(dao.save(older) && dao.save(newer));
		ReaderActivity reader = j.openReader();
		reader.mGeneralButtonBar.getmGridview().onItemImageClickListenter(R.drawable.generalbtn_notes_a);
		j.host.step();
		assertNotNull("newer annotation deleted", dao.getEducationRecordByID(newer.getId()));
		assertNull(dao.getEducationRecordByID(older.getId()));
	}

	/**
	 * Education records: one reader shares a screenshot from the record list; another reader of the
	 * book fetches the shares of the page and downloads the shared record into its own list.
	 */
	@Test
	public void sharesRecordAndFetchesSharedRecords() throws Exception {
		ReaderActivity reader = j.openReader();
		reader.mGeneralButtonBar.getmGridview().onItemImageClickListenter(R.drawable.generalbtn_screen_a);
		final EducationRecordDao dao = new EducationRecordDao(j.host.app);
		final EducationRecord shot = dao.getEducationRecordByType("u1", j.book, 2);
		View list = recordList(reader);
		list.findViewById(R.id.educationrecord_edit).performClick();
		ListView records = (ListView) list.findViewById(R.id.educationrecord_listView);
		// the list's records under the bar of the day they were made
		CharSequence day = ((TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.educationrecord_bar)).getText();
		assertTrue(day.toString(), day.toString().matches("\\d{4}年\\d{2}月\\d{2}日"));
		records.getAdapter().getView(1, null, records).findViewById(R.id.educationrecord_share).performClick();
		j.await("shared", () -> dao.getEducationRecordByID(shot.getId()).getShareState() == -1);

		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		j.host.run(300);
		j.host.top().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		j.host.run(300);
		j.signIn("u2");
		reader = j.openReader();
		list = recordList(reader);
		list.findViewById(R.id.educationrecord_left_panel_share).performClick();
		final ListView shared = (ListView) list.findViewById(R.id.educationrecord_listView);
		j.await("shares fetched", () -> "请求本页分享数据完成".equals(AppHost.lastToast()) && shared.getCount() == 2);
		shared.getAdapter().getView(1, null, shared).findViewById(R.id.educationrecord_download).performClick();
		j.await("shared record downloaded", () -> {
			for (EducationRecord r : dao.getAllInTextBook("u1", j.book, true)) {
				if (r.getShareState() == 1 && r.getRecordType() == 2 && !r.getId().equals(shot.getId())) {
					return new File(EducationRecordUtil.getFileName("u1", r.getId(), null)).isDirectory();
				}
			}
			return false;
		});
		// fetched again with nothing new to download, the fetch still reports back
		ShadowToast.reset();
		list.findViewById(R.id.educationrecord_left_panel_share).performClick();
		j.await("shares fetched again", () -> "请求本页分享数据完成".equals(AppHost.lastToast()));
	}

	/**
	 * A screen recording of strokes on page 1 is saved as a record; from page 2 the record list
	 * jumps back to its page and replays it.
	 */
	@Test
	public void recordsScreenAndReplaysItFromTheRecordList() throws Exception {
		final ReaderActivity reader = j.openReader();
		GeneralButtonGridView grid = reader.mGeneralButtonBar.getmGridview();
		final EducationRecordDao dao = new EducationRecordDao(j.host.app);
		grid.onItemImageClickListenter(R.drawable.generalbtn_screenrecording_a_un);
		j.host.run(300);
		final AnnotationView ann = reader.getReaderLayout().getmAViewHandler().getHandleWriteView();
		stroke(ann);
		j.host.run(300);
		grid.onItemImageClickListenter(R.drawable.generalbtn_screenrecording_a_un);
		j.await("recording saved", () -> dao.getEducationRecordByType("u1", j.book, 4) != null);
		final PopupWindow recordingClock = shadowOf(j.host.app).getLatestPopupWindow();
		assertFalse(recordingClock.isShowing());

		// page 3: page 1 leaves the pager, so coming back builds it anew
		View bottom = reader.getReaderPageMenu().getPageBottomMenu();
		bottom.findViewById(R.id.nextpage).performClick();
		j.awaitPage(reader, 2);
		bottom.findViewById(R.id.nextpage).performClick();
		j.awaitPage(reader, 3);
		View list = recordList(reader);
		list.findViewById(R.id.educationrecord_allBookrecord).performClick();
		ListView records = (ListView) list.findViewById(R.id.educationrecord_listView);
		for (int i = 0; i < records.getCount(); i++) {
			if (((EducationRecord) records.getAdapter().getItem(i)).getRecordType() == 4) {
				records.getAdapter().getView(i, null, records).performClick();
			}
		}
		j.awaitPage(reader, 1);
		// the replay shows its own clock over the page
		j.await("replayed", () -> {
			PopupWindow clock = shadowOf(j.host.app).getLatestPopupWindow();
			return clock != recordingClock && clock.getContentView() instanceof Chronometer;
		});
	}

	private static View recordList(ReaderActivity reader) {
		reader.getReaderPageMenu().getPageTopMenu().findViewById(R.id.education_record).performClick();
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The top menu's screenshot list shows the screenshots taken of the page; its button closes it. */
	@Test
	public void screenshotListShowsThePagesScreenshots() throws Exception {
		ReaderActivity reader = j.openReader();
		reader.mGeneralButtonBar.getmGridview().onItemImageClickListenter(R.drawable.generalbtn_screen_a);
		reader.getReaderPageMenu().getPageTopMenu().findViewById(R.id.screenShotManager).performClick();
		j.host.step();
		ScreenShotManager shots = find(reader.getWindow().getDecorView(), ScreenShotManager.class);
		assertEquals(1, ((ListView) shots.findViewById(R.id.screenshot_listView)).getCount());
		shots.findViewById(R.id.screenshot_exitbtn).performClick();
		assertEquals(View.INVISIBLE, shots.getVisibility());
	}

	/** The preview strip takes the reader that opened it to the page picked, with no second reader. */
	@Test
	public void previewStripReturnsToTheSameReader() throws Exception {
		ReaderActivity reader = j.openReader();
		reader.getReaderPageMenu().getPageTopMenu().findViewById(R.id.browseview).performClick();
		BrowseActivity browse = (BrowseActivity) j.host.runUntil(BrowseActivity.class, 2000);
		browse.onItemClick(null, null, 2, 2);
		j.host.run(300);
		assertSame(reader, j.host.top());
		j.awaitPage(reader, 3);
	}

	/** The journal's related book stays closed after a login against the server stand-in, which grants no key. */
	@Test
	public void relatedBookIsRefusedAfterALoginWithoutKey() throws Exception {
		j.host.account("13812340031", "secret31");
		j.host.login("13812340031", "secret31");
		assertTrue(j.host.runUntil(MainActivity.class, 10000) instanceof MainActivity);
		TextBook related = new TextBook();
		related.setTextBookId("jt2");
		related.setBookType(0);
		new TextBookSQLiteDatabase(j.host.app).insertTextBook(related);
		new File(Constant.DOWNLOADSPATH, "jt2").mkdirs();
		new TextBookSQLiteDatabase(j.host.app).updateTextBookColumnItem("relatedId", "jt2", j.book);
		j.openReader().mGeneralButtonBar.getmGridview().onItemImageClickListenter(R.drawable.generalbtn_epub_a);
		assertEquals("未找到关联资源", AppHost.lastToast());
	}

	/** The region capture keeps what lies in its box when the box is double-tapped, as a record of the page. */
	@Test
	public void regionCaptureSavesItsBoxOnADoubleTap() throws Exception {
		ReaderActivity reader = j.openReader();
		reader.mGeneralButtonBar.getmGridview().onItemImageClickListenter(R.drawable.generalbtn_printscreen_a);
		ScreenShotSelectView box = find(reader.getWindow().getDecorView(), ScreenShotSelectView.class);
		for (long t : new long[] { 1000, 1100 }) {
			box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 640, 0));
			box.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 400, 640, 0));
		}
		assertEquals("截图成功", AppHost.lastToast());
		assertNotNull(new EducationRecordDao(j.host.app).getEducationRecordByType("u1", j.book, 2));
	}

	/** The glossary's add form, a page of the app's assets, hands back a new word, which the list then shows. */
	@Test
	public void glossaryFormAddsAWord() throws Exception {
		ReaderActivity reader = j.openReader();
		new File(j.pkg, "JournalData/VocInfo").mkdirs(); // the book's folder of definitions
		reader.getReaderPageMenu().getPageTopMenu().findViewById(R.id.btn_glossary).performClick();
		Activity glossary = j.host.runUntil(GlossaryActivity.class, 2000);
		glossary.findViewById(R.id.btn_glossary_add).performClick();
		AddGlossaryWordDialog form = (AddGlossaryWordDialog) ShadowDialog.getLatestDialog();
		String page = shadowOf(find(form.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		j.host.app.getAssets().open(page.substring("file:///android_asset/".length())).close();
		// what the form page hands over when the word is saved
		form.setJsonData("{\"action\":{\"value\":\"save\"},\"glossary_head\":{\"value\":\"" + Base64.encode("river")
				+ "\"},\"glossary_content\":{\"value\":\"" + Base64.encode("a stream") + "\"}}");
		final ListView words = (ListView) glossary.findViewById(R.id.listview_glossary);
		j.await("word listed", () -> words.getCount() == 2);
		assertEquals("river", ((TextView) words.getAdapter().getView(1, null, words)
				.findViewById(R.id.txt_glossary_item_word)).getText().toString());
	}

	/** A video the quiz's summary page plays full screen, left by its return button, leaves the summary page shown. */
	@Test
	public void leavingAFullScreenVideoKeepsTheQuizPage() throws Exception {
		j.write("JournalData/Page/p_1/V.cebx", "box 0 0 192 256\naction q.exfc\n");
		j.write("JournalData/Page/p_1/q.exfc", "<plist><dict><key>Function_Type</key><string>QUIZ</string>"
				+ "<key>ID</key><string>1</string><key>Bound_Box</key><string>10,20,100,80</string><key>Index_Loc</key>"
				+ "<string>quiz/q1</string><key>Logo_Loc</key><string>Page/p_1/V.jpg</string></dict></plist>");
		j.write("JournalData/quiz/q1/data.json", "{\"name\":\"Plants\",\"questions\":[{\"id\":\"1\",\"name\":\"Q1\"}]}");
		ReaderActivity reader = j.openReader();
		find(reader.getReaderLayout(), QuizView15.class).getChildAt(0).performClick();
		QuizActivity quiz = (QuizActivity) j.host.runUntil(QuizActivity.class, 2000);
		// the quiz page, then its summary, as the web view goes from one to the other
		String summary = "file:///android_asset/SupportForQuiz/student/summary.html";
		shadowOf(quiz.mWebView).pushEntryToHistory("file:///android_asset/SupportForQuiz/student/exam.html");
		shadowOf(quiz.mWebView).pushEntryToHistory(summary);
		View video = new View(quiz);
		shadowOf(quiz.mWebView).getWebChromeClient().onShowCustomView(video, () -> { });
		((ViewGroup) video.getParent()).getChildAt(1).performClick(); // its return button
		j.host.step();
		assertFalse(quiz.mWebView.inCustomView());
		assertEquals(summary, quiz.mWebView.getUrl());
	}

	/**
	 * Homework: a quiz answered on page 1, in the first of two units, is kept when the reader is
	 * left, and the way back to the shelf uploads it as that unit's homework of the signed-in account.
	 */
	@Test
	public void quizAnswerIsUploadedAsHomeworkOnTheWayBackToTheShelf() throws Exception {
		String unit = "<dict><key>IsAd</key><false/><key>ArticleTitle</key><string>L%1$s</string><key>ArticleChannel</key><string>Unit %1$s</string>"
				+ "<key>ArticlePageNumList</key><string>%2$s</string></dict>";
		j.write("JournalData/Doc/DocInfo.xml", "<plist><dict><key>ChannelList</key><array>"
				+ "<dict><key>ChannelTitle</key><string>Unit 1</string><key>PageNum</key><string>1</string></dict>"
				+ "<dict><key>ChannelTitle</key><string>Unit 2</string><key>PageNum</key><string>3</string></dict>"
				+ "</array><key>StructInfo</key><array>" + String.format(unit, 1, "1 2") + String.format(unit, 2, "3")
				+ "</array></dict></plist>");
		j.write("JournalData/Page/p_1/V.cebx", "box 0 0 192 256\naction q.exfc\n");
		j.write("JournalData/Page/p_1/q.exfc", "<plist><dict><key>Function_Type</key><string>QUIZ</string>"
				+ "<key>ID</key><string>1</string><key>Bound_Box</key><string>10,20,100,80</string><key>Index_Loc</key>"
				+ "<string>quiz/q1</string><key>Logo_Loc</key><string>Page/p_1/V.jpg</string></dict></plist>");
		j.write("JournalData/quiz/q1/data.json", "{\"name\":\"Plants\",\"questions\":[{\"id\":\"1\",\"name\":\"Q1\"}]}");
		j.host.account("13812340032", "secret32");
		j.host.login("13812340032", "secret32");
		assertTrue(j.host.runUntil(MainActivity.class, 10000) instanceof MainActivity);
		ReaderActivity reader = j.openReader();
		find(reader.getReaderLayout(), QuizView15.class).getChildAt(0).performClick();
		QuizActivity quiz = (QuizActivity) j.host.runUntil(QuizActivity.class, 2000);
		// what the quiz page hands over when the reader submits
		String answers = android.util.Base64.encodeToString("[{\"question_id\":\"1\",\"response_summary\":\"A\"}]"
				.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
		quiz.setJsonData("{\"quiz_id\":{\"value\":\"q1\"},\"quiz_attempt\":{\"value\":\"80\"},"
				+ "\"question_attempt\":{\"value\":\"" + answers + "\"}}");
		quiz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		quiz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		j.host.run(300);
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		j.host.run(300);
		j.host.top().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		j.await("homework uploaded", () -> !PlatformServer.uploads("homework").isEmpty());
		String sent = PlatformServer.uploads("homework").get(0).get("resultSet").getAsString();
		assertTrue(sent, sent.contains("\"hworkName\":\"Unit 1\"") && sent.contains("\"answerIds\":\"A\""));
	}
}
