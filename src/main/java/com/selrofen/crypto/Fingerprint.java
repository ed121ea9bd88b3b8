/*
 * Wraps a native fingerprint that reports its kind and renders itself as a Base32 string, in a
 * short or long form chosen by FingerprintOutputType.
 */
package com.selrofen.crypto;

/**
 * Java view of a native Fingerprint (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class Fingerprint {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public Fingerprint(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public Fingerprint(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(Fingerprint obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_Fingerprint(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FingerprintType getType() {
    // The native int is mapped through FingerprintType.swigToEnum, which throws
    // IllegalArgumentException for anything but 0.
    return FingerprintType.swigToEnum(SelrofenCryptoJNI.Fingerprint_getType(swigCPtr, this));
  }

  public String getBase32String(FingerprintOutputType outputType) {
    // A null outputType throws NullPointerException here, before the native call.
    return SelrofenCryptoJNI.Fingerprint_getBase32String(swigCPtr, this, outputType.swigValue());
  }

}
