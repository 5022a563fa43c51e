/*
 * Wraps indexed native char storage reached through a long handle: the public constructor gets a
 * new handle from graph2dJNI and marks it owned, and count, get and set pass that handle together
 * with this to native calls.
 */
package altanex.jni;

public class Chars {
  public Chars(int c) {
    this(graph2dJNI.new_Chars(c), true);
  }

  protected Chars(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, so native code receives a zero handle instead of a Java
   * exception.
   */
  protected static long getCPtr(Chars obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Native memory is freed only when owned; the flag is cleared first and the handle zeroed, so a
   * repeated or finalizer call does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        graph2dJNI.delete_Chars(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int count() {
    return graph2dJNI.Chars_count(swigCPtr, this);
  }

  public char get(int i) {
    return graph2dJNI.Chars_get(swigCPtr, this, i);
  }

  public void set(int i, char value) {
    graph2dJNI.Chars_set(swigCPtr, this, i, value);
  }

  private long swigCPtr;
  protected boolean swigCMemOwn;
}
