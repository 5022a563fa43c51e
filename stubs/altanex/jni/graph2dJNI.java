// Stand-in for the missing SWIG JNI class of the 2-D drawing core (the native library is not available):
// Chars/Floats arrays are kept here in Java; every other call answers zero, false or nothing.
package altanex.jni;

import java.util.HashMap;

public class graph2dJNI {
  private static final HashMap<Long, char[]> chars = new HashMap<Long, char[]>();
  private static final HashMap<Long, float[]> floats = new HashMap<Long, float[]>();
  /**
   * Handles from new_Chars and new_Floats are map keys counting up from 1, not native addresses as
   * SWIG hands out, so 0 is never one of them.
   */
  private static long next = 1;

  private static synchronized <T> long add(HashMap<Long, T> store, T array) {
    store.put(next, array);
    return next++;
  }

  private static void setChar(long ptr, int i, char v) {
    char[] a = chars.get(ptr);
    if (i >= 0 && i < a.length)
      a[i] = v;
  }

  private static void setFloat(long ptr, int i, float v) {
    float[] a = floats.get(ptr);
    if (i >= 0 && i < a.length)
      a[i] = v;
  }

  public static int Chars_count(long arg0, Object arg1) {
    return chars.get(arg0).length;
  }

  public static char Chars_get(long arg0, Object arg1, int arg2) {
    char[] a = chars.get(arg0);
    return arg2 >= 0 && arg2 < a.length ? a[arg2] : 0;
  }

  public static void Chars_set(long arg0, Object arg1, int arg2, char arg3) {
    setChar(arg0, arg2, arg3);
  }

  public static int Floats_count(long arg0, Object arg1) {
    return floats.get(arg0).length;
  }

  public static float Floats_get(long arg0, Object arg1, int arg2) {
    float[] a = floats.get(arg0);
    return arg2 >= 0 && arg2 < a.length ? a[arg2] : 0;
  }

  public static void Floats_set(long arg0, Object arg1, int arg2, float arg3) {
    setFloat(arg0, arg2, arg3);
  }

  /**
   * From here the MgActionDispatcher, MgDynShapeLock and MgParallelogram calls run no drawing
   * core: they do nothing or answer 0, false or null, where the SWIG JNI class declares them
   * native.
   */
  public static void MgActionDispatcher_doAction(long arg0, Object arg1, long arg2, int arg3) {
  }

  public static boolean MgActionDispatcher_showInDrawing(long arg0, Object arg1, long arg2, long arg3, Object arg4) {
    return false;
  }

  public static boolean MgActionDispatcher_showInSelect(long arg0, Object arg1, long arg2, int arg3, long arg4, Object arg5, long arg6, Object arg7) {
    return false;
  }

  public static boolean MgDynShapeLock_locked(long arg0, Object arg1) {
    return false;
  }

  public static boolean MgDynShapeLock_lockedForRead() {
    return false;
  }

  public static boolean MgDynShapeLock_lockedForWrite() {
    return false;
  }

  public static long MgParallelogram_SWIGUpcast(long arg0) {
    return 0;
  }

  public static int MgParallelogram_Type() {
    return 0;
  }

  public static float MgParallelogram_angle(long arg0, Object arg1) {
    return 0;
  }

  public static void MgParallelogram_clear(long arg0, Object arg1) {
  }

  public static long MgParallelogram_clone(long arg0, Object arg1) {
    return 0;
  }

  public static void MgParallelogram_copy(long arg0, Object arg1, long arg2, Object arg3) {
  }

  public static long MgParallelogram_create() {
    return 0;
  }

  public static boolean MgParallelogram_draw__SWIG_0(long arg0, Object arg1, int arg2, long arg3, Object arg4, long arg5, Object arg6, int arg7) {
    return false;
  }

  public static boolean MgParallelogram_draw__SWIG_1(long arg0, Object arg1, int arg2, long arg3, Object arg4, long arg5, Object arg6) {
    return false;
  }

  public static boolean MgParallelogram_equals(long arg0, Object arg1, long arg2, Object arg3) {
    return false;
  }

  public static long MgParallelogram_getCenter(long arg0, Object arg1) {
    return 0;
  }

  public static long MgParallelogram_getExtent(long arg0, Object arg1) {
    return 0;
  }

  public static int MgParallelogram_getHandleCount(long arg0, Object arg1) {
    return 0;
  }

  public static long MgParallelogram_getHandlePoint(long arg0, Object arg1, int arg2) {
    return 0;
  }

  public static int MgParallelogram_getHandleType(long arg0, Object arg1, int arg2) {
    return 0;
  }

  public static float MgParallelogram_getHeight(long arg0, Object arg1) {
    return 0;
  }

  public static long MgParallelogram_getPoint(long arg0, Object arg1, int arg2) {
    return 0;
  }

  public static int MgParallelogram_getPointCount(long arg0, Object arg1) {
    return 0;
  }

  public static long MgParallelogram_getRect(long arg0, Object arg1) {
    return 0;
  }

  public static int MgParallelogram_getType(long arg0, Object arg1) {
    return 0;
  }

  public static String MgParallelogram_getTypeName(long arg0, Object arg1) {
    return null;
  }

  public static float MgParallelogram_getWidth(long arg0, Object arg1) {
    return 0;
  }

  public static boolean MgParallelogram_hitTestBox(long arg0, Object arg1, long arg2, Object arg3) {
    return false;
  }

  public static boolean MgParallelogram_isClosed(long arg0, Object arg1) {
    return false;
  }

  public static boolean MgParallelogram_isEmpty(long arg0, Object arg1, float arg2) {
    return false;
  }

  public static boolean MgParallelogram_isHandleFixed(long arg0, Object arg1, int arg2) {
    return false;
  }

  public static boolean MgParallelogram_isKindOf(long arg0, Object arg1, int arg2) {
    return false;
  }

  public static boolean MgParallelogram_load(long arg0, Object arg1, long arg2, Object arg3) {
    return false;
  }

  public static boolean MgParallelogram_offset(long arg0, Object arg1, long arg2, Object arg3, int arg4) {
    return false;
  }

  public static void MgParallelogram_release(long arg0, Object arg1) {
  }

  public static boolean MgParallelogram_save(long arg0, Object arg1, long arg2, Object arg3) {
    return false;
  }

  public static boolean MgParallelogram_setHandlePoint(long arg0, Object arg1, int arg2, long arg3, Object arg4, float arg5) {
    return false;
  }

  public static void MgParallelogram_setPoint(long arg0, Object arg1, int arg2, long arg3, Object arg4) {
  }

  public static void MgParallelogram_transform(long arg0, Object arg1, long arg2, Object arg3) {
  }

  public static void MgParallelogram_update(long arg0, Object arg1) {
  }

  public static void delete_Chars(long arg0) {
    chars.remove(arg0);
  }

  public static void delete_Floats(long arg0) {
    floats.remove(arg0);
  }

  public static void delete_MgActionDispatcher(long arg0) {
  }

  public static void delete_MgDynShapeLock(long arg0) {
  }

  public static void delete_MgParallelogram(long arg0) {
  }

  public static long new_Chars(int arg0) {
    return add(chars, new char[arg0]);
  }

  public static long new_Floats(int arg0) {
    return add(floats, new float[arg0]);
  }

  /**
   * Every constructor in this stub answers the null handle 0, so no lock or parallelogram is ever
   * created.
   */
  public static long new_MgDynShapeLock__SWIG_0(boolean arg0, int arg1) {
    return 0;
  }

  public static long new_MgDynShapeLock__SWIG_1(boolean arg0) {
    return 0;
  }

  public static long new_MgDynShapeLock__SWIG_2() {
    return 0;
  }

  public static long new_MgParallelogram() {
    return 0;
  }
}
