/*
 * Holds three flags for one typesetting request; each flag only ever changes from false to true.
 * Marking a result done also marks it handled. A discard leaves handled unset until the queue scan
 * sets it.
 */
package com.syteria.reader.domain.document.epub;

class EpubTypesettingResult {

    private boolean                 mIsHandled      = false;
    private boolean                 mIsDone         = false;
    private boolean                 mIsDiscarded    = false;


    public boolean isHandled() {
        return mIsHandled;
    }


    public boolean isDone() {
        return mIsDone;
    }
    public boolean isDiscarded() {
        return mIsDiscarded;
    }


    public void handled() {
        mIsHandled = true;
    }
    public void done() {
        mIsDone = true;
        mIsHandled = true;
    }
    public void discard() {
        mIsDiscarded = true;
    }

}
