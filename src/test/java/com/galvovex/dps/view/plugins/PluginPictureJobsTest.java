package com.galvovex.dps.view.plugins;

import static com.galvovex.dps.view.plugins.PluginMediaJobsTest.assertAtBox;
import static com.galvovex.dps.view.plugins.PluginPage.BOX;
import static com.galvovex.dps.view.plugins.PluginPage.keys;
import static com.galvovex.dps.view.plugins.PluginPage.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galvovex.dps.view.image.ImageActivity;
import com.galvovex.dps.view.plugins.elf.ElfinView;
import com.galvovex.dps.view.plugins.frameseq.FramesSequenceView;
import com.galvovex.dps.view.plugins.imgcmp.DragImagesView;
import com.galvovex.dps.view.plugins.imgcmp.ImageCompareView;
import com.galvovex.dps.view.plugins.imgcmp.IndicatorView;
import com.galvovex.dps.view.plugins.panim.PanimView;
import com.galvovex.dps.view.plugins.picture.PictureView;
import com.galvovex.dps.view.plugins.slide.SlideView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Plug-ins that show pictures, each on a page of a book the test writes, opened in the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PluginPictureJobsTest {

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

	static ImageView image(View in) {
		return PluginPage.find(in, ImageView.class, new ArrayList<ImageView>()).get(0);
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Pan image: the large picture in its scroll view at its box. */
	@Test
	public void panImageShowsItsPictureAtItsBox() throws Exception {
		page = new PluginPage("PANIM", BOX + keys("Image_Path", "img/a.png", "Image_Width", "200", "Image_Height", "160")).open();
		PanimView panim = page.view(PanimView.class);
		assertAtBox(panim);
		assertEquals("img/a.png", shown(image(panim)));
	}

	/** Slide show: the first picture at its box, the next after the delay of the auto play. */
	@Test
	public void slideShowTurnsToItsNextPicture() throws Exception {
		page = new PluginPage("SLIDE", BOX + keys("Auto_Play", "true", "Delay_Time", "2", "Interval_Time", "1")
				+ "<key>Img_Obj_Array</key><array><dict>" + keys("Type", "MAIN_IMG", "Image_Path", "img/a.png,img/b.png")
				+ BOX + "</dict></array>").open();
		SlideView slide = page.view(SlideView.class);
		ImageView main = image(slide);
		assertAtBox(main);
		// the pictures are read through a stream, which Robolectric's graphics do not tell apart
		Drawable first = main.getDrawable();
		assertNotNull(first);
		assertEquals(0, slide.getCurrentIndex());
		page.host.run(2000);
		assertEquals(1, slide.getCurrentIndex());
		assertNotSame(first, main.getDrawable());
	}

	/** Frame sequence: the page host knows it, and its frames follow each other while it plays. */
	@Test
	public void frameSequencePlaysItsFrames() throws Exception {
		page = new PluginPage("FRAMESEQ", BOX + keys("Image_Directory", "img", "Image_Name", "f1.png,f2.png",
				"Auto_Play", "true", "Speed", "2")).open();
		FramesSequenceView frames = page.view(FramesSequenceView.class);
		assertAtBox(frames);
		assertTrue(page.layout().getFramesSequenceView() == frames);
		// under Robolectric's graphics an image switcher's picture from a URI stays empty: the frames are its views in turn
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 10; i++) {
			seen.add(frames.getDisplayedChild());
			page.host.step();
		}
		assertEquals(2, seen.size());
	}

	/** Frame sequence that plays by itself and allows taps: a tap stops it on its frame. */
	@Test
	public void frameSequenceStopsOnTap() throws Exception {
		page = new PluginPage("FRAMESEQ", BOX + keys("Image_Directory", "img", "Image_Name", "f1.png,f2.png",
				"Auto_Play", "true", "Allow_Tap", "true", "Speed", "2")).open();
		FramesSequenceView frames = page.view(FramesSequenceView.class);
		touch(frames, MotionEvent.ACTION_DOWN, 10, 10);
		touch(frames, MotionEvent.ACTION_UP, 10, 10);
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 10; i++) {
			seen.add(frames.getDisplayedChild());
			page.host.step();
		}
		assertEquals(1, seen.size());
	}

	/** Image compare: two pictures split at the initial ratio; dragging the indicator moves the split. */
	@Test
	public void imageCompareSplitFollowsItsIndicator() throws Exception {
		page = new PluginPage("IMCMP", BOX + keys("Image_Directory", "img", "Image_Name", "a.png,b.png",
				"Slider_Img_Path", "img/f1.png", "Init_Ratio", "0.5")).open();
		ImageCompareView compare = page.view(ImageCompareView.class);
		assertAtBox(compare);
		ImageView under = (ImageView) compare.getChildAt(0);
		ImageView over = (ImageView) compare.getChildAt(1);
		assertNotNull(((BitmapDrawable) under.getDrawable()).getBitmap());
		assertNotNull(((BitmapDrawable) over.getDrawable()).getBitmap());
		assertEquals(96, over.getWidth());
		IndicatorView indicator = page.view(IndicatorView.class);
		touch(indicator, MotionEvent.ACTION_DOWN, indicator.getWidth() / 2, 50);
		page.host.step();
		assertEquals(96, over.getWidth());
		touch(indicator, MotionEvent.ACTION_MOVE, indicator.getWidth() / 2 + 40, 50);
		page.host.step();
		touch(indicator, MotionEvent.ACTION_UP, indicator.getWidth() / 2, 50);
		page.host.step();
		assertEquals(136, over.getWidth());
	}

	/** Drag-and-drop picture in zoom mode: a tap opens the picture full screen. */
	@Test
	public void pictureOpensFullScreenOnTap() throws Exception {
		page = new PluginPage("PICTURE", BOX + keys("Image_Loc", "img/b.png", "Need_Drag_Drop", "false")).open();
		PictureView picture = page.view(PictureView.class);
		assertAtBox(picture);
		touch(picture, MotionEvent.ACTION_DOWN, 10, 10);
		ImageActivity full = (ImageActivity) page.host.runUntil(ImageActivity.class, 2000);
		assertEquals("img/b.png", shown(image(full.getWindow().getDecorView())));
	}

	/** Elf: a touch plays its frames once, with its sound. */
	@Test
	public void elfPlaysItsFramesOnTouch() throws Exception {
		page = new PluginPage("ELF", BOX + keys("Image_Directory", "img", "Image_Name", "f1.png,f2.png",
				"Image_Num", "2", "Audio_Loc", "media/a.mp3")).open();
		ElfinView elf = page.view(ElfinView.class);
		assertAtBox(elf);
		touch(elf, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals("img/f1.png", shown(image(elf)));
		page.host.run(300);
		assertEquals("img/f2.png", shown(image(elf)));
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
	}

	/** Image compare: two fingers, one on each picture, take both pictures up to be dragged apart. */
	@Test
	public void twoFingersTakeUpTheComparedPictures() throws Exception {
		page = new PluginPage("IMCMP", BOX + keys("Image_Directory", "img", "Image_Name", "a.png,b.png",
				"Slider_Img_Path", "img/f1.png", "Init_Ratio", "0.5")).open();
		ImageCompareView compare = page.view(ImageCompareView.class);
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 30; // on the picture over the split
		at[1].x = 150; // on the picture under it
		at[0].y = at[1].y = 60;
		long now = SystemClock.uptimeMillis();
		compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		page.host.step();
		assertNotNull(page.view(DragImagesView.class));
		assertNull(compare.getParent());
	}
}
