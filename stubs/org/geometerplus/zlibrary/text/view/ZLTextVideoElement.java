/* Stand-in for the outside reader library (FBReader-style, not served): a media element, its sources by MIME type. */
package org.geometerplus.zlibrary.text.view;

import java.util.Map;

public final class ZLTextVideoElement extends ZLTextElement {
	public final Map<String, String> Sources;

	public ZLTextVideoElement(Map<String, String> sources) {
		Sources = sources;
	}
}
