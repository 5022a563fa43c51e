package com.galvovex.dps;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start (README): the app from its launcher, as a phone runs it, for start.seconds (default
 * 20) of its clock. Each time the top screen shows something new, its texts go to
 * NN-Activity.txt and a picture of it to NN-Activity.png in start.out (default "screens").
 * Not a test: it runs only when named, with -Dtest=StartRun. The Application is made when AppHost
 * starts it, as a phone starts the app's process, on a phone that has its card and device id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartRun {

	@Test
	public void start() throws Exception {
		File dir = new File(System.getProperty("start.out", "screens"));
		long millis = Long.parseLong(System.getProperty("start.seconds", "20")) * 1000;
		dir.mkdirs();
		AppHost host = new AppHost();
		host.launch();
		String last = "";
		int n = 0;
		for (long t = 0; t <= millis; t += 100) {
			Activity top = host.top();
			List<String> texts = host.texts();
			String shown = (top == null ? "" : top.getClass().getName()) + "\n" + String.join("\n", texts);
			if (top != null && !shown.equals(last)) {
				last = shown;
				String name = String.format("%02d-%s", ++n, top.getClass().getSimpleName());
				try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, name + ".txt")),
						StandardCharsets.UTF_8)) {
					w.write(String.format("t=%.1fs %s%n", t / 1000.0, shown));
				}
				host.png(new File(dir, name + ".png"));
				System.out.println("[start] " + name + ": " + String.join(" | ", texts));
			}
			host.step();
		}
	}
}
