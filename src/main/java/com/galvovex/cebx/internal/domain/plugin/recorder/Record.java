/*
 * Holds the data of a recorder plugin: bar style, accompaniment path, percussion entries, and the
 * folders and file paths of speed-changed and tone-changed audio. RecorderParser fills it.
 */
package com.galvovex.cebx.internal.domain.plugin.recorder;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

import java.util.ArrayList;

public class Record extends AbsPlugin {
    private int barStyle;
    private String accompanimentPath;
    /**
     * Each array holds three strings as RecorderParser builds them: the name at index 0, the image
     * path at 1 and the audio path at 2.
     */
    private ArrayList<String[]> percussionList;
    private String changeSpeedLoc;
    /**
     * Full paths, each built from changeSpeedLoc, a separator and a name. It is null when no names
     * were given.
     */
    private String[] audioSpeedNames;
    private String changeToneLoc;
    /**
     * Same form as audioSpeedNames, but built under changeToneLoc.
     */
    private String[] audioToneNames;
    
    public Record() {
        super(19);
    }

    public int getBarStyle() {
        return barStyle;
    }

    public void setBarStyle(int barStyle) {
        this.barStyle = barStyle;
    }

    public String getAccompanimentPath() {
        return accompanimentPath;
    }

    public void setAccompanimentPath(String accompanimentPath) {
        this.accompanimentPath = accompanimentPath;
    }

    public ArrayList<String[]> getPercussionList() {
        return percussionList;
    }

    public void setPercussionList(ArrayList<String[]> list) {
        percussionList = list;
    }

	public String getChangeSpeedLoc() {
		return changeSpeedLoc;
	}

	public void setChangeSpeedLoc(String changeSpeedLoc) {
		this.changeSpeedLoc = changeSpeedLoc;
	}

	public String[] getAudioSpeedName() {
		return audioSpeedNames;
	}

	public void setAudioSpeedName(String[] audioSpeedNames) {
		this.audioSpeedNames = audioSpeedNames;
	}

	public String getChangeToneLoc() {
		return changeToneLoc;
	}

	public void setChangeToneLoc(String changeToneLoc) {
		this.changeToneLoc = changeToneLoc;
	}

	public String[] getAudioToneNames() {
		return audioToneNames;
	}

	public void setAudioToneNames(String[] audioToneNames) {
		this.audioToneNames = audioToneNames;
	}
	
	

}
