/*
 * Abstract preformatted text block that exposes its rich text, maximum width and text anchor.
 */
package com.syteria.reader.domain.document;

public abstract class PreformattedText {

	public abstract RichTextBlock getTextBlock();

	public abstract int getMaxWidth();
	
	public abstract TextAnchor getTextAnchor();

}
