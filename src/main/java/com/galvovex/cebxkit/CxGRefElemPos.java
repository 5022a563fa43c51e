package com.galvovex.cebxkit;

/**
 * A position of an element inside a graphic of a fixed page, filled by the native code.
 */
public class CxGRefElemPos {
}
