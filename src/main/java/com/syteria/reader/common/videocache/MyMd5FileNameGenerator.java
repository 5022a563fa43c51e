package com.syteria.reader.common.videocache;

import com.syteria.common.MD5;

/**
 * Names a cache file after the MD5 of the video's address, keeping the address's extension.
 */
public class MyMd5FileNameGenerator {

    public String generate(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        String extension = dot > slash && path.length() - dot <= 5 ? path.substring(dot) : "";
        return MD5.MD5_32(url) + extension;
    }
}
