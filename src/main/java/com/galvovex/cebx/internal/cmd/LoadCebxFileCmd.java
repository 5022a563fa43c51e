/*
 * Opens a CEBX file through the CEBXFileWrapper taken from the Environment, opens the document at
 * docIndex and closes it at once. It then returns the docs list, which execute does not add to, so
 * the list is empty as created.
 */
package com.galvovex.cebx.internal.cmd;

import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.api.doc.Doc;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXFileWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * LoadCebxFileCmd.java
 * 
 * <ul>
 * <li>加载CebkKit中实现的cebx阅读和解析方法</li>
 * </ul>
 * 
 * <p>
 * 
 */

public class LoadCebxFileCmd implements Command<List<Doc>> {
	private static final long serialVersionUID = 3926387866780002741L;

	private int docIndex = 0;// 默认为第一篇稿件
	/**
	 * Created with capacity zero.
	 */
	private List<Doc> docs = new ArrayList<Doc>(0);
	private File file;

	public LoadCebxFileCmd(File file) {
		this.file = file;
	}

	/* 可指定加载cebx里面的第几篇文章 */
	@Deprecated
	public LoadCebxFileCmd(File file, int index) {
		this.file = file;
		this.docIndex = index;
	}

	@Override
	public List<Doc> execute(Environment env) throws Exception {
		CEBXFileWrapper cebx = env.get(CEBXFileWrapper.class);
		// If Open returns false, nothing is opened and the list is still returned.
		if (true == cebx.Open(file.getAbsolutePath(), 0)) {

			CEBXDocWrapper doc = cebx.OpenDoc(docIndex);
			cebx.CloseDoc(doc);

		}
		return docs;
	}

}
