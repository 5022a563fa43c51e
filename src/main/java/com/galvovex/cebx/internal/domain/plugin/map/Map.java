/*
 * Mutable settings for a map plugin: the map type, an annotation text and image, a centre point
 * and a region size. Inside this package the simple name Map means this class, so code here that
 * needs java.util.Map must use its full name.
 */
package com.galvovex.cebx.internal.domain.plugin.map;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * 地图组件：以中心点和范围显示的地图及注释
 */
public class Map extends AbsPlugin {

	private String mapType;
	private String annotationText;
	private String annotationImage;
	/**
	 * The centre coordinates and region size default to 0.0. No range is checked on latitude,
	 * longitude or size, so out-of-range values are kept as given.
	 */
	private double centerLatitude;
	private double centerLongitude;
	private double regionSizeInKM;

	public Map() {
		// Passes the constant 16 to AbsPlugin, distinct from every other plugin class shown.
		super(16);
	}

	public String getMapType() {
		return mapType;
	}

	public void setMapType(String mapType) {
		this.mapType = mapType;
	}

	public String getAnnotationText() {
		return annotationText;
	}

	public void setAnnotationText(String annotationText) {
		this.annotationText = annotationText;
	}

	public String getAnnotationImage() {
		return annotationImage;
	}

	public void setAnnotationImage(String annotationImage) {
		this.annotationImage = annotationImage;
	}

	public double getCenterLatitude() {
		return centerLatitude;
	}

	public void setCenterLatitude(double centerLatitude) {
		this.centerLatitude = centerLatitude;
	}

	public double getCenterLongitude() {
		return centerLongitude;
	}

	public void setCenterLongitude(double centerLongitude) {
		this.centerLongitude = centerLongitude;
	}

	public double getRegionSizeInKM() {
		return regionSizeInKM;
	}

	public void setRegionSizeInKM(double regionSizeInKM) {
		this.regionSizeInKM = regionSizeInKM;
	}
}
