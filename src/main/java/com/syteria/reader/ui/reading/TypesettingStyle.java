/*
 * Declares five typesetting choices; their ordinals follow this listing order.
 */
package com.syteria.reader.ui.reading;

public enum TypesettingStyle {

    TIGHT, NORMAL, LOOSE, ORIGINAL, CUSTOM
}
