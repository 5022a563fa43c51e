/*
 * Wraps another callback and forwards each outcome to it through MainThread.runLater rather than
 * calling it directly on the reporting thread. The arguments are declared final so each anonymous
 * Runnable captures them, and the wrapped callback receives the same values when the Runnable
 * runs.
 */
package com.syteria.reader.common.async;

import com.syteria.core.sys.MainThread;

public class AsyncOperationMainThreadCallback<TResult> implements AsyncOperationCallback<TResult> {

    /**
     * Every forwarded outcome goes to this callback; it is not checked for null here.
     */
    private final AsyncOperationCallback<TResult> mCallback;
    
    public AsyncOperationMainThreadCallback(AsyncOperationCallback<TResult> callback) {
        mCallback = callback;
    }
    
    @Override
    public void onSucceeded(final TResult result) {
        MainThread.runLater(new Runnable() {
            @Override
            public void run() {
        mCallback.onSucceeded(result);
    }
        });
        
    }
    
    @Override
    public void onFailed(final int errorCode, final String errorText) {
        MainThread.runLater(new Runnable() {
            @Override
            public void run() {
        mCallback.onFailed(errorCode, errorText);    
    }
        });
    }

    @Override
    public void onCanceled() {
        MainThread.runLater(new Runnable() {
            @Override
            public void run() {
        mCallback.onCanceled();
    }
        });
    }

}
