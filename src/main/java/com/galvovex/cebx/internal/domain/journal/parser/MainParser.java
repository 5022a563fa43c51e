/*
 * Turns a magazine main property list file into a Main, accepting both plain and encrypted files.
 * Plist.load is tried first. If the XML does not parse, or it parses with an empty MagGUID, the
 * file is decoded with the activation general key and the device id and parsed again from the
 * decoded text. Once a property map is in hand, the same fields as in MainParserFromString are
 * copied into Main, with the page direction choosing which view sizes are read.
 */
package com.galvovex.cebx.internal.domain.journal.parser;

import com.galvovex.cebx.internal.domain.journal.model.Main;
import com.galvovex.cebx.internal.utils.EnDeCryption;
import com.galvovex.cebx.internal.utils.TypeConverter;
import com.galvovex.cebx.internal.xml.FileParser;
import com.galvovex.cebx.internal.xml.Parse;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.xmlwise.Plist;
import com.galvovex.xmlwise.XmlParseException;

import java.io.File;
import java.util.Map;

public class MainParser extends FileParser<Main> {
	
	private static MainParser INSTANCE = new MainParser();
	private MainParser() {
	}
	
	public static MainParser getInstance() {
		return INSTANCE;
	}
	
	@Override
	protected Main parseDocument(File file, Parse parse) throws Exception {
		Map<String, Object> properties;
		LogTag.i("", "parseDocument file: " + file.getAbsolutePath());
		try {
			properties = Plist.load(file);
		}catch(XmlParseException e){		
			
			// First fallback: XML that cannot be read is treated as encrypted. The decode needs
			// the stored activation info for the application context, so that info must already
			// exist.
			ActivateInfos activateinfos = ActivateInfosDao.getInstance().getMyActivateInfos(DPSApplication.mContext);
			String decodedStringXml =  
					EnDeCryption.mainXmlDecode(file.getAbsolutePath(),activateinfos.getGeneralKey(), 
					AndroidUtils.getDeviceId(DPSApplication.mContext) );
			try{
			properties = Plist.fromXml(new String(decodedStringXml.getBytes("utf-8"),"utf-8"));
			}catch(XmlParseException e2){
				LogTag.i("", "parseDocument exception ");
				// If the decoded text still fails to parse, the caller gets null rather than an
				// exception.
				return null;
			}
		
		}
		
		
		Main main = new Main();
		main.setMagGUID((String) properties.get("MagGUID"));
		if( "".equals(main.getMagGUID())){//不是明文，需解密后再解析
			
			// A missing MagGUID key leaves null, which does not equal "" and so skips this branch.
			ActivateInfos activateinfos = ActivateInfosDao.getInstance().getMyActivateInfos(DPSApplication.mContext);
			String decodedStringXml =  
					EnDeCryption.mainXmlDecode(file.getAbsolutePath(),activateinfos.getGeneralKey(), 
					AndroidUtils.getDeviceId(DPSApplication.mContext) );
			
			properties.clear();
			// Unlike the first fallback, a parse failure here is not caught and propagates out of
			// parseDocument.
			properties = Plist.fromXml(new String(decodedStringXml.getBytes("utf-8"),"utf-8"));
			main.setMagGUID((String) properties.get("MagGUID"));
		}
		
		main.setMagPage(TypeConverter.parseInt(properties.get("MagPage")));
		main.setPagesLayout(TypeConverter.parseInt(properties.get("PagesLayout")));
		int pageDirection = TypeConverter.parseInt(properties.get("PageDirection"));
		main.setPageDirection(pageDirection);
		// Direction 0 reads only VerticalViewSize, 1 reads only HorizontalViewSize, and 2 reads
		// both; any other value leaves both sizes unset.
		if(pageDirection==0||pageDirection==2){
			main.setVerticalViewSize(TypeConverter.parseIntArray((String) properties.get("VerticalViewSize")));
		}
		if(pageDirection==1||pageDirection==2){
			main.setHorizontalViewSize(TypeConverter.parseIntArray((String) properties.get("HorizontalViewSize")));
		}
		main.setPageCotentType(TypeConverter.parseString(properties.get("PageCotentType")));
		main.setDocBaseLoc(TypeConverter.parseString(properties.get("DocBaseLoc")));
		main.setDocInfoName(TypeConverter.parseString(properties.get("DocInfoName")));
		main.setPageBaseLoc(TypeConverter.parseString(properties.get("PageBaseLoc")));
		main.setPageInfoName(TypeConverter.parseString(properties.get("PageInfoName")));
		main.setAdBaseLoc(TypeConverter.parseString(properties.get("AdBaseLoc")));
		main.setAdPageInfoName(TypeConverter.parseString(properties.get("AdPageInfoName")));
		main.setPluginResBaseLoc(TypeConverter.parseString(properties.get("PluginResBaseLoc")));
		//杂志基本信息中读词功能的字段
		main.setVocBaseLoc(TypeConverter.parseString(properties.get("VocBaseLoc")));
		main.setVocInfoName(TypeConverter.parseString(properties.get("VocInfoName")));
		return main;
	}
}
