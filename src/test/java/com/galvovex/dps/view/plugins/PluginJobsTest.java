/*
 * Checks that a text-label plug-in plist, written to the app's files folder, is chosen by its
 * Function_Type and parsed into a TextLabel, and that TextLabelView lays that label out with its
 * text, colour, scroll setting and box scaled by the handler's pixel value.
 */
package com.galvovex.dps.view.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;
import com.galvovex.cebx.internal.domain.plugin.ParsePluginUriHandler;
import com.galvovex.cebx.internal.domain.plugin.label.TextLabel;
import com.galvovex.dps.view.plugins.label.TextLabelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** In-page plug-ins on a page plist that the test writes. DPSApplication does not compile yet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginJobsTest {

	/**
	 * Wraps the given key and string pairs in a plist root dict and writes them UTF-8 encoded to a
	 * Plugins folder under the app's files dir; mkdirs lets the folder already exist, and a second
	 * call with the same name overwrites the file.
	 */
	private File writePlist(String name, String dict) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Plugins");
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>" + dict
				+ "</dict></plist>").getBytes("utf-8"));
		out.close();
		return f;
	}

	/** Text label: the page plist is dispatched by Function_Type and the label shows its text in place. */
	@Test
	public void textLabelPluginShowsItsTextAtItsBox() throws Exception {
		File plist = writePlist("label1.plist", "<key>Function_Type</key><string>LABEL</string>"
				+ "<key>ID</key><string>8</string>"
				+ "<key>Bound_Box</key><string>50,20,100,40</string>"
				+ "<key>Text_Content</key><string>Photosynthesis</string>"
				+ "<key>Text_Color</key><string>[255 0 0]</string>"
				+ "<key>Font_Size</key><string>18</string>"
				+ "<key>Show_Scroll</key><string>false</string>");
		ParsePluginUriHandler handler = ParsePluginUriHandler.newInstance();
		// The pixel value scales the plist's page units into view pixels, so each Bound_Box number
		// comes out doubled below.
		handler.setPixelValue(2f);
		// The plist's own folder is given as the journal data path.
		handler.setJournalDataPath(plist.getParent());
		AbsPlugin plugin = handler.parseUriByPath(plist.getPath());
		assertTrue(plugin instanceof TextLabel);

		TextLabelView view = new TextLabelView(RuntimeEnvironment.getApplication());
		view.initialize((TextLabel) plugin);
		TextView text = (TextView) view.getChildAt(0);
		assertEquals("Photosynthesis", text.getText().toString());
		// The plist's "[255 0 0]" colour string is expected to come out as opaque red.
		assertEquals(Color.RED, text.getCurrentTextColor());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		// Bound_Box 50,20,100,40 at pixel value 2: x 50 gives left margin 100, y 20 gives top
		// margin 40, and width 100 gives 200.
		assertEquals(100, lp.leftMargin);
		assertEquals(40, lp.topMargin);
		assertEquals(200, lp.width);
		assertEquals(false, view.isVerticalScrollBarEnabled());
	}
}
