/*
 * Stores a page and integer x and y scale values; execute returns null without reading them or the
 * environment.
 */
package com.galvovex.cebx.internal.cmd;

import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.api.doc.Page;

/**
 * @类描述: 渲染页面
 */
public class RenderPageCmd implements Command<int[]> {

	private static final long serialVersionUID = -8121080545598668136L;

	private Page page;

	private int xScale;

	private int yScale;

	public RenderPageCmd(Page page, int xScale, int yScale) {
		this.page = page;
		this.xScale = xScale;
		this.yScale = yScale;
	}

	@Override
	public int[] execute(Environment environment) throws Exception {
		return null;
	}
}
