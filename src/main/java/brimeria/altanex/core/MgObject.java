package brimeria.altanex.core;

/**
 * Stand-in for the SWIG base wrapper of the native 2-D drawing core (not available): it keeps the
 * pointer that altanexJNI hands out.
 */
public class MgObject {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected MgObject(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MgObject obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    swigCPtr = 0;
    swigCMemOwn = false;
  }
}
