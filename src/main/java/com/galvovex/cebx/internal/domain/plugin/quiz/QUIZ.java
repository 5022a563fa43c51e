/*
 * Mutable holder for a single quiz index location, with 18 passed to AbsPlugin as its constant.
 */
package com.galvovex.cebx.internal.domain.plugin.quiz;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * 选择题组件：题目索引文件
 */
public class QUIZ extends AbsPlugin {

	private String index_Loc;

	public QUIZ() {
		super(18);
	}

	public String getIndex_Loc() {
		return index_Loc;
	}

	public void setIndex_Loc(String index_Loc) {
		this.index_Loc = index_Loc;
	}
}
