/*
 * Locates annotation data preset inside a magazine page directory and reads it. getAnnotationPath
 * picks the page's endorse folder, then getBitmapPath or getShapesFromPath probe that folder for a
 * newer file name first and older ones after; the two Page-based methods chain these steps and
 * return null when the page, folder or file is missing.
 */
package com.galvovex.dps.view.newannotation.impl;

import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;

/**
 * 电子杂志的预置数据
 */
public class PreImportAnnotation {
	/**
	 * Prefers Endorse, then Endorse_H, then Endorse_V, and returns null if none exists; the result
	 * ends in a separator, so file names are appended directly, e.g. page path /p gives
	 * /p/Endorse/.
	 */
	public static String getAnnotationPath(String pagePath) {
		String endorsePath = pagePath + File.separatorChar + "Endorse" + File.separatorChar;
		String endorsePath_H = pagePath + File.separatorChar + "Endorse_H" + File.separatorChar;
		String endorsePath_V = pagePath + File.separatorChar + "Endorse_V" + File.separatorChar;
		if(!new File(endorsePath).exists()){
			if(new File(endorsePath_H).exists() || new File(endorsePath_V).exists()){
				if(new File(endorsePath_H).exists()){
					endorsePath = endorsePath_H;
				}else {
					endorsePath = endorsePath_V;
				}
			}else {
				endorsePath = null;
			}
		}
		return endorsePath;
	}

	/**
	 * Tries endorse.png, then 40000.png, then 40000 without extension; returns null if none
	 * exists.
	 */
	private static String getBitmapPath(String endorsePath){
		String newEndorseBitmapFile = endorsePath + "endorse.png";
		String oldEndorseBitmapFile = endorsePath + "40000"+".png";
		String ooldEndorseBitmapFile = endorsePath+"40000";
		//新格式
		if (!new File(newEndorseBitmapFile).exists()) {
			//旧格式
			if(new File(oldEndorseBitmapFile).exists()){
				newEndorseBitmapFile = oldEndorseBitmapFile;
			}else {
				if(new File(ooldEndorseBitmapFile).exists()){
					newEndorseBitmapFile = ooldEndorseBitmapFile;
				} else{
					newEndorseBitmapFile = null;
				}
			}
		}
		return newEndorseBitmapFile;
	}
	public static String getPreImportAnnotationPath(Page page){
		String path = null;
		if(page != null){
			path = getAnnotationPath(page.getPath());
			if(path != null){
				path = getBitmapPath(path);
			}
		}
		return path;
	}

	/**
	 * Reads endorse.vg if present, else the file 30000, and returns null if neither exists;
	 * endorsePath must end in a separator.
	 */
	public static String getShapesFromPath(String endorsePath) {
		String newEndorseFile = endorsePath  + "endorse.vg";
		String oldEndorseFile = endorsePath + "30000";
		String shapes =null;
		//新格式
		if (new File(newEndorseFile).exists()) {
			shapes = FileHandlerUtil.readFile(newEndorseFile);
		//旧格式
		} else {
			if(new File(oldEndorseFile).exists()){
				shapes = FileHandlerUtil.readFile(oldEndorseFile);
			}
		}
		return shapes;
	}
	/**
	 * Same folder lookup as getPreImportAnnotationPath, but returns file contents instead of a
	 * path.
	 */
	public static String getPreImportShapes(Page page){
		String index = null;
		if(page != null){
			index = getAnnotationPath(page.getPath());
			if(index != null)
				return getShapesFromPath(index);
		}
		return null;
	}
}
