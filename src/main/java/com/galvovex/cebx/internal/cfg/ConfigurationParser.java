/*
 * Parses the configuration XML into a Config through a single shared parser instance.
 * ConfigurationImpl reaches it with getInstance().createParse().setInputStream(...).execute(), and
 * this class supplies parseDocument. parseDocument walks the pull-parser events and fills fields
 * from the elements it recognizes; unknown elements are skipped.
 */
package com.galvovex.cebx.internal.cfg;

import android.util.Xml;

import com.galvovex.cebx.internal.xml.Parse;
import com.galvovex.cebx.internal.xml.Parser;
import com.galvovex.cebx.internal.xml.StreamParser;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ConfigurationParser extends StreamParser<Config> {

	private static String TAG = "ConfigurationParser";
	private static ConfigurationParser INSTANCE = new ConfigurationParser();
	private String storageDir ;

	private ConfigurationParser() {
	}

	public static Parser<Config> getInstance() {
		return INSTANCE;
	}

	@Override
	protected Config parseDocument(InputStream in, Parse p) throws Exception {
		Config config = null;
		XmlPullParser parser = Xml.newPullParser();
		// The stream is decoded as UTF-8.
		parser.setInput(in, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				// The Config is created at START_DOCUMENT, which comes before any tag, so the
				// setters below always have an object.
				config = new Config();
				break;
			case XmlPullParser.START_TAG:
				if ("application".equals(parser.getName())) {
					// Takes the first attribute whatever its name, so attribute order in the XML
					// matters.
					config.setAppName(parser.getAttributeValue(0));// application
																	// 节点的 名称
				}
				if ("dataDir".equals(parser.getName())) {
					// nextText reads the element's text; the element must hold text only, with no
					// child elements.
					config.setDataDir(parser.nextText());
				}
				if ("cacheDir".equals(parser.getName())) {
					config.setCacheDir(parser.nextText());
				}
				if ("downloadDir".equals(parser.getName())) {
					config.setDownloadDir(parser.nextText());
				}
				if ("packet".equals(parser.getName())) {
					// The first attribute of packet is stored as VERSION.
					config.VERSION = parser.getAttributeValue(0);
				}
				if ("main".equals(parser.getName())) {
					config.MAIN = parser.nextText();
				}
				if ("journal_data".equals(parser.getName())) {
					config.JOURNAL_DATA = parser.nextText();
				}
				if ("journal_summary".equals(parser.getName())) {
					config.JOURNAL_SUMMARY = parser.nextText();
				}
				break;
			default:
				break;
			}
			event = parser.next();
		}
		return config;
	}

}
