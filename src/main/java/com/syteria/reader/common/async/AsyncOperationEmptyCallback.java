/*
 * Callback for operations producing no result value; every callback ignores its arguments, and one
 * shared instance serves all callers.
 */
package com.syteria.reader.common.async;

public final class AsyncOperationEmptyCallback implements AsyncOperationCallback<Void> {

    public static final AsyncOperationEmptyCallback instance = new AsyncOperationEmptyCallback();

    @Override
    public void onSucceeded(Void result) {
    }

    @Override
    public void onFailed(int errorCode, String errorText) {
    }

    @Override
    public void onCanceled() {
    }

}
