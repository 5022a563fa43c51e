/*
 * Turns a property map into a TextLabel through a shared static instance. It reads text, font,
 * color, alignment, size and a scroll flag before setAnimations runs on the same map.
 */
package com.galvovex.cebx.internal.domain.plugin.label;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

public class TextLabelParser extends PluginParser<TextLabel> {

	private static TextLabelParser INSTANCE = new TextLabelParser();

	public static TextLabelParser getInstance() {
		return INSTANCE;
	}

	@Override
	public TextLabel parseDocument(Map<String, Object> props) throws Exception {
		TextLabel textLabel = new TextLabel();
		textLabel.setId(TypeConverter.parseInt(props.get("ID")));

		// The box is scaled by the inherited pixelValue, as in every other parser here.
		textLabel.setBoundBox(TypeConverter.parseBox(props.get("Bound_Box"), pixelValue));
		textLabel.setTextContent(TypeConverter.parseString(props.get("Text_Content")));
		textLabel.setFontName(TypeConverter.parseString(props.get("Font_Name")));
		// default text color is opaque black (0xFF000000)
		textLabel.setTextColor(TypeConverter.parseRGBColor(props.get("Text_Color"), -16777216));
		// Alignment falls back to "LEFT" and Show_Scroll to true; Font_Size, Text_Content and
		// Font_Name have no fallback.
		textLabel.setAlignment(TypeConverter.parseString(props.get("Alignment"), "LEFT"));
		textLabel.setFontSize(TypeConverter.parseInt(props.get("Font_Size")));
		textLabel.setShowScroll(TypeConverter.parseBoolean(props.get("Show_Scroll"), true));
		setAnimations(textLabel, props);

		return textLabel;
	}

}
