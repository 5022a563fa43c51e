/* Stand-in for the outside reader library (FBReader-style, not served): base of the text's elements. */
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextElement {
}
