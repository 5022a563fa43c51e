/*
 * Wraps indexed native float storage behind a long handle; the public constructor obtains an owned
 * handle from graph2dJNI, and count, get and set forward the handle plus this to matching native
 * functions.
 */
package altanex.jni;

public class Floats {
  public Floats(int c) {
    this(graph2dJNI.new_Floats(c), true);
  }

  protected Floats(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper maps to the zero handle.
   */
  protected static long getCPtr(Floats obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Owned memory is released once: ownership is dropped before the native delete and the handle is
   * reset to 0, so later calls skip both steps.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        graph2dJNI.delete_Floats(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int count() {
    return graph2dJNI.Floats_count(swigCPtr, this);
  }

  public float get(int i) {
    return graph2dJNI.Floats_get(swigCPtr, this, i);
  }

  public void set(int i, float value) {
    graph2dJNI.Floats_set(swigCPtr, this, i, value);
  }

  private long swigCPtr;
  protected boolean swigCMemOwn;
}
