/*
 * Plain data holder for a voting plugin: whether several options may be chosen, a deadline, font
 * settings, the result display style and the list of options.
 */
package com.galvovex.cebx.internal.domain.plugin.voting;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.Date;

public class VotingStatistic extends AbsPlugin {
    private boolean multiCheck;
    private Date votingDeadLine;
    private int fontColor;

    /**
     * Starts as an empty list, so getVoteContents returns null only if setVoteContents was given
     * null; the setter stores the passed list reference as is.
     */
    private ArrayList<VoteContent> voteContents = new ArrayList<>();

    /**
     * These defaults match the parser's fallbacks of 24 and RATIO, so an object built without the
     * parser shows the same values.
     */
    private int fontSize = 24;
    private String voteResultStyle = "RATIO";

    public VotingStatistic() {
        super(14);
    }

    public boolean isMultiCheck() {
        return multiCheck;
    }

    public void setMultiCheck(boolean multiCheck) {
        this.multiCheck = multiCheck;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public void setVoteContents(ArrayList<VoteContent> voteContents) {
        this.voteContents = voteContents;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getVoteResultStyle() {
        return voteResultStyle;
    }

    public void setVoteResultStyle(String voteResultStyle) {
        this.voteResultStyle = voteResultStyle;
    }

    public Date getVotingDeadLine() {
        return votingDeadLine;
    }

    public ArrayList<VoteContent> getVoteContents() {
        return voteContents;
    }

    public void setVotingDeadLine(Date votingDeadLine) {
        this.votingDeadLine = votingDeadLine;
    }
}
