/*
 * Wraps a native iterator over an MgShapes collection: build it from the collection, then call
 * hasNext and getNext in turn. getNext wraps each native shape without ownership and returns null
 * when native code yields address zero.
 */
package brimeria.altanex.core;

public class MgShapeIterator {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected MgShapeIterator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MgShapeIterator obj) {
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
        // Only an owning wrapper frees the iterator, and clearing the flag first blocks a second
        // free.
        altanexJNI.delete_MgShapeIterator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MgShapeIterator(MgShapes shapes) {
    this(altanexJNI.new_MgShapeIterator(MgShapes.getCPtr(shapes), shapes), true);
  }

  public boolean hasNext() {
    return altanexJNI.MgShapeIterator_hasNext(swigCPtr, this);
  }

  public MgShape getNext() {
    long cPtr = altanexJNI.MgShapeIterator_getNext(swigCPtr, this);
    // Deleting the returned MgShape never frees the native shape, because the wrapper is built
    // with ownership false.
    return (cPtr == 0) ? null : new MgShape(cPtr, false);
  }

}
