package com.galvovex.dps.main.shelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.view.image.ImageActivity;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.platformstub.PlatformServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Shelf and opening books (issue 9). The application is the plain one while DPSApplication is not
 * in the build, so the test sets the folders the app sets up at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShelfJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PlatformServer.start(new File(app.getFilesDir(), "platform"));
		PlatformServer.pointApp(app);
		new File(Constants.SDCardDiretory).mkdirs();
		// DPSApplication puts the app's folders under its root at start
		if (Constant.DATAPATH.equals("/data")) {
			Constant.DATAPATH = app.getFilesDir() + Constant.DATAPATH;
		}
		new File(Constant.DATAPATH).mkdirs();
	}

	@Test
	public void downloadsABookFileFromTheServer() throws Exception {
		DownloadFileManager.setContext(app);
		File target = new File(app.getFilesDir(), "books/sample.epub");
		final CountDownLatch done = new CountDownLatch(1);
		assertTrue(DownloadFileManager.getInstance().startDownload("http://cloud.example/files/sample.epub",
				target.getPath(), new DownloadListener() {
					@Override
					public void finishDownload(String path) {
						done.countDown();
					}
				}));
		assertTrue(done.await(30, TimeUnit.SECONDS));
		assertArrayEquals(Files.readAllBytes(new File("stubs/platform/files/sample.epub").toPath()),
				Files.readAllBytes(target.toPath()));
	}

	@Test
	public void imageBookShowsItsPicture() throws Exception {
		File picture = new File(app.getFilesDir(), "book.png");
		Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// the extras LoadingActivity.viewImage gives an image book (type 5)
		Intent intent = new Intent(app, ImageActivity.class).putExtra("bookPath", picture.getPath())
				.putExtra("bookID", "img1");
		ImageActivity screen = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		ImageView view = (ImageView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertNotNull(shown);
		assertTrue(shown.getWidth() == 4 && shown.getPixel(0, 0) == Color.RED);
	}
}
