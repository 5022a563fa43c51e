/*
 * Holds a file's raw bytes and the extension that identifies its type.
 */
package com.syteria.kernel;

public class QzFileInfo {

    public byte[] mData;  // 文件的内容数据。
    public String mExtension;  // 基本响应是这个包，有可能不是，需要后缀名确认（如override.css）。
    
}
