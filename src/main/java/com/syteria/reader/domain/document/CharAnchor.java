/*
 * Abstract PointAnchor subtype with no members of its own; ContentTable takes it when locating
 * entries.
 */
package com.syteria.reader.domain.document;

public abstract class CharAnchor extends PointAnchor {
}
