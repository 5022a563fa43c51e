/*
 * Java handle to a native char array. Constructors allocate the array through evnobexJNI and take
 * ownership of it. count, get, set and setSize forward the stored pointer, together with the
 * wrapper itself, to native calls.
 */
package evnobex.core;

public class Chars {
    private long swigCPtr;
    /**
     * When true, delete frees the native array; the protected constructor can wrap a pointer
     * without taking ownership.
     */
    protected boolean swigCMemOwn;

    protected Chars(long cPtr, boolean cMemoryOwn)
    {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(Chars obj)
    {
        // A null wrapper maps to pointer 0 instead of throwing.
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize()
    {
        delete();
    }

    public synchronized void delete()
    {
        // The pointer is zeroed after the first call, so delete and finalize can both run without
        // freeing twice, and a non-owned array is never freed.
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                evnobexJNI.delete_Chars(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public Chars(int n)
    {
        this(evnobexJNI.new_Chars__SWIG_0(n), true);
    }

    public Chars()
    {
        this(evnobexJNI.new_Chars__SWIG_1(), true);
    }

    public void setSize(int n)
    {
        evnobexJNI.Chars_setSize(swigCPtr, this, n);
    }

    public Chars(char v1, char v2)
    {
        this(evnobexJNI.new_Chars__SWIG_2(v1, v2), true);
    }

    public Chars(char v1, char v2, char v3, char v4)
    {
        this(evnobexJNI.new_Chars__SWIG_3(v1, v2, v3, v4), true);
    }

    public int count()
    {
        return evnobexJNI.Chars_count(swigCPtr, this);
    }

    public char get(int index)
    {
        return evnobexJNI.Chars_get(swigCPtr, this, index);
    }

    public void set(int index, char value)
    {
        evnobexJNI.Chars_set__SWIG_0(swigCPtr, this, index, value);
    }

    public void set(int index, char v1, char v2)
    {
        evnobexJNI.Chars_set__SWIG_1(swigCPtr, this, index, v1, v2);
    }

}
