/*
 * Typesafe enum for identity kinds, passed to native code as ints by Identity.fromValues.
 */
package com.selrofen.crypto;

/**
 * Native enum IdentityType (SWIG typesafe enum style, like CipherID); values count up from 0.
 */
public final class IdentityType {
  /**
   * ROOT takes 0 and NODE takes 1 from declaration order, so moving a constant changes what
   * Identity.fromValues sends.
   */
  public final static IdentityType IDENTITY_TYPE_ROOT = new IdentityType("IDENTITY_TYPE_ROOT");
  public final static IdentityType IDENTITY_TYPE_NODE = new IdentityType("IDENTITY_TYPE_NODE");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static IdentityType swigToEnum(int swigValue) {
    // Value 0 hits the direct lookup and returns ROOT; -1 skips it, matches nothing in the scan
    // and throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + IdentityType.class + " with value " + swigValue);
  }

  private IdentityType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private static IdentityType[] swigValues = { IDENTITY_TYPE_ROOT, IDENTITY_TYPE_NODE };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
