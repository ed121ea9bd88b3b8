/*
 * Holds the outcome of the Context factories: the new context, its recovery key and its root keys,
 * each read as a non-owning view parented to this result, plus recovery bytes from makeRecovery.
 * Because those views hold this result as parent, it cannot be collected until they are
 * unreachable.
 */
package com.selrofen.crypto;

/**
 * Java view of a native ContextGenResult (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class ContextGenResult {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ContextGenResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public ContextGenResult(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(ContextGenResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_ContextGenResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Each call builds a new non-owning wrapper, so deleting it frees no native memory.
   */
  public Context getCtx() {
    long cPtr = SelrofenCryptoJNI.ContextGenResult_getCtx(swigCPtr, this);
    return (cPtr == 0) ? null : new Context(cPtr, false, this);
  }

  public CipherKey getRecoveryKey() {
    long cPtr = SelrofenCryptoJNI.ContextGenResult_getRecoveryKey(swigCPtr, this);
    return (cPtr == 0) ? null : new CipherKey(cPtr, false, this);
  }

  public RootKeys getRootKeys() {
    long cPtr = SelrofenCryptoJNI.ContextGenResult_getRootKeys(swigCPtr, this);
    return (cPtr == 0) ? null : new RootKeys(cPtr, false, this);
  }

  public byte[] makeRecovery() {
    return SelrofenCryptoJNI.ContextGenResult_makeRecovery(swigCPtr, this);
  }

}
