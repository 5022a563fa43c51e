/*
 * Drives the study module end to end under Robolectric, through its real screens and its SQLite
 * data. Each test gets a fresh AppHost from setUp, and tearDown closes the database and deletes
 * its file, so no tables or rows carry over. importPaper builds the four tables and writes a paper
 * zip where a download would leave it, then has DaoFactory import it. Tests then drive the
 * activities and check the rows with queryInt. waitFor polls for work done on background threads
 * while advancing the main looper. Tests that change static Constants fields, the card flag or a
 * server restore them in finally blocks.
 */
package com.galvovex.mobile.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.HttpsTestRunner;
import com.galvovex.mobile.study.data.DaoFactory;
import com.galvovex.mobile.study.data.db.OpenDbHelper;
import com.galvovex.mobile.study.data.xml.SysConfigParser;
import com.galvovex.mobile.study.entity.ExamResult;
import com.galvovex.mobile.study.entity.ExamResultDatabaseBuilder;
import com.galvovex.mobile.study.entity.PaperDatabaseBuilder;
import com.galvovex.mobile.study.entity.QTypeTitleDatabaseBuilder;
import com.galvovex.mobile.study.entity.QuestionDatabseBuilder;
import com.galvovex.mobile.study.ui.CourseListActivity;
import com.galvovex.mobile.study.ui.ExamResultActivity;
import com.galvovex.mobile.study.ui.GridActivity;
import com.galvovex.mobile.study.ui.LoginActivity;
import com.galvovex.mobile.study.ui.PaperExamActivity;
import com.galvovex.mobile.study.ui.PaperViewActivity;
import com.galvovex.mobile.study.ui.QuestionTableActivity;
import com.galvovex.mobile.study.ui.SettingActivity;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.mobile.study.util.SDCard;
import com.galvovex.platformstub.PlatformServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs of the study module: build the tables and load config.xml, log in offline, import a paper
 * package, take and submit an exam and review it, leave it and go on later, reset a paper.
 */
@RunWith(HttpsTestRunner.class)
@Config(application = Application.class)
public class StudyJobsTest {

    /**
     * Used both as the zip's file name and as the paper_id column, and the SQL below hard-codes 7,
     * so the two must stay equal.
     */
    private static final String PAPER_ID = "7";
    /**
     * Two single-choice questions worth 4 and 6, which add up to the paperscore of 10; question
     * 1's key is A and question 2's key is B.
     */
    private static final String PAPER_XML = "<paper><papersource><papertitle>第一单元测试</papertitle>"
            + "<papertime>30</papertime><paperscore>10</paperscore><papersuthor>t</papersuthor></papersource>"
            + "<type type_name=\"单选题\">"
            + question("1", "4", "$1+$1=?", "A")
            + question("2", "6", "2+1=?", "B")
            + "</type></paper>";

    /**
     * Made anew for each test in setUp.
     */
    private AppHost host;
    private Context ctx;

    /**
     * Every question shares parent 0, no sub-questions, qtype 1, category 1 and the same options A
     * and B; only the id, score, text and answer key vary.
     */
    private static String question(String tqId, String score, String content, String answer) {
        return "<question><tqId>" + tqId + "</tqId><parentid>0</parentid><has_sub>0</has_sub><qtype>1</qtype>"
                + "<score>" + score + "</score><categoryId>1</categoryId><categoryName>加法</categoryName>"
                + "<questionContent>" + content + "</questionContent><option optionIndex=\"A\">2</option>"
                + "<option optionIndex=\"B\">3</option><answer>" + answer + "</answer><analysis>略</analysis></question>";
    }

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        ctx = host.app;
        // Reset before each test because it is a static field that other tests may change.
        Constants.LOCAL_LOGIN_FLAG = true; // as the offline login leaves it; the online login test turns it off
        // importPaper writes its zip into this directory, and FileOutputStream fails if the
        // directory does not exist.
        new File(Constants.PAPER_BASE_PATH).mkdirs();
        OpenDbHelper.close();
    }

    @After
    public void tearDown() {
        OpenDbHelper.close();
        // The handle is closed before the file is deleted, so the next test begins with no tables
        // and no rows.
        new File(Constants.SDCardDiretory + "mobilestudy.db").delete();
    }

    /**
     * Polls at most 500 times. Each round sleeps 10 ms of real time for background threads and
     * advances the main looper by 100 ms, so the wait lasts about 5 s of real time. The last check
     * fails with "timed out" if the condition never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.call());
    }

    /** The tables as the main app makes them (DBUtils.onCreate), then the package a download wrote. */
    private void importPaper() throws Exception {
        // The tables must exist before savePaperData reads the package into them.
        new ExamResultDatabaseBuilder().buildDbs();
        new PaperDatabaseBuilder().buildDbs();
        new QTypeTitleDatabaseBuilder().buildDbs();
        new QuestionDatabseBuilder().buildDbs();
        // The package is a zip named after the paper id, holding the paper XML as the entry
        // paper.XML.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(Constants.PAPER_BASE_PATH + PAPER_ID + ".zip"));
        zip.putNextEntry(new ZipEntry("paper.XML"));
        zip.write(PAPER_XML.getBytes("utf-8"));
        zip.closeEntry();
        zip.close();
        // savePaperData returns true once the package is stored; importPaperPackage also shows
        // that the zip is gone afterwards.
        assertTrue(DaoFactory.savePaperData(ctx, PAPER_ID));
    }

    /**
     * Returns the first column of the first row, so the query must yield at least one row, such as
     * a count or the row of one paper.
     */
    private static int queryInt(String sql) {
        Cursor c = OpenDbHelper.getDatabase().rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void splashBuildsTablesAndLoadsConfig() throws Exception {
        // Emptied first, so the get_paper check below proves this run read config.xml.
        Constants.urlMap.clear();
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // after the fade-in the init thread builds the tables, copies the images, reads config.xml
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so the assertion below can still take it with
                // getNextStartedActivity.
                return shadowOf(splash.get()).peekNextStartedActivity() != null;
            }
        });
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // A count of 4 means every one of the four named tables exists.
        assertEquals(4, queryInt("select count(*) from sqlite_master where type='table' and name in"
                + " ('papers','questions','qst_titles','exam_results')"));
        // A non-empty file shows the images were copied.
        assertTrue(new File(Constants.SDCardDiretory + "/image/exam_right_png").length() > 0);
        assertEquals("mobile/paper", Constants.urlMap.get("get_paper"));
        assertEquals("移动学习", Constants.APP_TITLE);
    }

    /** First-time setup with the card reported unmounted says so and ends without going on. */
    @Test
    public void splashWithCardNotMountedStops() throws Exception {
        // A static flag, restored in finally so later tests see a mounted card even if an
        // assertion fails.
        SDCard.IS_MOUNTED = false;
        try {
            host.open(new Intent(ctx, SplashActivity.class));
            host.run(3000);
            assertEquals(ctx.getString(R.string.sdcard_not_mounted), AppHost.lastToast());
            // No activity on top means the splash finished without starting the login screen.
            assertNull(host.top());
        } finally {
            SDCard.IS_MOUNTED = true;
        }
    }

    @Test
    public void loginOfflineWithSavedAccount() {
        // commit writes synchronously, so the saved account is stored before the activity reads
        // it.
        ctx.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString("USER_NAME", "stu").putString("PASSWORD", "pw").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.password_et)).setText("wrong");
        login.findViewById(R.id.local_login_btn).performClick();
        // A wrong password against the saved account starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.password_et)).setText("pw");
        login.findViewById(R.id.local_login_btn).performClick();
        assertEquals(GridActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void importPaperPackage() throws Exception {
        importPaper();
        assertEquals("第一单元测试", DaoFactory.getDataProvider().getPaperById(PAPER_ID).getTitle());
        assertEquals(2, DaoFactory.getDataProvider().getQuestionListByPaperId(PAPER_ID).size());
        // One title, because the XML has a single type element.
        assertEquals(1, DaoFactory.getDataProvider().getPaperTitles(PAPER_ID).size());
        // The import removes the downloaded zip.
        assertFalse(new File(Constants.PAPER_BASE_PATH + PAPER_ID + ".zip").exists());
        // No 8.zip was written, so the import reports false.
        assertFalse(DaoFactory.savePaperData(ctx, "8")); // no package downloaded
    }

    @Test
    public void takeExamSubmitAndSeeScore() throws Exception {
        importPaper();
        // as LoadingActivity.viewPaper starts it for a book of type 6
        Bundle bundle = new Bundle();
        bundle.putSerializable("paperid", PAPER_ID);
        bundle.putSerializable("fileVersion", "");
        Intent intent = new Intent(ctx, PaperExamActivity.class).putExtras(bundle);
        final PaperExamActivity exam = Robolectric.buildActivity(PaperExamActivity.class, intent).setup().get();
        final TextView no = exam.findViewById(R.id.current_no);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // "1/2" means the first of the two questions is shown, which is how the test knows
                // the paper finished loading.
                return "1/2".equals(String.valueOf(no.getText()));
            }
        });
        ((LinearLayout) exam.findViewById(R.id.contentLayout)).getChildAt(0).performClick(); // A: right
        exam.findViewById(R.id.exam_btn_next).performClick();
        assertEquals("2/2", no.getText().toString());
        ((LinearLayout) exam.findViewById(R.id.contentLayout)).getChildAt(0).performClick(); // A: wrong
        // Submitting asks for confirmation; the dialog's positive button is pressed next.
        exam.findViewById(R.id.btn_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(exam).peekNextStartedActivity() != null;
            }
        });
        Intent result = shadowOf(exam).getNextStartedActivity();
        ExamResult examResult = (ExamResult) result.getSerializableExtra("examResultEntity");
        // 4 = question 1 answered A to its key A (4 points) + question 2 answered A against its
        // key B (0 points).
        assertEquals(4, examResult.userScore);
        assertEquals(1, queryInt("select count(*) from exam_results where paper_id = 7 and user_score = 4"));
        // The paper is flagged 1 once submitted.
        assertEquals(1, queryInt("select finish_flag from papers where paper_id = 7"));

        ExamResultActivity shown = Robolectric.buildActivity(ExamResultActivity.class, result).setup().get();
        // The total of 10 comes from the paperscore element; the time is whatever the exam
        // recorded.
        assertEquals("试卷总分：10，您的得分：4，用时：" + examResult.useTime,
                ((TextView) shown.findViewById(R.id.exam_result_score_info)).getText().toString());
        // One of the two answers was right.
        assertEquals("1", ((TextView) shown.findViewById(R.id.scoreRightCount)).getText().toString());

        // Opens the answer review; its activity is built from the intent that this click started.
        shown.findViewById(R.id.exam_result_show_answer).performClick();
        final PaperViewActivity review = Robolectric.buildActivity(PaperViewActivity.class,
                shadowOf(shown).getNextStartedActivity()).setup().get();
        // The review is ready once it shows the question type's type_name from the XML.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "单选题".equals(((TextView) review.findViewById(R.id.exam_qst_title)).getText().toString());
            }
        });
    }

    /** A tapped number in the question grid goes back to the caller. */
    @Test
    public void questionTableReturnsTappedNumber() throws Exception {
        importPaper();
        Intent intent = new Intent(ctx, QuestionTableActivity.class).putExtra("paperid", PAPER_ID)
                .putExtra("questionList", DaoFactory.getDataProvider().getQuestionListByPaperId(PAPER_ID));
        Activity table = host.open(intent);
        host.run(500);
        // Reaches the GridView by child positions, so a change in the layout's nesting or order
        // breaks this path.
        ViewGroup parent = (ViewGroup) ((ViewGroup) table.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) parent.getChildAt(1)).getChildAt(0)).getChildAt(1);
        // Taps the second cell; the screen returns its position, 1, as "no".
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(table).getResultCode());
        // The default of -1 makes a missing extra fail the test.
        assertEquals(1, shadowOf(table).getResultIntent().getIntExtra("no", -1));
    }

    /** A version check that cannot reach the server closes its progress dialog and says why. */
    @Test
    public void versionCheckWithoutNetworkSaysSo() throws Exception {
        // With the platform stub stopped, the version request gets no answer.
        PlatformServer.stop();
        SysConfigParser.initSysConfig(ctx);
        Activity settings = host.open(new Intent(ctx, SettingActivity.class));
        ListView list = settings.findViewById(android.R.id.list);
        // Row 2 of the settings list is the version upgrade entry.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2); // 版本升级
        host.run(1000);
        // The progress dialog must be closed, not left spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ctx.getString(R.string.ws_error_socket), AppHost.lastToast());
    }

    /** Offers version 2 with its package (404 when none) and points the study module at it. */
    private HttpServer serveUpdate(final byte[] apk) throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", ex -> {
            // /mobile/update answers with an offer of version 2 whose apk_url points back at this
            // server; any other path serves the package bytes.
            byte[] body = ex.getRequestURI().getPath().equals("/mobile/update") ? ("<update><version_code>2"
                    + "</version_code><apk_url>" + base + "MobileStudy.apk</apk_url></update>").getBytes("utf-8") : apk;
            // With no package the reply is a 404 with length -1, which means no body; otherwise a
            // 200 with the exact length.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            ex.getResponseBody().write(body == null ? new byte[0] : body);
            ex.close();
        });
        server.start();
        // A static field that callers save beforehand and restore in finally.
        Constants.IP_ADDRESS = base;
        // Config is read again after the address is set.
        SysConfigParser.initSysConfig(ctx);
        return server;
    }

    /** Opens the settings, checks the version and taps 更新 on the offer. */
    private void startUpdate() {
        Activity settings = host.open(new Intent(ctx, SettingActivity.class));
        ListView list = settings.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2); // 版本升级
        // Gives the check time to return and show its offer dialog before the positive button is
        // clicked.
        host.run(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A new version whose package cannot be fetched closes the download dialog and says why. */
    @Test
    public void updateThatCannotBeFetchedSaysSo() throws Exception {
        // Saved so the finally block can restore the address.
        String ip = Constants.IP_ADDRESS;
        // No package, so the download gets a 404.
        HttpServer server = serveUpdate(null);
        try {
            startUpdate();
            host.run(1000);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(ctx.getString(R.string.ws_error_socket), AppHost.lastToast());
        } finally {
            server.stop(0);
            Constants.IP_ADDRESS = ip;
        }
    }

    /** A downloaded package is checked once, after its last chunk, however many updates wait. */
    @Test
    public void downloadedUpdateIsCheckedOnce() throws Exception {
        String ip = Constants.IP_ADDRESS;
        // 200 KiB of zero bytes, which is not a valid package, so the check must reject it.
        HttpServer server = serveUpdate(new byte[200 * 1024]);
        try {
            startUpdate();
            host.run(3000);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Exactly one toast shows the package was checked only once.
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals("安装包校验失败", AppHost.lastToast()); // not this app's package
        } finally {
            server.stop(0);
            Constants.IP_ADDRESS = ip;
        }
    }

    /** A course list whose load fails says so, and its back button still leaves. */
    @Test
    public void courseListThatFailsToLoadStillGoesBack() throws Exception {
        SysConfigParser.initSysConfig(ctx);
        CourseListActivity list = Robolectric.buildActivity(CourseListActivity.class).setup().get();
        // Any toast means the failed load has reported itself.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        list.findViewById(R.id.btn_back).performClick();
        // isFinishing proves the back button still closes the screen after the failure.
        assertTrue(list.isFinishing());
    }

    /** Leaving mid-exam keeps the answers and the question; the paper opened again offers to go on from there. */
    @Test
    public void leftExamContinuesWhereItStopped() throws Exception {
        importPaper();
        // Unlike the submit test, this intent carries no fileVersion extra.
        Intent intent = new Intent(ctx, PaperExamActivity.class).putExtra("paperid", PAPER_ID);
        Activity exam = host.open(intent);
        host.run(500);
        ((LinearLayout) exam.findViewById(R.id.contentLayout)).getChildAt(0).performClick();
        // Moving to question 2 makes that the position to come back to.
        exam.findViewById(R.id.exam_btn_next).performClick();
        // Back asks whether to leave, and the positive button below confirms it.
        exam.findViewById(R.id.btn_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
        // Nothing left on top means the exam screen finished.
        assertNull(host.top());
        // The same intent opens the same paper again.
        exam = host.open(intent);
        host.run(500);
        assertTrue(host.texts().contains("上次考试尚未完成，是否继续？"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
        // The exam resumes at the second question.
        assertEquals("2/2", ((TextView) exam.findViewById(R.id.current_no)).getText().toString());
        // The answer given to question 1 was kept in the questions table.
        assertEquals(1, queryInt("select count(*) from questions where paper_id = 7 and user_answer = 'A'"));
    }

    @Test
    public void resetPaper() throws Exception {
        importPaper();
        // Puts in place what clearPaper must undo: answers given, an unfinished flag, a score of 6
        // and a leftover zip.
        OpenDbHelper.getDatabase().execSQL("update questions set user_answer = 'A'");
        OpenDbHelper.getDatabase().execSQL("update papers set finish_flag = 0, exam_score = 6");
        new File(Constants.PAPER_BASE_PATH + PAPER_ID + ".zip").createNewFile();
        DaoFactory.clearPaper(PAPER_ID);
        // Every answer for the paper is empty again.
        assertEquals(0, queryInt("select count(*) from questions where paper_id = 7 and user_answer <> ''"));
        // The flag goes back to 1 and the score back to 0.
        assertEquals(1, queryInt("select finish_flag from papers where paper_id = 7"));
        assertEquals(0, queryInt("select exam_score from papers where paper_id = 7"));
        assertFalse(new File(Constants.PAPER_BASE_PATH + PAPER_ID + ".zip").exists());
    }

    @Test
    public void loginOnlineWithPlatformAccount() throws Exception {
        // The platform stub keeps its data in a new temporary directory.
        PlatformServer.start(Files.createTempDirectory("platform").toFile());
        try {
            // Registers the phone number through two requests: the first asks for an SMS code, and
            // the second sends the password with the code read back from the stub.
            String cp = "http://cloud.example/userCenter/SingleVersion?phone=13900000014&itname=";
            new URL(cp + "phonevalidatenew&sendtype=0").openStream().close();
            new URL(cp + "phoneregistnew&pwd=secret14&code=" + PlatformServer.smsCode("13900000014")).openStream().close();
            // Config is read again so the login screen finds the platform's addresses.
            SysConfigParser.initSysConfig(ctx);
            final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.user_name_et)).setText("13900000014");
            ((EditText) login.findViewById(R.id.password_et)).setText("secret14");
            login.findViewById(R.id.web_login_btn).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(login).peekNextStartedActivity() != null;
                }
            });
            assertEquals(GridActivity.class.getName(),
                    shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            // The user object records the successful online login.
            assertEquals("true", Constants.user.getStatus());
        } finally {
            // Stopped in finally so later tests do not find the stub running.
            PlatformServer.stop();
        }
    }
}
