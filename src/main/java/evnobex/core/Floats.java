/*
 * Java handle to a native float array, matching Chars in layout. Constructors allocate the array
 * through evnobexJNI and own it. Sizing, element access, and single or paired set are forwarded as
 * the stored pointer plus the wrapper.
 */
package evnobex.core;

public class Floats {
    private long swigCPtr;
    /**
     * When true, delete frees the native array; the protected constructor can wrap a pointer it
     * does not own.
     */
    protected boolean swigCMemOwn;

    protected Floats(long cPtr, boolean cMemoryOwn)
    {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(Floats obj)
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
        // Zeroing the pointer after the first call lets delete and finalize both run without a
        // double free.
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                evnobexJNI.delete_Floats(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public Floats(int n)
    {
        // The true flag makes this wrapper the owner, so delete frees the array it allocates.
        this(evnobexJNI.new_Floats__SWIG_0(n), true);
    }

    public Floats()
    {
        this(evnobexJNI.new_Floats__SWIG_1(), true);
    }

    public void setSize(int n)
    {
        evnobexJNI.Floats_setSize(swigCPtr, this, n);
    }

    public Floats(float v1, float v2)
    {
        this(evnobexJNI.new_Floats__SWIG_2(v1, v2), true);
    }

    public Floats(float v1, float v2, float v3, float v4)
    {
        this(evnobexJNI.new_Floats__SWIG_3(v1, v2, v3, v4), true);
    }

    public int count()
    {
        return evnobexJNI.Floats_count(swigCPtr, this);
    }

    public float get(int index)
    {
        return evnobexJNI.Floats_get(swigCPtr, this, index);
    }

    public void set(int index, float value)
    {
        evnobexJNI.Floats_set__SWIG_0(swigCPtr, this, index, value);
    }

    public void set(int index, float v1, float v2)
    {
        evnobexJNI.Floats_set__SWIG_1(swigCPtr, this, index, v1, v2);
    }

}
