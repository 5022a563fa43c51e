package brimeria.altanex.core;

/**
 * Stand-in for the SWIG wrapper Box2d of the native 2-D drawing core (not available): it only keeps
 * the pointer that altanexJNI hands out, as the wrappers of this package pass it on.
 */
public class Box2d {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Box2d(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Box2d obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
