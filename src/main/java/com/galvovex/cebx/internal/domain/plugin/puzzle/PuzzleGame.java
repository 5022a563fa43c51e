/*
 * Holds the settings of a puzzle game plugin: a poster path, the puzzle images with their piece
 * counts, and the ranking parameters. PuzzleGameParser fills it.
 */
package com.galvovex.cebx.internal.domain.plugin.puzzle;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

import java.util.Collections;
import java.util.List;

public class PuzzleGame extends AbsPlugin {
    private String posterLoc;
    /**
     * Starts as the immutable empty list, so a reader gets no images instead of null before
     * setPuzzleimage runs.
     */
    private List<PuzzleImageItem> puzzleimage = Collections.emptyList();
    private Rank rankParam;

    public PuzzleGame() {
        super(13);
    }

    public String getPosterLoc() {
        return posterLoc;
    }

    public void setPosterLoc(String posterLoc) {
        this.posterLoc = posterLoc;
    }

    public List<PuzzleImageItem> getPuzzleimage() {
        return puzzleimage;
    }

    public void setPuzzleimage(List<PuzzleImageItem> puzzleimage) {
        this.puzzleimage = puzzleimage;
    }

    public Rank getRankParam() {
        return rankParam;
    }

    public void setRankParam(Rank rankParam) {
        this.rankParam = rankParam;
    }
}
