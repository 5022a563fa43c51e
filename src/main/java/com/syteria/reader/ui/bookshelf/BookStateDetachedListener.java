package com.syteria.reader.ui.bookshelf;

/**
 * Called at most once per registration, because the view drops its listener after calling it.
 */
public interface BookStateDetachedListener {
    /**
     * 当BookStateView要detach时调用此接口.
     * 
     * @param bookUuid
     *            BookStateView当前对应的Book UUID
     * @param stateView
     *            请求者的对象.
     */
    abstract void requestDetached(String bookUuid, BookStateView stateView);
}
