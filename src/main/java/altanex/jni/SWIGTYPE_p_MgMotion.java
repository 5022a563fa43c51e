package altanex.jni;

/**
 * Stand-in for the SWIG wrapper SWIGTYPE_p_MgMotion of the native 2-D drawing core (not available): it only keeps
 * the pointer that graph2dJNI hands out, as the wrappers of this package pass it on.
 */
public class SWIGTYPE_p_MgMotion {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected SWIGTYPE_p_MgMotion(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SWIGTYPE_p_MgMotion obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
