/*
 * Enum-like set of cipher identifiers whose int values come from native code when the class
 * initialises. swigToEnum maps a native int back to the matching constant. Static initialisers run
 * in textual order, so both constants exist before swigValues is filled in.
 */
package com.selrofen.crypto;

/**
 * Class initialization calls SelrofenCryptoJNI for each constant's value.
 */
public final class CipherID {
  /**
   * Each constant gets its number from native code, so loading this class needs the native library
   * to be available.
   */
  public final static CipherID CIPHER_ID_AES256_GCM = new CipherID("CIPHER_ID_AES256_GCM", SelrofenCryptoJNI.CIPHER_ID_AES256_GCM_get());
  public final static CipherID CIPHER_ID_AES256_CTR = new CipherID("CIPHER_ID_AES256_CTR", SelrofenCryptoJNI.CIPHER_ID_AES256_CTR_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Fast path when the value equals its array index, for example value 1 finding swigValues[1].
   * Otherwise it scans the whole table, and a value matching no constant throws.
   */
  public static CipherID swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + CipherID.class + " with value " + swigValue);
  }

  /**
   * Gives the next sequential value after the last constant created.
   */
  private CipherID(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Takes an explicit value and moves the counter just past it.
   */
  private CipherID(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Makes an alias that shares another constant's value.
   */
  private CipherID(String swigName, CipherID swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Both constants are already built when this runs, so neither array slot is null.
   */
  private static CipherID[] swigValues = { CIPHER_ID_AES256_GCM, CIPHER_ID_AES256_CTR };
  /**
   * Runs after both constants are built, so it resets swigNext to 0 whatever their constructors
   * set.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
