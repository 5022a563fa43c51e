package com.galvovex.dps.view.plugins;

import android.content.Intent;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A one-page journal book whose page names the given plug-in plists (page-level actions), opened
 * in the reader as LoadingActivity leaves it: the book in the downloads folder, its id in the
 * "data" settings and its data loaded into the engine. The page box is 360 x 640 units on a
 * 693 x 1232 view, so the plug-ins' box 10,20,100,80 is laid at 19,38 with 192 x 154 pixels.
 * Under JournalData: images img/a.png, img/b.png, img/f1.png, img/f2.png and sounds
 * media/a.mp3 (3 s), media/b.mp3, video media/v.mp4 (5 s).
 */
final class PluginPage {

	static final String BOX = "<key>Bound_Box</key><string>10,20,100,80</string>";
	/** The book's images, each of its own size. */
	private static final String[] IMAGES = {"img/a.png", "40x30", "img/b.png", "30x40", "img/f1.png", "20x10",
			"img/f2.png", "10x20"};
	private static int books;

	final AppHost host;
	final File book;
	final File data;
	ReaderActivity reader;

	/** Writes the book; types and bodies in turns: "AUDIO", "<key>..." ... */
	PluginPage(String... plugins) throws Exception {
		host = new AppHost();
		String id = "plugins" + (++books) + "_" + System.nanoTime();
		book = new File(Constant.DOWNLOADSPATH, id);
		data = new File(book, "JournalData");
		StringBuilder page = new StringBuilder("box 0 0 360 640\n");
		for (int i = 0; i < plugins.length; i += 2) {
			String name = "p" + i + ".exfc";
			page.append("action ").append(name).append('\n');
			write("Page/p_1/" + name, "<plist><dict><key>Function_Type</key><string>" + plugins[i]
					+ "</string><key>ID</key><string>" + (i / 2 + 1) + "</string>" + plugins[i + 1] + "</dict></plist>");
		}
		Constant.readMainxmlFromLocalFile = true;
		writeTo(new File(book, "Main.xml"), dict("MagGUID", id, "MagPage", "1", "PagesLayout", "1", "PageDirection", "0",
				"VerticalViewSize", "720,1280", "HorizontalViewSize", "1280,720", "DocBaseLoc", "Doc",
				"DocInfoName", "DocInfo.xml", "PageBaseLoc", "Page", "PageInfoName", "PageInfo.xml"));
		write("Doc/DocInfo.xml", "<plist><dict><key>StructInfo</key><array></array></dict></plist>");
		write("Page/PageInfo.xml", dict("PagePathName", "p_#/#.cebx", "ImagePathName", "p_#/#.jpg"));
		write("Page/p_1/V.cebx", page.toString());
		for (int i = 0; i < IMAGES.length; i += 2) {
			String[] size = IMAGES[i + 1].split("x");
			png(IMAGES[i], Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		}
		media("media/a.mp3", 3000);
		media("media/b.mp3", 3000);
		media("media/v.mp4", 5000);
		host.app.getSharedPreferences("data", 0).edit().putString("bookID", id).putString("user_id", "u1").commit();
	}

	/** Opens the book in the reader and lets it render the page. */
	PluginPage open() {
		DPSApplication.excutionService.loadJournalData(book);
		reader = (ReaderActivity) host.open(new Intent(host.app, ReaderActivity.class));
		for (int t = 0; t < 3000 && (layout() == null || !layout().isFinish()); t += 100) {
			host.step();
		}
		host.step();
		return this;
	}

	/**
	 * Which of the book's images an image view shows: the file or the size of the bitmap it was
	 * decoded as, before any scaling or cutting, tells them apart.
	 */
	static String shown(ImageView v) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		while (shadowOf(b).getCreatedFromBitmap() != null) {
			b = shadowOf(b).getCreatedFromBitmap();
		}
		String size = b.getWidth() + "x" + b.getHeight();
		String path = shadowOf(b).getCreatedFromPath();
		for (int i = 0; i < IMAGES.length; i += 2) {
			if (path != null ? path.endsWith(IMAGES[i]) : IMAGES[i + 1].equals(size)) {
				return IMAGES[i];
			}
		}
		return size;
	}

	ReaderLayout layout() {
		return reader.getReaderLayout();
	}

	/** The plug-in view of that class on the page. */
	<T extends View> T view(Class<T> cls) {
		List<T> all = find(layout(), cls, new ArrayList<T>());
		return all.isEmpty() ? null : all.get(0);
	}

	static <T extends View> List<T> find(View v, Class<T> cls, List<T> out) {
		if (cls.isInstance(v)) {
			out.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), cls, out);
			}
		}
		return out;
	}

	void delete() {
		delete(book);
	}

	private static void delete(File f) {
		File[] in = f.listFiles();
		if (in != null) {
			for (File c : in) {
				delete(c);
			}
		}
		f.delete();
	}

	String path(String name) {
		return new File(data, name).getPath();
	}

	void write(String name, String text) throws Exception {
		writeTo(new File(data, name), text);
	}

	static void writeTo(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	private void png(String name, int width, int height) throws Exception {
		File f = new File(data, name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A sound or video file the phone's player knows, of that length. */
	void media(String name, int millis) throws Exception {
		writeTo(new File(data, name), "media");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(name)), new ShadowMediaPlayer.MediaInfo(millis, 0));
	}

	/** A plist dict of string values, given as key, value, key, value... */
	static String dict(String... kv) {
		return "<plist><dict>" + keys(kv) + "</dict></plist>";
	}

	static String keys(String... kv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			sb.append("<key>").append(kv[i]).append("</key><string>").append(kv[i + 1]).append("</string>");
		}
		return sb.toString();
	}
}
