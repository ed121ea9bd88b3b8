/*
 * Pairs a root Identity and a node Identity in one native chain that can check itself; root and
 * node come back as borrowed Identity views.
 */
package com.selrofen.crypto;

/**
 * Java view of a native IdentityChain (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class IdentityChain {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public IdentityChain(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public IdentityChain(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(IdentityChain obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_IdentityChain(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static IdentityChain fromIdentities(Identity root, Identity node) {
    // Both identities go in as pointer plus wrapper; a null identity becomes pointer 0, and a 0
    // result becomes null.
    long cPtr = SelrofenCryptoJNI.IdentityChain_fromIdentities(Identity.getCPtr(root), root, Identity.getCPtr(node), node);
    return (cPtr == 0) ? null : new IdentityChain(cPtr, true);
  }

  public Identity getRoot() {
    long cPtr = SelrofenCryptoJNI.IdentityChain_getRoot(swigCPtr, this);
    // Each call makes a new non-owning wrapper; the chain, not the view, frees the native
    // identity.
    return (cPtr == 0) ? null : new Identity(cPtr, false, this);
  }

  public Identity getNode() {
    long cPtr = SelrofenCryptoJNI.IdentityChain_getNode(swigCPtr, this);
    return (cPtr == 0) ? null : new Identity(cPtr, false, this);
  }

  public boolean isValid() {
    // The check runs entirely on the native side; the Java wrapper only forwards the pointer.
    return SelrofenCryptoJNI.IdentityChain_isValid(swigCPtr, this);
  }

}
