/* Stand-in for the FMOD sound engine library "fmodex" (not available): MidPlayer loads it before
   "midplayer"; it holds no functions, as the project calls none of it directly. */
#include <jni.h>
