package com.galvovex.dps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.login.LoginActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: launcher, splash, login online against the server stand-in, main tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartJobsTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@Test
	public void launcherShowsSplashCountdownThenLogin() {
		assertTrue(host.launch() instanceof SplashActivity);
		String counted = "";
		for (int i = 0; i < 200 && !(host.top() instanceof LoginActivity); i++) {
			host.step();
			if (host.top() instanceof SplashActivity) {
				counted += host.texts();
			}
		}
		assertTrue(counted, counted.contains("跳过3") && counted.contains("跳过1"));
		assertTrue(host.top() instanceof LoginActivity);
	}

	@Test
	public void loginWithServerAccountReachesMainTabs() {
		host.account("13812340001", "secret1");
		Activity login = host.login("13812340001", "secret1");
		Activity main = host.runUntil(MainActivity.class, 10000);
		assertTrue(String.valueOf(AppHost.lastToast()), main instanceof MainActivity);
		assertTrue(login.isDestroyed());
		host.run(2000);
		List<String> texts = host.texts();
		for (String tab : new String[] { "首页", "分类", "书架", "购物车", "我的" }) {
			assertTrue(texts.toString(), texts.contains(tab));
		}
		assertEquals("13812340001", main.getSharedPreferences("data", 0).getString("login_name", ""));
	}

	/** On a pad-size screen the login reaches the pad home, which shows the server's modules. */
	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void loginOnAPadReachesThePadHome() {
		try {
			host.account("13812340003", "secret3");
			host.login("13812340003", "secret3");
			Activity main = host.runUntil(MainActivity.class, 10000);
			assertTrue(String.valueOf(AppHost.lastToast()), main instanceof MainActivity && DPSApplication.isPadTemp);
			host.run(2000);
			assertTrue(host.texts().toString(), host.texts().contains("数学分析导论"));
		} finally {
			// the app sets it at its start on a pad and nowhere resets it; the next test starts a phone
			DPSApplication.isPadTemp = false;
		}
	}

	/** Started again once signed in, the app passes the login screen to the main tabs. */
	@Test
	public void signedInUserStartingAgainGoesStraightToMainTabs() {
		host.account("13812340004", "secret4");
		host.login("13812340004", "secret4");
		Activity main = host.runUntil(MainActivity.class, 10000);
		main.finish();
		host.run(200);
		host.launch();
		assertTrue(host.runUntil(MainActivity.class, 10000) instanceof MainActivity);
		assertTrue(host.top() != main);
	}

	@Test
	public void wrongPasswordStaysOnLoginWithServerMessage() {
		host.account("13812340002", "secret2");
		host.login("13812340002", "wrong22");
		host.run(3000);
		assertTrue(host.top() instanceof LoginActivity);
		assertEquals("用户名或密码错误", AppHost.lastToast());
	}
}
