/*
 * Holds a click-to-play plugin's settings, filled by ClickPlayParser through setters that are
 * mostly protected, so only same-package or subclass code can write them. Beyond plain accessors,
 * getAudioSpeedPaths turns the comma-separated speed names into full paths and renames matching
 * files on disk, with isInFolder guarding each rename.
 */
package com.galvovex.cebx.internal.domain.plugin.clickPlay;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;
import com.galvovex.cebx.internal.domain.plugin.Box;

import java.io.File;
import java.io.IOException;

public class ClickPlay extends AbsPlugin
{

private String lrcLoc;
private String playBGImgLoc;
private Box barBoundBox;
private String musicNoteIconLoc;
private String audioLoc;
private int barStyle;
private float delayTime;
private boolean autoPlay;
private String changeSpeedLoc;
private String speedNames;
private String accompanimentPath;

public ClickPlay(int ID)
{
super(ID);
}

public ClickPlay()
{
// With no argument, 17 is passed to AbsPlugin; the other constructor passes the caller's value
// through.
super(17);
}

public String getLrcLoc()
{
return lrcLoc;
}

public void setLrcLoc(String lrc_Loc)
{
	this.lrcLoc = lrc_Loc;
}

public String getPlayBGImgLoc()
{
return playBGImgLoc;
}

protected void setPlayBGImgLoc(String play_BG_Img_Loc)
{
	this.playBGImgLoc = play_BG_Img_Loc;
}

public Box getBarBoundBox()
{
return barBoundBox;
}

protected void setBarBoundBox(Box bar_Bound_Box)
{
	this.barBoundBox = bar_Bound_Box;
}

public String getMusicNoteIconLoc()
{
return musicNoteIconLoc;
}

protected void setMusicNoteIconLoc(String music_Note_Icon_Loc)
{
	this.musicNoteIconLoc = music_Note_Icon_Loc;
}

public String getAudioLoc()
{
return audioLoc;
}

protected void setAudioLoc(String audio_Loc)
{
	this.audioLoc = audio_Loc;
}

public int getBarStyle()
{
return barStyle;
}

public void setBarStyle(int bar_Style)
{
	this.barStyle = bar_Style;
}

public float getDelayTime()
{
return delayTime;
}

protected void setDelayTime(float delay_Time)
{
	this.delayTime = delay_Time;
}

public boolean isAutoPlay()
{
return autoPlay;
}

protected void setAutoPlay(boolean auto_Play)
{
	this.autoPlay = auto_Play;
}
protected void setChangeSpeedLoc(String changeSpeedLoc) {
	this.changeSpeedLoc = changeSpeedLoc;
}

protected void setChangeSpeedNames(String names) {
	this.speedNames = names;
}

/**
 * Returns null when no speed names were set. Otherwise each comma-separated entry is prefixed with
 * changeSpeedLoc and a separator, and the array keeps that prefixed path even after its file is
 * renamed.
 */
public String[] getAudioSpeedPaths() {
	String[] paths = null;
	if(speedNames!=null){
	paths = speedNames.split(",");
	String f = "0";
	for (int i = 0; i < paths.length; i++) {
		// The suffix follows the entry's position: with "a.mp3,b.mp3", index 0 gets +2 and index 1
		// gets +1; past index 4 the default branch keeps the previous value, so later entries also
		// get -2.
		switch (i) {
		case 0:
			f="+2";
			break;
		case 1:
			f="+1";
			break;
		case 2:
			f="0";
			break;
		case 3:
			f="-1";
			break;
		case 4:
			f="-2";
			break;
		default:
			break;
		}
		paths[i]=changeSpeedLoc+File.separator+paths[i];
		File oldFile = new File(paths[i]);
		// An entry without a dot makes lastIndexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		String name =paths[i].substring(0,paths[i].lastIndexOf("."));
		String newFolderPath=changeSpeedLoc+File.separator+name+f+paths[i].substring(paths[i].lastIndexOf("."));
		File newFile = new File(newFolderPath);
		File folder = new File(String.valueOf(changeSpeedLoc));
		// The rename runs only when both the old and the new canonical path lie under
		// changeSpeedLoc.
		if (isInFolder(folder, oldFile) && isInFolder(folder, newFile)) {
			oldFile.renameTo(newFile);
		}
	}
	
	
	}
	return paths;
}

private static boolean isInFolder(File folder, File file) {
	try {
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		// Appending the separator stops a sibling such as /x/ab from matching base /x/a; an
		// IOException while resolving a path counts as outside.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	} catch (IOException e) {
		return false;
	}
}

public String getAccompanimentPath() {
	return accompanimentPath;
}

protected void setAccompanimentPath(String accompanimentPath) {
	this.accompanimentPath = accompanimentPath;
}

}
