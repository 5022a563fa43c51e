package altanex.jni;

/** Gesture types of the drawing core (stand-in for the SWIG enum). */
public enum GiGestureType {
  kGestureUnknown, kSinglePan, kZoomRotatePan, kSingleTap, kDoubleTap, kLongPress
}
