/*
 * Ranking settings for a puzzle game: an entry count, the sort order as text, and an optional
 * deadline. It is Parcelable, and the deadline is written as a presence flag followed by
 * milliseconds.
 */
package com.galvovex.cebx.internal.domain.plugin.puzzle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Rank implements Parcelable {
    private int rankNum;
    /**
     * ASCENDING is kept when setRankOrder is never called.
     */
    private String rankOrder = "ASCENDING";
    private Date rankDeadLine;

    public int getRankNum() {
        return rankNum;
    }

    public void setRankNum(int rankNum) {
        this.rankNum = rankNum;
    }

    public String getRankOrder() {
        return rankOrder;
    }

    public void setRankOrder(String rankOrder) {
        this.rankOrder = rankOrder;
    }

    public Date getRankDeadLine() {
        return rankDeadLine;
    }

    public void setRankDeadLine(Date rankDeadLine) {
        this.rankDeadLine = rankDeadLine;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rankNum);
        dest.writeString(rankOrder);
        // The deadline travels as a presence int followed, when present, by epoch milliseconds.
        // The order int, string, int, long must match createFromParcel.
        dest.writeInt(getRankDeadLine() != null ? 1 : 0);
        if (getRankDeadLine() != null) {
            dest.writeLong(getRankDeadLine().getTime());
        }
    }

    /**
     * This is a raw Creator, so createFromParcel returns the Rank typed as Object and callers must
     * cast it.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public Object[] newArray(int size) {
            return null;
        }

        @Override
        public Object createFromParcel(Parcel source) {
            Rank rank = new Rank();
            rank.rankNum = source.readInt();
            rank.rankOrder = source.readString();
            // The flag is read first, and a nonzero flag means a long follows. For example, flag 1
            // with value 0L gives the epoch start, while flag 0 gives null and reads nothing more.
            rank.rankDeadLine = source.readInt() != 0 ? new Date(source.readLong()) : null;
            return rank;
        }
    };
}
