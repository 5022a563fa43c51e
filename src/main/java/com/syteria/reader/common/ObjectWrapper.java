/*
 * Mutable holder for one reference that may be null. has() only tests for non-null, so holding
 * null looks the same as being reset.
 */
package com.syteria.reader.common;

public class ObjectWrapper<T>
{
    private T mValue;
    
    public ObjectWrapper()
    {
        this(null);
    }
    
    public ObjectWrapper(T value)
    {
        mValue = value;
    }
    
    public boolean has()
    {
        return (mValue != null);
    }
    
    public T get()
    {
        return mValue;
    }
    
    public void set(T value)
    {
        mValue = value;
    }
    
    public void reset()
    {
        mValue = null;
    }
}
