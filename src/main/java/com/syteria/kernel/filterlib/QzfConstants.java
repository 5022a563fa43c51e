/*
 * Declares an empty class with no fields or methods.
 */
package com.syteria.kernel.filterlib;

public class QzfConstants {
}
