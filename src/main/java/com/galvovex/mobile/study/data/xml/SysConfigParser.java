/*
 * Reads the bundled config.xml asset with a pull parser into the app's static Constants.
 * getGridData builds the home-grid item list. For each url element it meets before returning, it
 * stores Constants.IP_ADDRESS plus the trimmed path in Constants.urlMap. initSysConfig reads the
 * whole file, filling the title, about and share strings and storing url values trimmed but
 * without the prefix. Both write the same urlMap keys, so whichever runs later decides the stored
 * form of a shared url entry.
 */
package com.galvovex.mobile.study.data.xml;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

import com.galvovex.mobile.study.entity.GridMenuItem;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.mobile.study.util.ConvertUtils;
import com.galvovex.mobile.study.util.IOUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SysConfigParser {
	/**
	 * Builds the visible home-grid items from config.xml, or returns null when there is no
	 * grid-icons element. It returns as soon as grid-icons closes, so later url elements are not
	 * read, and on that path this method still closes the stream.
	 */
	public static List<GridMenuItem> getGridData(Context context) throws Exception {
		List<GridMenuItem> elist = null;
		GridMenuItem entity = null;

		XmlPullParser parser = Xml.newPullParser();
		Log.v("mobile study", "获取首页内容");
		InputStream in = context.getAssets().open("config.xml", AssetManager.ACCESS_STREAMING);
		parser.setInput(in, "utf-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("grid-icons".equals(name)) {
					elist = new ArrayList<GridMenuItem>();
				} else if (elist != null && "icon".equals(name)) {
					entity = new GridMenuItem();
					String opid = parser.getAttributeValue(null, "opid");
					String imageid = parser.getAttributeValue(null, "src");
					String title = parser.getAttributeValue(null, "name");
					String visiable = parser.getAttributeValue(null, "visiable");
					// src is an integer key into Constants.iconMap, and opid is converted to an
					// int the same way.
					entity.imageId = Constants.iconMap.get(ConvertUtils.getInt(imageid));
					entity.operatorId = ConvertUtils.getInt(opid);
					entity.title = title;
					// The item is built either way but added only when visiable is exactly "true",
					// so a missing attribute hides it.
					if ("true".equals(visiable)) {
						elist.add(entity);
					}
				} else if ("url".equals(name)) {
					String keyname = parser.getAttributeValue(null, "name");
					// nextText leaves the parser on the url end tag, so the following next call
					// moves past it.
					String url = parser.nextText();
					if (url != null) {
						url = Constants.IP_ADDRESS+url.trim();
					}
					Log.d("mobile study", keyname + ":" + url);
					Constants.urlMap.put(keyname, url);
				}
				break;
			case XmlPullParser.END_TAG:
				if ("grid-icons".equals(name)) {
					IOUtils.closeQuilty(in);
					return elist;
				}
				break;
			}
			eventType = parser.next();
		}
		IOUtils.closeQuilty(in);
		return elist;
	}

	/**
	 * Reads every element to the end of the document. Text-bearing elements absent from the file
	 * leave their constants unchanged.
	 */
	public static void initSysConfig(Context context) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		InputStream in = context.getAssets().open("config.xml", AssetManager.ACCESS_STREAMING);
		parser.setInput(in, "utf-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("app-title".equals(name)) {
					String title = parser.nextText();
					// A null text is stored as an empty string, so these constants are never set
					// to null here.
					Constants.APP_TITLE = title == null ? "" : title.trim();
				} else if ("app-sub-title".equals(name)) {
					String title = parser.nextText();
					Constants.APP_SUB_TITLE = title == null ? "" : title.trim();
				} else if ("about-content".equals(name)) {
					String about = parser.nextText();
					Constants.ABOUT_CONTENT = about == null ? "" : about.trim();
				} else if ("share-title".equals(name)) {
					String title = parser.nextText();
					Constants.SHARE_TITLE = title == null ? "" : title.trim();
				} else if ("share-url".equals(name)) {
					String url = parser.nextText();
					Constants.SHARE_URL = url == null ? "" : url.trim();
				} else if ("url".equals(name)) {
					String keyname = parser.getAttributeValue(null, "name");
					String url = parser.nextText();
					if (url != null) {
						url = url.trim();
					}
					Constants.urlMap.put(keyname, url);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = parser.next();
		}
		IOUtils.closeQuilty(in);
	}
}
