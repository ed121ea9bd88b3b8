/*
 * Wraps a native identity made from a type, identifier bytes, an ECKey and an ECDSAResult. The key
 * and signature getters return borrowed views, and two identities combine into a bilateral
 * Fingerprint.
 */
package com.selrofen.crypto;

/**
 * Java view of a native Identity (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class Identity {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public Identity(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public Identity(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(Identity obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_Identity(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static Identity fromValues(IdentityType type, byte[] identifier, ECKey sigKey, ECDSAResult signature) {
    // type.swigValue() sends the enum's int, ROOT 0 or NODE 1; a null type throws
    // NullPointerException before the native call.
    long cPtr = SelrofenCryptoJNI.Identity_fromValues(type.swigValue(), identifier, ECKey.getCPtr(sigKey), sigKey, ECDSAResult.getCPtr(signature), signature);
    return (cPtr == 0) ? null : new Identity(cPtr, true);
  }

  public byte[] getIdentifier() {
    return SelrofenCryptoJNI.Identity_getIdentifier(swigCPtr, this);
  }

  public ECKey getSigKey() {
    long cPtr = SelrofenCryptoJNI.Identity_getSigKey(swigCPtr, this);
    // Borrowed view: it never frees the key, and its parent field keeps this identity from being
    // finalized while the view is in use.
    return (cPtr == 0) ? null : new ECKey(cPtr, false, this);
  }

  public ECDSAResult getSignature() {
    long cPtr = SelrofenCryptoJNI.Identity_getSignature(swigCPtr, this);
    return (cPtr == 0) ? null : new ECDSAResult(cPtr, false, this);
  }

  public Fingerprint bilateralFingerprint(Identity other) {
    long cPtr = SelrofenCryptoJNI.Identity_bilateralFingerprint(swigCPtr, this, Identity.getCPtr(other), other);
    // Unlike the getters, the fingerprint is owned by the returned wrapper and freed by its own
    // delete or finalizer; a 0 result becomes null.
    return (cPtr == 0) ? null : new Fingerprint(cPtr, true);
  }

}
