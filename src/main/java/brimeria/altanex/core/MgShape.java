package brimeria.altanex.core;

/**
 * Stand-in for the SWIG wrapper MgShape of the native 2-D drawing core (not available): it only keeps
 * the pointer that altanexJNI hands out, as the wrappers of this package pass it on.
 */
public class MgShape {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected MgShape(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MgShape obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
