/*
 * Wraps a native path shape for Java and forwards every operation to altanexJNI together with the
 * stored native address and this wrapper. The base class is built from the upcast address, while
 * this class keeps the derived one. delete() frees the native object only when this wrapper owns
 * it, then lets the base release its own state. Objects handed back by create, clone, pathc and
 * path do not own their native memory, whereas getExtent, getPoint and getHandlePoint wrap values
 * this side owns.
 */
package brimeria.altanex.core;

public class MgPathShape extends MgBaseShape {
  /**
   * Native address of the derived shape, reset to zero by delete so later calls pass a null
   * pointer.
   */
  private long swigCPtr;

  protected MgPathShape(long cPtr, boolean cMemoryOwn) {
    // The base class is given the upcast address because the base subobject can sit at a different
    // native address, and this class keeps the original for its own calls.
    super(altanexJNI.MgPathShape_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MgPathShape obj) {
    // A null wrapper maps to address zero, so native code receives a null pointer rather than Java
    // throwing.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    // Frees native memory if delete was never called, and repeats harmlessly because delete zeroes
    // the pointer first.
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Clearing the ownership flag before the native delete means a second call, for example from
      // the finalizer, cannot free the same object twice.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        altanexJNI.delete_MgPathShape(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs even when this pointer is already zero, so the base clears its own upcast pointer and
    // flag.
    super.delete();
  }

  public MgPathShape() {
    // The new native object is owned by this wrapper and is freed by delete.
    this(altanexJNI.new_MgPathShape(), true);
  }

  public static MgPathShape create() {
    long cPtr = altanexJNI.MgPathShape_create();
    // Ownership is false, so deleting the returned wrapper never frees the native shape, and a
    // zero address yields null.
    return (cPtr == 0) ? null : new MgPathShape(cPtr, false);
  }

  public static int Type() {
    return altanexJNI.MgPathShape_Type();
  }

  public MgObject clone() {
    long cPtr = altanexJNI.MgPathShape_clone(swigCPtr, this);
    // The clone comes back as a non-owning MgObject wrapper rather than an MgPathShape, and
    // deleting it does not free the native copy.
    return (cPtr == 0) ? null : new MgObject(cPtr, false);
  }

  public void copy(MgObject src) {
    altanexJNI.MgPathShape_copy(swigCPtr, this, MgObject.getCPtr(src), src);
  }

  public void release() {
    altanexJNI.MgPathShape_release(swigCPtr, this);
  }

  public boolean equals(MgObject src) {
    return altanexJNI.MgPathShape_equals(swigCPtr, this, MgObject.getCPtr(src), src);
  }

  public int getType() {
    return altanexJNI.MgPathShape_getType(swigCPtr, this);
  }

  public boolean isKindOf(int type) {
    return altanexJNI.MgPathShape_isKindOf(swigCPtr, this, type);
  }

  public Box2d getExtent() {
    // The returned box is wrapped with ownership, so its native memory is released when that Box2d
    // is deleted or finalized.
    return new Box2d(altanexJNI.MgPathShape_getExtent(swigCPtr, this), true);
  }

  public void update() {
    altanexJNI.MgPathShape_update(swigCPtr, this);
  }

  public void transform(Matrix2d mat) {
    altanexJNI.MgPathShape_transform(swigCPtr, this, Matrix2d.getCPtr(mat), mat);
  }

  public void clear() {
    altanexJNI.MgPathShape_clear(swigCPtr, this);
  }

  public void clearCachedData() {
    altanexJNI.MgPathShape_clearCachedData(swigCPtr, this);
  }

  public int getPointCount() {
    return altanexJNI.MgPathShape_getPointCount(swigCPtr, this);
  }

  public Point2d getPoint(int index) {
    return new Point2d(altanexJNI.MgPathShape_getPoint(swigCPtr, this, index), true);
  }

  public void setPoint(int index, Point2d pt) {
    altanexJNI.MgPathShape_setPoint(swigCPtr, this, index, Point2d.getCPtr(pt), pt);
  }

  public boolean isClosed() {
    return altanexJNI.MgPathShape_isClosed(swigCPtr, this);
  }

  public boolean hitTestBox(Box2d rect) {
    return altanexJNI.MgPathShape_hitTestBox(swigCPtr, this, Box2d.getCPtr(rect), rect);
  }

  public boolean draw(int mode, GiGraphics gs, GiContext ctx, int segment) {
    return altanexJNI.MgPathShape_draw(swigCPtr, this, mode, GiGraphics.getCPtr(gs), gs, GiContext.getCPtr(ctx), ctx, segment);
  }

  public void output(GiPath path) {
    altanexJNI.MgPathShape_output(swigCPtr, this, GiPath.getCPtr(path), path);
  }

  public boolean save(MgStorage s) {
    return altanexJNI.MgPathShape_save(swigCPtr, this, MgStorage.getCPtr(s), s);
  }

  public boolean load(MgShapeFactory factory, MgStorage s) {
    return altanexJNI.MgPathShape_load(swigCPtr, this, MgShapeFactory.getCPtr(factory), factory, MgStorage.getCPtr(s), s);
  }

  public int getHandleCount() {
    return altanexJNI.MgPathShape_getHandleCount(swigCPtr, this);
  }

  public Point2d getHandlePoint(int index) {
    return new Point2d(altanexJNI.MgPathShape_getHandlePoint(swigCPtr, this, index), true);
  }

  public boolean setHandlePoint(int index, Point2d pt, float tol) {
    return altanexJNI.MgPathShape_setHandlePoint(swigCPtr, this, index, Point2d.getCPtr(pt), pt, tol);
  }

  public boolean isHandleFixed(int index) {
    return altanexJNI.MgPathShape_isHandleFixed(swigCPtr, this, index);
  }

  public int getHandleType(int index) {
    return altanexJNI.MgPathShape_getHandleType(swigCPtr, this, index);
  }

  public boolean offset(Vector2d vec, int segment) {
    return altanexJNI.MgPathShape_offset(swigCPtr, this, Vector2d.getCPtr(vec), vec, segment);
  }

  public float hitTest(Point2d pt, float tol, MgHitResult res) {
    return altanexJNI.MgPathShape_hitTest(swigCPtr, this, Point2d.getCPtr(pt), pt, tol, MgHitResult.getCPtr(res), res);
  }

  public GiPath pathc() {
    // Both pathc and path wrap without ownership, so deleting the returned GiPath never frees the
    // shape's native path.
    return new GiPath(altanexJNI.MgPathShape_pathc(swigCPtr, this), false);
  }

  public GiPath path() {
    return new GiPath(altanexJNI.MgPathShape_path(swigCPtr, this), false);
  }

  public boolean importSVGPath(String d) {
    return altanexJNI.MgPathShape_importSVGPath(swigCPtr, this, d);
  }

  public int exportSVGPath(String buf, int size) {
    return altanexJNI.MgPathShape_exportSVGPath__SWIG_0(swigCPtr, this, buf, size);
  }

  public static int exportSVGPath(GiPath path, String buf, int size) {
    return altanexJNI.MgPathShape_exportSVGPath__SWIG_1(GiPath.getCPtr(path), path, buf, size);
  }

  public boolean isCurve() {
    return altanexJNI.MgPathShape_isCurve(swigCPtr, this);
  }

}
