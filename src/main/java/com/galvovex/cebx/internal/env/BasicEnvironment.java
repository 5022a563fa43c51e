/*
 * Keeps named contexts in insertion order and answers typed lookups by asking each context in
 * turn; closing pops the calling thread's environment.
 */
package com.galvovex.cebx.internal.env;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BasicEnvironment extends EnvironmentImpl {

    private static final long serialVersionUID = 8539218775597329020L;
    /**
     * Keyed by Context.getName, so setting a second context with the same name replaces the first.
     */
    protected Map<String, Context> contexts = new LinkedHashMap<String, Context>();

    @Override
    public Context getContext(String name) {
        return contexts.get(name);
    }

    @Override
    public void setContext(Context context) {
        contexts.put(context.getName(), context);
    }

    @Override
    public Context removeContext(Context context) {
        return removeContext(context.getName());
    }

    @Override
    public Context removeContext(String name) {
        return contexts.remove(name);
    }

    public Context getCebxEngineContext()
    {
        return getContext(Context.CONTEXTNAME_CEBX);
    }

    public Context getJournalContext()
    {
        return getContext(Context.CONTEXTNAME_JOURNAL);
    }


    /**
     * Returns the first non-null match in insertion order; with the engine's setup the CEBX
     * context is asked before the journal one. With no contexts, or no match in any of them, the
     * result is null.
     */
    @Override
    public <T> T get(Class<T> resultType) {
        Iterator<String> iter = contexts.keySet().iterator();
        T object = null;
        while (iter.hasNext()) {
            Context context = contexts.get(iter.next());
            object = context.get(resultType);
            if (object != null) {
                break;
            }
        }

        return object;
    }

    @Override
    public void close() {
        // popEnvironment clears this thread's entry and returns what was there; a null result
        // is logged as an error.
        EnvironmentImpl env = EnvironmentImpl.popEnvironment();
        if (env == null) {
            Log.e("BasicEnvironment","未能关闭所有环境");
        }
    }
}
