/*
 * Implements every callback as an empty method, so subclasses override only the outcomes they
 * need.
 */
package com.syteria.reader.common.async;

public class AsyncOperationCallbackBase<TResult> implements AsyncOperationCallback<TResult> {

    @Override
    public void onSucceeded(TResult result) {
    }

    @Override
    public void onFailed(int errorCode, String errorText) {
    }

    @Override
    public void onCanceled() {
    }
}
