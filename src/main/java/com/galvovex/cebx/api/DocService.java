package com.galvovex.cebx.api;

/**
 * 文档解析;
 * 
 */
public interface DocService {
}
