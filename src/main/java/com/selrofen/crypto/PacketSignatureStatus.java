/*
 * Typesafe enum for a parsed packet's signature state, read from native code through
 * PacketParseResult.getSignatureStatus.
 */
package com.selrofen.crypto;

/**
 * Native enum PacketSignatureStatus (SWIG typesafe enum style, like CipherID); values count up from 0.
 */
public final class PacketSignatureStatus {
  /**
   * Declaration order fixes the ints: UNKNOWN 0, VALID 1, INVALID 2. The swigValues array must
   * list them in the same order for the direct lookup to hit.
   */
  public final static PacketSignatureStatus PACKET_SIGNATURE_UNKNOWN = new PacketSignatureStatus("PACKET_SIGNATURE_UNKNOWN");
  public final static PacketSignatureStatus PACKET_SIGNATURE_VALID = new PacketSignatureStatus("PACKET_SIGNATURE_VALID");
  public final static PacketSignatureStatus PACKET_SIGNATURE_INVALID = new PacketSignatureStatus("PACKET_SIGNATURE_INVALID");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static PacketSignatureStatus swigToEnum(int swigValue) {
    // Tracing 2: it is in bounds and swigValues[2] holds 2, so INVALID returns at once; 3 fails
    // the bounds check and the scan, then throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + PacketSignatureStatus.class + " with value " + swigValue);
  }

  private PacketSignatureStatus(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private static PacketSignatureStatus[] swigValues = { PACKET_SIGNATURE_UNKNOWN, PACKET_SIGNATURE_VALID, PACKET_SIGNATURE_INVALID };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
