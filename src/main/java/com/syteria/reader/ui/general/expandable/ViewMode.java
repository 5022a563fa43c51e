package com.syteria.reader.ui.general.expandable;

/**
 * 显示模式
 */

public enum ViewMode {
    /**
     * Returning to Normal clears all selections in both adapters.
     */
    Normal,// 正常模式
    Edit // 编辑模式
}
