/*
 * Fixed set of five action constants, each pairing a name with an int. Only the first value is
 * read from native code; the others count upward from it in declaration order. swigToEnum maps an
 * int back to its constant.
 */
package evnobex.core;

public final class EduContextAction {
  public final static EduContextAction kMgActionBreak = new EduContextAction("kMgActionBreak", evnobexJNI.kMgActionBreak_get());
  public final static EduContextAction kMgActionCorner = new EduContextAction("kMgActionCorner");
  public final static EduContextAction kMgAction3Views = new EduContextAction("kMgAction3Views");
  public final static EduContextAction kMgActionTo3D = new EduContextAction("kMgActionTo3D");
  public final static EduContextAction kMgActionBreakTrapezoid = new EduContextAction("kMgActionBreakTrapezoid");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static EduContextAction swigToEnum(int swigValue) {
    // The fast path assumes the value equals the array index. For example, if the native first
    // value is 5, the values are 5 to 9; swigToEnum(5) fails the bounds test, and the loop then
    // finds index 0.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    // An unknown value throws rather than returning null.
    throw new IllegalArgumentException("No enum " + EduContextAction.class + " with value " + swigValue);
  }

  private EduContextAction(String swigName) {
    this.swigName = swigName;
    // Takes the next number and advances the counter for the following constant.
    this.swigValue = swigNext++;
  }

  private EduContextAction(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private EduContextAction(String swigName, EduContextAction swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    // Copies another constant's value and continues numbering after it.
    swigNext = this.swigValue+1;
  }

  private static EduContextAction[] swigValues = { kMgActionBreak, kMgActionCorner, kMgAction3Views, kMgActionTo3D, kMgActionBreakTrapezoid };
  /**
   * Static initializers run in textual order, so this reset to 0 happens only after all constants
   * are built and does not change their values.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
