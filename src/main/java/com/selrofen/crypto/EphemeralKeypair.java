/*
 * Wraps a native keypair record built from an identifier, an ECKey and an ECDSAResult. The factory
 * result owns its native object, and the key and signature getters return borrowed views tied to
 * it.
 */
package com.selrofen.crypto;

/**
 * Java view of a native EphemeralKeypair (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class EphemeralKeypair {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public EphemeralKeypair(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public EphemeralKeypair(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(EphemeralKeypair obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so two threads cannot both free the same object; afterwards the pointer is 0
   * whether or not this wrapper owned it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_EphemeralKeypair(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static EphemeralKeypair fromValues(java.math.BigInteger identifier, ECKey ecKey, ECDSAResult signature) {
    // Both arguments are passed as pointer plus wrapper, and a null argument becomes pointer 0.
    long cPtr = SelrofenCryptoJNI.EphemeralKeypair_fromValues(identifier, ECKey.getCPtr(ecKey), ecKey, ECDSAResult.getCPtr(signature), signature);
    return (cPtr == 0) ? null : new EphemeralKeypair(cPtr, true);
  }

  public java.math.BigInteger getIdentifier() {
    return SelrofenCryptoJNI.EphemeralKeypair_getIdentifier(swigCPtr, this);
  }

  public ECKey getEcKey() {
    long cPtr = SelrofenCryptoJNI.EphemeralKeypair_getEcKey(swigCPtr, this);
    // The view does not own its memory and keeps this keypair reachable, but an explicit delete()
    // on the keypair still frees it.
    return (cPtr == 0) ? null : new ECKey(cPtr, false, this);
  }

  public ECDSAResult getSignature() {
    long cPtr = SelrofenCryptoJNI.EphemeralKeypair_getSignature(swigCPtr, this);
    return (cPtr == 0) ? null : new ECDSAResult(cPtr, false, this);
  }

}
