/*
 * Wraps a native action dispatcher behind a raw pointer held in swigCPtr. Each public method
 * forwards that pointer, the wrapper itself and the native pointers of its arguments to
 * graph2dJNI. delete, also reached from finalize, frees the native object once, and only when this
 * wrapper owns it.
 */
package altanex.jni;

public class MgActionDispatcher {
  protected boolean swigCMemOwn;
  /**
   * Native address of the wrapped object; 0 once released.
   */
  private long swigCPtr;

  protected MgActionDispatcher(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MgActionDispatcher obj) {
    // A null wrapper is sent to native code as pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared and swigCPtr zeroed, so a later delete or finalize does nothing
        // more.
        swigCMemOwn = false;
        graph2dJNI.delete_MgActionDispatcher(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean showInSelect(SWIGTYPE_p_MgMotion sender, int flags, MgShape sel, Box2d rangeWin) {
    // Null sender, sel or rangeWin arguments reach native code as pointer 0 through getCPtr.
    return graph2dJNI.MgActionDispatcher_showInSelect(swigCPtr, this, SWIGTYPE_p_MgMotion.getCPtr(sender), flags, MgShape.getCPtr(sel), sel, Box2d.getCPtr(rangeWin), rangeWin);
  }

  public boolean showInDrawing(SWIGTYPE_p_MgMotion sender, MgShape sketch) {
    return graph2dJNI.MgActionDispatcher_showInDrawing(swigCPtr, this, SWIGTYPE_p_MgMotion.getCPtr(sender), MgShape.getCPtr(sketch), sketch);
  }

  public void doAction(SWIGTYPE_p_MgMotion sender, int action) {
    graph2dJNI.MgActionDispatcher_doAction(swigCPtr, this, SWIGTYPE_p_MgMotion.getCPtr(sender), action);
  }

}
