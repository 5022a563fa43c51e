package com.galvovex.dps.view.plugins;

import static com.galvovex.dps.view.plugins.PluginMediaJobsTest.assertAtBox;
import static com.galvovex.dps.view.plugins.PluginPage.BOX;
import static com.galvovex.dps.view.plugins.PluginPage.keys;
import static com.galvovex.dps.view.plugins.PluginPage.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.plugins.graphicstatistic.GraphicStatisticView;
import com.galvovex.dps.view.plugins.graphicstatistic.HistogramItemView;
import com.galvovex.dps.view.plugins.graphicstatistic.LineItemView;
import com.galvovex.dps.view.plugins.graphicstatistic.RoundView;
import com.galvovex.dps.view.plugins.magicpic.MagicPicView;
import com.galvovex.dps.view.plugins.obj3d.Obj3DView;
import com.galvovex.dps.view.plugins.obj3d.view.GLESView;
import com.galvovex.dps.view.plugins.ppt.PowerPointView;
import com.galvovex.graph3d.Graph3dLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2d.opengl.CCGLSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

/** Plug-ins that draw charts and scenes, each on a page of a book the test writes, opened in the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = PluginSceneJobsTest.ShadowGraph3dLib.class)
public class PluginSceneJobsTest {

	private PluginPage page;

	@After
	public void deleteBook() {
		if (page != null) {
			page.delete();
		}
	}

	/** Charts: a bar for each data item of the chart's data file; the pie chart reads the same file. */
	@Test
	public void chartsDrawTheirDataItems() throws Exception {
		String data = "<key>Data_Path</key><string>data/s.plist</string>";
		page = new PluginPage("STATS", BOX + data + keys("Style", "HISTOGRAM"), "STATS", BOX + data + keys("Style", "ROUND"));
		page.write("data/s.plist", "<plist><array>" + item("Apples", "0xff0000", "30") + item("Pears", "0x00ff00", "50")
				+ item("Plums", "0x0000ff", "20") + "</array></plist>");
		page.open();
		assertAtBox(page.view(GraphicStatisticView.class));
		assertEquals(3, PluginPage.find(page.layout(), HistogramItemView.class, new ArrayList<HistogramItemView>()).size());
		assertAtBox((View) page.view(RoundView.class).getParent());
	}

	/** Line chart whose data file is not in the book: the page opens with the chart's box empty. */
	@Test
	public void lineChartWithoutItsDataFileStaysEmpty() throws Exception {
		page = new PluginPage("STATS", BOX + "<key>Data_Path</key><string>data/s.plist</string>" + keys("Style", "LINE")).open();
		assertAtBox(page.view(GraphicStatisticView.class));
		assertNull(page.view(LineItemView.class));
	}

	private static String item(String name, String color, String value) {
		return "<dict>" + keys("name", name, "Color", color, "Note", name, "Data", value) + "</dict>";
	}

	/** PPT: a tap on its poster shows the slides' video with a row a slide; choosing a slide plays from its start. */
	@Test
	public void pptPlaysTheChosenSlide() throws Exception {
		page = new PluginPage("PPT", BOX + keys("PPT_PACKAGE_Loc", "ppt", "FPO_Content_Image", "img/a.png"));
		page.write("ppt/TimeList.plist", "<plist><array><dict>" + keys("Num", "1", "startTime", "0", "endTime", "2")
				+ "</dict><dict>" + keys("Num", "2", "startTime", "2", "endTime", "4") + "</dict></array></plist>");
		page.media("ppt/ppt.mp4", 4000);
		page.open();
		PowerPointView ppt = page.view(PowerPointView.class);
		assertAtBox(ppt);
		ImageView poster = (ImageView) ppt.getChildAt(0);
		assertEquals("img/a.png", shown(poster));
		poster.performClick();
		page.host.step();
		VideoView video = page.view(VideoView.class);
		assertEquals(page.path("ppt/ppt.mp4"), shadowOf(video).getVideoPath());
		ListView slides = (ListView) ppt.findViewById(R.id.directory_list);
		assertEquals(2, slides.getAdapter().getCount());
		slides.performItemClick(null, 1, 1);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals(2000, video.getCurrentPosition());
	}

	/** Magic picture: its picture at its box with the particle scene over it. */
	@Test
	public void magicPictureShowsItsPictureAndScene() throws Exception {
		page = new PluginPage("MAGICPIC", BOX + keys("Image_Loc", "img/a.png", "Element_Loc", "img/b.png",
				"Element_Num", "3")).open();
		MagicPicView magic = page.view(MagicPicView.class);
		assertAtBox(magic);
		assertEquals("img/a.png", shown((ImageView) magic.getChildAt(0)));
		assertNotNull(page.view(CCGLSurfaceView.class));
	}

	/** 3D object: a tap on its picture opens the model's 3D view. */
	@Test
	public void objectOpensItsThreeDimensionalView() throws Exception {
		page = new PluginPage("3D", OBJECT).open();
		Obj3DView object = page.view(Obj3DView.class);
		assertAtBox(object);
		object.findViewById(R.id.obj3d_imageview).performClick();
		page.host.run(300);
		assertNotNull(page.view(GLESView.class));
	}

	/** 3D object: a tap on the opened model hands the model library a press and then its release. */
	@Test
	public void tapOnTheModelPressesAndReleasesIt() throws Exception {
		page = new PluginPage("3D", OBJECT).open();
		page.view(Obj3DView.class).findViewById(R.id.obj3d_imageview).performClick();
		page.host.run(300);
		GLESView model = page.view(GLESView.class);
		model.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 40, 0));
		model.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 30, 40, 0));
		assertEquals(Arrays.asList("click 30,40", "clickup 30,40"), ShadowGraph3dLib.touches);
	}

	private static final String OBJECT = BOX + keys("Logo_Loc", "img/a.png", "3DFilePath", "obj/m.obj", "RotateStyle",
			"0,1,0", "InitAngleDegree", "0,0,0", "InitScale", "1");

	/** The model library as the app calls it: keeps the presses and releases it is handed. */
	@Implements(Graph3dLib.class)
	public static class ShadowGraph3dLib {
		static final List<String> touches = new ArrayList<>();

		@Implementation
		protected void click(String key, float x, float y) {
			touches.add("click " + (int) x + "," + (int) y);
		}

		@Implementation
		protected void clickup(String key, float x, float y) {
			touches.add("clickup " + (int) x + "," + (int) y);
		}
	}
}
