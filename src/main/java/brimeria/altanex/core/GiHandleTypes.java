/*
 * Defines a fixed set of named handle kinds, each with an int code, and maps a code back to its
 * instance through swigToEnum.
 */
package brimeria.altanex.core;

public final class GiHandleTypes {
  public final static GiHandleTypes kGiHandleVertex = new GiHandleTypes("kGiHandleVertex");
  public final static GiHandleTypes kGiHandleHotVertex = new GiHandleTypes("kGiHandleHotVertex");
  public final static GiHandleTypes kGiHandleRotate = new GiHandleTypes("kGiHandleRotate");
  public final static GiHandleTypes kGiHandleLock = new GiHandleTypes("kGiHandleLock");
  public final static GiHandleTypes kGiHandleUnlock = new GiHandleTypes("kGiHandleUnlock");
  public final static GiHandleTypes kGiHandleCancel = new GiHandleTypes("kGiHandleCancel");
  public final static GiHandleTypes kGiHandleAccept = new GiHandleTypes("kGiHandleAccept");
  /**
   * This one has the explicit code 20, while the seven constants above take 0 through 6 from the
   * running counter, in declaration order.
   */
  public final static GiHandleTypes kGiHandleCustom = new GiHandleTypes("kGiHandleCustom", 20);

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static GiHandleTypes swigToEnum(int swigValue) {
    // The fast path works for 0 to 6, where the array index equals the code; 20 exceeds the
    // eight-entry array and falls to the linear scan.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    // Any code held by no instance, such as 7 or -1, ends here.
    throw new IllegalArgumentException("No enum " + GiHandleTypes.class + " with value " + swigValue);
  }

  private GiHandleTypes(String swigName) {
    this.swigName = swigName;
    // Static fields initialize in textual order, so swigNext holds its default 0 until its own
    // initializer runs after the constants.
    this.swigValue = swigNext++;
  }

  private GiHandleTypes(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GiHandleTypes(String swigName, GiHandleTypes swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static GiHandleTypes[] swigValues = { kGiHandleVertex, kGiHandleHotVertex, kGiHandleRotate, kGiHandleLock, kGiHandleUnlock, kGiHandleCancel, kGiHandleAccept, kGiHandleCustom };
  private static int swigNext = 0;
}
