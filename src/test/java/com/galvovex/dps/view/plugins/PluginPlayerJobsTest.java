package com.galvovex.dps.view.plugins;

import static com.galvovex.dps.view.plugins.PluginMediaJobsTest.assertAtBox;
import static com.galvovex.dps.view.plugins.PluginPage.BOX;
import static com.galvovex.dps.view.plugins.PluginPage.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.annotation.AnnotationView;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.plugins.clickplay.ClickPlayView;
import com.galvovex.dps.view.plugins.clickplay.SymbolView;
import com.galvovex.dps.view.plugins.mapnew.TianDiTu;
import com.galvovex.dps.view.plugins.mapnew.map.TianDiMapView;
import com.galvovex.dps.view.plugins.recoder.ControlBarView;
import com.galvovex.dps.view.plugins.recoder.Recorder;
import com.galvovex.dps.view.plugins.repeater.RepeaterView;
import com.galvovex.dps.view.plugins.slideline.SlideLineView;
import com.galvovex.dps.view.plugins.textframe.NewTextFrameView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Plug-ins with players, recorders and inputs, each on a page of a book the test writes, opened in the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PluginPlayerJobsTest {

	private PluginPage page;
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void watchPlayers() {
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
	}

	@After
	public void deleteBook() {
		if (page != null) {
			page.delete();
		}
	}

	private ShadowMediaPlayer playing(String file) {
		for (ShadowMediaPlayer p : players) {
			if (p.getState() == ShadowMediaPlayer.State.STARTED
					&& DataSource.toDataSource(page.path(file)).equals(p.getDataSource())) {
				return p;
			}
		}
		return null;
	}

	/** Click-play: its play button plays the song, with the view that marks the sung symbols. */
	@Test
	public void clickPlayPlaysItsSongWithItsSymbols() throws Exception {
		page = new PluginPage("CLICKPLAY", BOX + keys("Audio_Loc", "media/a.mp3", "Lrc_Loc", "media/a.lrc",
				"Bar_Bound_Box", "10,110,100,20"));
		// the symbols' boxes on a 200 x 100 picture, each from its time to the next one's
		page.write("media/a.lrc", "[00:00.00]@0|0|200|100\n[00:01.00]@10|10|50|30\n[00:02.00]@60|10|100|30\n[00:03.00]\n");
		page.open();
		ClickPlayView view = page.view(ClickPlayView.class);
		assertAtBox(view);
		assertNotNull(page.view(SymbolView.class));
		page.layout().findViewById(R.id.img_click_play_pause).performClick();
		page.host.run(300);
		assertNotNull(playing("media/a.mp3"));
	}

	/** Click-play: when its song file is missing, play says so and starts no player. */
	@Test
	public void clickPlayWithoutItsSongSaysSo() throws Exception {
		page = new PluginPage("CLICKPLAY", BOX + keys("Audio_Loc", "media/none.mp3", "Lrc_Loc", "media/none.lrc",
				"Bar_Bound_Box", "10,110,100,20")).open();
		page.layout().findViewById(R.id.img_click_play_pause).performClick();
		page.host.run(300);
		for (ShadowMediaPlayer p : players) {
			assertNotEquals(ShadowMediaPlayer.State.STARTED, p.getState());
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertEquals("找不到音频文件", shadowOf(alert).getMessage().toString());
	}

	/** Slide line: auto play plays the first node's sound and shows its picture. */
	@Test
	public void slideLinePlaysItsNodes() throws Exception {
		page = new PluginPage("SLIDELINE", BOX + keys("Auto_Play", "true", "Delay_Time", "0")
				+ "<key>Node_List</key><array><dict>" + keys("Image_Directory", "img", "Image_Name", "a.png",
						"Audio_Path", "media/a.mp3", "Node_Name", "n1", "Node_Value", "0") + "</dict><dict>"
				+ keys("Image_Directory", "img", "Image_Name", "b.png", "Audio_Path", "media/b.mp3", "Node_Name", "n2",
						"Node_Value", "0.5") + "</dict></array>").open();
		assertAtBox(page.view(SlideLineView.class));
		page.host.run(500);
		assertNotNull(playing("media/a.mp3"));
	}

	/** A-B repeater: after A and B are marked while it plays, playback keeps going back to A. */
	@Test
	public void repeaterRepeatsFromAToB() throws Exception {
		page = new PluginPage("REPEATER", BOX + keys("Main_File_Loc", "media/a.mp3", "File_Type", "AUDIO")).open();
		RepeaterView repeater = page.view(RepeaterView.class);
		assertAtBox(repeater);
		repeater.findViewById(R.id.repeater_play_1).performClick();
		page.host.run(500);
		ShadowMediaPlayer player = playing("media/a.mp3");
		assertNotNull(player);
		repeater.findViewById(R.id.repeater_a).performClick();
		int a = player.getCurrentPositionRaw();
		page.host.run(800);
		repeater.findViewById(R.id.repeater_b).performClick();
		int b = player.getCurrentPositionRaw();
		assertTrue(b > a);
		for (int i = 0; i < 15; i++) {
			page.host.step();
			int now = player.getCurrentPositionRaw();
			assertTrue(now + " outside " + a + ".." + b, now >= a - 1000 && now <= b + 300);
		}
	}

	/** A-B repeater: when its sound file is missing, marking and leaving the page go without a fault. */
	@Test
	public void repeaterWithoutItsSoundIsLeftQuietly() throws Exception {
		// the phone's player refuses calls out of its state, as a phone's does
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			}
		});
		page = new PluginPage("REPEATER", BOX + keys("Main_File_Loc", "media/none.mp3", "File_Type", "AUDIO")).open();
		page.view(RepeaterView.class).findViewById(R.id.repeater_mark).performClick();
		page.layout().releaseAllResource();
		page.host.run(300);
	}

	/** Voice recorder: recording plays the accompaniment; stop asks to save, and the saved recording is counted. */
	@Test
	public void recorderSavesARecording() throws Exception {
		page = new PluginPage("RECORDER", BOX + keys("Accompaniment_Loc", "media/a.mp3")).open();
		ControlBarView bar = page.view(ControlBarView.class);
		assertAtBox(bar);
		bar.findViewById(ControlBarView.imgBtnRecordID).performClick();
		page.host.run(300);
		assertTrue(Recorder.isRecording());
		assertNotNull(playing("media/a.mp3"));
		bar.findViewById(ControlBarView.imgBtnStopID).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("需要保存录音文件吗?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		page.host.run(300);
		assertEquals("1", PluginPage.find(bar, TextView.class, new ArrayList<TextView>()).get(0).getText().toString());
	}

	/** Text frame: what is typed is kept when the page is left and shown again when it is built anew. */
	@Test
	public void textFrameKeepsWhatWasTyped() throws Exception {
		page = new PluginPage("TEXTFRAME", BOX + keys("Input_Mode", "KEYBOARD")).open();
		assertAtBox(page.view(NewTextFrameView.class));
		page.view(EditText.class).setText("Chlorophyll");
		page.layout().releaseAllResource();
		page.host.run(500);
		page.layout().initialize();
		page.host.run(300);
		assertEquals("Chlorophyll", page.view(EditText.class).getText().toString());
	}

	/** Text frame by hand: what is written on its pad is saved as the frame's record when the page is left. */
	@Test
	public void handwrittenTextFrameIsSavedWhenThePageIsLeft() throws Exception {
		page = new PluginPage("TEXTFRAME", BOX + keys("Input_Mode", "HANDWRITING")).open();
		View pad = page.view(AnnotationView.class).getVgTouchView().getCoreView();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(0, 20 * i, action, 20 + 8 * i, 20 + 10 * i, 0));
		}
		page.layout().releaseAllResource();
		page.host.run(500);
		EducationRecord saved = new EducationRecordDao(page.host.app).getEducationRecordByType("u1", page.book.getName(), 22);
		assertTrue(new File(EducationRecordUtil.getFileName("u1", saved.getId(), "endorse.vg")).length() > 0);
	}

	/** Text frame by hand: written again after the page is built anew, the frame keeps its one record. */
	@Test
	public void handwrittenTextFrameWrittenAgainKeepsItsRecord() throws Exception {
		page = new PluginPage("TEXTFRAME", BOX + keys("Input_Mode", "HANDWRITING")).open();
		writeOnPad();
		page.layout().releaseAllResource();
		page.host.run(500);
		EducationRecordDao dao = new EducationRecordDao(page.host.app);
		EducationRecord first = dao.getEducationRecordByID("u1", page.book.getName(), "1").get(0);
		page.layout().initialize();
		page.host.run(300);
		writeOnPad();
		page.layout().releaseAllResource();
		page.host.run(500);
		List<EducationRecord> rows = dao.getEducationRecordByID("u1", page.book.getName(), "1");
		assertEquals(1, rows.size());
		assertEquals(first.getId(), rows.get(0).getId());
	}

	/** A stroke on the hand-writing pad of the page's text frame. */
	private void writeOnPad() {
		View pad = page.view(AnnotationView.class).getVgTouchView().getCoreView();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(0, 20 * i, action, 20 + 8 * i, 20 + 10 * i, 0));
		}
	}

	/** Map: a tap on its cover opens the map with its marker. */
	@Test
	public void mapOpensWithItsMarker() throws Exception {
		page = new PluginPage("MAP", BOX + keys("Center_Latitude", "39.9", "Center_Longitude", "116.4",
				"Region_Size_In_KM", "2", "Map_Type", "STANDARD", "Annotation_Text", "Square")).open();
		TianDiTu map = page.view(TianDiTu.class);
		assertAtBox(map);
		map.getChildAt(0).performClick();
		page.host.step();
		TianDiMapView mapView = page.view(TianDiMapView.class);
		assertEquals(1, mapView.getOverlays().size());
	}
}
