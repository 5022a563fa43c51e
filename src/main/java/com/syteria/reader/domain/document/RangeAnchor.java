/*
 * Defines range tests on top of two abstract end points, treating every range as half-open.
 */
package com.syteria.reader.domain.document;

/**
 * A range of a document, from its start point (included) to its end point (excluded).
 */
public abstract class RangeAnchor extends Anchor {

	public abstract PointAnchor getStartAnchor();

	public abstract PointAnchor getEndAnchor();

	public boolean isEmpty() {
		PointAnchor start = getStartAnchor();
		PointAnchor end = getEndAnchor();
		// A missing end, or an end not after the start, makes the range empty, so a range from a
		// point to itself holds nothing.
		return start == null || end == null || !end.isAfter(start);
	}

	public boolean contains(PointAnchor pointAnchor) {
		// For a range from 10 to 20, the point 10 is inside and 20 is not.
		return !isEmpty() && !pointAnchor.isBefore(getStartAnchor()) && pointAnchor.isBefore(getEndAnchor());
	}

	public boolean contains(RangeAnchor rangeAnchor) {
		return !isEmpty() && !rangeAnchor.isEmpty() && !rangeAnchor.getStartAnchor().isBefore(getStartAnchor())
				&& !rangeAnchor.getEndAnchor().isAfter(getEndAnchor());
	}

	public boolean intersects(RangeAnchor rangeAnchor) {
		// Both comparisons are strict, so the ranges 10 to 20 and 20 to 30 touch but do not
		// intersect.
		return !isEmpty() && !rangeAnchor.isEmpty() && rangeAnchor.getStartAnchor().isBefore(getEndAnchor())
				&& getStartAnchor().isBefore(rangeAnchor.getEndAnchor());
	}
}
