/* Stand-in for the outside reader library (FBReader-style, not served): the MIME types the reader add-ons name. */
package org.geometerplus.zlibrary.core.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MimeType {
	public static final MimeType APP_ZIP = new MimeType("application/zip");
	public static final MimeType APP_EPUB_ZIP = new MimeType("application/epub+zip");
	public static final MimeType VIDEO_MP4 = new MimeType("video/mp4");
	public static final MimeType AUDIO_MP3 = new MimeType("audio/mp3");
	public static final MimeType NULL = new MimeType("");

	/** Sources of a media element, looked up by these in turn. */
	public static final List<MimeType> TYPES_VIDEO = Collections.unmodifiableList(Arrays.asList(VIDEO_MP4, AUDIO_MP3));
	public static final List<MimeType> TYPES_EPUB = Collections.singletonList(APP_EPUB_ZIP);

	public final String Name;

	private MimeType(String name) {
		Name = name;
	}

	@Override
	public String toString() {
		return Name;
	}
}
