/*
 * Builds two fixed Slideshow instances whose images are files under the device's external storage
 * directory. Each factory sets flags, builds a MainImage from truncated box numbers and absolute
 * file paths, and getData15 also adds four highlighted thumbnails. Fields left unset keep the
 * defaults from Slideshow.
 */
package com.galvovex.cebx.internal.domain.plugin.slide;

import android.os.Environment;

import com.galvovex.cebx.internal.domain.plugin.Box;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SlideshowTestData {
	/**
	 * Auto-playing slideshow whose main image lists the same file twice, so it has two slides
	 * showing one picture.
	 */
	public static Slideshow getData7(){
		Slideshow data = new Slideshow();
		data.setAutoPlay(true);
		
		MainImage mainImage = new MainImage();
		// Double.valueOf(x).intValue() truncates toward zero, so the four Box arguments become 0,
		// 1025, 959 and 267.
		mainImage.setBox(new Box(Double.valueOf(0.0).intValue(), Double.valueOf(1025.3566107000001).intValue(), Double.valueOf(959.9720957999999).intValue(), Double.valueOf(267.49930752).intValue()));
		List<String> mainImages = new ArrayList<String>();
		// The relative path is resolved against Environment.getExternalStorageDirectory(), and
		// getAbsolutePath below turns it into the full string stored in the list.
		File file = new File(Environment.getExternalStorageDirectory(),"Journal/downloads/1219new/JournalData/PluginRes/SLIDE01/huandeng_1.jpg");
		mainImages.add(file.getAbsolutePath());
		mainImages.add(file.getAbsolutePath());
		// The cast succeeds because the list was created as an ArrayList.
		mainImage.setImagePaths((ArrayList<String>) mainImages);
		data.setMainImage(mainImage);
		
		return data;
	}
	
	/**
	 * Full-screen, touch-driven, smooth slideshow without auto-play, with four main images paired
	 * with four thumbnails in the same order.
	 */
	public static Slideshow getData15(){
		Slideshow data = new Slideshow();
		data.setFullScreen(true);
		data.setTouchToSlide(true);
		data.setSlideSmooth(true);
		data.setAutoPlay(false);
		
		MainImage mainImage = new MainImage();
		// After truncation the Box arguments are 19, 490, 594 and 504.
		mainImage.setBox(new Box(Double.valueOf(19.999633684).intValue(), Double.valueOf(490.6380794).intValue(), Double.valueOf(594.9910437999999).intValue(), Double.valueOf(504.9924938).intValue()));
		List<String> mainImages = new ArrayList<String>();
		File file = new File(Environment.getExternalStorageDirectory(),"Journal/downloads/1219new/JournalData/PluginRes/SLIDE03/1_big.jpg");
		File file2 = new File(Environment.getExternalStorageDirectory(),"Journal/downloads/1219new/JournalData/PluginRes/SLIDE03/2_big.jpg");
		File file3 = new File(Environment.getExternalStorageDirectory(),"Journal/downloads/1219new/JournalData/PluginRes/SLIDE03/3_big.jpg");
		File file4 = new File(Environment.getExternalStorageDirectory(),"Journal/downloads/1219new/JournalData/PluginRes/SLIDE03/4_big.jpg");
		mainImages.add(file.getAbsolutePath());
		mainImages.add(file2.getAbsolutePath());
		mainImages.add(file3.getAbsolutePath());
		mainImages.add(file4.getAbsolutePath());
		mainImage.setImagePaths((ArrayList<String>) mainImages);
		data.setMainImage(mainImage);
		
		ThumbImage thumbImage1 = new ThumbImage();
		// The thumbnails share the first Box argument, 619, and the last two, 127 and 127. Only
		// the second varies: 490, 613, 744 and 875, which are steps of 123, 131 and 131.
		thumbImage1.setBox(new Box(Double.valueOf(619.9893812).intValue(), Double.valueOf(490.640914).intValue(), Double.valueOf(127.99806376).intValue(), Double.valueOf(127.99778030000002).intValue()));
		// The width and height are set to 128 here, while the truncated box arguments read 127.
		thumbImage1.setWidth(128);
		thumbImage1.setHeight(128);
		// Each thumbnail pairs a normal file with an "_h" file, stored as the image path and the
		// highlight path.
		String path1 = new File(Environment.getExternalStorageDirectory(),"Journal/downloads/1219new/JournalData/PluginRes/SLIDE03/1.png").getAbsolutePath();
		String path2 = new File(Environment.getExternalStorageDirectory(),"Journal/downloads/1219new/JournalData/PluginRes/SLIDE03/1_h.png").getAbsolutePath();
		thumbImage1.setImagePath(path1);
		thumbImage1.setHighlightPath(path2);
		
		ThumbImage thumbImage2 = new ThumbImage();
		thumbImage2.setBox(new Box(Double.valueOf(619.9893812).intValue(), Double.valueOf(613.393267).intValue(), Double.valueOf(127.99806376).intValue(), Double.valueOf(127.99778030000002).intValue()));
		thumbImage2.setWidth(128);
		thumbImage2.setHeight(128);
		String path3 = new File(Environment.getExternalStorageDirectory(),"Journal/downloads/1219new/JournalData/PluginRes/SLIDE03/2.png").getAbsolutePath();
		String path4 = new File(Environment.getExternalStorageDirectory(),"Journal/downloads/1219new/JournalData/PluginRes/SLIDE03/2_h.png").getAbsolutePath();
		thumbImage2.setImagePath(path3);
		thumbImage2.setHighlightPath(path4);
		
		ThumbImage thumbImage3 = new ThumbImage();
		thumbImage3.setBox(new Box(Double.valueOf(619.9893812).intValue(), Double.valueOf(744.6891044).intValue(), Double.valueOf(127.99806376).intValue(), Double.valueOf(127.99778030000002).intValue()));
		thumbImage3.setWidth(128);
		thumbImage3.setHeight(128);
		String path5 = new File(Environment.getExternalStorageDirectory(),"Journal/downloads/1219new/JournalData/PluginRes/SLIDE03/3.png").getAbsolutePath();
		String path6 = new File(Environment.getExternalStorageDirectory(),"Journal/downloads/1219new/JournalData/PluginRes/SLIDE03/3_h.png").getAbsolutePath();
		thumbImage3.setImagePath(path5);
		thumbImage3.setHighlightPath(path6);
		
		
		ThumbImage thumbImage4 = new ThumbImage();
		thumbImage4.setBox(new Box(Double.valueOf(619.9893812).intValue(), Double.valueOf(875.9849418).intValue(), Double.valueOf(127.99806376).intValue(), Double.valueOf(127.99778030000002).intValue()));
		thumbImage4.setWidth(128);
		thumbImage4.setHeight(128);
		String path7 = new File(Environment.getExternalStorageDirectory(),"Journal/downloads/1219new/JournalData/PluginRes/SLIDE03/4.png").getAbsolutePath();
		String path8 = new File(Environment.getExternalStorageDirectory(),"Journal/downloads/1219new/JournalData/PluginRes/SLIDE03/4_h.png").getAbsolutePath();
		thumbImage4.setImagePath(path7);
		thumbImage4.setHighlightPath(path8);
		
		List<ThumbImage> thumbImages = new ArrayList<ThumbImage>();
		thumbImages.add(thumbImage1);
		thumbImages.add(thumbImage2);
		thumbImages.add(thumbImage3);
		thumbImages.add(thumbImage4);
		// The cast relies on thumbImages having been created as an ArrayList.
		data.setThumbImages((ArrayList<ThumbImage>) thumbImages);
		

		
		// No nav images, text image, audio or direction are set, so they keep the Slideshow
		// defaults: an empty nav list, and null for the other three.
		return data;
	}
}
