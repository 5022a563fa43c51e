/*
 * One puzzle image path with its piece count. It is Parcelable so it can pass through an Android
 * Parcel, and it is written and read field by field in the same order.
 */
package com.galvovex.cebx.internal.domain.plugin.puzzle;

import android.os.Parcel;
import android.os.Parcelable;

public class PuzzleImageItem implements Parcelable {
    private String imageLoc;
    private int puzzleNum;

    /**
     * These constants name the piece counts 12, 20, 35 and 48, but setPuzzleNum accepts any int,
     * not only these values.
     */
    public static final int PUZZLE_NUMBER_TWELVE = 12;
    public static final int PUZZLE_NUMBER_TWENTY = 20;
    public static final int PUZZLE_NUMBER_THRITY_FIVE = 35;
    public static final int PUZZLE_NUMBER_FOURTY_EIGHT = 48;

    public String getImageLoc() {
        return imageLoc;
    }

    public void setImageLoc(String imageLoc) {
        this.imageLoc = imageLoc;
    }

    public int getPuzzleNum() {
        return puzzleNum;
    }

    public void setPuzzleNum(int puzzleNum) {
        this.puzzleNum = puzzleNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // imageLoc is written first and then puzzleNum, and createFromParcel reads them back in
        // exactly this order, so changing one side means changing the other.
        dest.writeString(imageLoc);
        dest.writeInt(puzzleNum);
    }

    public static final Creator<PuzzleImageItem> CREATOR = new Creator<PuzzleImageItem>() {
        @Override
        public PuzzleImageItem createFromParcel(Parcel source) {
            PuzzleImageItem mPuzzleImageItem = new PuzzleImageItem();
            mPuzzleImageItem.imageLoc = source.readString();
            mPuzzleImageItem.puzzleNum = source.readInt();
            return mPuzzleImageItem;
        }

        @Override
        public PuzzleImageItem[] newArray(int size) {
            return new PuzzleImageItem[size];
        }
    };
}
