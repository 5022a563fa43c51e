/*
 * Checked exception that Plist throws for malformed XML or an unexpected plist structure, with an
 * optional cause carrying the parser or IO error.
 */
package com.galvovex.xmlwise;

/**
 * plist 文本不是合法的 XML 或结构不对。
 */
public class XmlParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public XmlParseException(String message) {
		super(message);
	}

	public XmlParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
