package com.syteria.reader.common.async;

/**
* Provides a way to get the actual result of an asynchronous operation.
* 
* The operation reports its outcome through exactly one of the callbacks:
* it finishes successfully, fails, or is canceled.
* 
* @param <TResult> The type of the result object.
*/
public interface AsyncOperationCallback<TResult> {
    
    /**
     * Invoked when the operation has successfully executed.
     * 
     * @param result The result object.
     */
    public abstract void onSucceeded(TResult result);
    
    /**
     * Invoked when an error occurred during the operation execution.
     * 
     * @param errorCode The error code.
     * @param errorText The text of the error.
     */
    public abstract void onFailed(int errorCode, String errorText);
    
    /**
     * Invoked when the operation is canceled.
     */
    public abstract void onCanceled();
}
