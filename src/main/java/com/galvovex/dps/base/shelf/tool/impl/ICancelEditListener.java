/*
 * Callback that ends editing and reports whether a cancel button caused it.
 */
package com.galvovex.dps.base.shelf.tool.impl;

public interface ICancelEditListener {
	/**
	 * 取消编辑
	 */
	public void cancleEdit(boolean isCancelbtn);
}
