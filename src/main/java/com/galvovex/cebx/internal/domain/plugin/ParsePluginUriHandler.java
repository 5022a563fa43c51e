/*
 * Turns a plugin plist, given as a File, as XML text or as a file path, into a typed AbsPlugin.
 * Each entry point loads the plist into a map and hands it to parseMap, which picks a parser by
 * the Function_Type string, passes it the pixel value and journal data path held here, and calls
 * parseDocument. newInstance returns one shared instance, so setPixelValue and setJournalDataPath
 * must run before parsing, and their values apply to every later parse until changed. The entry
 * points catch every exception, print its stack trace and return null.
 */
package com.galvovex.cebx.internal.domain.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.galvovex.cebx.api.CebxException;
import com.galvovex.cebx.internal.domain.plugin.audio.AudioParser;
import com.galvovex.cebx.internal.domain.plugin.clickPlay.ClickPlayParser;
import com.galvovex.cebx.internal.domain.plugin.dragdrop.DragAndDropParser;
import com.galvovex.cebx.internal.domain.plugin.elf.ElfinParser;
import com.galvovex.cebx.internal.domain.plugin.frameseq.CircuitBrowseScrollParser;
import com.galvovex.cebx.internal.domain.plugin.hylnk.HyperLinkParser;
import com.galvovex.cebx.internal.domain.plugin.imcmp.ImageCompareParser;
import com.galvovex.cebx.internal.domain.plugin.label.TextLabelParser;
import com.galvovex.cebx.internal.domain.plugin.magicpic.MagicPictureParser;
import com.galvovex.cebx.internal.domain.plugin.map.MapParser;
import com.galvovex.cebx.internal.domain.plugin.obj3D.Obj3DParser;
import com.galvovex.cebx.internal.domain.plugin.panim.PanImageParser;
import com.galvovex.cebx.internal.domain.plugin.panor.PanoramaParser;
import com.galvovex.cebx.internal.domain.plugin.popup.IconAnnotationParser;
import com.galvovex.cebx.internal.domain.plugin.ppt.PPTParser;
import com.galvovex.cebx.internal.domain.plugin.puzzle.PuzzleGameParser;
import com.galvovex.cebx.internal.domain.plugin.quiz.QuizParser;
import com.galvovex.cebx.internal.domain.plugin.recorder.RecorderParser;
import com.galvovex.cebx.internal.domain.plugin.repeater.RepeaterParser;
import com.galvovex.cebx.internal.domain.plugin.slide.SlideParser;
import com.galvovex.cebx.internal.domain.plugin.slideline.SlideLineParser;
import com.galvovex.cebx.internal.domain.plugin.stats.GraphicStatisticParser;
import com.galvovex.cebx.internal.domain.plugin.textframe.TextFrameParser;
import com.galvovex.cebx.internal.domain.plugin.video.VideoParser;
import com.galvovex.cebx.internal.domain.plugin.voting.VotingStatisticParser;
import com.galvovex.cebx.internal.utils.EnDeCryption;
import com.galvovex.cebx.internal.utils.FileUtils;
import com.galvovex.xmlwise.Plist;
import com.galvovex.xmlwise.XmlParseException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 解析Plist文件中的组件信息。通过Plist文件生成组件对象
 */
public class ParsePluginUriHandler {

	/**
	 * Key for decrypting encrypted plugin files in parseUriByPath, passed as its UTF-8 bytes.
	 */
	public static final String exfcKey = "FOUNDER_QUARRY_SYSTEM";

	/**
	 * Single eagerly created instance returned by newInstance; its pixel value and data path are
	 * shared by every caller.
	 */
	private static ParsePluginUriHandler handler = new ParsePluginUriHandler();
	/**
	 * Handed to the chosen parser on every parseMap call; null until setJournalDataPath runs, just
	 * as pixelValue is 0 until set.
	 */
	private String journalDataPath;
	private float pixelValue;
	private static final String TAG = "ParsePluginUriHandler";
	private ParsePluginUriHandler(){}

	public static ParsePluginUriHandler newInstance(){
		return handler;
	}
	
	public void setPixelValue(float pixelValue) {
		this.pixelValue = pixelValue;
	}

	public void setJournalDataPath(String journalDataPath) {
		this.journalDataPath = journalDataPath;
	}
	
	/**
	 * Loads the plist from the file and dispatches it; any failure yields null after the stack
	 * trace is printed, and an unknown type also yields null.
	 */
	public AbsPlugin parseUri(File file){
		AbsPlugin rpe = null;
		try {
			Map<String, Object> plugin = Plist.load(file);
			rpe = parseMap(plugin);
		} catch (XmlParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CebxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rpe;
	}
	
	/**
	 * Works like the File overload but parses plist XML already held in memory.
	 */
	public AbsPlugin parseUri(String xml){
		AbsPlugin rpe = null;
		try {
			Map<String, Object> plugin = Plist.fromXml(xml);
			rpe = parseMap(plugin);
		} catch (XmlParseException e) {
			e.printStackTrace();
		} catch (CebxException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return rpe;
	}  
	
	/**
	 * Reads the file at path as UTF-8 plist text and falls back to decryption when that text is
	 * not valid plist XML. A null or empty path, an empty or unreadable file, or a failure on both
	 * attempts returns null.
	 */
	public AbsPlugin parseUriByPath(String path){
		AbsPlugin rpe = null;
		if(path != null){
			try{
				Map<String, Object> plugin = null;
				if(!TextUtils.isEmpty(path)){
					byte[] bytes = FileUtils.ReadFileByBytes(path);
					// An empty file skips parsing entirely, so no decryption is tried and null is
					// returned.
					if (bytes != null && bytes.length > 0) {
						String result = new String(bytes, "utf-8");

						plugin = Plist.fromXml(result);
						// Keeps a null map away from parseMap, whose map.get call would throw.
						if (plugin != null) {
							rpe = parseMap(plugin);
						}
					}
				}
			} catch (XmlParseException e) {
				// 明文解析失败时按加密文件解密后再解析
				try {
					// Reached only through an XmlParseException from the plain-text attempt; a
					// CebxException or other error from parseMap on plain text returns null
					// without decrypting. The same file is decrypted with exfcKey and parsed
					// again, and errors here are printed while rpe stays null.
					String result = EnDeCryption.exfcXmlDecode(path, exfcKey.getBytes("utf-8"));
					Map<String, Object> plugin = Plist.fromXml(result);
					rpe = parseMap(plugin);
				}catch(UnsupportedEncodingException e1){
					e1.printStackTrace();
				}catch (XmlParseException e2){
					e2.printStackTrace();
				}catch (Exception e1){
					e1.printStackTrace();
				}
			}catch (CebxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rpe;
	}
	
	/**
	 * Chooses the parser by the Function_Type entry, gives it this handler's current pixel value
	 * and data path, and lets it build the plugin. A Function_Type that is not a String throws
	 * ClassCastException. A missing or unrecognised type logs an error, empties the caller's map
	 * and returns null. Example: "AUDIO" runs AudioParser, while "audio" falls through to the
	 * error branch.
	 */
	public AbsPlugin parseMap(Map<String, Object> map) throws Exception{
		AbsPlugin rpe = null;
		String type = (String) map.get("Function_Type");
		// Calling equals on the constant keeps a null type from throwing; it just matches no
		// branch. Each branch sets the parser's fields right before parseDocument, so the parser
		// sees this handler's values at call time rather than values left from an earlier call.
		if(AbsPlugin.PANOR.equals(type)){
			rpe = PanoramaParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}
		else if(AbsPlugin.VIDEO.equals(type)){
			rpe = VideoParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}
		else if(AbsPlugin.AUDIO.equals(type)){
			rpe = AudioParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}
		else if(AbsPlugin.PANIM.equals(type)){
			rpe = PanImageParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}
		else if(AbsPlugin.SLIDE.equals(type)){
			rpe = SlideParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}
		else if(AbsPlugin.FRAMESEQ.equals(type)){
			rpe = CircuitBrowseScrollParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}
		else if(AbsPlugin.IMCMP.equals(type)){
			rpe = ImageCompareParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}

		else if(AbsPlugin.LABEL.equals(type)){
			rpe = TextLabelParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}

		else if(AbsPlugin.HYLNK.equals(type)){
			rpe = HyperLinkParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}

		else if(AbsPlugin.POPUP.equals(type)){
			rpe = IconAnnotationParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}

		else if(AbsPlugin.STATS.equals(type)){
			rpe = GraphicStatisticParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}

		else if(AbsPlugin.MAGICPIC.equals(type)){
			rpe = MagicPictureParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}

		else if(AbsPlugin.PUZZLE.equals(type)){
			rpe = PuzzleGameParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}

		else if(AbsPlugin.VOTING.equals(type)){
			rpe = VotingStatisticParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}

		else if(AbsPlugin.PICTURE.equals(type)){
			rpe = DragAndDropParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}

		else if(AbsPlugin.MAP.equals(type)){
			rpe = MapParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}
		else if(AbsPlugin.CLICLPLAY.equals(type)){
			rpe = ClickPlayParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}
		else if(AbsPlugin.QUIZ.equals(type)){
			rpe = QuizParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}
		else if(AbsPlugin.SLIDELINE.equals(type)){
			rpe = SlideLineParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}
		else if(AbsPlugin.RECORDER.equals(type)){
			rpe = RecorderParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}
		else if(AbsPlugin.TEXTFRAME.equals(type)){
			rpe = TextFrameParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}
		else if(AbsPlugin.PPT.equals(type)){
			rpe = PPTParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}
		else if(AbsPlugin.ELFIN.equals(type)){
			rpe = ElfinParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}else if(AbsPlugin.REPEATER.equals(type)){
			rpe = RepeaterParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}else if(AbsPlugin.OBJ3D.equals(type)){
			rpe = Obj3DParser.getInstance().setPixelValue(pixelValue).setJournalDataPath(journalDataPath).parseDocument(map);
		}else{
			Log.e(TAG,"未知组件 '"+ type+"' ,无法解析 ");
			// Clears the map passed in, so a caller still holding it sees it empty afterward.
			map.clear();
		}
		return rpe;
	}
}
