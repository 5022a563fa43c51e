package com.syteria.reader.domain.document;

import java.io.InputStream;

/**
 * 多媒体资源的描述
 */
public class MediaSource {

    /**
     * 该多媒体资源可以直接访问的URI
     */
    public String mUri;

    /**
     * 媒体类型，比如: video/mp4，可以为null
     */
    public String mMediaType;

    /**
     * 直接读取多媒体资源的数据流，可以为null
     */
    public InputStream mStream;

    /**
     * 数据流的长度
     */
    public int mStreamLength;

}
