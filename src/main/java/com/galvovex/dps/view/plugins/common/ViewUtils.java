/*
 * Turns a location name into an Android Gravity value for placing a logo.
 */
package com.galvovex.dps.view.plugins.common;

import android.view.Gravity;

public class ViewUtils {

    public static int getLogoLocation(String location) {
        int mlocation = Gravity.CENTER;
        // Names match exactly and case-sensitively; unknown names keep the CENTER default, and a
        // null location throws here. Example: "RIGHT_UPPER" gives RIGHT | TOP.
        if ((location.equals("CENTER"))) {
            mlocation = Gravity.CENTER;
        } else if ((location.equals("LEFT_UPPER"))) {
            mlocation = Gravity.LEFT | Gravity.TOP;
        } else if (location.equals("LEFT_DOWN")) {
            mlocation = Gravity.LEFT | Gravity.BOTTOM;
        } else if (location.equals("RIGHT_UPPER")) {
            mlocation = Gravity.RIGHT | Gravity.TOP;
        } else if (location.equals("RIGHT_DOWN")) {
            mlocation = Gravity.RIGHT | Gravity.BOTTOM;
        }
        return mlocation;
    }
}
