/*
 * The same name-keyed registry as the CEBX context, but reporting the journal name, so the
 * environment stores it under a separate key.
 */
package com.galvovex.cebx.internal.env;

import java.util.HashMap;
import java.util.Set;

public class JournalContextImpl implements Context {

    private HashMap<String, Object> sigletons = new HashMap<String, Object>();

    @Override
    public String getName() {
        return CONTEXTNAME_JOURNAL;
    }

    @Override
    public Object get(String key) {
        return sigletons.get(key);
    }

    @Override
    public <T> T get(Class<T> resultType) {

        // Looks up by the class's simple name; the engine adds this context empty, so typed
        // lookups here return null until something is set.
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
