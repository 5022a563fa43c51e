/*
 * Contract for a named key/value store; the two constants are the names the CEBX and journal
 * contexts report, used as environment keys.
 */
package com.galvovex.cebx.internal.env;

import java.util.Set;

public interface Context {

    public static final String CONTEXTNAME_CEBX = "CebxContextImpl";

    public static final String CONTEXTNAME_JOURNAL = "JournalContextImpl";

    /**
     * 获取Context名称
     */
    String getName();

    Object get(String key);

    <T> T get(Class<T> resultType);

    boolean has(String key);

    Object set(String key, Object value);

    Set<String> keys();

}
