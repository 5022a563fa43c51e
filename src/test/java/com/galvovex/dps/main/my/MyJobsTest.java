/*
 * Tests the "my" tab and the screens it opens (favourites, history, shares, profile, downloads,
 * points, feedback, messages and notes) for one account that setUp creates and logs in through
 * AppHost. Most tests first put data on PlatformServer the way other parts of the app would, such
 * as a book detail view, a favourite, a share, a points record or an uploaded reading record. They
 * then open the screen and check what it lists. Small helpers post raw requests with the app's
 * network task, read a TextView's text, and search a view tree for a text or a WebView. host.run
 * gives background requests time to finish before each check.
 */
package com.galvovex.dps.main.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.main.shelf.refreshlib.library.PullToRefreshListView;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.sync.UploadEducationManager;
import com.galvovex.platformstub.PlatformServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.Reference;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The "my" tab and its screens for a user logged in through the app, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyJobsTest {

	/**
	 * The account every test uses; setUp registers it and logs it in before each test.
	 */
	private static final String PHONE = "13712340031";
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.account(PHONE, "secret31");
		host.login(PHONE, "secret31");
		// Every test starts with MainActivity on top, which the message and notes tests rely on
		// through host.top().
		assertTrue(host.runUntil(MainActivity.class, 10000) instanceof MainActivity);
	}

	@Test
	public void myTabCountsAndListsWhatTheUserKeptViewedAndShared() {
		// The user id the login stored in the "data" preferences, or "" when none is stored.
		String userId = host.app.getSharedPreferences("data", 0).getString("user_id", "");
		CloudPlatformsUtils cp = new CloudPlatformsUtils(host.app);
		// A detail view counts as history, addFavorGoods as a favourite, and the share post as a
		// share, so each total on the tab reads "1".
		cp.getBookDetailInfo("101", PHONE);
		cp.addFavorGoods(userId, "g-102", "2");
		// what the goods menu posts after a share
		send(NetworkTask.GET, "http://cloudacademy.example/clientInterface/share/saveShareRecord.do?loginName=" + PHONE
				+ "&resourceUuid=g-103&resourceType=2&originType=2&platformType=1");
		// the tab's fragment on its own host: the main screen's pager would also build the shelf
		FragmentActivity tab = (FragmentActivity) host.open(new Intent(host.app, FragmentActivity.class));
		// MyFragment is added straight into android.R.id.content of a bare FragmentActivity, and
		// host.run lets its loads finish.
		tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment()).commit();
		host.run(1000);
		assertEquals("1", text(tab, R.id.my_favorite_total));
		assertEquals("1", text(tab, R.id.my_history_total));
		assertEquals("1", text(tab, R.id.my_share_total));
		// the welcome message of the registration is unread
		assertEquals(View.VISIBLE, tab.findViewById(R.id.my_msg_image).getVisibility());
		// Each row opens its list screen, which must show the matching book title.
		assertShows(tab, R.id.my_favorite, "大学物理讲义");
		assertShows(tab, R.id.my_history, "数学分析导论");
		assertShows(tab, R.id.my_share, "古诗词赏析");
	}

	/** A long press on a favourite and "删除": the server drops it and the list, read again, no longer shows it. */
	@Test
	public void aDeletedFavouriteLeavesTheList() {
		String userId = host.app.getSharedPreferences("data", 0).getString("user_id", "");
		new CloudPlatformsUtils(host.app).addFavorGoods(userId, "g-102", "0");
		Activity favourites = host.open(new Intent(host.app, FavoriteActivity.class));
		host.run(1000);
		assertTrue(host.texts().contains("大学物理讲义"));
		ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.my_favorite_list)).getRefreshableView();
		// The first data row comes after the list's header views, so its position is the header
		// count, which is also used as the id.
		int row = list.getHeaderViewsCount();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
		host.run(1500);
		assertFalse(host.texts().contains("大学物理讲义"));
		// No failure toast either, so the delete succeeded on the server as well as vanishing from
		// the reloaded list.
		assertFalse(ShadowToast.showedToast("操作失败！"));
	}

	@Test
	public void userInfoChangesNicknameAndUploadsAvatar() throws Exception {
		Activity info = host.open(new Intent(host.app, UserInfoActivity.class));
		host.run(500);
		info.findViewById(R.id.my_nike_name).performClick();
		// The nickname dialog is the latest dialog; its edit field and "确认" button are found
		// inside its window.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.txt_edit_item1)).setText("小林");
		find(dialog, "确认").performClick();
		host.run(1000);
		assertEquals("修改成功", AppHost.lastToast());
		// the gallery hands back a picture, the crop app writes the cropped one
		info.findViewById(R.id.my_user_img).performClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "选择本地图片").performClick();
		// The gallery pick is captured so receiveResult can answer it as the gallery would.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		// A 32x32 JPEG at quality 90 is written first, so the returned Uri points to a real image.
		File picture = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Answering the pick must start the crop activity, which is answered in turn with
		// RESULT_OK and no data.
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		host.run(1500);
		// the profile, read again from the server, carries the new name and the uploaded face
		host.top().finish();
		host.run(200);
		Activity again = host.open(new Intent(host.app, UserInfoActivity.class));
		host.run(1000);
		assertEquals("小林", text(again, R.id.my_nike_name));
		// MyFragment.userBean holds the profile the reopened screen loaded; its face path is also
		// the failure message.
		assertTrue(MyFragment.userBean.face, MyFragment.userBean.face.endsWith(".jpg"));
	}

	/** A download paused on the shelf stays in "my downloads", whose start-all takes it to the end. */
	@Test
	public void myDownloadsListsAPausedDownloadAndStartsItAgain() throws Exception {
		// a book of the user's shelf whose file the server stand-in holds
		File stored = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(PlatformServer.class, "platform"), "dataDir");
		// 1 << 19 = 524288 bytes, large enough that the download is still running when it passes
		// 20%.
		Files.write(new File(stored, "long31.epub").toPath(), new byte[1 << 19]);
		String url = "http://cloud.example/uploads/long31.epub";
		TextBook book = new TextBook();
		book.setTextBookId("long31");
		book.setTextBookName("长篇");
		book.setLocalBookName("long31");
		book.setBookType(2);
		book.setDownloadType(1);
		book.setFileUrl(url);
		book.setMainxml("rs");
		// Inserting the book into the textbook table is what lets the downloads screen list it.
		new TextBookSQLiteDatabase(host.app).insertTextBook(book);
		// The book type 2 given above also selects the folder through getBookLocalPath(2).
		File target = new File(FileHelper.getBookLocalPath(2) + "long31.epub");
		// the app's book folder is a fixed path that outlives a run
		target.delete();
		// the shelf's tap on the book starts its download, a second tap while it runs pauses it
		CountDownLatch paused = new CountDownLatch(1);
		DownloadListener shelf = new DownloadListener() {
			// tapped makes the second startDownload, which pauses, happen only once, however many
			// progress calls follow.
			private boolean tapped;

			@Override
			public void downloading(int percent) {
				// Calling startDownload again for the running URL and path acts as the shelf's
				// second tap.
				if (percent >= 20 && !tapped) {
					tapped = true;
					DownloadFileManager.getInstance().startDownload(url, target.getPath(), this);
				}
			}

			@Override
			public void pause() {
				paused.countDown();
			}
		};
		DownloadFileManager.getInstance().startDownloadBook(url, target.getPath(), shelf);
		// pause() is called from the download's thread; the test waits at most 10 s for it.
		assertTrue(paused.await(10, TimeUnit.SECONDS));
		Activity downloads = host.open(new Intent(host.app, MyDownloadActivity.class));
		// One entry, the paused book, and the button offers to start all.
		assertEquals(1, ((GridView) downloads.findViewById(R.id.ll_shelf)).getAdapter().getCount());
		assertEquals("全部开始", text(downloads, R.id.book_order));
		downloads.findViewById(R.id.book_order).performClick();
		// Steps the host up to 100 times until the file reaches its full 524288 bytes.
		for (int i = 0; i < 100 && target.length() < 1 << 19; i++) {
			host.step();
		}
		assertEquals(1 << 19, target.length());
		// Keeps the listener strongly reachable until here, so it cannot be collected while the
		// resumed download may still report to it.
		Reference.reachabilityFence(shelf);
	}

	@Test
	public void pointsShowTotalDetailAndRules() {
		// what the shelf posts when a book has been downloaded
		send(NetworkTask.POST, "http://integration.example/clientInterface/tbIntergrationController/addIntergration.do",
				"loginName=" + PHONE, "intergrationCode=downloadGet", "goodsUuid=g-103", "goodsName=古诗词赏析");
		Activity points = host.open(new Intent(host.app, MyIntegration.class));
		host.run(1500);
		assertEquals("1", text(points, R.id.tvIntegrationNum));
		assertTrue(host.texts().toString(), host.texts().contains("古诗词赏析"));
		assertTrue(host.texts().contains("+1"));
		// The rules page is the first WebView found anywhere in the window, with the URL it loaded
		// last.
		assertEquals("http://portal.reader.example/clientInterface/tbIntergrationRuleController/showIntergrationRule.do",
				shadowOf(webView(points.getWindow().getDecorView())).getLastLoadedUrl());
	}

	@Test
	public void feedbackIsSentAndTheScreenCloses() {
		Activity feedback = host.open(new Intent(host.app, FeedbackActivity.class));
		// With the field empty, the screen only shows a toast and stays open; with text, it
		// submits and closes itself.
		feedback.findViewById(R.id.my_opt).performClick();
		assertEquals("请输入反馈意见!", AppHost.lastToast());
		((EditText) feedback.findViewById(R.id.my_feedback_tv)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.my_opt).performClick();
		host.run(1500);
		assertEquals("提交成功!", AppHost.lastToast());
		assertTrue(feedback.isDestroyed());
	}

	/** The home screen's message button: the server's messages count as unread notices, which their own list shows. */
	@Test
	public void messageCentreCountsTheServerNoticesAndListsThem() {
		// The top activity is the MainActivity from setUp, whose right top-menu button opens the
		// message centre.
		host.top().findViewById(R.id.tv_topmenu_right).performClick();
		Activity centre = host.runUntil(MessageActivity.class, 2000);
		host.run(1000);
		View notices = centre.findViewById(R.id.my_msg_note);
		// The registration's welcome message counts as one unread notice.
		assertEquals("1", ((TextView) notices.findViewById(R.id.my_notice_num)).getText().toString());
		notices.performClick();
		assertTrue(host.runUntil(MessageListActivity.class, 2000) instanceof MessageListActivity);
		assertTrue(host.texts().toString(), host.texts().contains("欢迎"));
	}

	/** A book with uploaded reading records is listed under notes; not on the phone, it leads to the main screen's shelf. */
	@Test
	public void notesListTheRecordedBookAndLeadBackToTheShelf() throws Exception {
		Activity main = host.top();
		String userId = host.app.getSharedPreferences("data", 0).getString("user_id", "");
		// what the journal reader's sync uploads for a record of goods 101
		File zip = new File(host.app.getCacheDir(), "record31.zip");
		// A fixed 22-byte file is uploaded as the record zip; uploadZip returns true when the
		// upload succeeds.
		Files.write(zip.toPath(), new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		assertTrue(new UploadEducationManager(host.app, userId, "g-101", "数学分析导论")
				.uploadZip(zip, EducationRecord.getNewRecord(userId, "g-101", 1, "", 1, "")));
		Activity notes = host.open(new Intent(host.app, NotesActivity.class));
		host.run(1000);
		ListView list = ((PullToRefreshListView) notes.findViewById(R.id.my_note_list)).getRefreshableView();
		assertTrue(host.texts().toString(), host.texts().contains("数学分析导论"));
		int row = list.getHeaderViewsCount();
		// Clicks the first data row, past the headers; the book is not on the phone, so a dialog
		// offers the shelf.
		list.performItemClick(list.getChildAt(row), row, row);
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去书架下载").performClick();
		host.run(1000);
		assertEquals(main, host.top());
		// Choosing the shelf finishes the notes screen and leaves MainActivity on top, with its
		// pager on page 2.
		assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
	}

	@Test
	public void browseHistoryIsClearedOnTheServer() {
		new CloudPlatformsUtils(host.app).getBookDetailInfo("101", PHONE);
		Activity history = host.open(new Intent(host.app, HistoryActivity.class));
		host.run(1000);
		assertTrue(host.texts().contains("数学分析导论"));
		// my_opt clears the history after confirmation; a reopened screen must then list nothing
		// from the server.
		history.findViewById(R.id.my_opt).performClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
		host.run(1000);
		history.finish();
		host.run(200);
		host.open(new Intent(host.app, HistoryActivity.class));
		host.run(1000);
		assertFalse(host.texts().contains("数学分析导论"));
	}

	/** A pull down the history taken back up past where it began and let go: the list is not reloaded. */
	@Test
	public void historyPulledDownThenBackPastItsStartDoesNotRefresh() {
		new CloudPlatformsUtils(host.app).getBookDetailInfo("101", PHONE);
		Activity history = host.open(new Intent(host.app, HistoryActivity.class));
		host.run(1000);
		PullToRefreshListView pull = (PullToRefreshListView) history.findViewById(R.id.my_history_list);
		// A down at y=150 and a move to 200 pull 50 px down, a move to -100 goes back past the
		// start, and the up there must not trigger a refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 150, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 100, -100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 100, -100, 0));
		assertFalse(pull.isRefreshing());
	}

	/**
	 * Runs the app's HttpClientNetworkTask with the method and the URL followed by its params,
	 * then gives it 500 ms to finish.
	 */
	private void send(String method, String... urlAndParams) {
		NetworkTask task = new HttpClientNetworkTask(method);
		task.execute(urlAndParams);
		host.run(500);
	}

	/**
	 * The row's screen is finished afterwards, so the next row starts from the tab again.
	 */
	private void assertShows(Activity tab, int row, String text) {
		tab.findViewById(row).performClick();
		host.run(1000);
		List<String> shown = host.texts();
		assertTrue(shown.toString(), shown.contains(text));
		host.top().finish();
		host.run(200);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search for the first TextView (buttons included) whose text equals the given
	 * one; returns null when there is none.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The same depth-first search, returning the first WebView or null.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
