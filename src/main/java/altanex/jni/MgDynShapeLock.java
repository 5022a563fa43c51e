/*
 * Wraps a native lock object that each public constructor creates, optionally given uiThread and
 * timeout. The wrapper owns that object and frees it in delete or finalize. locked asks about this
 * instance, while lockedForRead and lockedForWrite are static queries that need no instance.
 */
package altanex.jni;

public class MgDynShapeLock {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected MgDynShapeLock(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MgDynShapeLock obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        graph2dJNI.delete_MgDynShapeLock(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MgDynShapeLock(boolean uiThread, int timeout) {
    // Passing true makes this wrapper the owner, so delete frees the native lock.
    this(graph2dJNI.new_MgDynShapeLock__SWIG_0(uiThread, timeout), true);
  }

  public MgDynShapeLock(boolean uiThread) {
    this(graph2dJNI.new_MgDynShapeLock__SWIG_1(uiThread), true);
  }

  public MgDynShapeLock() {
    this(graph2dJNI.new_MgDynShapeLock__SWIG_2(), true);
  }

  public boolean locked() {
    return graph2dJNI.MgDynShapeLock_locked(swigCPtr, this);
  }

  /**
   * Static, so no native pointer is passed; native code answers without an instance.
   */
  public static boolean lockedForRead() {
    return graph2dJNI.MgDynShapeLock_lockedForRead();
  }

  public static boolean lockedForWrite() {
    return graph2dJNI.MgDynShapeLock_lockedForWrite();
  }

}
