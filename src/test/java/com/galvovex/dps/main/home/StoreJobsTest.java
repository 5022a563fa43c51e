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
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.main.cart.CartPayActivity;
import com.galvovex.dps.main.category.CategoryBookListActivity;
import com.galvovex.dps.main.my.OrderActivity;
import com.galvovex.platformstub.PlatformServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The store's jobs, from a signed-in start, against the platform stand-in (catalogue: stubs/platform). */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

	private static final String BOOK = "数学分析导论"; // goods 101 (uuid g-101), category 21, recommended

	private String phone;

	@Before
	public void signIn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		new File(Environment.getExternalStorageDirectory(), "kfysy").mkdirs();
		PlatformServer.start(Files.createTempDirectory("store").toFile());
		PlatformServer.pointApp(RuntimeEnvironment.getApplication());
		phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
		post("http://cloud.example/userCenter/SingleVersion", "itname=phonevalidatenew", "phone=" + phone, "sendtype=0");
		post("http://cloud.example/userCenter/SingleVersion", "itname=phoneregistnew", "phone=" + phone, "pwd=secret",
				"code=" + PlatformServer.smsCode(phone));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_activate)).setText(phone);
		((EditText) login.findViewById(R.id.password_activate)).setText("secret");
		login.findViewById(R.id.loginBtn_activate).performClick();
		waitFor("main tabs after login", () -> started(login, MainActivity.class) != null);
	}

	@Test
	public void homePageShowsBannerAndModulesFromTheServer() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("home modules", () -> ((ViewGroup) main.findViewById(R.id.module_layout)).getChildCount() > 0 && shows(main, BOOK));
	}

	@Test
	public void aCategoryListsItsBooks() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CategoryBookListActivity.class)
				.putExtra("tagId", 21).putExtra("title", "理科");
		Activity list = Robolectric.buildActivity(CategoryBookListActivity.class, i).setup().get();
		waitFor("books of category 21", () -> shows(list, BOOK));
	}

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
		Activity detail = openDetail();
		detail.findViewById(R.id.tv_bottommenu_add_cart).performClick();
		waitFor("cart answer", () -> ShadowToast.getTextOfLatestToast() != null);
		detail.findViewById(R.id.rl_bottommenu_favor).performClick();
		waitFor("favourite stored", () -> get("getMyCollectionList.do").contains("g-101"));
		assertTrue(get("getTbMobileCartByUserName.do").contains("g-101"));
	}

	@Test
	public void buyNowMakesAnUnpaidOrderThatOrdersListsUntilPaid() throws Exception {
		Activity main = openDetail();
		main.findViewById(R.id.tv_bottommenu_buy).performClick();
		waitFor("payment page", () -> started(main, CartPayActivity.class) != null);
		String orderNo = started(main, CartPayActivity.class).getStringExtra("orderId");
		assertNotNull(orderNo);
		assertFalse(PlatformServer.isOrderPaid(orderNo));

		OrderActivity.startActivity(main, 2);
		Activity unpaid = Robolectric.buildActivity(OrderActivity.class, started(main, OrderActivity.class)).setup().get();
		waitFor("unpaid order listed", () -> shows(unpaid, orderNo));
		unpaid.findViewById(R.id.order_tab_paid).performClick();
		waitFor("paid tab without the unpaid order", () -> !shows(unpaid, orderNo));

		assertTrue(PlatformServer.markOrderPaid(orderNo));
		Activity paid = Robolectric.buildActivity(OrderActivity.class,
				new Intent(main, OrderActivity.class).putExtra("type", 1)).setup().get();
		waitFor("paid order listed", () -> shows(paid, orderNo) && shows(paid, "待评价"));
	}

	private Activity openDetail() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class)
				.putExtra("bookId", "101").putExtra("bookType", 2);
		Activity detail = Robolectric.buildActivity(GoodsDetailActivity.class, i).setup().get();
		waitFor("goods detail", () -> shows(detail, BOOK));
		return detail;
	}

	private static Intent started(Activity from, Class<?> target) {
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
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + ", last toast: " + ShadowToast.getTextOfLatestToast());
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private String get(String path) {
		try {
			return post("http://cloud.example/clientInterface/x/" + path, "loginName=" + phone);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String post(String url, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (String p : pairs) {
			int eq = p.indexOf('=');
			form.append(form.length() == 0 ? "" : "&").append(p, 0, eq + 1).append(URLEncoder.encode(p.substring(eq + 1), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
