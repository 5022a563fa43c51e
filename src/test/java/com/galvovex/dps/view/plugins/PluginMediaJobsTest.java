/*
 * Opens audio and video plug-ins on a one-page book from PluginPage and drives them by taps,
 * checking which images they show, what the media players play and where the video goes between
 * the page and full screen. Before each test a create listener gathers the shadow of every
 * MediaPlayer made, so a test can inspect the newest one after a tap; after each test the written
 * book is deleted. assertAtBox is shared with the other plug-in tests.
 */
package com.galvovex.dps.view.plugins;

import static com.galvovex.dps.view.plugins.PluginPage.shown;
import static com.galvovex.dps.view.plugins.PluginPage.BOX;
import static com.galvovex.dps.view.plugins.PluginPage.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.VideoView;

import altanex.view.PaintView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.plugins.audio.AudioView;
import com.galvovex.dps.view.plugins.audio.PlayPauseButton;
import com.galvovex.dps.view.plugins.video.VideoActivity;
import com.galvovex.dps.view.plugins.video.VideoPlayerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** Plug-ins that play or show media, each on a page of a book the test writes, opened in the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PluginMediaJobsTest {

	private PluginPage page;
	/**
	 * Filled by the create listener in creation order, so the last entry is the newest player.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void watchPlayers() {
		// Set before the page opens, so players made while the reader loads the page or on a later
		// tap are all collected.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
	}

	@After
	public void deleteBook() {
		// page stays null when a test fails before its PluginPage is built, and then there is
		// nothing to delete.
		if (page != null) {
			page.delete();
		}
	}


	/**
	 * Every test page uses BOX, 10,20,100,80 on a 360 x 640 page drawn 693 x 1232: each unit is
	 * 1.925 pixels, so x 10 gives 19.25, laid at 19, and y 20 gives 38.5, laid at 38.
	 */
	static void assertAtBox(View v) {
		assertNotNull(v);
		assertEquals(19, v.getLeft());
		assertEquals(38, v.getTop());
	}

	/** Audio: its play icon at its box; a tap plays the page's sound and shows the pause icon, a second tap pauses. */
	@Test
	public void audioPlaysItsSoundOnTap() throws Exception {
		page = new PluginPage("AUDIO", BOX + keys("Audio_Path", "media/a.mp3", "Play_Icon", "img/a.png", "Pause_Icon", "img/b.png")).open();
		assertAtBox(page.view(AudioView.class));
		PlayPauseButton button = page.view(PlayPauseButton.class);
		assertEquals("img/a.png", shown(button));
		button.performClick();
		// Lets the tap's playback start on the main looper before the player is read.
		page.host.run(300);
		// Takes the newest player as the one the tap played; with none made, the index is -1 and
		// the test fails there.
		ShadowMediaPlayer player = players.get(players.size() - 1);
		// Compares against the same data source key PluginPage.media registered for the full path
		// under JournalData.
		assertEquals(DataSource.toDataSource(page.path("media/a.mp3")), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals("img/b.png", shown(button));
		button.performClick();
		// The second tap's pause is checked with no looper run, so it must happen within the click
		// itself.
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		assertEquals("img/a.png", shown(button));
	}

	/** A word's audio opens its drawing pad over the icon; saving closes it. */
	@Test
	public void wordAudioOpensItsDrawingPad() throws Exception {
		// With Progress_Style WORD the same tap shows a drawing pad instead of only playing.
		page = new PluginPage("AUDIO", BOX + keys("Audio_Path", "media/a.mp3", "Play_Icon", "img/a.png", "Pause_Icon", "img/b.png",
				"Progress_Style", "WORD")).open();
		page.view(PlayPauseButton.class).performClick();
		// The pad is found as the app's latest popup window.
		PopupWindow pad = shadowOf(page.host.app).getLatestPopupWindow();
		assertTrue(pad.isShowing());
		assertTrue(pad.getContentView().findViewById(R.id.audio_annotation_paintView) instanceof PaintView);
		pad.getContentView().findViewById(R.id.audio_annotation_save).performClick();
		assertFalse(pad.isShowing());
	}

	/**
	 * Video: its poster at its box; a tap plays the video in place, the bar's zoom button opens it
	 * full screen, whose zoom button hands the playing video back to the page.
	 */
	@Test
	public void videoPlaysInPlaceAndFullScreen() throws Exception {
		// Full_Screen false lets the poster's tap play the video in place.
		page = new PluginPage("VIDEO", BOX + keys("Video_Path", "media/v.mp4", "FPO_Content_Image", "img/a.png",
				"Full_Screen", "false")).open();
		VideoPlayerView video = page.view(VideoPlayerView.class);
		assertAtBox(video);
		ImageView poster = (ImageView) video.getChildAt(0);
		// a.png is told apart by its file or its 40x30 size.
		assertEquals("img/a.png", shown(poster));
		poster.performClick();
		page.host.run(300);
		// The in-page player is the first VideoView found inside the plug-in view after the tap.
		VideoView inPage = PluginPage.find(video, VideoView.class, new ArrayList<VideoView>()).get(0);
		assertEquals(page.path("media/v.mp4"), shadowOf(inPage).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(inPage).getCurrentVideoState());

		video.findViewById(R.id.zoom).performClick();
		// Waits up to 2000 ms for the full-screen activity to come to the top.
		VideoActivity full = (VideoActivity) page.host.runUntil(VideoActivity.class, 2000);
		assertTrue(full instanceof VideoActivity);
		VideoView fullView = PluginPage.find(full.getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>()).get(0);
		assertEquals(page.path("media/v.mp4"), shadowOf(fullView).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(fullView).getCurrentVideoState());

		full.findViewById(R.id.zoom).performClick();
		// One step lets the full-screen activity finish, then 500 ms lets the reader come back and
		// take the video over.
		page.host.step();
		page.host.run(500);
		assertSame(page.reader, page.host.top());
		// The page gets back the same player view and its in-page VideoView, still playing, not a
		// new one.
		assertSame(video, page.layout().getVideoPlayerView());
		assertEquals(ShadowVideoView.START, shadowOf(inPage).getCurrentVideoState());
	}
}
