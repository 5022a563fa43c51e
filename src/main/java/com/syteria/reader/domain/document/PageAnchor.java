/*
 * Abstract RangeAnchor subtype that Document uses for pages; it adds no members.
 */
package com.syteria.reader.domain.document;

public abstract class PageAnchor extends RangeAnchor {

}
