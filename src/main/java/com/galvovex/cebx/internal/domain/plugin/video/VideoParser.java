/*
 * Maps a property map onto a Video through one shared instance. It sets id and bounds, then the
 * logo, then the video and image paths resolved against journalDataPath, then five flags and the
 * delay, and the animations last.
 */
package com.galvovex.cebx.internal.domain.plugin.video;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

/**
 * 视频插件解析器 
 * 
 */
public class VideoParser extends PluginParser<Video> {
	
	/**
	 * 视频插件解析器的实例
	 */
	private static VideoParser vpInstance = new VideoParser();
	
	/**
	 * 获取视频插件解析器的实例
	 * @return 视频插件解析器的实例
	 */
	public static VideoParser getInstance() {
		return vpInstance;
	}
	
	@Override
	public Video parseDocument(Map<String, Object> properties) throws Exception {
		Video video= new Video();
		video.setId(TypeConverter.parseInt(properties.get("ID")));
		video.setBoundBox(TypeConverter.parseBox(properties.get("Bound_Box"),super.pixelValue));
		
		video.setLogoLoc(TypeConverter.parseFilePath(properties.get("Logo_Loc"),this.journalDataPath));
		// Logo position falls back to "CENTER", as in TextFrameParser.
		video.setLogoPos(TypeConverter.parseString(properties.get("Logo_Pos"),"CENTER"));
		
		video.setVideoPath(TypeConverter.parseFilePath(properties.get("Video_Path"),this.journalDataPath));
		video.setFPOContentImage(TypeConverter.parseFilePath(properties.get("FPO_Content_Image"),this.journalDataPath));
		// Each fallback below equals the matching initializer in Video, so an absent key gives the
		// same result as never calling the setter.
		video.setLocalFile(TypeConverter.parseBoolean(properties.get("Local_File"), true));
		video.setShowPanel(TypeConverter.parseBoolean(properties.get("Show_Panel"), true));
		video.setAutoPlay(TypeConverter.parseBoolean(properties.get("Auto_Play"), false));
		video.setPlayLoop(TypeConverter.parseBoolean(properties.get("Play_Loop"), false));
		video.setFullScreen(TypeConverter.parseBoolean(properties.get("Full_Screen"), true));
		// Delay_Time is read as an int with fallback 0, so a missing key gives 0, the same as the
		// field's default.
		video.setDelayTime(TypeConverter.parseInt(properties.get("Delay_Time"), 0));
		setAnimations(video, properties);
		return video;
	}

}
