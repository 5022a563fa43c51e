/*
 * Unchecked exception for engine failures. The constructors that take a cause attach it through
 * initCause, so getCause returns it just as RuntimeException's own cause constructors would.
 */
package com.galvovex.cebx.api;

/**
 * Cebx引擎异常
 * 
 *
 */
public class CebxException extends RuntimeException {

    private static final long serialVersionUID = 732082972620943932L;

    public CebxException() {
    }

    public CebxException(String msg, Throwable cause) {
        super(msg);
        super.initCause(cause);
    }

    public CebxException(String msg) {
        super(msg);
    }

    public CebxException(Throwable cause) {
        super.initCause(cause);
    }

}
