package altanex.jni;

/** Gesture states of the drawing core (stand-in for the SWIG enum). */
public enum GiGestureState {
  kGestureCancel, kGesturePossible, kGestureBegan, kGestureMoved, kGestureEnded
}
