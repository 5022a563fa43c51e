package com.syteria.reader.common.videocache.headers;

import java.util.Map;

/**
 * Supplies extra headers for a url.
 */
public interface HeaderInjector {

    /**
     * Returns the headers to add to a request for url.
     */
    Map<String, String> addHeaders(String url);
}
