/*
 * Typesafe enum whose constants carry the int sent to native code; swigToEnum maps an int back to
 * its constant.
 */
package com.selrofen.crypto;

/**
 * Native enum FingerprintOutputType (SWIG typesafe enum style, like CipherID); values count up from 0.
 */
public final class FingerprintOutputType {
  /**
   * Numbers come from declaration order, SHORT 0 and LONG 1, so reordering or inserting constants
   * changes the values the native side sees.
   */
  public final static FingerprintOutputType FINGERPRINT_OUTPUT_SHORT = new FingerprintOutputType("FINGERPRINT_OUTPUT_SHORT");
  public final static FingerprintOutputType FINGERPRINT_OUTPUT_LONG = new FingerprintOutputType("FINGERPRINT_OUTPUT_LONG");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static FingerprintOutputType swigToEnum(int swigValue) {
    // Fast path: value 1 indexes swigValues[1], which is LONG, directly; other values fall through
    // to the scan and then the exception.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + FingerprintOutputType.class + " with value " + swigValue);
  }

  private FingerprintOutputType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private static FingerprintOutputType[] swigValues = { FINGERPRINT_OUTPUT_SHORT, FINGERPRINT_OUTPUT_LONG };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
