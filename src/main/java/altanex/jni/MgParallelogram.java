package altanex.jni;

public class MgParallelogram extends MgBaseShape {

	private long swigCPtr;
	
	/**
	 * The base class receives this pointer as converted by the native side to its own type, while
	 * this class keeps the original pointer for its own native calls. cMemoryOwn decides whether
	 * delete() frees the native object.
	 */
	protected MgParallelogram(long cPtr, boolean cMemoryOwn) {
		super(graph2dJNI.MgParallelogram_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(MgParallelogram obj) {
		// A null wrapper maps to pointer 0, so native calls receive a null object.
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	/**
	 * This frees the native object at collection time only if this wrapper still owns it.
	 */
	@Override protected void finalize() {
		delete();
	}
	
	/**
	 * Synchronized so that an explicit delete() and the finalizer cannot both free the same native
	 * object.
	 */
	@Override public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				// The ownership flag is cleared before freeing, so a repeated delete() never frees
				// twice.
				swigCMemOwn = false;
				graph2dJNI.delete_MgParallelogram(swigCPtr);
			}
			// The pointer is zeroed even when not owned, so this wrapper stops referring to the
			// native object.
			swigCPtr = 0;
		}
		// The base class then drops its own copy of the pointer.
		super.delete();
	}
	
	public MgParallelogram() {
		// This wrapper owns the new native object, so delete() or finalize() frees it.
		this(graph2dJNI.new_MgParallelogram(), true);
	}
	
	// Create a shape object. Use the release() method to delete it.
	public static MgParallelogram create() {
		long cPtr = graph2dJNI.MgParallelogram_create();
		// The wrapper does not own the object, so delete() never frees it; call release(). Returns
		// null when native creation yields 0.
		return (cPtr == 0) ? null : new MgParallelogram(cPtr, false);
	}
	
	public static int Type() {
		return graph2dJNI.MgParallelogram_Type();
	}
	
	public String getTypeName() {
		return graph2dJNI.MgParallelogram_getTypeName(swigCPtr, this);
	}
	
	// Clone a copy of itself.
	public MgObject clone() {
		long cPtr = graph2dJNI.MgParallelogram_clone(swigCPtr, this);
		// The copy is wrapped as a non-owning MgObject, so it needs release() as well.
		return (cPtr == 0) ? null : new MgObject(cPtr, false);
	}
	
	// Copy from the other object.
	public void copy(MgObject src) {
		graph2dJNI.MgParallelogram_copy(swigCPtr, this, MgObject.getCPtr(src), src);
	}
	
	// Self destruct operation, after the completion of the call of this method, the object reference should not be used anymore.
	public void release() {
		// This does not zero swigCPtr; no method should be called on this wrapper afterwards.
		graph2dJNI.MgParallelogram_release(swigCPtr, this);
	}
	
	// Determine whether two objects are the same.
	public boolean equals(MgObject src) {
		return graph2dJNI.MgParallelogram_equals(swigCPtr, this, MgObject.getCPtr(src), src);
	}
	
	// Get the type of this object.
	public int getType() {
		return graph2dJNI.MgParallelogram_getType(swigCPtr, this);
	}
	
	// Determine whether the object is of the specified type or derived from the type.
	public boolean isKindOf(int mgType) {
		return graph2dJNI.MgParallelogram_isKindOf(swigCPtr, this, mgType);
	}
	
	// Get the extent rectangle of the shape.
	public Box2d getExtent() {
		// The returned box owns its native copy and frees it itself.
		return new Box2d(graph2dJNI.MgParallelogram_getExtent(swigCPtr, this), true);
	}
	
	// Update the extent rectangle of the shape.
	public void update() {
		graph2dJNI.MgParallelogram_update(swigCPtr, this);
	}
	
	// Transform the shape with the matrix.
	public void transform(Matrix2d mat) {
		graph2dJNI.MgParallelogram_transform(swigCPtr, this, Matrix2d.getCPtr(mat), mat);
	}
	
	// Clear the points of the shape.
	public void clear() {
		graph2dJNI.MgParallelogram_clear(swigCPtr, this);
	}
	
	// Get the points count of the shape.
	public int getPointCount() {
		return graph2dJNI.MgParallelogram_getPointCount(swigCPtr, this);
	}
	
	// Get the point of the polygon.
	public Point2d getPoint(int index) {
		return new Point2d(graph2dJNI.MgParallelogram_getPoint(swigCPtr, this, index), true);
	}
	
	// Set the point of the polygon with index.
	public void setPoint(int index, Point2d pt) {
		graph2dJNI.MgParallelogram_setPoint(swigCPtr, this, index, Point2d.getCPtr(pt), pt);
	}
	
	// Determine whether the shape is closed.
	public boolean isClosed() {
		return graph2dJNI.MgParallelogram_isClosed(swigCPtr, this);
	}
	
	/**
	 * Determine whether the shape is hitted by the box.
	 * @param box - Determine the rectangle.
	 * @return Return true if the shape is hitted by the box.
	 */
	public boolean hitTestBox(Box2d box) {
		return graph2dJNI.MgParallelogram_hitTestBox(swigCPtr, this, Box2d.getCPtr(box), box);
	}
	
	/**
	 * Called when a shape is drawn.
	 * @param dm - Drawing mode
	 * @param gs - The graphics interface used for drawing
	 * @param ctx - Draw context and display parameters for the shape
	 * @param dragSide - Extra drawing option passed to the native shape
	 * @return True if the shape has been drawn, otherwise return false.
	 */
	public boolean draw(int dm, GiGraphics gs, GiContext ctx, int dragSide) {
		return graph2dJNI.MgParallelogram_draw__SWIG_0(swigCPtr, this, dm, GiGraphics.getCPtr(gs), gs, GiContext.getCPtr(ctx), ctx, dragSide);
	}
	
	/**
	 * Called when a shape is drawn.
	 * @param dm - Drawing mode
	 * @param gs - The graphics interface used for drawing
	 * @param ctx - Draw context and display parameters for the shape
	 * @return True if the shape has been drawn, otherwise return false.
	 */
	public boolean draw(int dm, GiGraphics gs, GiContext ctx) {
		return graph2dJNI.MgParallelogram_draw__SWIG_1(swigCPtr, this, dm, GiGraphics.getCPtr(gs), gs, GiContext.getCPtr(ctx), ctx);
	}
	
	// Archive the shape to storage. It will return false if failure.
	public boolean save(MgStorage s) {
		return graph2dJNI.MgParallelogram_save(swigCPtr, this, MgStorage.getCPtr(s), s);
	}
	
	// Unarchive the shape from storage. It will return false if failure.
	public boolean load(MgStorage s) {
		return graph2dJNI.MgParallelogram_load(swigCPtr, this, MgStorage.getCPtr(s), s);
	}
	
	// Get the handle points count of the shape.
	public int getHandleCount() {
		return graph2dJNI.MgParallelogram_getHandleCount(swigCPtr, this);
	}
	
	// Get the handle point of the shape.
	public Point2d getHandlePoint(int index) {
		return new Point2d(graph2dJNI.MgParallelogram_getHandlePoint(swigCPtr, this, index), true);
	}
	
	// Move the handle point of the shape.
	public boolean setHandlePoint(int index, Point2d pt, float minWid) {
		return graph2dJNI.MgParallelogram_setHandlePoint(swigCPtr, this, index, Point2d.getCPtr(pt), pt, minWid);
	}
	
	// Determine whether the handle point is fixed.
	public boolean isHandleFixed(int index) {
		return graph2dJNI.MgParallelogram_isHandleFixed(swigCPtr, this, index);
	}
	
	// Get the handle point type of the shape.
	public int getHandleType(int index) {
		return graph2dJNI.MgParallelogram_getHandleType(swigCPtr, this, index);
	}
	
	// Append offset to the shape.
	public boolean offset(Vector2d dis, int handleIndex) {
		return graph2dJNI.MgParallelogram_offset(swigCPtr, this, Vector2d.getCPtr(dis), dis, handleIndex);
	}
	
	// Get the center of the parallelogram.
	public Point2d getCenter() {
		return new Point2d(graph2dJNI.MgParallelogram_getCenter(swigCPtr, this), true);
	}
	
	// Get the rectangle of the parallelogram.
	public Box2d getRect() {
		return new Box2d(graph2dJNI.MgParallelogram_getRect(swigCPtr, this), true);
	}
	
	// Get the width of the parallelogram.
	public float getWidth() {
		return graph2dJNI.MgParallelogram_getWidth(swigCPtr, this);
	}
	
	// Get the height of the parallelogram.
	public float getHeight() {
		return graph2dJNI.MgParallelogram_getHeight(swigCPtr, this);
	}
	
	// Get the angle of the parallelogram.
	public float angle() {
		return graph2dJNI.MgParallelogram_angle(swigCPtr, this);
	}
	
	// Return true if the parallelogram is empty within the tolerance.
	public boolean isEmpty(float tol) {
		return graph2dJNI.MgParallelogram_isEmpty(swigCPtr, this, tol);
	}
	
}
