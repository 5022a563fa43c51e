/*
 * Lock-guarded map from request url to parsed reply; a later put replaces the old one.
 */
package com.galvovex.mobile.study.data.net.util;

import java.util.HashMap;

/**
 * 按请求 url 缓存解析后的应答对象
 */
public class RequestCache {

    private final HashMap<String, Object> cache = new HashMap<String, Object>();

    /**
     * Null for an url never put.
     */
    public synchronized Object get(String url) {
        return cache.get(url);
    }

    public synchronized void put(String url, Object data) {
        cache.put(url, data);
    }
}
