// Stand-in for the missing SWIG JNI class of the shape drawing core (the native library is not available):
// Chars/Floats arrays are kept here in Java; every other call answers zero, false or nothing.
package brimeria.altanex.core;

import java.util.HashMap;

public class altanexJNI {
  private static long next = 1;

  private static synchronized <T> long add(HashMap<Long, T> store, T array) {
    store.put(next, array);
    return next++;
  }

  /**
   * These calls run no shape core: each does nothing or answers 0 or false, where the SWIG JNI
   * class declares them native; new_MgPathShape, MgPathShape_create and new_MgShapeIterator give
   * the null handle 0.
   */
  public static long MgPathShape_SWIGUpcast(long arg0) {
    return 0;
  }

  public static int MgPathShape_Type() {
    return 0;
  }

  public static void MgPathShape_clear(long arg0, Object arg1) {
  }

  public static void MgPathShape_clearCachedData(long arg0, Object arg1) {
  }

  public static long MgPathShape_clone(long arg0, Object arg1) {
    return 0;
  }

  public static void MgPathShape_copy(long arg0, Object arg1, long arg2, Object arg3) {
  }

  public static long MgPathShape_create() {
    return 0;
  }

  public static boolean MgPathShape_draw(long arg0, Object arg1, int arg2, long arg3, Object arg4, long arg5, Object arg6, int arg7) {
    return false;
  }

  public static boolean MgPathShape_equals(long arg0, Object arg1, long arg2, Object arg3) {
    return false;
  }

  public static int MgPathShape_exportSVGPath__SWIG_0(long arg0, Object arg1, String arg2, int arg3) {
    return 0;
  }

  public static int MgPathShape_exportSVGPath__SWIG_1(long arg0, Object arg1, String arg2, int arg3) {
    return 0;
  }

  public static long MgPathShape_getExtent(long arg0, Object arg1) {
    return 0;
  }

  public static int MgPathShape_getHandleCount(long arg0, Object arg1) {
    return 0;
  }

  public static long MgPathShape_getHandlePoint(long arg0, Object arg1, int arg2) {
    return 0;
  }

  public static int MgPathShape_getHandleType(long arg0, Object arg1, int arg2) {
    return 0;
  }

  public static long MgPathShape_getPoint(long arg0, Object arg1, int arg2) {
    return 0;
  }

  public static int MgPathShape_getPointCount(long arg0, Object arg1) {
    return 0;
  }

  public static int MgPathShape_getType(long arg0, Object arg1) {
    return 0;
  }

  public static float MgPathShape_hitTest(long arg0, Object arg1, long arg2, Object arg3, float arg4, long arg5, Object arg6) {
    return 0;
  }

  public static boolean MgPathShape_hitTestBox(long arg0, Object arg1, long arg2, Object arg3) {
    return false;
  }

  public static boolean MgPathShape_importSVGPath(long arg0, Object arg1, String arg2) {
    return false;
  }

  public static boolean MgPathShape_isClosed(long arg0, Object arg1) {
    return false;
  }

  public static boolean MgPathShape_isCurve(long arg0, Object arg1) {
    return false;
  }

  public static boolean MgPathShape_isHandleFixed(long arg0, Object arg1, int arg2) {
    return false;
  }

  public static boolean MgPathShape_isKindOf(long arg0, Object arg1, int arg2) {
    return false;
  }

  public static boolean MgPathShape_load(long arg0, Object arg1, long arg2, Object arg3, long arg4, Object arg5) {
    return false;
  }

  public static boolean MgPathShape_offset(long arg0, Object arg1, long arg2, Object arg3, int arg4) {
    return false;
  }

  public static void MgPathShape_output(long arg0, Object arg1, long arg2, Object arg3) {
  }

  public static long MgPathShape_path(long arg0, Object arg1) {
    return 0;
  }

  public static long MgPathShape_pathc(long arg0, Object arg1) {
    return 0;
  }

  public static void MgPathShape_release(long arg0, Object arg1) {
  }

  public static boolean MgPathShape_save(long arg0, Object arg1, long arg2, Object arg3) {
    return false;
  }

  public static boolean MgPathShape_setHandlePoint(long arg0, Object arg1, int arg2, long arg3, Object arg4, float arg5) {
    return false;
  }

  public static void MgPathShape_setPoint(long arg0, Object arg1, int arg2, long arg3, Object arg4) {
  }

  public static void MgPathShape_transform(long arg0, Object arg1, long arg2, Object arg3) {
  }

  public static void MgPathShape_update(long arg0, Object arg1) {
  }

  public static long MgShapeIterator_getNext(long arg0, Object arg1) {
    return 0;
  }

  /**
   * hasNext answers false, so a loop over a drawing's shapes runs no pass.
   */
  public static boolean MgShapeIterator_hasNext(long arg0, Object arg1) {
    return false;
  }

  public static void delete_MgPathShape(long arg0) {
  }

  public static void delete_MgShapeIterator(long arg0) {
  }

  public static long new_MgPathShape() {
    return 0;
  }

  public static long new_MgShapeIterator(long arg0, Object arg1) {
    return 0;
  }
}
