package com.galvovex.cebx.api.doc;

/**
 * <p>
 * 目录;
 * </p>
 * 
 */
public class Outline {
}
