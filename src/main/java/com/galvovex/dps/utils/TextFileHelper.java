/*
 * Reads a whole text file through FileHandlerUtil, treating a failed read as empty text. It then
 * searches the text or edits it with plain string and regex operations. Each edit rebuilds the
 * full content and saves it back in a single write.
 */
package com.galvovex.dps.utils;

import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网页插件对 HTML/CSS 文本文件的查找与插入（UTF-8）。找不到时返回空串 ""。
 */
public class TextFileHelper {

	private static final TextFileHelper INSTANCE = new TextFileHelper();
	/**
	 * Captures the href of a link tag that ends in .css, with either quote style; only the first
	 * match is used.
	 */
	private static final Pattern CSS_LINK = Pattern.compile(
			"<link[^>]*href\\s*=\\s*[\"']([^\"']+\\.css)[\"']", Pattern.CASE_INSENSITIVE);
	/**
	 * Captures the first px width inside a body rule; for example, "body { margin:0; width: 640px
	 * }" gives the group "640".
	 */
	private static final Pattern BODY_WIDTH = Pattern.compile(
			"body\\s*\\{[^}]*?\\bwidth\\s*:\\s*([0-9.]+)px", Pattern.CASE_INSENSITIVE);

	public static TextFileHelper getInstance() {
		return INSTANCE;
	}

	private String read(File file) {
		String text = FileHandlerUtil.readFile(file.getPath());
		return text == null ? "" : text;
	}

	public boolean isContainsText(File file, String text) {
		return read(file).contains(text);
	}

	/** 网页引用的第一个 CSS 文件的（相对）路径。 */
	public String getCssFilePath(File htmlFile) {
		Matcher m = CSS_LINK.matcher(read(htmlFile));
		return m.find() ? m.group(1) : "";
	}

	/** CSS 中 body 的宽度，写成 viewport 的 "width=640px"。 */
	public String getCssBodyWidth(File cssFile) {
		Matcher m = BODY_WIDTH.matcher(read(cssFile));
		return m.find() ? "width=" + m.group(1) + "px" : "";
	}

	/** 在第一处 marker 之后插入 text，没有 marker 时不改文件。 */
	public boolean insertBehindText(File file, String marker, String text) {
		String content = read(file);
		int i = content.indexOf(marker);
		if (i < 0) {
			return false;
		}
		// Advancing past the marker places the text right after it: content "ab<head>cd" with
		// marker "<head>" and text "X" gives "ab<head>Xcd".
		i += marker.length();
		return FileHandlerUtil.saveFile(file.getPath(), content.substring(0, i) + text + content.substring(i));
	}

	/** 在第一处 marker 之前插入 text，没有 marker 时不改文件。 */
	public boolean insertFrontText(File file, String marker, String text) {
		String content = read(file);
		int i = content.indexOf(marker);
		if (i < 0) {
			return false;
		}
		// Here i is where the marker starts, so the text lands just before it.
		return FileHandlerUtil.saveFile(file.getPath(), content.substring(0, i) + text + content.substring(i));
	}
}
