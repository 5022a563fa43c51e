/*
 * Builds a DragAndDrop from a map of raw properties through a shared static instance, converting
 * each entry with TypeConverter. Box values use the inherited pixelValue, and file paths are
 * resolved against journalDataPath.
 */
package com.galvovex.cebx.internal.domain.plugin.dragdrop;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

/**
 * 解析拖拽插件
 */
public class DragAndDropParser extends PluginParser<DragAndDrop> {

	private static DragAndDropParser INSTANCE = new DragAndDropParser();

	public static DragAndDropParser getInstance() {
		return INSTANCE;
	}

	@Override
	public DragAndDrop parseDocument(Map<String, Object> props) throws Exception {
		DragAndDrop dragAndDrop = new DragAndDrop();
		dragAndDrop.setId(TypeConverter.parseInt(props.get("ID")));

		dragAndDrop.setBoundBox(TypeConverter.parseBox(props.get("Bound_Box"), pixelValue));
		dragAndDrop.setImageLoc(TypeConverter.parseFilePath(props.get("Image_Loc"), journalDataPath));

		dragAndDrop.setLogoLoc(TypeConverter.parseFilePath(props.get("Logo_Loc"), journalDataPath));
		dragAndDrop.setLogoPos(TypeConverter.parseString(props.get("Logo_Pos"), "CENTER"));

		// With no Need_Drag_Drop key, the mode keeps its default of 0. A true value gives DRAG
		// (2), and otherwise it is ZOOM (1).
		if (props.get("Need_Drag_Drop") != null) {
			if (TypeConverter.parseBoolean(props.get("Need_Drag_Drop")) == true) {
				dragAndDrop.setNeedDragDrop(DragAndDrop.DRAG);
			} else {
				dragAndDrop.setNeedDragDrop(DragAndDrop.ZOOM);
			}
		}

		setAnimations(dragAndDrop, props);

		return dragAndDrop;
	}
}
