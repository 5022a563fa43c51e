/*
 * Builds one Audio with hard-coded values for trying the player without a parsed document: a fixed
 * box, id 3, ROUND progress and file paths under the device's external storage directory.
 */
package com.galvovex.cebx.internal.domain.plugin.audio;

import android.os.Environment;

import com.galvovex.cebx.internal.domain.plugin.Box;

import java.io.File;

public class AudioTestData {
public static Audio getTestData() {
Audio audio = new Audio();
// intValue truncates toward zero, so 667.6588494 becomes 667 and both sizes become 56.
int x = Double.valueOf(667.6588494).intValue();
int y = Double.valueOf(927.3819090000001).intValue();
int width = Double.valueOf(56.97517654000001).intValue();
int height = Double.valueOf(56.975460000000005).intValue();
audio.setBoundBox(new Box(x,y,width,height));
// Paths are only built here; nothing checks that the files exist.
String audioPath = new File(Environment.getExternalStorageDirectory(),"Journal/downloads/1219new/JournalData/PluginRes/AUDIO01/audio.mp3").getAbsolutePath();
audio.setAudioPath(audioPath);
audio.setId(3);
String pauseIcon = new File(Environment.getExternalStorageDirectory(),"Journal/downloads/1219new/JournalData/PluginRes/AUDIO01/Pause_1.PNG").getAbsolutePath();
audio.setPauseIcon(pauseIcon);
String playIcon = new File(Environment.getExternalStorageDirectory(), "Journal/downloads/1219new/JournalData/PluginRes/AUDIO01/Play_1.PNG").getAbsolutePath();
audio.setPlayIcon(playIcon);
audio.setProgressStyle("ROUND");
return audio;
}
}
