/*
 * Robolectric tests of utility code with a JDK HttpServer on the loopback address: startServer
 * runs before each test and stopServer after it. The /echo path returns the request method and
 * body, /broken always fails with 500, and /book.dpub serves a fixed 50000-byte body with support
 * for ranged requests. The network-task and download tests send real requests to these paths,
 * while the URL, record, plist, size and zip tests use no network and write only under the
 * temporary folder.
 */
package com.galvovex.dps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galvovex.cebx.internal.utils.TypeConverter;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.DownloadResource;
import com.galvovex.dps.utils.download.DownloadUtil;
import com.galvovex.dps.utils.download.downloadgroup.DownloadAllFinishedListener;
import com.galvovex.dps.utils.download.downloadgroup.DownloadFileGroupsManager;
import com.galvovex.dps.utils.download.downloadgroup.DownloadGroupTask;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.xmlwise.Plist;
import com.galvovex.xmlwise.XmlParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Rules of the base layer that the jobs rest on: joining server addresses, the network task's
 * success and error paths, copying a record for sharing, reading journal plists, opening a
 * password-protected EPUB, resuming a download. DPSApplication is not in the build yet, so a plain
 * Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseLayerTest {

	/**
	 * Files made through this rule are deleted after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The reply is "method=" plus the method, "&" and the raw body, so a GET with no
				// body gives "method=GET&".
				reply(ex, 200, ("method=" + ex.getRequestMethod() + "&" + readAll(ex.getRequestBody())).getBytes("UTF-8"));
			}
		});
		server.createContext("/broken", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				reply(ex, 500, "oops".getBytes("UTF-8"));
			}
		});
		server.createContext("/book.dpub", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] all = bookBytes();
				String range = ex.getRequestHeaders().getFirst("Range");
				if (range == null) {
					reply(ex, 200, all);
					return;
				}
				// Every non-digit is stripped, so a header of the form "bytes=20000-" gives 20000,
				// and the 206 reply carries the remaining 30000 bytes.
				int from = Integer.parseInt(range.replaceAll("\\D", ""));
				byte[] part = new byte[all.length - from];
				System.arraycopy(all, from, part, 0, part.length);
				reply(ex, 206, part);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static byte[] bookBytes() {
		// 50000 bytes where each value is i*7 cut to a byte, for example index 40 gives 280,
		// stored as 24, so the content is fixed and any misplaced bytes fail a comparison.
		byte[] all = new byte[50000];
		for (int i = 0; i < all.length; i++) {
			all[i] = (byte) (i * 7);
		}
		return all;
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		// The exact body length is sent as the content length, and closing the stream ends the
		// exchange.
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String readAll(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		byte[] buf = new byte[1024];
		int n;
		// Reads until the stream reports no more bytes, appending each chunk as UTF-8.
		while ((n = in.read(buf)) > 0) {
			sb.append(new String(buf, 0, n, "UTF-8"));
		}
		return sb.toString();
	}

	/** The size shown for a book ("1.5M") is read back as its bytes for the free-space check. */
	@Test
	public void shownFileSizeIsReadBackAsItsBytes() {
		// 1572864 is 1.5 × 1024 × 1024, so "M" stands for 1024² bytes in both directions.
		assertEquals("1.5M", com.galvovex.dps.utils.file.FileHelper.formatFileSize(1572864));
		assertEquals(1572864, com.galvovex.dps.utils.file.FileHelper.convertFileSize("1.5M"));
	}

	@Test
	public void formatUrlJoinsHostAndPathWithOneSlash() {
		// the interface map holds paths with and without a leading "/"
		assertEquals("http://cloud.example/clientInterface/a.do",
				Formater.formatUrl("cloud.example", "clientInterface/a.do"));
		// A leading slash on the path is not doubled after the host.
		assertEquals("http://cloud.example/userCenter/SingleVersion?itname=phoneLoging",
				Formater.formatUrl("cloud.example", "/userCenter/SingleVersion?itname=phoneLoging"));
		// a configured address may carry scheme, port and a trailing slash
		assertEquals("http://127.0.0.1:8080/cloudstore/store",
				Formater.formatUrl("http://127.0.0.1:8080/", "cloudstore/store"));
		// the record upload socket needs the bare host
		assertEquals("storage.example", Formater.formatIPNoPort("http://storage.example:8888/x"));
	}

	/**
	 * Filled across all the run calls of one test, so each call's outcome is found by its index.
	 */
	private final ArrayList<String> results = new ArrayList<String>();

	private void run(NetworkTask task, String... params) throws Exception {
		// as LoginAsyncTask does: the listener is set after execute
		task.execute(params);
		task.setResponceLintener(new NetworkTask.ResponceLintener() {
			public void onSuccess(String result) {
				results.add("ok:" + result);
			}

			public void onError(String error) {
				results.add("error:" + error);
			}
		});
		// Waits for the background work, with a 10 second limit.
		task.get(10, TimeUnit.SECONDS);
		// Draining the main looper delivers the callbacks posted there, which is how a listener
		// set after execute still receives them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void networkTaskReportsBodyOrError() throws Exception {
		run(new HttpClientNetworkTask(NetworkTask.POST), base + "/echo", "loginName=张三", "token=a=b");
		// The non-ASCII value is sent as UTF-8 percent escapes, and in "token=a=b" only the first
		// '=' separates name from value, so the second one becomes %3D.
		assertEquals("ok:method=POST&loginName=%E5%BC%A0%E4%B8%89&token=a%3Db", results.get(0));

		run(new HttpClientNetworkTask(NetworkTask.GET), base + "/echo", "id=7");
		// GET parameters do not appear in the request body.
		assertEquals("ok:method=GET&", results.get(1));

		run(new HttpClientNetworkTask(NetworkTask.POST), base + "/broken", "a=1");
		// A 500 reply reaches onError with a fixed message instead of the body "oops".
		assertEquals("error:服务器响应错误！", results.get(2));
		// a later call on a new task succeeds again
		run(new HttpClientNetworkTask(NetworkTask.GET), base + "/echo");
		assertTrue(results.get(3).startsWith("ok:"));
	}

	@Test
	public void recordCopyGetsItsOwnIdAndKeepsContent() {
		// Meta and share state are set after creation so the copy can be checked for them too.
		EducationRecord r = EducationRecord.getNewRecord("u1", "b1", 3, "x9", 3, "张三");
		r.setMeta("{\"a\":1}");
		r.setShareState(1);
		EducationRecord c = r.copy();
		// the copy's files live in a folder named by its id, apart from the original's
		assertNotEquals(r.getId(), c.getId());
		assertEquals(r.getUserId(), c.getUserId());
		assertEquals(r.getBookId(), c.getBookId());
		assertEquals(r.getPageNum(), c.getPageNum());
		assertEquals(r.getRecordType(), c.getRecordType());
		assertEquals(r.getMeta(), c.getMeta());
		assertEquals(r.getShareState(), c.getShareState());
		// The copy keeps the original's creation time instead of taking a new one.
		assertEquals(r.getTimeCreated(), c.getTimeCreated());
	}

	@Test
	public void plistValuesReachTheJournalParsers() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\"><dict>\n"
				+ "<key>ThumbImgBaseLoc</key><string>Thumb/</string>\n"
				+ "<key>ChannelList</key><array>\n"
				+ "  <dict><key>ChannelTitle</key><string>第一章</string><key>PageNum</key><integer>3</integer></dict>\n"
				+ "  <dict><key>ChannelTitle</key><string></string><key>PageNum</key><string>12</string></dict>\n"
				+ "</array>\n"
				+ "<key>IsAd</key><true/>\n"
				+ "</dict></plist>";
		// The whole plist becomes a map; nested arrays and dicts are handed to TypeConverter
		// below.
		Map<String, Object> map = Plist.fromXml(xml);
		assertEquals("Thumb/", TypeConverter.parseString(map.get("ThumbImgBaseLoc")));
		ArrayList<Map<String, Object>> channels = TypeConverter.parseArrayList(map.get("ChannelList"));
		assertEquals(2, channels.size());
		assertEquals("第一章", TypeConverter.parseString(channels.get(0).get("ChannelTitle")));
		assertEquals(3, TypeConverter.parseInt(channels.get(0).get("PageNum")));
		// A page number stored as the string "12" still parses to the int 12.
		assertEquals(12, TypeConverter.parseInt(channels.get(1).get("PageNum")));
		// The second argument is the default; the explicit true value must win over it.
		assertTrue(TypeConverter.parseBoolean(map.get("IsAd"), false));
		// an encrypted Main.xml is not XML: the parsers take this exception as the sign to decrypt
		try {
			Plist.fromXml("U2FsdGVkX1+abc==");
			fail();
		} catch (XmlParseException expected) {
		}
	}

	@Test
	public void passwordEpubIsUnzippedAndRepacked() throws Exception {
		File src = tmp.newFolder("src");
		FileHandlerUtil.saveFile(new File(src, "mimetype").getPath(), "application/epub+zip");
		FileHandlerUtil.saveFile(new File(src, "OEBPS/ch1.html").getPath(), "<p>一</p>");
		File locked = new File(tmp.getRoot(), "book.epub.zip");
		// Standard zip encryption with password "pw1", and no root folder, so the entries are
		// mimetype and OEBPS/ch1.html at the top level.
		ZipParameters p = new ZipParameters();
		p.setEncryptFiles(true);
		p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		p.setPassword("pw1");
		p.setIncludeRootFolder(false);
		new ZipFile(locked).addFolder(src, p);

		String out = new File(tmp.getRoot(), "open").getPath();
		// Unpacks the locked archive with the right password into the "open" folder.
		EnZipUtil.unZip(locked.getPath(), out, "pw1");
		assertEquals("<p>一</p>", FileHandlerUtil.readFile(out + "/OEBPS/ch1.html"));
		File epub = new File(tmp.getRoot(), "d1.epub");
		// Repacks the opened folder as a plain EPUB.
		EnZipUtil.zip(out, epub.getPath());
		java.util.zip.ZipFile z = new java.util.zip.ZipFile(epub);
		// readers expect the mimetype entry first and stored
		java.util.zip.ZipEntry first = z.entries().nextElement();
		assertEquals("mimetype", first.getName());
		assertEquals(java.util.zip.ZipEntry.STORED, first.getMethod());
		assertTrue(z.getEntry("OEBPS/ch1.html") != null);
		z.close();
		try {
			// A wrong password must throw rather than write files.
			EnZipUtil.unZip(locked.getPath(), new File(tmp.getRoot(), "bad").getPath(), "wrong");
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void downloadResumesFromTheSavedProgress() throws Exception {
		String target = new File(tmp.getRoot(), "books/1.dpub").getPath();
		byte[] all = bookBytes();
		// an earlier run stopped after 20000 bytes
		byte[] part = new byte[20000];
		System.arraycopy(all, 0, part, 0, part.length);
		// The partial bytes sit next to the target under the DOWNLOAD_TMP suffix.
		FileHandlerUtil.saveFile(target + DownloadUtil.DOWNLOAD_TMP, part);
		DownloadResource res = new DownloadResource(base + "/book.dpub", target);
		// A completed size of 20000 leads to a request from byte 20000, so the server returns only
		// the last 30000 bytes.
		res.setCompleteSize(20000);
		final ArrayList<String> events = new ArrayList<String>();
		new DownloadGroupTask(res, new DownloadListener() {
			public void finishDownload(String path) {
				events.add("finish:" + path);
			}

			public void error(int errorFlag) {
				events.add("error:" + errorFlag);
			}
		}, "u1").run();
		// Only the last event is checked, so any earlier events do not matter.
		assertEquals("finish:" + target, events.get(events.size() - 1));
		assertEquals(all.length, new File(target).length());
		byte[] got = java.nio.file.Files.readAllBytes(new File(target).toPath());
		assertTrue(java.util.Arrays.equals(all, got));
		// Once complete, the temporary file is gone and the data sits at the target path.
		assertFalse(new File(target + DownloadUtil.DOWNLOAD_TMP).exists());
		// No progress file is left for 1.dpub under the user's download path.
		assertNull(FileHandlerUtil.readFile(DownloadUtil.getDownloadPath("u1") + "/1.dpub.cfg"));
	}

	/** The records' group download: a file named like another folder's unfinished one is fetched to its own folder. */
	@Test
	public void groupDownloadDoesNotResumeAnotherFoldersFile() throws Exception {
		// Two folders each hold a file named 1.dpub.
		String other = new File(tmp.getRoot(), "a/1.dpub").getPath();
		String target = new File(tmp.getRoot(), "b/1.dpub").getPath();
		String url = base + "/book.dpub";
		// an earlier run of the other folder's 1.dpub stopped after 20000 bytes
		String cfg = DownloadUtil.getDownloadPath("u2") + "/1.dpub.cfg";
		FileHandlerUtil.saveFile(cfg, "{\"url\":\"" + url + "?a\",\"filesize\":50000,\"completesize\":20000,"
				+ "\"localpath\":\"" + other + "\"}");
		final ArrayList<String> events = new ArrayList<String>();
		// startDownload works in the background, so the latch waits for finishAll.
		final CountDownLatch all = new CountDownLatch(1);
		Map<String, String> paths = new HashMap<String, String>();
		paths.put(url, target);
		Map<String, DownloadListener> listeners = new HashMap<String, DownloadListener>();
		listeners.put(url, new DownloadListener() {
			public void finishDownload(String path) {
				events.add("finish:" + path);
			}
		});
		DownloadFileGroupsManager.startDownload("u2", paths, listeners, new DownloadAllFinishedListener() {
			public void finishAll() {
				all.countDown();
			}
		});
		assertTrue(all.await(10, TimeUnit.SECONDS));
		// Removes the planted progress file so it cannot leak into other tests.
		new File(cfg).delete();
		assertEquals("finish:" + target, events.get(0));
		// The full 50000 bytes were fetched from the start rather than resumed from 20000.
		assertTrue(java.util.Arrays.equals(bookBytes(), java.nio.file.Files.readAllBytes(new File(target).toPath())));
		// Nothing was written to the other folder's path.
		assertFalse(new File(other).exists());
	}
}
