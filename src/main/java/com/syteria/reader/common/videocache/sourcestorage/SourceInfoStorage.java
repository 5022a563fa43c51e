package com.syteria.reader.common.videocache.sourcestorage;

import com.syteria.reader.common.videocache.SourceInfo;

/**
 * Storage to keep {@link SourceInfo} for url.
 */
public interface SourceInfoStorage {

    SourceInfo get(String url);

    /**
     * Keeps sourceInfo under url so that a later get with the same url can return it.
     */
    void put(String url, SourceInfo sourceInfo);

    void release();
}
