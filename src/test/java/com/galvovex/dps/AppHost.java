package com.galvovex.dps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.db.cf.business.DPSSQLiteDatabase;
import com.galvovex.dps.db.cloudplatforms.dao.DownLoadBook;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.founderreader.R;
import com.galvovex.platformstub.PlatformServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the phone around the app under Robolectric: its card mounted with free space and its
 * device id, the platform server stand-in up with the settings pointing at it, the launcher
 * activity started from the manifest, the activities the app starts created on top, finished
 * ones destroyed (their result handed back), permission requests answered as a user who allows
 * them, and the main looper's clock run forward so the app's own timers fire. It taps nothing
 * itself. It also reads what a screen shows.
 */
public class AppHost {

	public final Application app;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Set<Object> answered = new HashSet<>();
	private volatile Throwable crash;

	/** Gives the phone its card and device id, starts the app and the server stand-in, points the app's settings at it. */
	public AppHost() throws IOException {
		// What a phone has before the app's process starts (the start has the Application made
		// here, at its first use; a test's is made before): the card mounted, 8 GB of its 16 GB free
		// in 4 KB blocks, and the device id.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4194304, 2097152, 2097152);
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e7b30d486");
		PlatformServer.start(new File(app.getFilesDir(), "platform"));
		PlatformServer.pointApp(app);
		// A phone ends the app when one of its threads throws; the next step fails with it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
		// A phone starts each run in a new process; in this JVM the shared database helper of an
		// earlier test's application would stay, and its deletes would go to that one's database.
		DPSSQLiteDatabase.sqLiteOpenHelper = null;
		// so would the shelf's entitlement sync of an earlier run, and its unfinished flag
		ReflectionHelpers.setStaticField(DownLoadBook.class, "instance", null);
		ReflectionHelpers.setStaticField(DownLoadBook.class, "isFinish", true);
		// The app's folder on the card, which its start makes on a phone; in this JVM the paths
		// of an earlier test's application stay prefixed, so it is made here as well.
		new File(Environment.getExternalStorageDirectory(), "kfysy").mkdirs();
	}

	/** What a user who allowed the splash's permission request has granted. */
	public void allowPermissions() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** An account the server stand-in holds, registered by phone through the app's own gateway. */
	public void account(String phone, String password) {
		CloudPlatformsUtils cp = new CloudPlatformsUtils(app);
		cp.getCloudMessage("itname=phonevalidatenew", "phone=" + phone, "sendtype=0");
		cp.getCloudMessage("itname=phoneregistnew", "phone=" + phone, "pwd=" + password,
				"code=" + PlatformServer.smsCode(phone));
	}

	/** Opens the login screen, fills in name and password and taps the login button. */
	public Activity login(String name, String password) {
		allowPermissions();
		Activity login = open(new Intent(app, LoginActivity.class));
		((EditText) login.findViewById(R.id.username_activate)).setText(name);
		((EditText) login.findViewById(R.id.password_activate)).setText(password);
		login.findViewById(R.id.loginBtn_activate).performClick();
		return login;
	}

	/** Starts the app's launcher activity as the phone's home screen does. */
	public Activity launch() {
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts one activity of the app on top of the others. */
	public Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			if (singleTask(intent)) {
				// a single-task activity already running: those above it close, it gets the intent
				for (int i = stack.size() - 1; i >= 0; i--) {
					if (cls.isInstance(stack.get(i).get())) {
						while (stack.size() > i + 1) {
							stack.get(stack.size() - 1).get().finish();
							close(stack.size() - 1);
						}
						stack.get(i).newIntent(intent);
						return stack.get(i).get();
					}
				}
			}
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause();
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			stack.add(c);
			tasks();
			c.setup();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean singleTask(Intent intent) {
		try {
			return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
					== android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The phone's running task: the first activity at its base, the newest on top. */
	private void tasks() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		if (!stack.isEmpty()) {
			task.baseActivity = stack.get(0).getIntent().getComponent();
			task.topActivity = stack.get(stack.size() - 1).getIntent().getComponent();
		}
		shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setTasks(stack.isEmpty() ? new ArrayList<>() : Arrays.asList(task));
	}

	/** A finger's tap at time t at the centre of the view where it shows on the screen, through the activity's window. */
	private static void tap(Activity activity, View v, long t) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View window = activity.getWindow().getDecorView();
		for (MotionEvent e : new MotionEvent[] { MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0),
				MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0) }) {
			window.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Taps the view by touch; when the menu it is on is hidden, a double tap on the page shows it first. */
	public void press(Activity activity, View page, View v) {
		if (!v.isShown()) {
			long t = SystemClock.uptimeMillis();
			tap(activity, page, t);
			tap(activity, page, t + 100);
			step();
			assertTrue(v.isShown());
		}
		tap(activity, v, SystemClock.uptimeMillis());
		step();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Lets the app run for the given time of its clock, in steps of 100 ms. */
	public void run(long millis) {
		for (long t = 0; t < millis; t += 100) {
			step();
		}
	}

	/** Runs until the top activity is of the given class, or the time is up; returns the top one. */
	public Activity runUntil(Class<?> cls, long millis) {
		for (long t = 0; t < millis && !cls.isInstance(top()); t += 100) {
			step();
		}
		return top();
	}

	public void step() {
		if (crash != null) {
			throw new AssertionError("the app crashed", crash);
		}
		try {
			// as long as the clock step: the app's background threads get the time a phone gives them
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		answerPermissions();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && app.getPackageManager().resolveActivity(next, 0) != null) {
				open(next);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				close(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Destroys a finished activity; when it was on top, its result goes to the one below, which comes back. */
	private void close(int index) {
		ActivityController<? extends Activity> c = stack.get(index);
		boolean wasTop = index == stack.size() - 1;
		if (wasTop) {
			// as on a phone, the task still holds the activity while it pauses
			c.pause();
		}
		stack.remove(index);
		tasks();
		c.stop().destroy();
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			ShadowActivity done = shadowOf(c.get());
			if (done.getResultCode() != Activity.RESULT_CANCELED || done.getResultIntent() != null) {
				try {
					shadowOf(below.get()).receiveResult(c.getIntent(), done.getResultCode(), done.getResultIntent());
				} catch (RuntimeException notForResult) {
					// it was started without a result wanted
				}
			}
			below.restart().resume();
		}
	}

	private void answerPermissions() {
		for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
			ShadowActivity.PermissionsRequest r = shadowOf(c.get()).getLastRequestedPermission();
			if (r != null && answered.add(r)) {
				shadowOf(app).grantPermissions(r.requestedPermissions);
				int[] grants = new int[r.requestedPermissions.length];
				Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
				c.get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, grants);
			}
		}
	}

	/** The texts the top screen shows: its visible text views, then those of any shown dialog. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), out);
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				collect(d.getWindow().getDecorView(), out);
			}
		}
		return out;
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			CharSequence s = tv.getText();
			if ((s == null || s.length() == 0) && v instanceof EditText && tv.getHint() != null) {
				s = "[" + tv.getHint() + "]";
			}
			if (s != null && s.toString().trim().length() > 0) {
				out.add(s.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Writes a PNG of the top window, with any shown dialog drawn over it. */
	public void png(File file) throws IOException {
		View root = top().getWindow().getDecorView();
		int w = Math.max(1, root.getWidth());
		int h = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View dv = d.isShowing() ? d.getWindow().getDecorView() : null;
			if (dv != null && dv.getWidth() > 0) {
				canvas.drawColor(0x80000000);
				canvas.save();
				canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
				dv.draw(canvas);
				canvas.restore();
			}
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
