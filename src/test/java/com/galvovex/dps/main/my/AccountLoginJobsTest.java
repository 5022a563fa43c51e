/*
 * Runs the account flows end to end through real screens hosted by AppHost. It covers registration
 * by phone and SMS code on the newer and the older register screens, password reset, logout, the
 * agreement and privacy pages, web login by a scanned QR code, and the first-run guide. setUp
 * builds a fresh AppHost for each test. Tests that need an existing account create it with
 * host.account and log in through the login screen with host.login. SMS codes come straight from
 * PlatformServer, and host.run and runUntil advance time until a toast or the expected top
 * activity appears. Two helpers split the older register screen into its phone step and its
 * code-and-password step, so the register and reset tests share them.
 */
package com.galvovex.dps.main.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.HttpsTestRunner;
import com.galvovex.dps.base.code.CaptureActivity;
import com.galvovex.dps.base.guide.GuideActivity;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.base.login.PrivacyActivity;
import com.galvovex.dps.base.register.RegisterActivity;
import com.galvovex.dps.base.register.RegisterActivity3;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.platformstub.PlatformServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Account and "my" through the login screen, against the server stand-in. */
@RunWith(HttpsTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountLoginJobsTest {

	/**
	 * New for each test; it opens activities, fills the login screen, and reports the top
	 * activity, the last toast and the visible texts.
	 */
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@Test
	public void registerByPhoneAndSmsCodeThenLogIn() {
		// Permissions are granted before the screen opens, so no permission request comes between
		// the test and the screen.
		host.allowPermissions();
		// Type 0 opens the screen in register mode; the forgotten-password test reaches the same
		// activity from the login link.
		Activity reg = host.open(new Intent(host.app, RegisterActivity.class).putExtra("type", 0));
		((EditText) reg.findViewById(R.id.my_phone_no)).setText("13812340011");
		// Asks the server to send a code to the phone; host.run(1000) lets the request finish
		// before the toast is read.
		reg.findViewById(R.id.reg_code_tip).performClick();
		host.run(1000);
		assertEquals("发送成功！", AppHost.lastToast());
		// a code the server did not send: it refuses, and the screen stays
		((EditText) reg.findViewById(R.id.reg_code)).setText("000000x");
		((EditText) reg.findViewById(R.id.reg_pwd)).setText("secret11");
		reg.findViewById(R.id.tel_submit).performClick();
		host.run(1000);
		assertEquals("验证码错误", AppHost.lastToast());
		// After the refusal the register screen is still the top activity.
		assertEquals(reg, host.top());
		((EditText) reg.findViewById(R.id.reg_code)).setText(PlatformServer.smsCode("13812340011"));
		reg.findViewById(R.id.tel_submit).performClick();
		// A successful registration moves to the login screen within 5 s, with the new phone
		// already in the username field.
		Activity login = host.runUntil(LoginActivity.class, 5000);
		assertTrue(login instanceof LoginActivity);
		assertEquals("13812340011",
				((EditText) login.findViewById(R.id.username_activate)).getText().toString());
		// The password chosen at registration must now log in and reach MainActivity.
		host.login("13812340011", "secret11");
		assertTrue(host.runUntil(MainActivity.class, 10000) instanceof MainActivity);
	}

	/** The older screen (type 0 registers, 1 resets) with the phone entered: its code step shows. */
	private Activity olderScreenAtItsCodeStep(int type, String phone) {
		// Both older-screen tests start here, with permissions granted first as in the newer flow.
		host.allowPermissions();
		Activity screen = host.open(new Intent(host.app, RegisterActivity3.class).putExtra("type", type));
		((EditText) screen.findViewById(R.id.username_phone)).setText(phone);
		// regBtn_one submits the phone; the check that register_two is visible makes the test fail
		// at this step, not later, if the phone step did not pass.
		screen.findViewById(R.id.regBtn_one).performClick();
		host.run(1000);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.register_two).getVisibility());
		return screen;
	}

	/** The sent code, then the password, back to login; the account logs in with that password. */
	private void finishOlderScreen(Activity screen, String phone, String password) {
		((EditText) screen.findViewById(R.id.reg_code)).setText(PlatformServer.smsCode(phone));
		// The wrong-code test gets its toast with no host.run, so the code is compared on the
		// phone; a right code opens the password panel register_three.
		screen.findViewById(R.id.regBtn_two).performClick();
		host.run(200);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.register_three).getVisibility());
		((EditText) screen.findViewById(R.id.reg_pwd)).setText(password);
		screen.findViewById(R.id.regBtn_three).performClick();
		// Submitting the password returns to login, and logging in with that password shows that
		// the register or reset reached the server.
		assertTrue(host.runUntil(LoginActivity.class, 5000) instanceof LoginActivity);
		host.login(phone, password);
		assertTrue(host.runUntil(MainActivity.class, 10000) instanceof MainActivity);
	}

	@Test
	public void olderRegisterScreenChecksTheSentCodeOnThePhoneThenLogsIn() {
		Activity reg = olderScreenAtItsCodeStep(0, "13812340014");
		((EditText) reg.findViewById(R.id.reg_code)).setText("000000x");
		reg.findViewById(R.id.regBtn_two).performClick();
		assertEquals("验证码不正确，请输入正确的验证码！", AppHost.lastToast());
		finishOlderScreen(reg, "13812340014", "secret14");
	}

	@Test
	public void olderResetScreenSetsTheNewPasswordThenLogsIn() {
		// A reset needs an existing account; type 1 puts the older screen in reset mode, and
		// finishOlderScreen logs in with the new password.
		host.account("13812340015", "secret15");
		finishOlderScreen(olderScreenAtItsCodeStep(1, "13812340015"), "13812340015", "newpass15");
	}

	@Test
	public void settingsLogoutUnbindsAndGoesBackToLogin() {
		host.account("13812340012", "secret12");
		host.login("13812340012", "secret12");
		assertTrue(host.runUntil(MainActivity.class, 10000) instanceof MainActivity);
		Activity settings = host.open(new Intent(host.app, SettingActivity.class));
		// Logout asks for confirmation, which the positive button of the latest AlertDialog gives.
		settings.findViewById(R.id.my_logout).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(LoginActivity.class, 10000) instanceof LoginActivity);
		// Another second is run so that any later screen change would show. Login must still be on
		// top, and the saved ActivateInfos must be gone.
		host.run(1000);
		assertTrue(host.top() instanceof LoginActivity);
		assertNull(ActivateInfosDao.getInstance().getMyActivateInfos(host.app));
	}

	@Test
	public void forgottenPasswordIsResetBySmsCodeThenLogsIn() {
		host.account("13812340013", "secret13");
		// A wrong password leaves the login screen open, and the test taps its reset link.
		Activity login = host.login("13812340013", "forgot13");
		host.run(1000);
		login.findViewById(R.id.rest_pwd).performClick();
		Activity reset = host.runUntil(RegisterActivity.class, 2000);
		((EditText) reset.findViewById(R.id.my_phone_no)).setText("13812340013");
		reset.findViewById(R.id.reg_code_tip).performClick();
		host.run(1000);
		assertEquals("发送成功！", AppHost.lastToast());
		((EditText) reset.findViewById(R.id.reg_code)).setText(PlatformServer.smsCode("13812340013"));
		((EditText) reset.findViewById(R.id.reg_pwd)).setText("renewed13");
		reset.findViewById(R.id.tel_submit).performClick();
		host.run(1500);
		assertEquals("密码重置成功！", AppHost.lastToast());
		// After a successful reset the screen closes itself, so the test goes on from login.
		assertTrue(reset.isDestroyed());
		host.login("13812340013", "renewed13");
		assertTrue(host.runUntil(MainActivity.class, 10000) instanceof MainActivity);
	}

	@Test
	public void agreementAndPrivacyPagesOpenFromLoginAndRegister() {
		// Empty phone and password: the test needs only the login screen that host.login returns.
		Activity login = host.login("", "");
		login.findViewById(R.id.tvUserRead).performClick();
		Activity page = host.runUntil(PrivacyActivity.class, 1000);
		assertTrue(host.texts().contains("用户协议"));
		// The login links open PrivacyActivity with a server page. The register screen's protocol
		// link instead shows a bundled asset in its own WebView panel, register_four, with no new
		// activity.
		assertEquals("http://portal.example/useragree.html", shadowOf(
				(WebView) page.findViewById(R.id.webviewPrivacy)).getLastLoadedUrl());
		// Finishing the page and running 200 ms brings login back on top before the next link is
		// tapped.
		page.finish();
		host.run(200);
		login.findViewById(R.id.tvPrivacy).performClick();
		page = host.runUntil(PrivacyActivity.class, 1000);
		assertTrue(host.texts().contains("隐私政策"));
		assertEquals("http://portal.example/privacy.html", shadowOf(
				(WebView) page.findViewById(R.id.webviewPrivacy)).getLastLoadedUrl());
		page.finish();
		host.run(200);
		login.findViewById(R.id.registerBtn_activate).performClick();
		Activity reg = host.runUntil(RegisterActivity.class, 1000);
		reg.findViewById(R.id.reg_protocol).performClick();
		assertEquals(View.VISIBLE, reg.findViewById(R.id.register_four).getVisibility());
		assertEquals("file:///android_asset/agreement.html", shadowOf(
				(WebView) reg.findViewById(R.id.reg_webview)).getLastLoadedUrl());
	}

	/** The home screen's scan reads a web login's QR code; on "确认" the server confirms it for the signed-in account. */
	@Test
	public void webLoginScannedFromHomeIsConfirmedForTheSignedInAccount() {
		host.account("13812340016", "secret16");
		host.login("13812340016", "secret16");
		Activity main = host.runUntil(MainActivity.class, 10000);
		// The left top-menu button of the home screen opens the scanner.
		main.findViewById(R.id.tv_topmenu_left).performClick();
		CaptureActivity scan = (CaptureActivity) host.runUntil(CaptureActivity.class, 2000);
		// handleDecode is called directly with a QR Result whose URL carries platform, SessionID
		// and TimeCode, the way a real scan would hand it over.
		scan.handleDecode(new Result("http://cloud.example/swaplogin?platform=web&SessionID=s16&TimeCode=42", null, null,
				BarcodeFormat.QR_CODE));
		host.run(500);
		assertTrue(host.texts().contains("授权登录确定"));
		java.util.ArrayList<View> confirm = new java.util.ArrayList<>();
		// The confirm button is found by its text in the latest dialog's view tree, and the first
		// match is clicked.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, "确认", View.FIND_VIEWS_WITH_TEXT);
		confirm.get(0).performClick();
		host.run(1000);
		// The visible texts serve as the assertion message, so a failure shows what was on screen.
		assertTrue(host.texts().toString(), host.texts().contains("已确认登录"));
	}

	@Test
	public void firstRunGuideShowsTheServerPicturesThenLogin() {
		host.allowPermissions();
		Activity guide = host.open(new Intent(host.app, GuideActivity.class));
		host.run(1000);
		// One dot for each guide picture the server returned, two here.
		assertEquals(2, ((ViewGroup) guide.findViewById(R.id.dots_layout)).getChildCount());
		guide.findViewById(R.id.tv_info).performClick();
		assertTrue(host.runUntil(LoginActivity.class, 2000) instanceof LoginActivity);
		// Leaving the guide finishes it, so back does not return to it.
		assertTrue(guide.isDestroyed());
	}

	/** "立即体验" tapped while the pictures are still on their way (the app's task queue busy): login, and no late crash. */
	@Test
	public void guideLeftBeforeThePicturesArriveGoesToLogin() throws Exception {
		host.allowPermissions();
		// The task parked on AsyncTask.SERIAL_EXECUTOR blocks that executor, so any AsyncTask the
		// guide queues behind it waits until the latch is counted down.
		java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag rather than dropping it.
				Thread.currentThread().interrupt();
			}
		});
		try {
			Activity guide = host.open(new Intent(host.app, GuideActivity.class));
			guide.findViewById(R.id.tv_info).performClick();
			assertTrue(host.runUntil(LoginActivity.class, 2000) instanceof LoginActivity);
			assertTrue(guide.isDestroyed());
		} finally {
			// Released in finally, so a failed assert cannot leave the shared serial executor
			// blocked for later tests.
			busy.countDown();
		}
		// The queued work now runs after the guide is gone; another second checks that login stays
		// on top and nothing crashes late.
		host.run(1000);
		assertTrue(host.top() instanceof LoginActivity);
	}
}
