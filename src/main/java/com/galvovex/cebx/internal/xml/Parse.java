/*
 * Holds the source and the result of one parse. Callers set a file or a stream, then call execute,
 * which hands this object to its Parser, and then read the result.
 */
package com.galvovex.cebx.internal.xml;

import java.io.File;
import java.io.InputStream;

/**
 * 一次解析：持有解析的来源（文件或流）及解析结果。<br>
 * 由 {@link Parser#createParse()} 创建，setFile/setInputStream 后调用 execute。
 */
public class Parse {

	private final Parser<?> parser;
	/**
	 * These fields are package-private so that Parser can read the source directly. Nothing here
	 * checks that exactly one of them is set.
	 */
	File file;
	InputStream inputStream;
	private Object documentObject;

	public Parse(Parser<?> parser) {
		this.parser = parser;
	}

	public Parse setFile(File file) {
		this.file = file;
		return this;
	}

	public Parse setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
		return this;
	}

	/** 执行解析，结果由 {@link #getDocumentObject()} 取得。 */
	public Parse execute() {
		// Each call replaces the previous result. Before the first execute, getDocumentObject
		// returns null.
		documentObject = parser.execute(this);
		return this;
	}

	public Object getDocumentObject() {
		return documentObject;
	}
}
