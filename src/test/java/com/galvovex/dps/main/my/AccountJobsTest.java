/*
 * Tests the password-change screen and the message centre against PlatformServer, for a user the
 * test registers and then records as logged in. setUp starts the server under the app's files
 * directory and points the app at it. It also drops any cached database helper and creates the
 * study folder. Each test then calls loggedIn, which registers a phone through gateway and saves
 * its ActivateInfos. gateway posts forms straight to the server, without the app, so a test can
 * check server state, such as which password now logs in. The screens finish their work off the
 * main thread, so tests poll the main looper until a toast or list rows appear.
 */
package com.galvovex.dps.main.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.galvovex.dps.db.cf.business.DPSSQLiteDatabase;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.bean.MsgBean;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.platformstub.PlatformServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Account and "my" against the platform server stand-in, for a user who has logged in
 * (the test sets that state). The application is the plain one while DPSApplication is not in
 * the build, so the test makes the folder the app makes at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountJobsTest {

	/**
	 * The Robolectric application of the current test; loggedIn saves the account through it, so
	 * the screens see it.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The server keeps its data under this application's files directory; pointApp follows so
		// the app's requests reach that server.
		PlatformServer.start(new File(app.getFilesDir(), "platform"));
		PlatformServer.pointApp(app);
		// a new process on a phone: no database helper of an earlier test's application
		DPSSQLiteDatabase.sqLiteOpenHelper = null;
		// the study folder DPSApplication makes at start, where the database puts the study tables
		new File(Constants.SDCardDiretory).mkdirs();
	}

	@Test
	public void changePasswordOnTheServer() throws Exception {
		// Each test uses its own phone number, so an account one test registers cannot clash with
		// another test's.
		loggedIn("13912340021", "secret21");
		Activity screen = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.my_reset_old)).setText("secret21");
		((EditText) screen.findViewById(R.id.my_reset_new)).setText("newpass21");
		((EditText) screen.findViewById(R.id.my_reset_second)).setText("newpass21");
		// The click sends the request off the main thread, so waitForToast has to run the looper
		// until the result toast shows.
		screen.findViewById(R.id.my_pwd_reset).performClick();
		waitForToast();
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		// The old password must now fail with status "0", while the new one logs in and returns
		// the account's login name.
		assertEquals("0", gateway("itname=login", "loginname=13912340021", "pwd=secret21").getString("status"));
		assertEquals("13912340021",
				gateway("itname=login", "loginname=13912340021", "pwd=newpass21").getString("loginname"));
	}

	@Test
	public void wrongOldPasswordIsRefusedWithTheServerMessage() throws Exception {
		loggedIn("13912340022", "secret22");
		Activity screen = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.my_reset_old)).setText("nosuch22");
		((EditText) screen.findViewById(R.id.my_reset_new)).setText("newpass22");
		((EditText) screen.findViewById(R.id.my_reset_second)).setText("newpass22");
		screen.findViewById(R.id.my_pwd_reset).performClick();
		waitForToast();
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messageCentreListsTheServerMessages() throws Exception {
		loggedIn("13912340023", "secret23");
		Activity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.my_message_list);
		// Polls up to 100 times, 30 ms apart (about 3 s), idling the main looper each round so
		// rows posted by the background load reach the adapter; it stops as soon as one row is
		// there.
		for (int i = 0; i < 100 && list.getCount() == 0; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Registration leaves exactly one message on the server, so the list holds one row with
		// that title.
		assertEquals(1, list.getCount());
		assertEquals("欢迎", ((MsgBean) list.getItemAtPosition(0)).msgtitle);
	}

	/** The server holds the account (registered by phone), and the app holds the logged-in user. */
	private void loggedIn(String phone, String password) throws Exception {
		// Asks the server to issue an SMS code (sendtype 0) so phoneregistnew has a code to check;
		// PlatformServer.smsCode reads that code back.
		gateway("itname=phonevalidatenew", "phone=" + phone, "sendtype=0");
		JSONObject user = gateway("itname=phoneregistnew", "phone=" + phone, "pwd=" + password,
				"code=" + PlatformServer.smsCode(phone));
		// Saving ActivateInfos with the userid the server returned is what makes the app treat
		// this phone as logged in; no login screen is involved.
		ActivateInfos infos = new ActivateInfos();
		infos.setUserid(user.getString("userid"));
		infos.setLoginName(phone);
		ActivateInfosDao.getInstance().saveActivateInfos(infos, app);
	}

	/**
	 * Each param is "name=value": the text up to and including the first '=' is kept as is and
	 * only the value is URL-encoded, so "pwd=a b" becomes "pwd=a+b". A param with no '=' gives eq
	 * -1, an empty name part, and the whole string encoded as a value.
	 */
	private static JSONObject gateway(String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (String p : params) {
			int eq = p.indexOf('=');
			// "&" goes before every pair except the first.
			form.append(form.length() == 0 ? "" : "&").append(p, 0, eq + 1)
					.append(URLEncoder.encode(p.substring(eq + 1), "UTF-8"));
		}
		// Proxy.NO_PROXY keeps any system proxy setting from routing the request away from the
		// local server.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + PlatformServer.address()
				+ "/userCenter/SingleVersion").openConnection(Proxy.NO_PROXY);
		// setDoOutput turns the request into a POST whose body is the form.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection throws here on an error status, which fails the calling test instead
		// of parsing an error page.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Polls like the message list: up to 100 rounds of 30 ms, ending once any toast has been shown
	 * (the latest toast text is null until then).
	 */
	private static void waitForToast() throws InterruptedException {
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
