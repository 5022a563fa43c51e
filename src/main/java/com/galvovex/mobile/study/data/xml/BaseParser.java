/*
 * Gives pull parsers getText, which skips ahead to the first text or end tag and returns that text
 * trimmed, or null for an empty element.
 */
package com.galvovex.mobile.study.data.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseParser {
	protected String getText(XmlPullParser parser) throws XmlPullParserException, IOException{
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.TEXT || eventType == XmlPullParser.END_TAG) {
				break;
			}
		}
		String text = null;
		if (parser.getEventType() == XmlPullParser.TEXT) {
			text = parser.getText().trim();
		}
		
		return text;
	}
}
