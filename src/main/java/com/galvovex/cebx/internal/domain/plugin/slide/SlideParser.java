/*
 * Turns one parsed slideshow map into a Slideshow. Scalar settings are read with fallback
 * defaults, and audio paths are prefixed with journalDataPath. The Img_Obj_Array list is walked
 * once, routing each entry by its Type into the main image, the text image, the thumbnail list or
 * the navigation list. The main image's box then becomes the slideshow's bound box, and animations
 * are attached last.
 */
package com.galvovex.cebx.internal.domain.plugin.slide;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SlideParser extends PluginParser<Slideshow> {
	/**
	 * Shared instance handed out by getInstance.
	 */
	private static SlideParser spInstance = new SlideParser();
	
	public static SlideParser getInstance(){
		return spInstance;
	}
	
	@Override
	public Slideshow parseDocument(Map<String, Object> dataMap)
			throws Exception {
		Slideshow slide = new Slideshow();
		slide.setId(TypeConverter.parseInt(dataMap.get("ID")));
		// The second argument is the value used when the key is missing. Only Touch_To_Slide falls
		// back to true, and the 3 and 5 for the two times match the field defaults in Slideshow.
		slide.setFullScreen(TypeConverter.parseBoolean(dataMap.get("Full_Screen"),false));
		slide.setSlideSmooth(TypeConverter.parseBoolean(dataMap.get("Slide_Smooth"),false));
		slide.setTouchToSlide(TypeConverter.parseBoolean(dataMap.get("Touch_To_Slide"),true));
		slide.setAutoPlay(TypeConverter.parseBoolean(dataMap.get("Auto_Play"),false));
		slide.setScrollSpeed(TypeConverter.parseString(dataMap.get("Scroll_Speed"),"NORMAL"));
		slide.setIntervalTime(TypeConverter.parseFloat(dataMap.get("Interval_Time"), 3));
		slide.setDelayTime(TypeConverter.parseFloat(dataMap.get("Delay_Time"), 5));
		slide.setSlideDirection(TypeConverter.parseString(dataMap.get("Slide_Direction"), "LEFT_TO_RIGHT"));
		String auArr = TypeConverter.parseString(dataMap.get("Audio_Loc_Array"));
		String[] auPathArr = null;
		// A null Audio_Loc_Array skips the whole block, leaving the audio paths null.
		if(auArr != null) {
			// With journalDataPath "/data", "a.mp3,b.mp3" gives ["/data/a.mp3", "/data/b.mp3"].
			// String.split drops trailing empty pieces, so "a.mp3," gives one path, and "," alone
			// gives an empty array, which the length check below ignores.
			if(auArr.contains(",")) {
				auPathArr = auArr.split(",");
			} else if(auArr.length() != 0) {
				auPathArr = new String[] { auArr };
			}
			if(auPathArr != null && auPathArr.length != 0) {
				int auLen = auPathArr.length;
				for (int i = 0; i < auLen; i++) {
					StringBuffer auPathBuf = new StringBuffer();
					// Audio paths are joined with "/", while main and text image paths below use
					// File.separator.
					auPathBuf.append(journalDataPath + "/");
					auPathBuf.append(auPathArr[i]);
					auPathArr[i] = auPathBuf.toString();
				}
				// 设置音频轨迹
				slide.setAudioPath(auPathArr);
			}
		}
		
		ArrayList<ThumbImage> thumbImages = new ArrayList<ThumbImage>();
		List<NavImage> navImages = new ArrayList<NavImage>();
		// The map must hold Img_Obj_Array as an ArrayList of maps; the cast and the size() call
		// have no fallback for any other shape.
		ArrayList<Map<String, Object>> imageMaps = (ArrayList<Map<String, Object>>)dataMap.get("Img_Obj_Array");
		for(int i=0;i<imageMaps.size();i++){
			Map<String, Object> map = imageMaps.get(i);
			String s = (String)map.get("Type");
			// Entries whose Type matches none of the four names are skipped silently.
			if("MAIN_IMG".equals(map.get("Type"))){
				MainImage mainImage = new MainImage();
				mainImage.setBox(TypeConverter.parseBox(map.get("Bound_Box"),pixelValue));
				mainImage.setImageWidth(TypeConverter.parseInt(map.get("Image_Width")));
				mainImage.setImageHeight(TypeConverter.parseInt(map.get("Image_Height")));
				String str = TypeConverter.parseString(map.get("Image_Path"));
				// With journalDataPath "/data", "1.jpg,2.jpg" gives ["/data/1.jpg",
				// "/data/2.jpg"]. An empty string still yields one entry, "/data/".
				String[] imgPaths = str.split(",");
				ArrayList<String> paths = new ArrayList<String>();
				for(int j=0;j<imgPaths.length;j++){
					String p = journalDataPath + File.separator + imgPaths[j];
					paths.add(p);
				}
				mainImage.setImagePaths(paths);
				// A later MAIN_IMG entry replaces an earlier one, so the last one wins; TEXT_IMG
				// behaves the same way below.
				slide.setMainImage(mainImage);
			}else if("THUMB_IMG".equals(map.get("Type"))){
				ThumbImage thumbimage = new ThumbImage();
				thumbimage.setBox(TypeConverter.parseBox(map.get("Bound_Box"),pixelValue));
				thumbimage.setImagePath(TypeConverter.parseFilePath(map.get("Image_Path"),journalDataPath));
				thumbimage.setHighlightPath(TypeConverter.parseFilePath(map.get("Highlight_Path"),journalDataPath));
				thumbimage.setWidth(TypeConverter.parseInt(map.get("Image_Width")));
				thumbimage.setHeight(TypeConverter.parseInt(map.get("Image_Height")));
				thumbImages.add(thumbimage);
			}else if("TEXT_IMG".equals(map.get("Type"))){
				TextImage textImage = new TextImage();
				textImage.setBox(TypeConverter.parseBox(map.get("Bound_Box"),pixelValue));
				textImage.setImageWidth(TypeConverter.parseInt(map.get("Image_Width")));
				textImage.setImageHeight(TypeConverter.parseInt(map.get("Image_Height")));
				String str = TypeConverter.parseString(map.get("Image_Path"));
				String[] imgPaths = str.split(",");
				ArrayList<String> paths = new ArrayList<String>();
				for(int j=0;j<imgPaths.length;j++){
					String p = journalDataPath + File.separator + imgPaths[j];
					paths.add(p);
				}
				textImage.setTextImagePath(paths);
				slide.setTextImage(textImage);
			}else if("NAV_IMG".equals(map.get("Type"))){
				NavImage navImage = new NavImage();
				navImage.setBox(TypeConverter.parseBox(map.get("Bound_Box"),pixelValue));
				navImage.setImageWidth(TypeConverter.parseInt(map.get("Image_Width")));
				navImage.setImageHeight(TypeConverter.parseInt(map.get("Image_Height")));
				navImage.setNavType(TypeConverter.parseString(map.get("NAV_Type")));
				navImage.setImagePath(TypeConverter.parseFilePath(map.get("Image_Path"),journalDataPath));
				navImage.setHighlightPath(TypeConverter.parseFilePath(map.get("Highlight_Path"),journalDataPath));
				// Thumbnails and navigation images keep the order they have in Img_Obj_Array.
				navImages.add(navImage);
			}
		}
		slide.setNavImages(navImages);
		slide.setThumbImages(thumbImages);
		
		// The slideshow takes its bound box from the main image, so getMainImage() is non-null
		// here only when the array held a MAIN_IMG entry.
		slide.setBoundBox(slide.getMainImage().getBox());
		this.setAnimations(slide, dataMap);
		return slide;
	}

}
