/*
 * Converts a property map into a Hyperlink through a shared static instance. The box is scaled
 * with the inherited pixelValue, the URL is kept as a plain string, and four flags are read as
 * booleans.
 */
package com.galvovex.cebx.internal.domain.plugin.hylnk;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

/**
 * 超连接
 */
public class HyperLinkParser extends PluginParser<Hyperlink> {

	private static HyperLinkParser INSTANCE = new HyperLinkParser();

	public static HyperLinkParser getInstance() {
		return INSTANCE;
	}

	@Override
	public Hyperlink parseDocument(Map<String, Object> props) throws Exception {
		Hyperlink hyperLink = new Hyperlink();
		hyperLink.setId(TypeConverter.parseInt(props.get("ID")));

		hyperLink.setBoundBox(TypeConverter.parseBox(props.get("Bound_Box"), pixelValue));
		// Each flag falls back to false when its key yields no value; the URL has no fallback.
		hyperLink.setLocalFile(TypeConverter.parseBoolean(props.get("Local_File"), false));
		hyperLink.setUrl(TypeConverter.parseString(props.get("URL")));
		hyperLink.setAllowSafari(TypeConverter.parseBoolean(props.get("Allow_Safari"), false));
		hyperLink.setScaleToFit(TypeConverter.parseBoolean(props.get("Scale_To_Fit"), false));
		hyperLink.setNeedNavBar(TypeConverter.parseBoolean(props.get("Need_Nav_Bar"), false));
		setAnimations(hyperLink, props);

		return hyperLink;
	}
}
