/*
 * Type-safe enum for the decode outcome read by DecodeResult.getErr. Each constant carries a name
 * for toString and an int that swigToEnum maps back from the native value.
 */
package com.selrofen.crypto;

/**
 * Native enum DecodeError (SWIG typesafe enum style, like CipherID); values count up from 0.
 */
public final class DecodeError {
  public final static DecodeError E_SUCCESS = new DecodeError("E_SUCCESS");
  public final static DecodeError E_INVALID_PACKET = new DecodeError("E_INVALID_PACKET");
  public final static DecodeError E_NO_RECIPIENT = new DecodeError("E_NO_RECIPIENT");
  public final static DecodeError E_SIGNATURE = new DecodeError("E_SIGNATURE");
  public final static DecodeError E_DECRYPT = new DecodeError("E_DECRYPT");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Tries the value as an array index first, then scans the array. For example, 3 hits E_SIGNATURE
   * at index 3 directly, while -1 or 5 ends in IllegalArgumentException.
   */
  public static DecodeError swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + DecodeError.class + " with value " + swigValue);
  }

  private DecodeError(String swigName) {
    this.swigName = swigName;
    // Constants are built in declaration order while swigNext still has its default 0, so they get
    // 0 to 4; the later swigNext = 0 initializer then runs without changing them.
    this.swigValue = swigNext++;
  }

  private static DecodeError[] swigValues = { E_SUCCESS, E_INVALID_PACKET, E_NO_RECIPIENT, E_SIGNATURE, E_DECRYPT };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
