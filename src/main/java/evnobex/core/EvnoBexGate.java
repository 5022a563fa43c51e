/*
 * Native-backed gate whose static calls go through evnobexJNI to register commands and report
 * dimensions and a version for a view identified by an int. An instance only owns a native object,
 * freed by delete or finalize.
 */
package evnobex.core;

public class EvnoBexGate {
    private long swigCPtr;
    protected boolean swigCMemOwn;

    protected EvnoBexGate(long cPtr, boolean cMemoryOwn)
    {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(EvnoBexGate obj)
    {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize()
    {
        delete();
    }

    public synchronized void delete()
    {
        // A zeroed pointer makes repeated delete calls do nothing, and a non-owned object is never
        // freed.
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                evnobexJNI.delete_EvnoBexGate(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public static int registerCmds(int mgView)
    {
        return evnobexJNI.EvnoBexGate_registerCmds(mgView);
    }

    public static int getDimensions(int mgView, Floats vars, Chars types)
    {
        // Each wrapper is passed as its pointer, or 0 when it is null, along with the wrapper
        // object itself.
        return evnobexJNI.EvnoBexGate_getDimensions(mgView, Floats.getCPtr(vars), vars, Chars.getCPtr(types), types);
    }

    public static int getVersion()
    {
        return evnobexJNI.EvnoBexGate_getVersion();
    }

    public EvnoBexGate()
    {
        this(evnobexJNI.new_EvnoBexGate(), true);
    }

}
