/*
 * Checks the Java side of the EPUB reader under Robolectric against one small EPUB that writeEpub
 * writes before each test. The static write lays out its ZIP: the mimetype entry, a container
 * pointing at OEBPS/content.opf, a spine ordering ch1 before ch2, a cover meta naming the image
 * item, an NCX with one nested navPoint, two chapters and a cover entry holding only the text
 * PNGDATA. Three tests open their own Book and check the parsed spine and contents, the chapter
 * list's result intent, and the loopback server on port 1026 answering through Book.fetch; the
 * fourth round-trips a note row.
 */
package org.oblefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.galvovex.dps.db.cf.business.DPSSQLiteDatabase;
import com.galvovex.mobile.study.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblefen.db.NoteRecord;
import org.oblefen.db.NoteRecordSQLiteDatabase;
import org.oblefen.epub.Book;
import org.oblefen.epub.TableOfContents;
import org.oblefen.webserver.FileRequestHandler;
import org.oblefen.webserver.ServerSocketThread;
import org.oblefen.webserver.WebServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The EPUB web reader's jobs that run in Java: the book read from an EPUB the test writes, the
 * chapters list, a note kept in the database and the local web server serving the book.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpubWebReaderJobsTest {
    private File mEpub;

    /**
     * Adds one entry whose bytes are the text in UTF-8 and closes it, so the next put can start a
     * new entry on the same stream.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    @Before
    public void writeEpub() throws Exception {
        mEpub = new File(RuntimeEnvironment.getApplication().getCacheDir(), "book.epub");
        write(mEpub);
    }

    /** Writes the two-chapter EPUB with its table of contents and cover. */
    public static void write(File epub) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub));
        // mimetype goes in first because the EPUB container format wants it as the first entry.
        put(zip, "mimetype", "application/epub+zip");
        // Hrefs in the package are taken relative to OEBPS/, which is why the tests expect paths
        // such as OEBPS/Text/ch2.xhtml.
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>");
        // The ncx item is not in the spine, so the book counts 2 chapters, with index 0 for ch1
        // and 1 for ch2; the cover meta points at item cov, giving OEBPS/Images/cover.png.
        put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                + "version=\"2.0\"><metadata><meta name=\"cover\" content=\"cov\"/></metadata><manifest>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"Text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"Text/ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"cov\" href=\"Images/cover.png\" media-type=\"image/png\"/>"
                + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        // n2 nests inside n1, so the table lists Chapter One, Part and Chapter Two, 3 entries,
        // with Part at grade 2 and the tag part taken after the #.
        put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\">"
                + "<navMap><navPoint id=\"n1\"><navLabel><text>Chapter One</text></navLabel>"
                + "<content src=\"Text/ch1.xhtml\"/><navPoint id=\"n2\"><navLabel><text>Part</text></navLabel>"
                + "<content src=\"Text/ch1.xhtml#part\"/></navPoint></navPoint>"
                + "<navPoint id=\"n3\"><navLabel><text>Chapter Two</text></navLabel>"
                + "<content src=\"Text/ch2.xhtml\"/></navPoint></navMap></ncx>");
        put(zip, "OEBPS/Text/ch1.xhtml", "<html><head><title>1</title></head><body><p>one</p></body></html>");
        put(zip, "OEBPS/Text/ch2.xhtml", "<html><head><title>2</title></head><body><p>two</p></body></html>");
        put(zip, "OEBPS/Images/cover.png", "PNGDATA");
        zip.close();
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, then decodes everything as UTF-8; the
     * caller keeps ownership of the stream.
     */
    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void bookIsReadFromTheEpubFile() throws Exception {
        Book book = new Book(mEpub.getPath(), null);
        assertEquals(2, book.getUrlTotalCount());
        assertEquals(Uri.parse("http://localhost:1026/OEBPS/Text/ch2.xhtml"), book.getChapterUri(1));
        assertEquals(1, book.url2PageNum(book.getChapterUri(1)));
        TableOfContents toc = book.getTableOfContents();
        assertEquals(3, toc.size());
        assertEquals("Part", toc.get(1).getNavLabel());
        assertEquals(2, toc.get(1).getGrade());
        assertEquals("part", toc.get(1).getContentTag());
        assertEquals(book.getChapterUri(0), toc.get(1).getContentWithoutTag());
        assertEquals("OEBPS/Images/cover.png", book.coverImage());

        // A fetched chapter carries founderEpub.js besides its body, so served pages differ from
        // the raw ZIP entry.
        String page = readAll(book.fetch(book.getChapterUri(0)).getData());
        assertTrue(page.contains("founderEpub.js") && page.contains("<p>one</p>"));
        // A path with no ZIP entry fetches as null rather than as an empty response.
        assertNull(book.fetch(Book.resourceName2Url("OEBPS/missing.xhtml")));
    }

    @Test
    public void chaptersListReturnsTheChosenChapter() {
        Book book = new Book(mEpub.getPath(), null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListChaptersActivity.class);
        // pack stores the table under CHAPTERS_EXTRA; the list built from it shows the 3 flattened
        // entries.
        book.getTableOfContents().pack(intent, "CHAPTERS_EXTRA");
        ListChaptersActivity activity = Robolectric.buildActivity(ListChaptersActivity.class, intent).setup().get();
        assertEquals(3, activity.getListView().getCount());
        // Clicking position 1, Part, finishes with RESULT_OK, the URI of ch1 and the tag part as
        // separate extras.
        shadowOf(activity.getListView()).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(book.getChapterUri(0), result.getParcelableExtra("CHAPTER_EXTRA"));
        assertEquals("part", result.getStringExtra("CHAPTERTAG_EXTRA"));
    }

    @Test
    public void noteIsKeptInTheDatabase() {
        DPSSQLiteDatabase.sqLiteOpenHelper = null; // the helper is shared: bind it to this test's context
        new File(Constants.SDCardDiretory).mkdirs(); // made by the app's start; its tables are created with ours
        NoteRecordSQLiteDatabase db = new NoteRecordSQLiteDatabase(RuntimeEnvironment.getApplication());
        NoteRecord note = new NoteRecord();
        note.setUserId("u1");
        note.setTextBookId("b1");
        note.setUri("OEBPS/Text/ch1.xhtml");
        note.setIndex("1");
        note.setMark("remember this");
        note.setHtContent("one");
        note.setCreatetime("2026-12-15 12:00:00");
        // insertNoteOrUpdate reports true on the write, and reading back user u1 and book b1 finds
        // exactly that one note.
        assertTrue(db.insertNoteOrUpdate(note));
        List<NoteRecord> notes = db.getAllNotes("u1", "b1");
        assertEquals(1, notes.size());
        assertEquals("remember this", notes.get(0).getMark());
    }

    @Test
    public void localWebServerServesTheBookOnLoopback() throws Exception {
        final Book book = new Book(mEpub.getPath(), null);
        // Each request URI goes straight to book.fetch, so the server answers from the same ZIP
        // and a null fetch shows up as the 404 checked below.
        ServerSocketThread server = new ServerSocketThread(new WebServer(new FileRequestHandler(new IResourceSource() {
            public ResourceResponse fetch(Uri resourceUri) {
                return book.fetch(resourceUri);
            }
        })), 1026);
        assertTrue(server.startThread());
        try {
            // The raw response holds status line, headers and body, and the body comes last, so it
            // ends with the entry text.
            assertTrue(get("/OEBPS/Images/cover.png").endsWith("PNGDATA"));
            assertTrue(get("/OEBPS/none.png").startsWith("HTTP/1.1 404"));
        } finally {
            server.stopThread();
        }
    }

    /**
     * Sends one raw HTTP/1.1 GET with Connection: close and reads until the server closes the
     * socket, returning the whole response as text.
     */
    private static String get(String path) throws Exception {
        // NO_PROXY keeps the connection direct to loopback; both connect and each read give up
        // after 5000 ms.
        Socket socket = new Socket(Proxy.NO_PROXY);
        socket.connect(new InetSocketAddress("127.0.0.1", 1026), 5000);
        socket.setSoTimeout(5000);
        try {
            OutputStream out = socket.getOutputStream();
            out.write(("GET " + path + " HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.flush();
            String response = readAll(socket.getInputStream());
            assertNotNull(response);
            return response;
        } finally {
            socket.close();
        }
    }
}
