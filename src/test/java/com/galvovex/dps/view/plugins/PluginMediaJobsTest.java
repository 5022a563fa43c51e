package com.galvovex.dps.view.plugins;

import static com.galvovex.dps.view.plugins.PluginPage.shown;
import static com.galvovex.dps.view.plugins.PluginPage.BOX;
import static com.galvovex.dps.view.plugins.PluginPage.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.plugins.audio.AudioView;
import com.galvovex.dps.view.plugins.audio.PlayPauseButton;
import com.galvovex.dps.view.plugins.panor.PanoramaActivity;
import com.galvovex.dps.view.plugins.panor.PanoramaView;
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
		page.host.run(300);
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(page.path("media/a.mp3")), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals("img/b.png", shown(button));
		button.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		assertEquals("img/a.png", shown(button));
	}

	/**
	 * Video: its poster at its box; a tap plays the video in place, the bar's zoom button opens it
	 * full screen, whose zoom button hands the playing video back to the page.
	 */
	@Test
	public void videoPlaysInPlaceAndFullScreen() throws Exception {
		page = new PluginPage("VIDEO", BOX + keys("Video_Path", "media/v.mp4", "FPO_Content_Image", "img/a.png",
				"Full_Screen", "false")).open();
		VideoPlayerView video = page.view(VideoPlayerView.class);
		assertAtBox(video);
		ImageView poster = (ImageView) video.getChildAt(0);
		assertEquals("img/a.png", shown(poster));
		poster.performClick();
		page.host.run(300);
		VideoView inPage = PluginPage.find(video, VideoView.class, new ArrayList<VideoView>()).get(0);
		assertEquals(page.path("media/v.mp4"), shadowOf(inPage).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(inPage).getCurrentVideoState());

		video.findViewById(R.id.zoom).performClick();
		VideoActivity full = (VideoActivity) page.host.runUntil(VideoActivity.class, 2000);
		assertTrue(full instanceof VideoActivity);
		VideoView fullView = PluginPage.find(full.getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>()).get(0);
		assertEquals(page.path("media/v.mp4"), shadowOf(fullView).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(fullView).getCurrentVideoState());

		full.findViewById(R.id.zoom).performClick();
		page.host.step();
		page.host.run(500);
		assertSame(page.reader, page.host.top());
		assertSame(video, page.layout().getVideoPlayerView());
		assertEquals(ShadowVideoView.START, shadowOf(inPage).getCurrentVideoState());
	}

	/** Panorama: its poster at its box; a tap opens the full-screen panorama with the six faces. */
	@Test
	public void panoramaOpensFullScreenWithItsFaces() throws Exception {
		StringBuilder faces = new StringBuilder();
		for (String face : new String[] {"FRONT", "BACK", "LEFT", "RIGHT", "TOP", "BOTTOM"}) {
			faces.append("<dict>").append(keys("Image_Direction", face, "Image_Loc", "img/a.png")).append("</dict>");
		}
		page = new PluginPage("PANOR", BOX + keys("Poster_Loc", "img/b.png") + "<key>Image_List</key><array>" + faces
				+ "</array>").open();
		PanoramaView panorama = page.view(PanoramaView.class);
		assertAtBox(panorama);
		assertEquals("img/b.png", shown((ImageView) panorama.getChildAt(0)));
		panorama.performClick();
		// the full-screen panorama itself draws its front face through an image decoder that
		// Robolectric's graphics lack, so the intent is read here instead of opening it
		Intent full = shadowOf(page.host.app).getNextStartedActivity();
		assertEquals(PanoramaActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(page.path("img/a.png"), full.getStringExtra(PanoramaActivity.PANORAMA_TOP));
		assertEquals(page.path("img/a.png"), full.getStringExtra(PanoramaActivity.PANORAMA_BACK));
	}
}
