/*
 * Base for environments, which records the current one in two places: a per-thread slot and a
 * static field shared by all threads.
 */
package com.galvovex.cebx.internal.env;

import com.galvovex.cebx.api.cmd.Environment;

import java.io.Serializable;

public abstract class EnvironmentImpl implements Serializable, Environment {
    private static final long serialVersionUID = 5848438881380049742L;
    static EnvironmentImpl environmentImpl;
    static ThreadLocal<EnvironmentImpl> currentEnvironment =
            new ThreadLocal<EnvironmentImpl>();

    /**
     * 在Java中,Serializable接口用来标识Java对象是 "可序列化的"(serializable) 。
     * <p>
     * 序列化即可以使用一个字节序列表示一个对象，该字节序列包含了对象的数据、对象的类型信息、以及在该对象中存储的数据信息。因此，要想让某个对象或基本类型等数据被反序列化object from byte stream，
     * 首先 必须使要被反序列化的对象是可序列化的。否则会抛出NotSerializableException异常
     */

    public abstract Context getContext(String contextName);

    public abstract void setContext(Context context);

    public abstract Context removeContext(Context context);

    public abstract Context removeContext(String contextName);

    public abstract void close();

    /**
     * Reads the static field, so it returns the environment pushed most recently by any thread,
     * and popping does not clear it.
     */
    public static EnvironmentImpl getCurrent() {
        return environmentImpl;
    }

    public static synchronized void pushEnvironment(EnvironmentImpl environment) {
        currentEnvironment.set(environment);
        environmentImpl = environment;
    }

    /**
     * Returns the calling thread's environment and clears only that thread's slot; a thread that
     * never pushed gets null.
     */
    public static synchronized EnvironmentImpl popEnvironment() {
        EnvironmentImpl environment = currentEnvironment.get();
        currentEnvironment.set(null);
        return environment;
    }
}
