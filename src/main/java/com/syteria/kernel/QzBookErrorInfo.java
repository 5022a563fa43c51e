/*
 * Holds an error number, the related file name and a message.
 */
package com.syteria.kernel;

public class QzBookErrorInfo {
    public int mErrorNo;  // 错误号。
    public String mFileName;  // 同步文件名。
    public String mError;  // 错误消息。
}
