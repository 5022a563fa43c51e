/*
 * Holds the settings of one audio plugin as plain fields with getters and setters; AudioParser
 * fills it from a document's key map and AudioTestData builds a fixed sample. The constructor
 * hands 3 to AbsPlugin, and the id, bound box and logo fields come from that base class.
 */
package com.galvovex.cebx.internal.domain.plugin.audio;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

public class Audio extends AbsPlugin {
/**
 * These are the values expected in progressStyle. The parser falls back to the text of NONE when
 * Progress_Style is absent, though the setter accepts any string.
 */
public static final String PROGRESS_STYLE_NONE = "NONE";
public static final String PROGRESS_STYLE_BAR = "BAR";
public static final String PROGRESS_STYLE_ROUND = "ROUND";

private String audioPath;
private String playIcon;
private String pauseIcon;
private String progressStyle;
/**
 * Starts true, the same default AudioParser uses when Local_File is missing.
 */
private boolean localFile = true;
private boolean autoPlay;
private boolean playLoop;
private int delayTime;
private int progressColor;

public Audio() {
super(3);
}

public String getAudioPath() {
return audioPath;
}
public void setAudioPath(String audioPath) {
this.audioPath = audioPath;
}
public String getPauseIcon() {
return pauseIcon;
}
public void setPauseIcon(String pauseIcon) {
this.pauseIcon = pauseIcon;
}
public String getPlayIcon() {
return playIcon;
}
public void setPlayIcon(String playIcon) {
this.playIcon = playIcon;
}
public String getProgressStyle() {
return progressStyle;
}
public void setProgressStyle(String progressStyle) {
this.progressStyle = progressStyle;
}
public boolean isLocalFile() {
return localFile;
}
public void setLocalFile(boolean localFile) {
this.localFile = localFile;
}

public boolean isAutoPlay() {
return autoPlay;
}
public void setAutoPlay(boolean autoPlay) {
this.autoPlay = autoPlay;
}
public int getDelayTime() {
return delayTime;
}
public void setDelayTime(int delayTime) {
this.delayTime = delayTime;
}

public boolean isPlayLoop() {
return playLoop;
}
public void setPlayLoop(boolean playLoop) {
this.playLoop = playLoop;
}
public int getProgressColor() {
return progressColor;
}
public void setProgressColor(int progressColor) {
this.progressColor = progressColor;
}

}
