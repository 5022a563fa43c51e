/*
 * Abstract link: a public type code plus target URI, type and anchor.
 */
package com.syteria.reader.domain.document;

public abstract class Hyperlink {
    public int mLinkType;

    public abstract String getTargetUri();

    public abstract String getTargetType();

    public abstract PointAnchor getTargetAnchor();
}
