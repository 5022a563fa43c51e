/*
 * Holds the text of one voting option; the parser fills one instance per Vote_Content entry.
 */
package com.galvovex.cebx.internal.domain.plugin.voting;

public class VoteContent {
    private String voteItem;

    public String getVoteItem() {
        return voteItem;
    }

    public void setVoteItem(String voteItem) {
        this.voteItem = voteItem;
    }
}
