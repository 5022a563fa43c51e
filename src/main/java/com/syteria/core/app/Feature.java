/*
 * Marker type with no members for objects held and looked up as features.
 */
package com.syteria.core.app;

public interface Feature {
}
