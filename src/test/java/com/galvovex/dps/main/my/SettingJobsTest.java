/*
 * Drives settings-related screens for a logged-in user through AppHost. setUp creates an account,
 * logs in and waits for MainActivity. Each test then opens one screen by Intent, clicks its views
 * by id and checks the outcome through the "data" preferences, the latest toast, the next screen's
 * texts or a query to the cloud platform. PHONE ties the account made in setUp to the texts the
 * menu and authorisation tests look for. The private find helper searches a window's views
 * breadth-first for the first one of a given type.
 */
package com.galvovex.dps.main.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.HttpsTestRunner;
import com.galvovex.dps.base.empower.EmpowerActivity;
import com.galvovex.dps.base.guide.GuideViewActivity;
import com.galvovex.dps.base.login.ActiveClientActivity;
import com.galvovex.dps.base.shelf.view.SettingMenuActivity;
import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.platformstub.PlatformServer;
import com.tencent.android.tpush.XGPushShowedResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Settings, pushed messages and the screens nothing starts, for a user logged in
 * through the app, against the server stand-in.
 */
@RunWith(HttpsTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingJobsTest {

	/**
	 * Login name of the account setUp creates; the menu and authorisation tests look for it among
	 * the shown texts, so it must match the name passed to account and login.
	 */
	private static final String PHONE = "13712340041";
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.account(PHONE, "secret41");
		host.login(PHONE, "secret41");
		// Every test needs the main screen reached within 10000 ms, meaning the login went
		// through, before it opens its own screen.
		assertTrue(host.runUntil(MainActivity.class, 10000) instanceof MainActivity);
	}

	@Test
	public void settingsToggleTheDisplayShowCopyrightAndCheckForUpdates() {
		Activity settings = host.open(new Intent(host.app, SettingActivity.class));
		settings.findViewById(R.id.my_setting_hide).performClick();
		settings.findViewById(R.id.my_setting_readprogress).performClick();
		// Both flags are read back with a default of true, so the asserts pass only if the clicks
		// stored false; a missing key would read true and fail.
		SharedPreferences data = host.app.getSharedPreferences("data", 0);
		assertFalse(data.getBoolean("IS_PLUS_SHOW", true));
		assertFalse(data.getBoolean("IS_READPROGRESS_SHOW", true));
		settings.findViewById(R.id.my_update).performClick();
		// The update check answers later, so the toast is read only after 1500 ms of run time.
		host.run(1500);
		assertEquals("已是最新版本", AppHost.lastToast());
		settings.findViewById(R.id.my_copyright).performClick();
		assertTrue(host.runUntil(CopyrightActivity.class, 1000) instanceof CopyrightActivity);
		assertTrue(host.texts().toString(), host.texts().get(0).startsWith("版权信息"));
	}

	@Test
	public void changePhoneMovesTheAccountToTheNewNumber() throws Exception {
		String newPhone = "13712340042";
		host.open(new Intent(host.app, SettingActivity.class)).findViewById(R.id.my_submit_phone).performClick();
		Activity phone = host.runUntil(PhoneActivity.class, 1000);
		((EditText) phone.findViewById(R.id.my_phone_no)).setText(newPhone);
		// The SMS code request must toast success before the code is taken from PlatformServer for
		// the new number and typed in.
		phone.findViewById(R.id.my_phone_code).performClick();
		host.run(1000);
		assertEquals("成功", AppHost.lastToast());
		((EditText) phone.findViewById(R.id.tel_code)).setText(PlatformServer.smsCode(newPhone));
		phone.findViewById(R.id.tel_submit).performClick();
		host.run(1000);
		assertEquals("成功", AppHost.lastToast());
		// Logging in with the new number and the old password through the platform utility checks
		// the move; the result must be a CPUser whose telephone is the new number.
		Object moved = new CloudPlatformsUtils(host.app).getCloudMessage("itname=login", "loginname=" + newPhone, "pwd=secret41");
		assertEquals(newPhone, ((CPUser) moved).getTelephone());
	}

	@Test
	public void pushedMessageIsKeptAndListedUnderItsType() throws Exception {
		XGPushShowedResult pushed = new XGPushShowedResult();
		// customContent is set by reflection because the test builds the push result itself rather
		// than receiving one.
		java.lang.reflect.Field content = XGPushShowedResult.class.getDeclaredField("customContent");
		content.setAccessible(true);
		// msgtype 2 matches the "type" extra the list screen is opened with below, and msgtime is
		// the current time in milliseconds written as a JSON string.
		content.set(pushed, "{\"msgtype\":\"2\",\"msgtitle\":\"反馈已回复\",\"msgcontent\":\"谢谢\",\"msgtime\":\""
				+ System.currentTimeMillis() + "\",\"msgPid\":\"p77\"}");
		// The result goes straight to MessageReceiver, so the message is stored without any push
		// service involved.
		new MessageReceiver().onNotifactionShowedResult(host.app, pushed);
		host.open(new Intent(host.app, MessageListActivity.class).putExtra("type", 2));
		host.run(300);
		assertTrue(host.texts().toString(), host.texts().contains("反馈已回复"));
	}

	@Test
	public void settingMenuShowsTheUserAndOpensTheGuide() {
		Activity menu = host.open(new Intent(host.app, SettingMenuActivity.class));
		assertTrue(host.texts().contains(PHONE));
		menu.findViewById(R.id.guide_tv).performClick();
		Activity guide = host.runUntil(GuideViewActivity.class, 1000);
		assertTrue(guide instanceof GuideViewActivity);
		// The guide's Gallery is found by type rather than by id, and its adapter must hold 5
		// pages.
		assertEquals(5, ((Gallery) find(guide, Gallery.class)).getAdapter().getCount());
	}

	@Test
	public void bookAuthorisationListsTheUserWithNoGrantedBooks() {
		Activity empower = host.open(new Intent(host.app, EmpowerActivity.class));
		host.run(1500);
		ListView users = (ListView) empower.findViewById(R.id.empower_left_listView);
		// With only the logged-in user, the user list has exactly one row and the grid of granted
		// books is empty.
		assertEquals(1, users.getCount());
		assertTrue(host.texts().toString(), host.texts().contains(PHONE));
		assertEquals(0, ((android.widget.GridView) empower.findViewById(R.id.empower_gridView)).getCount());
	}

	@Test
	public void clientActivationAsksForAnOrganisationAccount() {
		Activity activate = host.open(new Intent(host.app, ActiveClientActivity.class)
				.putExtra("personalName", PHONE).putExtra("personalPassword", "secret41"));
		((EditText) activate.findViewById(R.id.username)).setText(PHONE);
		((EditText) activate.findViewById(R.id.password)).setText("secret41");
		// The personal account is given both as extras and as the typed login, so the click must
		// answer with the toast asking for an organisation account.
		activate.findViewById(R.id.empower).performClick();
		host.run(1500);
		assertEquals("您好，请您输入机构用户", AppHost.lastToast());
	}

	/**
	 * Breadth-first from the decor view: returns the first view, in level order, that is an
	 * instance of type, or null when none is. The loop condition checks ViewGroup before reading
	 * the child count, so plain views add no children.
	 */
	private static android.view.View find(Activity a, Class<?> type) {
		java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>();
		todo.add(a.getWindow().getDecorView());
		while (!todo.isEmpty()) {
			android.view.View v = todo.poll();
			if (type.isInstance(v)) {
				return v;
			}
			for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				todo.add(((android.view.ViewGroup) v).getChildAt(i));
			}
		}
		return null;
	}
}
