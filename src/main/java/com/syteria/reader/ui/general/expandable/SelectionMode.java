/*
 * Chooses whether adapter writes clear earlier selections or keep them.
 */
package com.syteria.reader.ui.general.expandable;

/**
 * 列表的选择模式
 */
public enum SelectionMode {
    Radio, // 只能选中一个任务，取消除自己外的其余已选任务
    Multiple // 多选模式，可以同时选中多个项目
}
