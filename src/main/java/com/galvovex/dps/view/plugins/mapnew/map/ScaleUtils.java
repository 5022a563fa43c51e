package com.galvovex.dps.view.plugins.mapnew.map;

/**
 * Picks the map zoom level at which a region of the given width fits the map.
 */
public class ScaleUtils {

	private static final double EARTH_CIRCUMFERENCE_M = 40075016.0;

	/** Zoom level (1..18) at which a region of {@code meters} width fills one 256-pixel tile. */
	public static int getZoomByScale(double meters) {
		if (meters <= 0) {
			return 18;
		}
		int zoom = (int) Math.floor(Math.log(EARTH_CIRCUMFERENCE_M / meters) / Math.log(2));
		return Math.max(1, Math.min(18, zoom));
	}
}
