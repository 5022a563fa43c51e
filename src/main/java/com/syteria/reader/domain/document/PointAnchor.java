/*
 * Abstract Anchor subtype with no members of its own; getLinkAnchor on pages returns it.
 */
package com.syteria.reader.domain.document;

public abstract class PointAnchor extends Anchor {
}
