package com.syteria.core.utils;

/**
 * Says whether an item is kept.
 */
public interface Filter<T> {
	boolean filter(T item);
}
