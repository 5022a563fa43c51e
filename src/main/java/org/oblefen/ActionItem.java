package org.oblefen;

/** One entry of the selection menu (QuickAction): its title and its action id. */
public class ActionItem {
    private String mTitle;
    private int mActionId = -1;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getActionId() {
        return mActionId;
    }

    public void setActionId(int actionId) {
        mActionId = actionId;
    }
}
