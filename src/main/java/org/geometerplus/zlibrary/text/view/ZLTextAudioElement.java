/*
 * Text element that keeps the string-to-string source map it is built with, without copying it.
 */
package org.geometerplus.zlibrary.text.view;

import java.util.Map;

public final class ZLTextAudioElement extends ZLTextElement {
	public final Map<String,String> Sources;

	ZLTextAudioElement(Map<String,String> sources) {
		Sources = sources;
	}
}
