/*
 * Checked exception that carries only an int code, the string resource id of the message to show.
 */
package com.galvovex.mobile.study.data.exception;

/**
 * 访问服务器或读取缓存出错, 错误码为提示文字的 string 资源 id
 */
public class WSError extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public WSError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
