// Stand-in for the missing SWIG JNI class of the education drawing commands (evnobex) (the native library is not available):
// Chars/Floats arrays are kept here in Java; every other call answers zero, false or nothing.
package evnobex.core;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Hands out handles counted up from 1 as keys into the two maps, where a SWIG JNI class passes the
 * addresses of native C++ objects to native methods; new_EvnoBexGate always answers 0, and no map
 * holds that handle.
 */
public class evnobexJNI {
  private static final HashMap<Long, char[]> chars = new HashMap<Long, char[]>();
  private static final HashMap<Long, float[]> floats = new HashMap<Long, float[]>();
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

  public static void Chars_setSize(long arg0, Object arg1, int arg2) {
    chars.put(arg0, Arrays.copyOf(chars.get(arg0), arg2));
  }

  public static void Chars_set__SWIG_0(long arg0, Object arg1, int arg2, char arg3) {
    setChar(arg0, arg2, arg3);
  }

  public static void Chars_set__SWIG_1(long arg0, Object arg1, int arg2, char arg3, char arg4) {
    setChar(arg0, arg2, arg3);
    setChar(arg0, arg2 + 1, arg4);
  }

  public static int EvnoBexGate_getDimensions(int arg0, long arg1, Object arg2, long arg3, Object arg4) {
    return 0;
  }

  public static int EvnoBexGate_getVersion() {
    return 0;
  }

  public static int EvnoBexGate_registerCmds(int arg0) {
    return 0;
  }

  public static int Floats_count(long arg0, Object arg1) {
    return floats.get(arg0).length;
  }

  public static float Floats_get(long arg0, Object arg1, int arg2) {
    float[] a = floats.get(arg0);
    return arg2 >= 0 && arg2 < a.length ? a[arg2] : 0;
  }

  public static void Floats_setSize(long arg0, Object arg1, int arg2) {
    floats.put(arg0, Arrays.copyOf(floats.get(arg0), arg2));
  }

  public static void Floats_set__SWIG_0(long arg0, Object arg1, int arg2, float arg3) {
    setFloat(arg0, arg2, arg3);
  }

  public static void Floats_set__SWIG_1(long arg0, Object arg1, int arg2, float arg3, float arg4) {
    setFloat(arg0, arg2, arg3);
    setFloat(arg0, arg2 + 1, arg4);
  }

  public static void delete_Chars(long arg0) {
    chars.remove(arg0);
  }

  public static void delete_EvnoBexGate(long arg0) {
  }

  public static void delete_Floats(long arg0) {
    floats.remove(arg0);
  }

  public static int kMgActionBreak_get() {
    return 0;
  }

  public static long new_Chars__SWIG_0(int arg0) {
    return add(chars, new char[arg0]);
  }

  public static long new_Chars__SWIG_1() {
    return add(chars, new char[] {});
  }

  public static long new_Chars__SWIG_2(char arg0, char arg1) {
    return add(chars, new char[] {arg0, arg1});
  }

  public static long new_Chars__SWIG_3(char arg0, char arg1, char arg2, char arg3) {
    return add(chars, new char[] {arg0, arg1, arg2, arg3});
  }

  public static long new_EvnoBexGate() {
    return 0;
  }

  public static long new_Floats__SWIG_0(int arg0) {
    return add(floats, new float[arg0]);
  }

  public static long new_Floats__SWIG_1() {
    return add(floats, new float[] {});
  }

  public static long new_Floats__SWIG_2(float arg0, float arg1) {
    return add(floats, new float[] {arg0, arg1});
  }

  public static long new_Floats__SWIG_3(float arg0, float arg1, float arg2, float arg3) {
    return add(floats, new float[] {arg0, arg1, arg2, arg3});
  }
}
