/*
 * These tests build a document engine in a temporary card folder, write a small journal package
 * into a temporary book folder, and drive the engine's loading, page, search and broadcast calls
 * against it. The setup and teardown methods save and restore the static fields of Constant, which
 * all tests share in one JVM. writePackage must run before loadJournalData, and loadJournalData
 * must run before openPage or searchPageData. The page file has a 192 x 256 unit box shown 768
 * pixels wide, so each page unit is 4 pixels in every coordinate the tests check.
 */
package com.galvovex.cebx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galvovex.cebx.api.BroadcastServer;
import com.galvovex.cebx.api.CebxEngine;
import com.galvovex.cebx.api.Configuration;
import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.broadcast.Msg;
import com.galvovex.cebx.internal.cfg.Config;
import com.galvovex.cebx.internal.domain.journal.model.LinkRect;
import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.cebx.internal.domain.journal.model.Search;
import com.galvovex.cebx.internal.domain.journal.model.VocWord;
import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.label.TextLabel;
import com.galvovex.cebx.internal.utils.EnDeCryption;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.base64.Base64Transform;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Jobs of the document engine: build it from the assets, load a journal data package from its plain
 * Main.xml (an encoded one does not open on this device), open a page with its areas and plug-ins,
 * search the text, and the classroom broadcast on loopback. Each test writes its package into a temporary folder; page files
 * are in the plain form the xekmerc stand-in reads.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class CebxEngineJobsTest {

    /**
     * The rule makes a fresh folder before each test and deletes it afterwards, so the card folder
     * and the book folder never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CebxEngine engine;
    private File pkg;
    /**
     * Holds the Constant.rootDir value from before the test, so restoreGlobals can put it back.
     */
    private String rootDir;

    @Before
    public void buildEngine() throws Exception {
        // Saves the static root before pointing it at the temporary card, because the engine's
        // working paths are derived from Constant.rootDir.
        rootDir = Constant.rootDir;
        Constant.rootDir = tmp.newFolder("sd").getAbsolutePath();
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // The 768 passed here is the width engineIsBuiltFromAssets expects back from getWidth.
        Configuration cfg = new Configuration().setResource(assets.open("cebx.cfg.xml"), 160, 768, 1024, 0);
        // The MIDI sound bank ends up at data/audio/midi_config under the app folder, which
        // engineIsBuiltFromAssets checks is non-empty.
        cfg.buildAudioMIDIConfig(assets.open("gm.dls"));
        engine = cfg.buildCebxEngine();
        pkg = tmp.newFolder("book");
    }

    @After
    public void restoreGlobals() {
        Constant.rootDir = rootDir;
        // Clears the flag set by writePackage and the content set by the encoded test, so neither
        // leaks into a later test.
        Constant.readMainxmlFromLocalFile = false;
        Constant.currentMainxml = null;
    }

    @Test
    public void engineIsBuiltFromAssets() {
        Config config = engine.getConfig();
        String app = Constant.rootDir + "/kfysy";
        assertEquals(app + "/Cache", config.getWorkingDir());
        assertEquals(app + "/downloads", config.getResDir());
        assertEquals("Main.xml", config.MAIN);
        assertEquals(768, config.getWidth());
        assertTrue(new File(app + "/data/audio/midi_config/gm.dls").length() > 0);
        // Building the engine also registers it as the static instance that
        // Configuration.getCebxEngine returns.
        assertSame(engine, Configuration.getCebxEngine());
    }

    @Test
    public void loadsJournalPackage() throws Exception {
        writePackage();
        assertTrue(engine.getExcutionService().loadJournalData(pkg));
        JournalService journal = engine.getJournalService();
        // The count of 2 comes from MagPage in Main.xml, not from the page folders; only p_1 has
        // files.
        assertEquals(2, journal.getPageCount());
        assertEquals(2, journal.getPageDirection());
        // VerticalViewSize "768,1024" in Main.xml is split on the comma into two ints.
        assertArrayEquals(new int[] {768, 1024}, journal.getVerticalViewSize());
        assertEquals("Lesson one", journal.getStructInfoList().get(0).getArticleTitle());
        assertEquals("Lesson one", journal.getCover(true).getStructInfos().get(2));
        ArrayList<VocWord> words = engine.getExcutionService().getVocabularys(pkg);
        assertEquals("apple", words.get(0).getWord());
        // The definition "apple.html" from Voc.xml is resolved against JournalData/Voc under the
        // package folder.
        assertEquals(pkg + "/JournalData/Voc/apple.html", words.get(0).getDefinitionUrl());
    }

    /** The shelf's path for a book whose Main.xml comes encoded: this device cannot decode it. */
    @Test
    public void encodedMainXmlDoesNotOpen() throws Exception {
        writePackage();
        File main = new File(pkg, "Main.xml");
        byte[] plain = java.nio.file.Files.readAllBytes(main.toPath());
        // Deletes the plain file, so the only Main.xml left is the encoded content placed in
        // Constant.currentMainxml.
        main.delete();
        // With this flag false, Main.xml is taken from Constant.currentMainxml and not from the
        // package folder.
        Constant.readMainxmlFromLocalFile = false;
        Constant.currentMainxml = EnDeCryption.mainXmlDecodeContent(
                Base64Transform.encodeBytes(plain, 0, plain.length), "general-key", "device-1");
        // the shelf stops on an empty Main XML ("mainxml错误!") before loading the package
        assertNull(Constant.currentMainxml);
    }

    @Test
    public void opensPageWithAreasAndPlugins() throws Exception {
        writePackage();
        engine.getExcutionService().loadJournalData(pkg);
        // Page index 0 opens the first page, whose files the PageInfo patterns place under p_1.
        Page page = engine.getJournalService().openPage(0, true, 35);
        // page box 192 x 256 on a 768-wide portrait view: 4 pixels a unit
        assertEquals(768, page.getWidth());
        assertEquals(pkg + "/JournalData/Page/p_1/V.jpg", page.getBackgroundBitmapPath());
        LinkRect link = page.getLinkRects().get(0);
        // The uri area starts at 10,20 in page units, so left is 10 * 4 = 40 and top is 20 * 4 =
        // 80 pixels.
        assertEquals(40f, link.getLeft(), 0.01);
        assertEquals(80f, link.getTop(), 0.01);
        assertEquals("http://reader.example/a", link.getHyperlink().getUrl());
        // The goto line targets Page/p_3/V.cebx, which becomes page number 3.
        assertEquals(3, page.getOutlineRects().get(0).getPageNumber());
        // A uri whose target is not an .exfc file becomes a point-read area, resolved under
        // JournalData.
        assertEquals(pkg + "/JournalData/audio/a.mp3", page.getPointReadRects().get(0).getUrl());
        TextLabel label = (TextLabel) page.getPlugins().get(0);
        assertEquals("Hello", label.getTextContent());
        // Bound_Box 10,20,30,40 in label.exfc gives a left margin of 10 * 4 = 40 pixels.
        assertEquals(40, label.getBoundBox().getLeftMargin());
        assertEquals(768, label.getPageWidth());
    }

    /** A graphic that opens a component other than a hyperlink (here the label) makes no link area. */
    @Test
    public void opensPageWhoseGraphicOpensALabel() throws Exception {
        writePackage();
        // Rewrites page 1 with only two uri areas. label.exfc has Function_Type LABEL, so only
        // link.exfc yields a link rect.
        write("JournalData/Page/p_1/V.cebx", "box 0 0 192 256\n"
                + "uri 10 20 50 60 link.exfc\n"
                + "uri 60 20 90 40 label.exfc\n");
        engine.getExcutionService().loadJournalData(pkg);
        Page page = engine.getJournalService().openPage(0, true, 35);
        assertNotNull(page);
        assertEquals(1, page.getLinkRects().size());
        assertEquals("http://reader.example/a", page.getLinkRects().get(0).getHyperlink().getUrl());
    }

    @Test
    public void searchesBookText() throws Exception {
        writePackage();
        engine.getExcutionService().loadJournalData(pkg);
        // Hits are keyed by page number, and only page 1 has a text line, so the map holds one
        // entry.
        HashMap<Integer, ArrayList<Search>> hits = engine.getJournalService().searchPageData(true, 35, "river");
        assertEquals(1, hits.size());
        Search hit = hits.get(1).get(0);
        assertTrue(hit.getText().contains("river"));
        assertEquals(1, hit.getBoxList().size());
        // text line 10,30 to 180,40 at 4 pixels a unit
        Box box = hit.getBoxList().get(0);
        assertEquals(40, box.getLeftMargin());
        // The text line runs from 10,30 to 180,40, giving width (180 - 10) * 4 = 680 and height
        // (40 - 30) * 4 = 40 pixels.
        assertEquals(680, box.getWidth());
        assertEquals(40, box.getHeight());
    }

    /** A book kept in a folder whose name holds "_": the page number still comes from the page folder. */
    @Test
    public void searchesBookInFolderNamedWithUnderscore() throws Exception {
        // Replaces the book folder before writePackage, so the files go into book_7. The folder
        // made in buildEngine stays empty.
        pkg = tmp.newFolder("book_7");
        writePackage();
        engine.getExcutionService().loadJournalData(pkg);
        HashMap<Integer, ArrayList<Search>> hits = engine.getJournalService().searchPageData(true, 35, "river");
        assertEquals(1, hits.get(1).size());
    }

    @Test
    public void broadcastsClassroomMessageOnLoopback() throws Exception {
        // the Wi-Fi service LoadingActivity keeps when it opens a book
        LoadingActivity.wifi = (WifiManager) RuntimeEnvironment.getApplication().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Gives the Wi-Fi connection the loopback address, so sender and receiver meet on
        // 127.0.0.1.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(LoadingActivity.wifi).setConnectionInfo(info);

        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        final BroadcastServer server = engine.getBroadcastServer();
        server.addBroadcastListener(new BroadcastServer.BroadcastListener() {
            public void onReceive(DatagramPacket p) {
                // Only the first getLength bytes are the message; the packet's buffer can be
                // longer.
                received.add(new String(p.getData(), 0, p.getLength()));
            }

            public void onSend() {
            }
        });
        // a teacher listens on 10001, where students send
        DPSApplication.mUserType = "teacher";
        Thread teacher = new Thread(new Runnable() {
            public void run() {
                server.broadcastReceive();
            }
        });
        // A daemon thread keeps a receiver that never returns from holding the JVM open after the
        // test.
        teacher.setDaemon(true);
        teacher.start();
        // Gives the receiver time to bind before the user type switches to student for sending.
        Thread.sleep(300);
        DPSApplication.mUserType = "student";
        Msg msg = new Msg();
        msg.setType(Msg.TPYE_OPEN_PAGE);
        msg.setPageNum(5);
        String text = null;
        // Sends up to 20 times with a 200 ms wait each, about 4 s in all, because a datagram sent
        // before the socket is bound is lost.
        for (int i = 0; i < 20 && text == null; i++) {
            server.sendBroadcast(msg);
            text = received.poll(200, TimeUnit.MILLISECONDS);
        }
        // Waits at most 2 s; the test does not fail if the receiver is still running.
        teacher.join(2000);
        assertNotNull(text);
        JSONObject json = new JSONObject(text);
        assertEquals(Msg.TPYE_OPEN_PAGE, json.getInt("type"));
        assertEquals(5, json.getInt("pageNum"));
    }

    private void writePackage() throws Exception {
        // Loading then reads Main.xml from the package folder and not from
        // Constant.currentMainxml.
        Constant.readMainxmlFromLocalFile = true;
        write("Main.xml", dict("MagGUID", "guid-1", "MagPage", "2", "PagesLayout", "1", "PageDirection", "2",
                "VerticalViewSize", "768,1024", "HorizontalViewSize", "1024,768", "DocBaseLoc", "Doc",
                "DocInfoName", "DocInfo.xml", "PageBaseLoc", "Page", "PageInfoName", "PageInfo.xml",
                "VocBaseLoc", "Voc", "VocInfoName", "Voc.xml"));
        // This text already starts with <plist>, so write does not wrap it a second time.
        write("JournalData/Doc/DocInfo.xml", "<plist><dict><key>ThumbImgBaseLoc</key><string>ThumbImage</string>"
                + "<key>ChannelList</key><array>" + dict("ChannelTitle", "Unit 1", "PageNum", "1") + "</array>"
                + "<key>StructInfo</key><array><dict><key>IsAd</key><false/>"
                + "<key>ArticleTitle</key><string>Lesson one</string><key>ArticleChannel</key><string>Unit 1</string>"
                + "<key>ArticlePageNumList</key><string>1 2</string><key>TitleImage</key><string>t1.png</string>"
                + "</dict></array></dict></plist>");
        // The # marks are filled in to give paths such as p_1/V.cebx and p_1/V.jpg, which the page
        // tests expect.
        write("JournalData/Page/PageInfo.xml", dict("PagePathName", "p_#/#.cebx", "ImagePathName", "p_#/#.jpg"));
        write("JournalData/Voc/Voc.xml", "<plist><array>" + dict("word", "apple", "definition", "apple.html")
                + "</array></plist>");
        // Each line is a kind and a rectangle in page units: the box sets the page size, the text
        // line is what search finds, the .exfc uri opens the hyperlink, the goto targets page 3,
        // the mp3 uri is a point-read area, and the action adds the label plug-in.
        write("JournalData/Page/p_1/V.cebx", "box 0 0 192 256\n"
                + "text 10 30 180 40 The river runs by the hill.\n"
                + "uri 10 20 50 60 link.exfc\n"
                + "goto 10 70 50 80 Page/p_3/V.cebx\n"
                + "uri 60 20 90 40 audio/a.mp3\n"
                + "action label.exfc\n");
        write("JournalData/Page/p_1/link.exfc", dict("Function_Type", "HYLNK", "ID", "1", "URL", "http://reader.example/a"));
        write("JournalData/Page/p_1/label.exfc", dict("Function_Type", "LABEL", "ID", "2", "Bound_Box", "10,20,30,40",
                "Text_Content", "Hello", "Font_Size", "18"));
    }

    /** A plist dict of string values, given as key, value, key, value... */
    private static String dict(String... kv) {
        // Values are appended without escaping, so they must already be valid XML text.
        StringBuilder sb = new StringBuilder("<dict>");
        // Reads the arguments in pairs; an odd count throws ArrayIndexOutOfBoundsException at kv[i
        // + 1].
        for (int i = 0; i < kv.length; i += 2) {
            sb.append("<key>").append(kv[i]).append("</key><string>").append(kv[i + 1]).append("</string>");
        }
        return sb.append("</dict>").toString();
    }

    private void write(String path, String text) throws Exception {
        File f = new File(pkg, path);
        // Makes any missing folders, such as JournalData/Page/p_1, before the file is opened.
        f.getParentFile().mkdirs();
        // Wraps a bare dict in a plist root, as the package readers expect for Main.xml,
        // PageInfo.xml and the .exfc files.
        if (text.startsWith("<dict>")) {
            text = "<plist>" + text + "</plist>";
        }
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
