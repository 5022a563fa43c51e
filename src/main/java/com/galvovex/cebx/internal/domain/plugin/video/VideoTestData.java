/*
 * Builds two fixed Video objects by hand, without VideoParser. Each has a hard-coded bounding box,
 * plus video and image files under the device's external storage directory.
 */
package com.galvovex.cebx.internal.domain.plugin.video;

import android.os.Environment;

import com.galvovex.cebx.internal.domain.plugin.Box;

import java.io.File;

public class VideoTestData {

	public static Video getData1() {
		Video video = new Video();

		// intValue truncates toward zero, so the box becomes left 62, top 244, width 354, height
		// 197.
		int leftMargin = Double.valueOf(62.3541135).intValue();
		int topMargin = Double.valueOf(244.30311906).intValue();
		int width = Double.valueOf(354.325).intValue();
		int height = Double.valueOf(197.30686836).intValue();
		video.setBoundBox(new Box(leftMargin, topMargin, width, height));

		// The relative path is resolved under getExternalStorageDirectory, and getAbsolutePath
		// turns the result into a full path string. No existence check is made.
		String videoPath = new File(
				Environment.getExternalStorageDirectory(),
						 "Journal/downloads/1219new/JournalData/PluginRes/VIDEO01/ditie.mp4")
				.getAbsolutePath();
		video.setVideoPath(videoPath);

		String fPOContentImage = new File(
				Environment.getExternalStorageDirectory(),
				 "Journal/downloads/1219new/JournalData/PluginRes/VIDEO01/ditie_zhanwei.jpg")
				.getAbsolutePath();
		video.setFPOContentImage(fPOContentImage);

		// Id, logo and playback fields are never set, so they keep the Video defaults.
		return video;
	}

	public static Video getData2() {
		Video video = new Video();

		// Same truncation here: left 361, top 774, width 354, height 195.
		int leftMargin = Double.valueOf(361.184732).intValue();
		int topMargin = Double.valueOf(774.9201134000001).intValue();
		int width = Double.valueOf(354.325).intValue();
		int height = Double.valueOf(195.5874).intValue();
		video.setBoundBox(new Box(leftMargin, topMargin, width, height));

		String videoPath = new File(
				Environment.getExternalStorageDirectory(),
						 "Journal/downloads/1219new/JournalData/PluginRes/VIDEO02/yiliao.mp4")
				.getAbsolutePath();
		video.setVideoPath(videoPath);

		String fPOContentImage = new File(
				Environment.getExternalStorageDirectory(),
				 "Journal/downloads/1219new/JournalData/PluginRes/VIDEO02/yiliao_zhanwei.jpg")
				.getAbsolutePath();
		video.setFPOContentImage(fPOContentImage);

		return video;
	}

}
