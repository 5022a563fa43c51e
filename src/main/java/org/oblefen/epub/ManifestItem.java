package org.oblefen.epub;

/**
 * One item of the OPF manifest: its id, its path inside the book and its media type.
 */
public class ManifestItem {
    private final String mId;
    private final String mHref;
    private final String mMediaType;

    public ManifestItem(String id, String href, String mediaType) {
        mId = id;
        mHref = href;
        mMediaType = mediaType;
    }

    public String getId() {
        return mId;
    }

    /** Path of the resource from the root of the book, e.g. "OEBPS/Text/ch1.xhtml". */
    public String getHref() {
        return mHref;
    }

    public String getMediaType() {
        return mMediaType;
    }
}
