/* Stand-in for the native education drawing library "evnobex" (not available): PaintHelperAdapter
   loads it; its SWIG functions stand in Java (evnobex.core.evnobexJNI), so it holds none. */
#include <jni.h>
