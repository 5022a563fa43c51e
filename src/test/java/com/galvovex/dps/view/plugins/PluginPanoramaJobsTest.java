package com.galvovex.dps.view.plugins;

import static com.galvovex.dps.view.plugins.PluginPage.BOX;
import static com.galvovex.dps.view.plugins.PluginPage.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.galvovex.dps.view.plugins.panor.PanoramaActivity;
import com.galvovex.dps.view.plugins.panor.PanoramaView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The panorama plug-in on a page of a book the test writes. Its full screen decodes its front face
 * from the file through the platform's image decoder, which only Robolectric's native graphics have.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginPanoramaJobsTest {

	private PluginPage page;

	@After
	public void deleteBook() {
		if (page != null) {
			page.delete();
		}
	}

	/** Its poster at its box; a tap opens the full-screen panorama with the six faces, the front one behind it. */
	@Test
	public void panoramaOpensFullScreenWithItsFaces() throws Exception {
		StringBuilder faces = new StringBuilder();
		for (String face : new String[] {"FRONT", "BACK", "LEFT", "RIGHT", "TOP", "BOTTOM"}) {
			faces.append("<dict>").append(keys("Image_Direction", face, "Image_Loc", "img/a.png")).append("</dict>");
		}
		page = new PluginPage("PANOR", BOX + keys("Poster_Loc", "img/b.png") + "<key>Image_List</key><array>" + faces
				+ "</array>").open();
		PanoramaView panorama = page.view(PanoramaView.class);
		PluginMediaJobsTest.assertAtBox(panorama);
		assertNotNull(((ImageView) panorama.getChildAt(0)).getDrawable());
		panorama.performClick();
		Activity full = page.host.runUntil(PanoramaActivity.class, 2000);
		assertTrue(full instanceof PanoramaActivity);
		assertEquals(page.path("img/a.png"), full.getIntent().getStringExtra(PanoramaActivity.PANORAMA_TOP));
		assertEquals(page.path("img/a.png"), full.getIntent().getStringExtra(PanoramaActivity.PANORAMA_BACK));
		ImageView front = PluginPage.find(full.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>()).get(0);
		assertEquals(40, front.getDrawable().getIntrinsicWidth());
	}
}
