/*
 * Drives the store screens of the app under Robolectric. Before each test, signIn starts a
 * PlatformServer in a fresh temporary folder, points the app at it, registers a new phone account
 * over HTTP and logs in through the real login screen. Each test then builds the activity it needs
 * straight from an intent and calls waitFor, which advances the main looper until the expected
 * text or state appears. The helpers find text and clickable views by walking the view tree, and
 * read the intents an activity started from its shadow. get and post query the server directly to
 * check what it stored for the signed-in account.
 */
package com.galvovex.dps.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.galvovex.dps.AppHost;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.main.cart.CartPayActivity;
import com.galvovex.dps.main.category.CategoryBookListActivity;
import com.galvovex.dps.main.my.OrderActivity;
import com.galvovex.dps.main.widget.CategorySecondLevelView;
import com.galvovex.platformstub.PlatformServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The store's jobs, from a signed-in start, against the platform stand-in (catalogue: stubs/platform). */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

	/**
	 * Every check on this title goes through shows, which matches by contains, so a row whose text
	 * holds this title with more around it also passes.
	 */
	private static final String BOOK = "数学分析导论"; // goods 101 (uuid g-101), category 21, recommended

	/**
	 * Set once per test by signIn; get sends it as loginName, so the cart, favourites and orders
	 * read back belong to this test's account only.
	 */
	private String phone;

	@Before
	public void signIn() throws Exception {
		// The instance itself is discarded; only what its constructor sets up remains.
		new AppHost(); // the phone: its card mounted with free space, its device id
		// Granted through the application's shadow, so any check of these permissions during login
		// or the store screens finds them already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		// A call to the activity manager for its running tasks now returns this single task, whose
		// base and top activity are both MainActivity.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		// Created before the first activity starts; mkdirs returns false without failing if the
		// folder already exists.
		new File(Environment.getExternalStorageDirectory(), "kfysy").mkdirs();
		// Each test hands the server a new folder from Files.createTempDirectory, so nothing from
		// an earlier test's folder is reused.
		PlatformServer.start(Files.createTempDirectory("store").toFile());
		PlatformServer.pointApp(RuntimeEnvironment.getApplication());
		// An 11-digit number: "137" plus the last eight digits of nanoTime, zero-padded. For
		// example, a nanoTime of 1234567890123 gives 67890123 and the phone 13767890123, and a
		// nanoTime of 5 gives 13700000005.
		phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
		// post fails the test on any status other than 200, so registration stops here if either
		// call is refused.
		post("http://cloud.example/userCenter/SingleVersion", "itname=phonevalidatenew", "phone=" + phone, "sendtype=0");
		// The code passed here is the one PlatformServer.smsCode returns for this phone, read only
		// after the validation post has been sent.
		post("http://cloud.example/userCenter/SingleVersion", "itname=phoneregistnew", "phone=" + phone, "pwd=secret",
				"code=" + PlatformServer.smsCode(phone));
		// setup() takes the login screen through create, start, resume and visible, so its fields
		// exist before they are filled.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_activate)).setText(phone);
		((EditText) login.findViewById(R.id.password_activate)).setText("secret");
		login.findViewById(R.id.loginBtn_activate).performClick();
		// started drops every intent that does not name MainActivity and leaves the matching one
		// queued. No test builds this MainActivity; each test that needs one builds its own.
		waitFor("main tabs after login", () -> started(login, MainActivity.class) != null);
	}

	@Test
	public void homePageShowsBannerAndModulesFromTheServer() {
		// The home page loads asynchronously, so the wait needs both a module view added and the
		// title text shown somewhere on the screen.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("home modules", () -> ((ViewGroup) main.findViewById(R.id.module_layout)).getChildCount() > 0 && shows(main, BOOK));
	}

	@Test
	public void aCategoryListsItsBooks() {
		// The list reads the category from tagId; 21 is the category BOOK belongs to.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CategoryBookListActivity.class)
				.putExtra("tagId", 21).putExtra("title", "理科");
		Activity list = Robolectric.buildActivity(CategoryBookListActivity.class, i).setup().get();
		waitFor("books of category 21", () -> shows(list, BOOK));
	}

	/**
	 * Two separate screens: one opened with a keyword runs the search at once, and one opened with
	 * no extras shows the hot keys.
	 */
	@Test
	public void searchShowsHotKeysAndFindsByKeyword() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra("from", "CategoryRecommendFragment").putExtra("search", "数学");
		Activity search = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
		waitFor("search result", () -> shows(search, BOOK));
		Activity keys = Robolectric.buildActivity(SearchActivity.class).setup().get();
		waitFor("hot search keys", () -> ((ViewGroup) keys.findViewById(R.id.hot_flowlayout)).getChildCount() > 0);
	}

	@Test
	public void goodsDetailAddsToCartAndFavourites() throws Exception {
		// openDetail has already waited until the detail shows BOOK, so the buttons below act on
		// loaded goods.
		Activity detail = openDetail();
		detail.findViewById(R.id.tv_bottommenu_add_cart).performClick();
		// Any toast is enough here; the test does not check the toast's text. The cart's content
		// is checked against the server below.
		waitFor("cart answer", () -> ShadowToast.getTextOfLatestToast() != null);
		detail.findViewById(R.id.rl_bottommenu_favor).performClick();
		waitFor("favourite stored", () -> get("getMyCollectionList.do").contains("g-101"));
		// Checked without waiting, because the favourite's wait above gives the add-to-cart
		// request time to reach the server.
		assertTrue(get("getTbMobileCartByUserName.do").contains("g-101"));
	}

	@Test
	public void buyNowMakesAnUnpaidOrderThatOrdersListsUntilPaid() throws Exception {
		// openDetail returns the goods detail screen of goods 101, not the main tabs.
		Activity main = openDetail();
		main.findViewById(R.id.tv_bottommenu_buy).performClick();
		waitFor("payment page", () -> started(main, CartPayActivity.class) != null);
		// The payment screen is not built; its intent alone carries the order number the server
		// created.
		String orderNo = started(main, CartPayActivity.class).getStringExtra("orderId");
		assertNotNull(orderNo);
		assertFalse(PlatformServer.isOrderPaid(orderNo));

		// The static starter records an intent on main's shadow, and started reads it back, so the
		// built OrderActivity gets exactly the extras the app would pass.
		OrderActivity.startActivity(main, 2);
		Activity unpaid = Robolectric.buildActivity(OrderActivity.class, started(main, OrderActivity.class)).setup().get();
		waitFor("unpaid order listed", () -> shows(unpaid, orderNo));
		// The same screen switches tabs, and the wait needs the unpaid order gone from the paid
		// list.
		unpaid.findViewById(R.id.order_tab_paid).performClick();
		waitFor("paid tab without the unpaid order", () -> !shows(unpaid, orderNo));

		// The server marks the order paid directly; no payment screen is involved.
		assertTrue(PlatformServer.markOrderPaid(orderNo));
		// A new screen opened on type 1 reloads from the server and lists the order as paid and
		// awaiting review.
		Activity paid = Robolectric.buildActivity(OrderActivity.class,
				new Intent(main, OrderActivity.class).putExtra("type", 1)).setup().get();
		waitFor("paid order listed", () -> shows(paid, orderNo) && shows(paid, "待评价"));
	}

	@Test
	public void homeMoreListsAndBannerTopicShowTheirGoods() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("home modules", () -> ((ViewGroup) main.findViewById(R.id.module_layout)).getChildCount() > 0 && shows(main, BOOK));
		// Each pair is a module's title on the home page and a goods title its "more" list must
		// show.
		String[][] more = {{"新书上架", "大学物理讲义"}, {"课程资源", "英语听力训练"}, {"推荐资源", "古诗词赏析"}, {"猜你喜欢", "程序设计基础（纸质）"}};
		for (String[] m : more) {
			// Climbs from the title text up its parents until a view holds the module's "more"
			// button.
			View module = find(main.getWindow().getDecorView(), m[0]);
			while (module.findViewById(R.id.topmenu_right_layout) == null) {
				module = (View) module.getParent();
			}
			module.findViewById(R.id.topmenu_right_layout).performClick();
			// Activity.class accepts whatever class the started intent names.
			Activity list = follow(main, Activity.class);
			waitFor(m[0] + " more list", () -> shows(list, m[1]));
		}
		// Clicks the first shown view inside the banner that has a click listener.
		clickable(((ViewGroup) main.findViewById(R.id.bannerview))).performClick();
		Activity topic = follow(main, TopicActivity.class);
		waitFor("banner topic", () -> shows(topic, "专题") && shows(topic, "大学物理讲义"));
	}

	/** A home card, and a search result, opens the detail screen of its goods' kind. */
	@Test
	public void homeCardsAndSearchResultsOpenTheirGoodsOwnDetail() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("home modules", () -> shows(main, BOOK) && shows(main, "英语听力训练") && shows(main, "程序设计基础（纸质）"));
		// Each pair is a card's title and the detail class its tap must start; the three titles
		// are three different kinds of goods.
		String[][] cards = {{BOOK, GoodsDetailActivity.class.getName()}, {"英语听力训练", PaperDetailActivity.class.getName()},
				{"程序设计基础（纸质）", PaperGoodsDetailActivity.class.getName()}};
		for (String[] card : cards) {
			tap(main.getWindow().getDecorView(), card[0]);
			// getNextStartedActivity removes the intent it returns, so each tap's start has to be
			// the next one queued.
			assertEquals(card[0], card[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		Activity search = Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SearchActivity.class).putExtra("from", "CategoryRecommendFragment").putExtra("search", "程序")).setup().get();
		waitFor("search result", () -> shows(search, "程序设计基础（纸质）"));
		tap(search.getWindow().getDecorView(), "程序设计基础（纸质）");
		assertEquals(PaperGoodsDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myCoursesListTheCoursesOfBoughtGoodsAndAllTheirResources() throws Exception {
		// Places an order for goods g-101 through the app's own cloud client rather than through a
		// screen, then reads orderNo from the JSON in the returned data.
		String orderNo = new org.json.JSONObject(((com.galvovex.dps.db.cloudplatforms.entity.CloudData) new com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils(
				RuntimeEnvironment.getApplication()).submitOrder(phone, "[{\"uuid\":\"g-101\"}]", "0", "", 1)).getData()).getString("orderNo");
		// Only after payment do the goods count as bought for the course list.
		PlatformServer.markOrderPaid(orderNo);
		Activity mine = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
		waitFor("my course", () -> shows(mine, "高等数学"));
		// Checked once the list has loaded, so an absent course means it is not listed at all.
		assertFalse(shows(mine, "程序设计"));
		mine.findViewById(R.id.topmenu_right_layout).performClick();
		Activity more = follow(mine, CourseMoreActivity.class);
		waitFor("all resources of the course", () -> shows(more, "高等数学-全部资源") && shows(more, BOOK) && shows(more, "大学物理讲义"));
	}

	/** The old course screen keeps the modules it loaded and shows them again without a connection. */
	@Test
	public void oldCourseScreenShowsItsLoadedModulesOffline() {
		Activity online = Robolectric.buildActivity(MyCourseOldActivity.class).setup().get();
		waitFor("modules from the server", () -> shows(online, "新书上架"));
		// A screen created after this finds no active network.
		shadowOf((ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity offline = Robolectric.buildActivity(MyCourseOldActivity.class).setup().get();
		// The offline screen can only show modules it kept from the online load above.
		waitFor("modules", () -> offline.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
		assertTrue(shows(offline, "新书上架"));
	}

	/** A category grid given a new list shows more of that list, not of the first one it had. */
	@Test
	public void categoryGridShowsMoreOfItsCurrentList() {
		CategorySecondLevelView grid = new CategorySecondLevelView(RuntimeEnvironment.getApplication());
		// Both callbacks are empty; the test looks only at the rows the grid shows.
		grid.setOnItemClickListener(new CategorySecondLevelView.OnItemClickListener() {
			public void onShowMoreClick(View clickedView) {
			}

			public void onTableClick(View rootView, View clickedView, int position) {
			}
		});
		List<String> cached = new ArrayList<>(), now = new ArrayList<>();
		// Twenty entries per list, numbered 0 to 19, so "show more" has rows beyond the first few
		// to reveal.
		for (int i = 0; i < 20; i++) {
			cached.add("旧机构" + i);
			now.add("新机构" + i);
		}
		grid.setTableData(cached);
		// Replaces the first list; the click below must expand this one.
		grid.setTableData(now);
		grid.findViewById(R.id.category_second_level_show_more).performClick();
		// Entry 19 is the last of the new list. shows matches by contains, so "旧机构" rules out
		// every entry of the old list.
		assertTrue(shows(grid, "新机构19") && !shows(grid, "旧机构"));
	}

	/** The old home page, left while its index still loads, ends without a crash. */
	@Test
	public void oldHomePageLeftWhileItsIndexLoads() throws Exception {
		ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).setup();
		// executePendingTransactions attaches the fragment now, so its loading starts before the
		// activity is torn down.
		page.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragmentOld()).commit();
		page.get().getSupportFragmentManager().executePendingTransactions();
		// Pause, stop and destroy run at once, while the index request is still open.
		page.pause().stop().destroy();
		// About two seconds of looper time and real time pass, so a late answer can arrive after
		// destroy. The test passes if nothing throws.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	@Test
	public void categoryTabLeadsToThirdLevelBookListsPublisherResourcesAnd22Plus() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_2).performClick();
		View pane = main.findViewById(R.id.frag_categoty_contect);
		waitFor("book categories", () -> find(pane, "理科") != null);
		tap(pane, "理科");
		Activity third = follow(main, com.galvovex.dps.main.category.thirdlevel.CategoryThirdLevelActivity.class);
		tap(third.getWindow().getDecorView(), "数学");
		Activity books = follow(third, CategoryBookListActivity.class);
		waitFor("books of the third level", () -> shows(books, BOOK) && !shows(books, "大学物理讲义"));

		android.widget.ListView left = (android.widget.ListView) main.findViewById(R.id.frag_category_lv_category_name);
		// Clicks the third entry of the left list, building its row view from the adapter because
		// the list may not have laid it out yet.
		left.performItemClick(left.getAdapter().getView(2, null, left), 2, 2);
		waitFor("publishers", () -> find(pane, "山川书局") != null);
		tap(pane, "山川书局");
		Activity cp = follow(main, com.galvovex.dps.main.category.CategoryRecommendResourceActivity.class);
		waitFor("the publisher's goods", () -> shows(cp, "英语听力训练") && !shows(cp, BOOK));
		// "22+" sits in the same pane as the publishers, so it is tapped there rather than on the
		// publisher screen.
		tap(pane, "22+");
		Activity plus = follow(main, com.galvovex.dps.main.category.Category22PlusBookListActivity.class);
		waitFor("22+ goods", () -> shows(plus, "大学物理讲义") && shows(plus, "程序设计基础（纸质）") && !shows(plus, BOOK));
	}

	@Test
	public void courseCategoriesLeadToACourseWithItsResourcesAndInformation() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_2).performClick();
		View pane = main.findViewById(R.id.frag_categoty_contect);
		android.widget.ListView left = (android.widget.ListView) main.findViewById(R.id.frag_category_lv_category_name);
		// The second entry of the left list leads to organisations instead of book categories.
		left.performItemClick(left.getAdapter().getView(1, null, left), 1, 1);
		waitFor("organisations", () -> find(pane, "数学系") != null);
		tap(pane, "数学系");
		Activity orgs = follow(main, com.galvovex.dps.main.category.thirdlevel.CategoryThirdLevelActivity.class);
		tap(orgs.getWindow().getDecorView(), "应用数学");
		Activity major = follow(orgs, com.galvovex.dps.main.category.thirdlevel.CategoryCourseThirdLevelActivity.class);
		waitFor("courses of the major", () -> find(major.getWindow().getDecorView(), "高等数学") != null);
		tap(major.getWindow().getDecorView(), "高等数学");
		Activity course = follow(major, com.galvovex.dps.main.category.CategoryCourseDetailActivity.class);
		waitFor("course resources", () -> shows(course, BOOK) && shows(course, "大学物理讲义"));
		// The same screen switches from resources to the course's information.
		course.findViewById(R.id.category_course_detail_information).performClick();
		waitFor("course information", () -> shows(course, "微积分基础课程。"));
	}

	@Test
	public void searchSortsByListingDate() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra("from", "CategoryRecommendFragment").putExtra("search", "星河");
		Activity search = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
		// The keyword matches all three goods. order checks the sequence on screen before and
		// after the fourth sort button.
		waitFor("search result", () -> order(search, BOOK, "大学物理讲义", "程序设计基础（纸质）"));
		search.findViewById(R.id.tv_sort_4).performClick();
		waitFor("newest first", () -> order(search, "大学物理讲义", BOOK, "程序设计基础（纸质）"));
	}

	/** The 22+ list's fourth sort button loads the goods again, newest first, and its spinner goes away. */
	@Test
	public void plusListFourthSortReloadsNewestFirst() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), com.galvovex.dps.main.category.Category22PlusBookListActivity.class)
				.putExtra("title", "22+");
		Activity plus = Robolectric.buildActivity(com.galvovex.dps.main.category.Category22PlusBookListActivity.class, i).setup().get();
		waitFor("22+ goods", () -> shows(plus, "大学物理讲义") && shows(plus, "程序设计基础（纸质）"));
		plus.findViewById(R.id.tv_sort_4).performClick();
		// Both conditions must hold together, so the wait covers the reload itself and not only
		// the old rows.
		waitFor("the list loaded newest first", () -> plus.findViewById(R.id.categoty_booklist_progress_bar).getVisibility() == View.GONE
				&& order(plus, "大学物理讲义", "程序设计基础（纸质）"));
	}

	@Test
	public void paperBookDetailShowsItsCommentsAndBuysThroughOrderConfirmation() throws Exception {
		// Goods 105 is the paper book; the detail reads it from the bookId extra.
		Activity detail = Robolectric.buildActivity(PaperGoodsDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PaperGoodsDetailActivity.class).putExtra("bookId", "105")).setup().get();
		waitFor("paper book", () -> shows(detail, "程序设计基础（纸质）"));
		detail.findViewById(R.id.tv_goodscomments_bad).performClick();
		waitFor("its bad comment", () -> shows(detail, "印刷模糊。"));
		detail.findViewById(R.id.rl_bottommenu_favor).performClick();
		waitFor("favourite stored", () -> get("getMyCollectionList.do").contains("g-105"));
		detail.findViewById(R.id.tv_bottommenu_buy).performClick();
		Activity confirm = follow(detail, com.galvovex.dps.main.cart.ConfirmOrderActivity.class);
		// Waits for the confirmation screen to show the total, postage included.
		waitFor("price with postage", () -> shows(confirm, "¥50.00"));
	}

	@Test
	public void paperDetailAddsToCartFavouritesAndBuys() throws Exception {
		Activity paper = Robolectric.buildActivity(PaperDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PaperDetailActivity.class).putExtra("bookId", "104")).setup().get();
		waitFor("paper detail", () -> shows(paper, "英语听力训练") && shows(paper, "配套音频的听力练习。"));
		paper.findViewById(R.id.tv_bottommenu_add_cart).performClick();
		waitFor("in the cart", () -> get("getTbMobileCartByUserName.do").contains("g-104"));
		paper.findViewById(R.id.rl_bottommenu_favor).performClick();
		waitFor("favourite stored", () -> get("getMyCollectionList.do").contains("g-104"));
		paper.findViewById(R.id.tv_bottommenu_buy).performClick();
		Activity pay = follow(paper, CartPayActivity.class);
		// The payment screen is built from the intent the detail started, so the total and order
		// number are the ones the app passed.
		assertEquals("19.90", pay.getIntent().getStringExtra("totalMoney"));
		assertFalse(PlatformServer.isOrderPaid(pay.getIntent().getStringExtra("orderId")));
	}

	/** The home page's degree-exam link lists the exams the server's index names under "学位考试". */
	@Test
	public void degreeExamLinkListsTheServerExams() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("home modules", () -> shows(main, BOOK));
		// The third app link on the home page.
		main.findViewById(R.id.iv_applink_3).performClick();
		Activity exams = follow(main, DegreeExamActivity.class);
		waitFor("the exams", () -> shows(exams, "学位英语考试"));
	}

	/** The filter of a category's list keeps the goods of the chosen resource type. */
	@Test
	public void categoryListFiltersByResourceType() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CategoryBookListActivity.class)
				.putExtra("tagId", 21).putExtra("title", "理科");
		Activity list = Robolectric.buildActivity(CategoryBookListActivity.class, i).setup().get();
		waitFor("books of category 21", () -> shows(list, BOOK) && shows(list, "大学物理讲义"));
		list.findViewById(R.id.tv_topmenu_right).performClick();
		// The filter opens in a popup window, and its content view is taken from the application's
		// shadow.
		View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(filter, "电子书");
		filter.findViewById(R.id.tv_sure).performClick();
		waitFor("e-books only", () -> shows(list, BOOK) && !shows(list, "大学物理讲义"));
	}

	/** With two banners on the category tab, a tap on the one shown opens the goods it links to. */
	@Test
	public void categoryBannerOfTwoOpensItsGoods() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_2).performClick();
		View pane = main.findViewById(R.id.frag_categoty_contect);
		// A one-element array lets the lambda below store the loop view it finds.
		com.galvovex.dps.main.widget.loopview.AdLoopView[] loop = new com.galvovex.dps.main.widget.loopview.AdLoopView[1];
		// Waits until a shown loop view exists with exactly the one banner the server gives.
		waitFor("the category banner", () -> (loop[0] = adLoop(pane)) != null && loop[0].getLoopData().items.size() == 1);
		com.galvovex.dps.main.widget.loopview.internal.LoopData two = new com.galvovex.dps.main.widget.loopview.internal.LoopData();
		for (String id : new String[] {"101", "102"}) {
			// ItemData is an inner class, so each item is created through the LoopData that holds
			// it.
			com.galvovex.dps.main.widget.loopview.internal.LoopData.ItemData item = two.new ItemData();
			// Reuses the loaded banner's image address, so both new items have a picture to show.
			item.imgUrl = loop[0].getLoopData().items.get(0).imgUrl;
			item.link = "book:" + id;
			item.type = "book";
			two.items.add(item);
		}
		// The loop now holds two items, linking to goods 101 and 102.
		loop[0].refreshData(two);
		waitFor("the banner pictures", () -> clickable(loop[0]) != null);
		clickable(loop[0]).performClick();
		// started finds the goods detail intent among everything the main screen started.
		assertNotNull(started(main, GoodsDetailActivity.class));
	}

	/**
	 * Depth-first search that returns the first AdLoopView still shown, skipping hidden ones such
	 * as a banner on another tab.
	 */
	private static com.galvovex.dps.main.widget.loopview.AdLoopView adLoop(View v) {
		if (v instanceof com.galvovex.dps.main.widget.loopview.AdLoopView && v.isShown()) {
			return (com.galvovex.dps.main.widget.loopview.AdLoopView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			com.galvovex.dps.main.widget.loopview.AdLoopView f = adLoop(((ViewGroup) v).getChildAt(i));
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Back from the results of a search started from the category page goes to the search history. */
	@Test
	public void backFromSearchResultsShowsTheHistory() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra("from", "CategoryRecommendFragment").putExtra("search", "数学");
		Activity search = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
		waitFor("search result", () -> search.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE && shows(search, BOOK));
		// Sends the back key straight to onKeyDown with a key-down event, as the system would
		// deliver it.
		search.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		waitFor("hot search keys", () -> ((ViewGroup) search.findViewById(R.id.hot_flowlayout)).getChildCount() > 0);
		assertEquals(View.VISIBLE, search.findViewById(R.id.history_layout).getVisibility());
		// The screen stays open after back, showing its history instead of closing.
		assertFalse(search.isFinishing());
	}

	/** A "guess you like" list that loaded while its screen was away shows without the loading overlay on return. */
	@Test
	public void guessLikeListLoadedWhileAwayShowsWithoutLoadingOverlay() {
		org.robolectric.android.controller.ActivityController<GuessLikeModuleMoreActivity> c =
				Robolectric.buildActivity(GuessLikeModuleMoreActivity.class).create().start().resume();
		// Stopped before visible() ever ran, so the list can finish loading while the screen is
		// away.
		c.pause().stop(); // left before its window showed
		Activity more = c.get();
		// Any adapter view in the window with at least one row counts.
		waitFor("the list", () -> listed(more.getWindow().getDecorView()));
		// The return path: restart, start, resume, then the window shown for the first time.
		c.restart().start().resume().visible();
		assertEquals(View.GONE, more.findViewById(R.id.progress_layout).getVisibility());
	}

	/** Whether a list in the view holds rows. */
	private static boolean listed(View v) {
		// An adapter view with rows is enough; other views are searched depth-first through their
		// children.
		if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null
				&& ((android.widget.AdapterView<?>) v).getAdapter().getCount() > 0) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (listed(((ViewGroup) v).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	private Activity openDetail() {
		// bookType 2 is passed along with goods id 101 to the detail screen.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class)
				.putExtra("bookId", "101").putExtra("bookType", 2);
		Activity detail = Robolectric.buildActivity(GoodsDetailActivity.class, i).setup().get();
		waitFor("goods detail", () -> shows(detail, BOOK));
		return detail;
	}

	/** The activity the app started from the given one, created as the phone would. */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// A one-element array lets the lambda keep the intent it took from the queue.
		Intent[] next = new Intent[1];
		// Each poll removes one started intent. Intents with no component, or naming MainActivity,
		// are dropped until another one arrives.
		waitFor("start of " + cls.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
				&& next[0].getComponent() != null && !next[0].getComponent().getClassName().equals(MainActivity.class.getName()));
		try {
			// Builds the class named in the intent, not cls; the cast then checks that the two
			// agree.
			return cls.cast(Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the screen shows the texts in this order. */
	private static boolean order(Activity a, String... texts) {
		// Every TextView's text, in tree order, whether shown or not.
		java.util.List<String> all = new java.util.ArrayList<>();
		collect(a.getWindow().getDecorView(), all);
		int at = -1;
		for (String t : texts) {
			// Exact matches only, unlike shows. A missing text gives -1, which fails the check
			// below.
			int i = all.indexOf(t);
			// Each text must come strictly after the previous one. For example, with texts [A, X,
			// B], order(A, B) sees 0 then 2 and passes, while order(B, A) sees 2 then 0 and fails.
			if (i <= at) {
				return false;
			}
			at = i;
		}
		return true;
	}

	/**
	 * Pre-order walk: a view's own text comes before its children's.
	 */
	private static void collect(View v, java.util.List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/**
	 * Returns the first shown TextView whose whole text equals the text, searching depth-first.
	 */
	private static View find(View v, String text) {
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * A view is checked before its children, so a clickable container wins over clickable views
	 * inside it.
	 */
	private static View clickable(View v) {
		if (v.isShown() && v.hasOnClickListeners()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = clickable(((ViewGroup) v).getChildAt(i));
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/** Taps the view showing the text: its list row, or the nearest view that takes clicks. */
	private static void tap(View root, String text) {
		// Climbs from the matching text view towards the root. If no shown view has exactly the
		// text, the loop never runs and the error below is thrown.
		for (View v = find(root, text); v != null; v = (View) v.getParent()) {
			// Checked before the view's own listener, so a list row is tapped as an item click
			// with its position and id.
			if (v.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("nothing to tap for " + text);
	}

	private static Intent started(Activity from, Class<?> target) {
		// Peeks first, so a matching intent stays queued and a second call returns it again.
		// Non-matching intents are removed by the loop's update step; an empty queue gives null.
		for (Intent i; (i = shadowOf(from).peekNextStartedActivity()) != null; shadowOf(from).getNextStartedActivity()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
				return i;
			}
		}
		return null;
	}

	private static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	/**
	 * Matches by contains and ignores visibility, so text in a hidden view also counts.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void waitFor(String what, BooleanSupplier done) {
		// Twenty seconds of real time per wait.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + ", last toast: " + ShadowToast.getTextOfLatestToast());
			}
			// Each round moves the looper's clock 20 ms and then sleeps 20 ms of real time, so
			// work on other threads, such as HTTP calls to the server, can finish and post its
			// results.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private String get(String path) {
		try {
			// Exceptions become AssertionError, so get can be called inside waitFor's lambdas,
			// which cannot throw checked exceptions.
			return post("http://cloud.example/clientInterface/x/" + path, "loginName=" + phone);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String post(String url, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (String p : pairs) {
			int eq = p.indexOf('=');
			// Keeps the key and its '=' as written and URL-encodes only the value in UTF-8; for
			// example, "code=12 34" is sent as "code=12+34". Pairs are joined with '&'.
			form.append(form.length() == 0 ? "" : "&").append(p, 0, eq + 1).append(URLEncoder.encode(p.substring(eq + 1), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Writing a body through a connection with output enabled turns the request into a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		// The status is checked before the body is read, so a failed call fails the test with its
		// status code.
		assertEquals(200, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
