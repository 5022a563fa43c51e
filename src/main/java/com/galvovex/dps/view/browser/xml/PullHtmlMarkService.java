/*
 * Writes and reads the bookmark store as XML: a plist root holds a bookmarks section and an
 * itemmarks section, and each entry carries iconName, title and url text. saveXML serializes both
 * lists to a Writer in one pass and closes it even on failure. getBookMarks and getItemMarks each
 * pull-parse a stream and collect only entries with their own tag, so reading both lists needs two
 * streams over the same document. Null fields are written as empty text, so after a round trip
 * they come back as empty strings rather than null.
 */
package com.galvovex.dps.view.browser.xml;

import android.util.Xml;

import com.galvovex.dps.view.browser.BookMark;

import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PullHtmlMarkService {

	
	/**
	 * Both lists must be non-null, and an empty list still writes its empty section element. The
	 * writer is closed in the finally block even when serialization throws, so the caller cannot
	 * reuse it afterwards.
	 */
	public static void saveXML(ArrayList<BookMark> bookMarks,ArrayList<BookMark> itemMarks,Writer write) throws Throwable {
		
		try {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(write);
		// The header declares UTF-8 and standalone; the caller's Writer should encode UTF-8 to
		// match the readers, which decode input as UTF-8.
		serializer.startDocument("UTF-8", true);
		// 整个XML文档的根，相当于一个标题
		serializer.startTag(null,"plist"); 
		
		// 普通书签
		serializer.startTag(null,"bookmarks");
		
		for (BookMark bookMark : bookMarks) {
			// bookMark
			serializer.startTag(null,"bookmark"); 
			
			// bookMarkIcon
			serializer.startTag(null,"iconName");
			
			// Null fields become empty text, so every entry always has all three child elements.
			if (bookMark.getBookMarkPic() == null) {
				serializer.text("");
			}else {			
				serializer.text(bookMark.getBookMarkPic());
			}
			
			serializer.endTag(null,"iconName");		
			
			// bookMarkTitle
			serializer.startTag(null,"title");
			if (bookMark.getBookMarkTitle() == null) {
				serializer.text("");
			}else {
				serializer.text(bookMark.getBookMarkTitle());
			}

			serializer.endTag(null,"title");		
			
			// bookMarkUrl
			serializer.startTag(null,"url");
			if (bookMark.getBookMarkUrl() == null) {
				serializer.text("");
			}else {				
				serializer.text(bookMark.getBookMarkUrl());
			}
			serializer.endTag(null,"url");		
			
			// bookMark
			serializer.endTag(null,"bookmark"); 
		}
		
		// 普通书签
		serializer.endTag(null,"bookmarks"); 
		
		// 期刊书签
		serializer.startTag(null,"itemmarks"); 
		
		// Same entry layout as the loop above, but under itemmarks and itemmark tags.
		for (BookMark bookMark : itemMarks) {
			
			// itemmark
			serializer.startTag(null,"itemmark"); 
			
			// itemmarkIcon
			serializer.startTag(null,"iconName");
			
			if (bookMark.getBookMarkPic() == null) {
				serializer.text("");
			}else {			
				serializer.text(bookMark.getBookMarkPic());
			}
			
			serializer.endTag(null,"iconName");		
			
			// itemmarkTitle
			serializer.startTag(null,"title");
			if (bookMark.getBookMarkTitle() == null) {
				serializer.text("");
			}else {
				serializer.text(bookMark.getBookMarkTitle());
			}

			serializer.endTag(null,"title");		
			
			// itemmarkUrl
			serializer.startTag(null,"url");
			if (bookMark.getBookMarkUrl() == null) {
				serializer.text("");
			}else {				
				serializer.text(bookMark.getBookMarkUrl());
			}
			serializer.endTag(null,"url");		
			
			// itemmark
			serializer.endTag(null,"itemmark"); 
		}
		
		// 期刊书签
		serializer.endTag(null,"itemmarks"); 
		
		// 整个XML文档的根，相当于一个标题
		serializer.endTag(null,"plist"); 

		// 将整个元数据写入xml
		serializer.endDocument();
		
		// Flushes buffered output before the finally block closes the writer.
		write.flush();
		} finally {
			write.close();
		}
	}

	
	/**
	 * Returns the list created at START_DOCUMENT, so input without bookmark entries yields an
	 * empty list. Itemmark entries are skipped because their child tags arrive while bookMark is
	 * null.
	 */
	public static ArrayList<BookMark> getBookMarks (InputStream inStream) throws Throwable{
		
		ArrayList<BookMark> bookMarks = null;
		BookMark bookMark = null;
		
		// 获得pull解析器对象
		XmlPullParser parser = Xml.newPullParser(); 
		
		// 指定解析的文件和编码格式
		parser.setInput(inStream, "UTF-8");
		
		int eventType = parser.getEventType(); // 获得事件类型

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				// The parser reports START_DOCUMENT first, so the list exists before any END_TAG
				// adds to it.
				bookMarks = new ArrayList<BookMark>(); // 初始化书签集合

				break;

			case XmlPullParser.START_TAG:

				String name = parser.getName();
				if ("bookmark".equals(name)) { 
					bookMark = new BookMark(); 
				}
	
				// Child tags seen outside a bookmark element are ignored here, because bookMark is
				// null before the first entry and after each one closes.
				if (bookMark != null) {

					if ("iconName".equals(name)) { 
					
						// nextText reads the element's text and leaves the parser on that
						// element's END_TAG, so the next() at the loop's end steps past it.
						bookMark.setBookMarkPic(new String(parser.nextText()));
					}
					if ("title".equals(name)) { 
						bookMark.setBookMarkTitle(new String(parser.nextText()));
					}
	
					if ("url".equals(name)) { 
						bookMark.setBookMarkUrl(new String(parser.nextText()));
					}
				}
	
				break;

			case XmlPullParser.END_TAG:

				// Only a closing bookmark tag commits the entry; clearing it afterwards keeps
				// later child tags from overwriting it.
				if ("bookmark".equals(parser.getName())) {
	
					bookMarks.add(bookMark);
					bookMark = null;
				}
	
				break;

			default:
				break;

			}
						
			eventType = parser.next(); // 继续下一个事件类型
		}

		return bookMarks;
	}

	/**
	 * Mirrors getBookMarks keyed on itemmark, so bookmark entries are skipped the same way.
	 */
	public static ArrayList<BookMark> getItemMarks (InputStream inStream) throws Throwable{
		
		ArrayList<BookMark> itemMarks = null;
		BookMark itemMark = null;
		
		// 获得pull解析器对象
		XmlPullParser parser = Xml.newPullParser(); 
		
		// 指定解析的文件和编码格式
		parser.setInput(inStream, "UTF-8");
		
		int eventType = parser.getEventType(); // 获得事件类型

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				itemMarks = new ArrayList<BookMark>(); // 初始化期刊书签集合

				break;

			case XmlPullParser.START_TAG:

				String name = parser.getName();
				if ("itemmark".equals(name)) { 
					itemMark = new BookMark(); 
				}
	
				if (itemMark != null) {

					if ("iconName".equals(name)) { 
					
						itemMark.setBookMarkPic(new String(parser.nextText()));
					}
					if ("title".equals(name)) { 
						itemMark.setBookMarkTitle(new String(parser.nextText()));
					}
	
					if ("url".equals(name)) { 
						itemMark.setBookMarkUrl(new String(parser.nextText()));
					}
				}
	
				break;

			case XmlPullParser.END_TAG:

				if ("itemmark".equals(parser.getName())) {
	
					itemMarks.add(itemMark);
					itemMark = null;
				}
	
				break;

			default:
				break;

			}
						
			eventType = parser.next(); // 继续下一个事件类型
		}

		return itemMarks;
	}
}
