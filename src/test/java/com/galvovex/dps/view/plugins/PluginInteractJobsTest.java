package com.galvovex.dps.view.plugins;

import static com.galvovex.dps.view.plugins.PluginMediaJobsTest.assertAtBox;
import static com.galvovex.dps.view.plugins.PluginPage.BOX;
import static com.galvovex.dps.view.plugins.PluginPage.keys;
import static com.galvovex.dps.view.plugins.PluginPictureJobsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.plugins.hylnk.WebPageView;
import com.galvovex.dps.view.plugins.label.TextLabelView;
import com.galvovex.dps.view.plugins.popup.IconButton;
import com.galvovex.dps.view.plugins.puzzlegame.PuzzleGameActivity;
import com.galvovex.dps.view.plugins.puzzlegame.PuzzleGameView;
import com.galvovex.dps.view.plugins.puzzlegame.PuzzleGameViewFullScreen;
import com.galvovex.dps.view.plugins.puzzlegame.ShowRankListActivity;
import com.galvovex.dps.view.plugins.quiz.QuizActivity;
import com.galvovex.dps.view.plugins.quiz.QuizView15;
import com.galvovex.dps.view.plugins.voting.VotingView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Plug-ins the reader acts with, each on a page of a book the test writes, opened in the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PluginInteractJobsTest {

	private PluginPage page;

	@After
	public void deleteBook() {
		if (page != null) {
			page.delete();
		}
	}

	/** Web page: the book's page loads in its box, with a viewport fitted from its style sheet's body width. */
	@Test
	public void webPageLoadsTheBooksPageFittedToItsBox() throws Exception {
		page = new PluginPage("HYLNK", BOX + keys("URL", "HYLNK1/p.html", "Local_File", "true"));
		page.write("HYLNK1/p.html", "<html><head><title>t</title><link rel=\"stylesheet\" href=\"s.css\"></head>"
				+ "<body>River</body></html>");
		page.write("HYLNK1/s.css", "body { width: 640px; }");
		page.open();
		WebPageView web = page.view(WebPageView.class);
		assertAtBox(web);
		WebView view = page.view(WebView.class);
		assertEquals("file://" + page.path("HYLNK1/p.html"), shadowOf(view).getLastLoadedUrl());
		String html = new String(java.nio.file.Files.readAllBytes(new File(page.path("HYLNK1/p.html")).toPath()), "UTF-8");
		assertTrue(html.contains("<meta name=\"viewport\" content=\"width=640px"));
	}

	/** Icon popup: a tap on the icon loads the popup's plug-in plist from the page's Plugins folder and shows it on the page. */
	@Test
	public void iconPopupShowsItsPluginOnTap() throws Exception {
		page = new PluginPage("POPUP", keys("ICO_Num", "1") + "<key>ICO_Array</key><array><dict>"
				+ keys("ICO_Box", "10,20,20,20", "ICO_Path", "img/a.png", "ICO_Action", "ACTION_POS") + "</dict></array>"
				+ "<key>Multi_Status_Info</key><dict>" + keys("Status_Num", "1")
				+ "<key>Status_Array</key><array><dict>" + keys("Object_Num", "1") + "<key>Object_Array</key><array><dict>"
				+ keys("Object_Type", "INTERACT", "Object_Path", "Page/p_1/Plugins/note.exfc") + "</dict></array></dict></array></dict>");
		page.write("Page/p_1/Plugins/note.exfc", PluginPage.dict("Function_Type", "LABEL", "ID", "8",
				"Bound_Box", "10,60,100,40", "Text_Content", "Photosynthesis"));
		page.open();
		IconButton icon = page.view(IconButton.class);
		assertAtBox(icon);
		assertEquals(null, page.view(TextLabelView.class));
		touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
		touch(icon, MotionEvent.ACTION_UP, 5, 5);
		page.host.run(300);
		TextLabelView label = page.view(TextLabelView.class);
		assertEquals(View.VISIBLE, ((View) label.getParent()).getVisibility());
		assertEquals("Photosynthesis", ((TextView) label.getChildAt(0)).getText().toString());
		assertEquals(115, label.getTop());
	}

	/** Voting: one check box an item; checking one enables the vote, which the test version answers with its notice. */
	@Test
	public void votingOffersItsItems() throws Exception {
		page = new PluginPage("VOTING", BOX + "<key>Vote_Content</key><array><dict>" + keys("Vote_Item", "Apples")
				+ "</dict><dict>" + keys("Vote_Item", "Pears") + "</dict></array>").open();
		VotingView voting = page.view(VotingView.class);
		assertAtBox(voting);
		List<CheckBox> items = PluginPage.find(voting, CheckBox.class, new ArrayList<CheckBox>());
		assertEquals("Apples", items.get(0).getText().toString());
		assertEquals("Pears", items.get(1).getText().toString());
		View vote = voting.findViewById(R.id.vote_go);
		assertFalse(vote.isEnabled());
		items.get(1).performClick();
		assertTrue(vote.isEnabled());
		vote.performClick();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("内测版本，无法进行投票。", shadowOf(notice).getMessage().toString());
	}

	/** Puzzle: a tap opens the game; a finished game posts its time to the server and opens the rank list with the answer. */
	@Test
	public void puzzlePostsItsTimeAndShowsTheRankList() throws Exception {
		page = new PluginPage("PUZZLE", BOX + keys("Poster_Loc", "img/a.png") + "<key>Puzzle_Image_List</key><array><dict>"
				+ keys("Image_Loc", "img/b.png", "Puzzle_Num", "3") + "</dict></array><key>Rank_Param</key><dict>"
				+ keys("Rank_Dead_Line", "2099-12-31-23", "Rank_Num", "10", "Rank_Order", "ASCENDING") + "</dict>").open();
		PuzzleGameView puzzle = page.view(PuzzleGameView.class);
		assertAtBox(puzzle);
		puzzle.performClick();
		PuzzleGameActivity game = (PuzzleGameActivity) page.host.runUntil(PuzzleGameActivity.class, 2000);
		PuzzleGameViewFullScreen board = PluginPage.find(game.getWindow().getDecorView(), PuzzleGameViewFullScreen.class,
				new ArrayList<PuzzleGameViewFullScreen>()).get(0);
		// what the success dialog of the last picture starts
		board.new RankListTask().execute();
		ShowRankListActivity ranks = (ShowRankListActivity) page.host.runUntil(ShowRankListActivity.class, 5000);
		// the server's answer ranks the posted time; the list screen shows the demo ranking it was written with
		assertTrue(ranks.getIntent().getStringExtra(PuzzleGameActivity.RESPONSE_DATA).contains("\"Result\":\"rrrr,"));
		assertTrue(page.host.texts().contains("排行榜"));
	}

	/** Quiz: a tap opens the quiz on its data; the answers the quiz page hands over are saved and their score uploaded. */
	@Test
	public void quizSavesAndUploadsItsScore() throws Exception {
		page = new PluginPage("QUIZ", BOX + keys("Index_Loc", "quiz/q1", "Logo_Loc", "img/a.png"));
		page.write("quiz/q1/data.json", "{\"name\":\"Plants\",\"questions\":[{\"id\":\"1\",\"name\":\"Q1\"}]}");
		page.open();
		QuizView15 quiz = page.view(QuizView15.class);
		assertAtBox(quiz);
		quiz.getChildAt(0).performClick();
		QuizActivity screen = (QuizActivity) page.host.runUntil(QuizActivity.class, 2000);
		WebView exam = PluginPage.find(screen.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
		assertEquals("file:///android_asset/SupportForQuiz/student/exam.html", shadowOf(exam).getLastLoadedUrl());
		// what the quiz page hands over when the reader submits
		String answers = android.util.Base64.encodeToString(
				"[{\"question_id\":\"1\",\"response_summary\":\"A\"}]".getBytes("UTF-8"), android.util.Base64.NO_WRAP);
		screen.setJsonData("{\"quiz_id\":{\"value\":\"q1\"},\"quiz_attempt\":{\"value\":\"80\"},"
				+ "\"question_attempt\":{\"value\":\"" + answers + "\"}}");
		File result = new File(com.galvovex.dps.utils.Constant.DATAPATH, "q1_quiz_result.log");
		for (int i = 0; i < 30 && result.exists(); i++) {
			page.host.step();
		}
		assertFalse(result.exists());
	}

	/** Quiz: left at once after its page loads, the quiz closes without showing the saved answers on the gone page. */
	@Test
	public void quizLeftAtOnceClosesQuietly() throws Exception {
		page = new PluginPage("QUIZ", BOX + keys("Index_Loc", "quiz/q1", "Logo_Loc", "img/a.png"));
		page.write("quiz/q1/data.json", "{\"name\":\"Plants\",\"questions\":[{\"id\":\"1\",\"name\":\"Q1\"}]}");
		// the answers saved when the quiz was done before
		PluginPage.writeTo(new File(com.galvovex.dps.utils.Constant.DATAPATH, "q1_quiz_result.log"),
				"{\"userid\":\"u1\",\"quiz_id\":\"q1\",\"quiz_attempt\":\"80\",\"question_attempt\":\"W10=\"}");
		page.open();
		page.view(QuizView15.class).getChildAt(0).performClick();
		QuizActivity screen = (QuizActivity) page.host.runUntil(QuizActivity.class, 2000);
		WebView exam = PluginPage.find(screen.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
		// the phone's browser finishes the quiz page; the saved answers are to be shown 200 ms later
		shadowOf(exam).getWebViewClient().onPageFinished(exam, shadowOf(exam).getLastLoadedUrl());
		screen.findViewById(R.id.retrun).performClick();
		page.host.run(300);
		assertTrue(page.host.top() instanceof ReaderActivity);
	}
}
