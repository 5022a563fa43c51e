/*
 * Turns XML plist text into plain Java values with the platform pull parser. The file loaders read
 * the whole file as UTF-8, parse finds the root value, and fromXml or loadForList then check that
 * it is a dict or an array. readValue recurses through nested values and always leaves the parser
 * on the element's own end tag, which is what lets each caller's next nextTag move on to the
 * following sibling or closing tag.
 */
package com.galvovex.xmlwise;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 读 XML 格式的 plist：dict 读成 Map，array 读成 ArrayList。
 * 标量（string、integer、real、date、data、true/false）都保留为文本（true/false 为 "true"/"false"），
 * 期刊的解析器再用 TypeConverter 把文本转成需要的类型。
 */
public class Plist {

	private Plist() {
	}

	/** 解析根为 dict 的 plist 文本。 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> fromXml(String xml) throws XmlParseException {
		Object root = parse(xml);
		if (!(root instanceof Map)) {
			throw new XmlParseException("plist root is not a dict");
		}
		return (Map<String, Object>) root;
	}

	/** 读根为 dict 的 plist 文件（UTF-8）。 */
	public static Map<String, Object> load(File file) throws XmlParseException, IOException {
		return fromXml(read(file));
	}

	public static Map<String, Object> load(String path) throws XmlParseException, IOException {
		return load(new File(path));
	}

	/** 读根为 array 的 plist 文件（UTF-8），元素类型由调用者决定（如 Map<String, Object>）。 */
	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> loadForList(File file) throws XmlParseException, IOException {
		Object root = parse(read(file));
		if (!(root instanceof ArrayList)) {
			throw new XmlParseException("plist root is not an array");
		}
		return (ArrayList<T>) root;
	}

	private static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// One array is sized from file.length(); the loop keeps reading because a single read
			// may return fewer bytes, and if the file shrinks it stops early and decodes only the
			// bytes read.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			return new String(data, 0, off, "UTF-8");
		} finally {
			in.close();
		}
	}

	private static Object parse(String xml) throws XmlParseException {
		if (xml == null) {
			throw new XmlParseException("no xml");
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			// Skips anything before the first element; a document with no element at all throws.
			int event = parser.next();
			while (event != XmlPullParser.START_TAG) {
				if (event == XmlPullParser.END_DOCUMENT) {
					throw new XmlParseException("empty plist");
				}
				event = parser.next();
			}
			// A plist wrapper is stepped over to its first child, while a document whose root is
			// dict or array directly is read the same way; an empty plist element throws because
			// nextTag reaches its end tag.
			if ("plist".equals(parser.getName())) {
				event = parser.nextTag();
				if (event != XmlPullParser.START_TAG) {
					throw new XmlParseException("empty plist");
				}
			}
			return readValue(parser);
		} catch (XmlPullParserException e) {
			throw new XmlParseException(e.getMessage(), e);
		} catch (IOException e) {
			throw new XmlParseException(e.getMessage(), e);
		}
	}

	/** 读当前开始标签对应的值，读完时停在它的结束标签上。 */
	private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException,
			XmlParseException {
		String tag = parser.getName();
		if ("dict".equals(tag)) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Each pass reads a key and then its value; nextTag returning END_TAG means the
			// closing dict tag. A key repeated in one dict keeps its last value.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				// Anything other than key where a key should be throws, as does a key with no
				// following value element.
				if (!"key".equals(parser.getName())) {
					throw new XmlParseException("expected <key> but found <" + parser.getName() + ">");
				}
				String key = parser.nextText();
				if (parser.nextTag() != XmlPullParser.START_TAG) {
					throw new XmlParseException("no value for key " + key);
				}
				map.put(key, readValue(parser));
			}
			return map;
		} else if ("array".equals(tag)) {
			ArrayList<Object> list = new ArrayList<Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				list.add(readValue(parser));
			}
			return list;
		} else if ("true".equals(tag) || "false".equals(tag)) {
			// true and false have no text, so nextTag moves onto their end tag to keep the
			// stop-on-end-tag rule; the tag name itself is the value returned.
			parser.nextTag();
			return tag;
		} else if ("string".equals(tag) || "integer".equals(tag) || "real".equals(tag) || "date".equals(tag)
				|| "data".equals(tag)) {
			// nextText returns the element's text and stops on its end tag; numbers, dates and
			// data come back as that raw text, unconverted.
			return parser.nextText();
		}
		throw new XmlParseException("unknown plist element <" + tag + ">");
	}
}
