/*
 * Wraps a native node built from device id bytes, an IdentityChain and an EphemeralKeypair. It can
 * verify itself and exposes its chain as a borrowed view.
 */
package com.selrofen.crypto;

/**
 * Java view of a native Node (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class Node {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public Node(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public Node(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(Node obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_Node(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static Node fromValues(byte[] devId, IdentityChain idChain, EphemeralKeypair msgKey) {
    // Chain and keypair go in as pointer plus wrapper; passing null sends pointer 0, and a 0
    // result comes back as null.
    long cPtr = SelrofenCryptoJNI.Node_fromValues(devId, IdentityChain.getCPtr(idChain), idChain, EphemeralKeypair.getCPtr(msgKey), msgKey);
    return (cPtr == 0) ? null : new Node(cPtr, true);
  }

  public IdentityChain getIdChain() {
    long cPtr = SelrofenCryptoJNI.Node_getIdChain(swigCPtr, this);
    return (cPtr == 0) ? null : new IdentityChain(cPtr, false, this);
  }

  public boolean verify() {
    // True or false comes straight from native code; nothing is cached.
    return SelrofenCryptoJNI.Node_verify(swigCPtr, this);
  }

}
