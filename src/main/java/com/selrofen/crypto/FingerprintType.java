/*
 * Single-constant typesafe enum for the kind of fingerprint the native side reports, with int
 * mapping both ways.
 */
package com.selrofen.crypto;

/**
 * Native enum FingerprintType (SWIG typesafe enum style, like CipherID); values count up from 0.
 */
public final class FingerprintType {
  public final static FingerprintType FINGERPRINT_TYPE_BILATERAL = new FingerprintType("FINGERPRINT_TYPE_BILATERAL");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static FingerprintType swigToEnum(int swigValue) {
    // With one constant only 0 passes; any other value, say 1, fails the bounds check and the scan
    // and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + FingerprintType.class + " with value " + swigValue);
  }

  private FingerprintType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private static FingerprintType[] swigValues = { FINGERPRINT_TYPE_BILATERAL };
  /**
   * Initialized after the constant is built, so the reset happens once the constant already holds
   * 0.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
