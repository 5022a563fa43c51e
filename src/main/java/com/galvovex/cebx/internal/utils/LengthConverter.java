/*
 * Converts lengths into device dots for a given dpi, from millimeters or from the unit named
 * pounds, and converts pounds to millimeters.
 */
package com.galvovex.cebx.internal.utils;

public class LengthConverter {
    
    private static final float MM_PER_INCH = 25.4f;
    private static final float INCH_PER_POUND = 0.01388889f;
    
    private LengthConverter() {
        super();
    }
    
    public static float milliMetersToDots(float value, int densityDpi) {
        return value / MM_PER_INCH * densityDpi;
    }
    
    public static float poundsToDots(float value, int densityDpi) {
        // Example: 72 at 160 dpi gives 72 × 0.01388889 × 160 ≈ 160 dots.
        return value * INCH_PER_POUND * densityDpi;
    }

	public static float poundsToMillimeters(float value) {
		return value * 0.35277777777777776f;
	}

	public static float DocUnit2Inch() {
		// 未实现，始终返回0
		return 0;
	}
}
