/*
 * Wraps a native array sized by allocateNode and filled one Node at a time through setNode.
 */
package com.selrofen.crypto;

/**
 * Java view of a native SelrofenArray (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class SelrofenArray {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public SelrofenArray(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public SelrofenArray(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(SelrofenArray obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_SelrofenArray(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static SelrofenArray allocateNode(int count) {
    long cPtr = SelrofenCryptoJNI.SelrofenArray_allocateNode(count);
    // The count goes straight to native code without Java-side checks; a 0 result becomes null.
    return (cPtr == 0) ? null : new SelrofenArray(cPtr, true);
  }

  public void setNode(int index, Node node) {
    // No index check runs in Java; the Node goes in as pointer plus wrapper, and its ownership
    // flag is not changed here.
    SelrofenCryptoJNI.SelrofenArray_setNode(swigCPtr, this, index, Node.getCPtr(node), node);
  }

}
