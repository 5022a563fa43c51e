/*
 * A name-keyed object registry that reports the CEBX context name; typed lookups use the class's
 * simple name as the key.
 */
package com.galvovex.cebx.internal.env;

import java.util.HashMap;
import java.util.Set;

public class CebxContextImpl implements Context {

    private HashMap<String, Object> sigletons = new HashMap<String, Object>();

    @Override
    public String getName() {
        return CONTEXTNAME_CEBX;
    }

    @Override
    public Object get(String key) {
        return sigletons.get(key);
    }

    @Override
    public <T> T get(Class<T> resultType) {

        // Keys are simple names, so classes from different packages with the same simple name map
        // to one entry.
        return (T) sigletons.get(resultType.getSimpleName());
    }

    @Override
    public boolean has(String key) {

        return sigletons.keySet().contains(key);
    }

    @Override
    public Object set(String key, Object value) {


        return sigletons.put(key, value);
    }

    @Override
    public Set<String> keys() {
        return sigletons.keySet();
    }
}
