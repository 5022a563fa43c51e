package com.galvovex.dps.view.controlpanel.music.piano;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.controlpanel.music.metronome.Metronome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The piano screen: its keyboard is drawn once the key sounds are loaded, and a touched key plays its own sound.
 * The metronome beeps on each beat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PianoJobsTest {

	@Test
	public void touchedKeyPlaysItsSound() throws Exception {
		AppHost host = new AppHost();
		PianoActivity piano = (PianoActivity) host.open(new Intent(host.app, PianoActivity.class));
		host.run(500);
		PianoView keyboard = piano.mv;
		assertTrue(keyboard != null && keyboard.isShown());
		// white key 23 (a C) in its lower band, under no black key
		float x = PianoActivity.WHITE_KEY_WIDTH * 23.5f;
		float y = piano.height_white - 10;
		long now = SystemClock.uptimeMillis();
		keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(shadowOf(piano.soundPool).wasResourcePlayed(R.raw.white24));
		assertFalse(shadowOf(piano.soundPool).wasResourcePlayed(R.raw.white23));
	}

	/** The metronome switched on goes on beeping past its first beat. */
	@Test
	public void metronomeTicksOnPastTheFirstBeat() throws Exception {
		AppHost host = new AppHost();
		// as a phone's views do, the pendulum's animation starts from the metronome's own timer thread
		ShadowView.setUseRealViewAnimations(true);
		Metronome metronome = (Metronome) host.open(new Intent(host.app, Metronome.class));
		metronome.findViewById(R.id.swing_swithbut_bg).performClick();
		// at the rate of 40, a beat each 1.5 s from the switch on
		host.run(2000);
		SoundPool sounds = ReflectionHelpers.getField(metronome, "soundPool");
		assertTrue(shadowOf(sounds).getResourcePlaybacks(R.raw.beep).size() >= 2);
		metronome.findViewById(R.id.swing_exit_btn).performClick();
	}
}
