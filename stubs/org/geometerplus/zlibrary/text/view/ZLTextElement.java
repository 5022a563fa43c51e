package org.geometerplus.zlibrary.text.view;

/** Stand-in for the outside reader library (FBReader-style, not served): base of the text's elements. */
public abstract class ZLTextElement {
}
