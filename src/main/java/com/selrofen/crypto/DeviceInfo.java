/*
 * Device identity for the crypto context. compute derives it from a device salt and id into an
 * owned wrapper, which the Context factories take. getSrvCommId and getMsgProtoId return byte
 * arrays from it, and Context.getDevInfo returns a non-owning view parented to the context.
 */
package com.selrofen.crypto;

/**
 * Java view of a native DeviceInfo (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class DeviceInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public DeviceInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public DeviceInfo(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(DeviceInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_DeviceInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns null instead of throwing when the native side returns 0.
   */
  public static DeviceInfo compute(byte[] devSalt, byte[] devId) {
    long cPtr = SelrofenCryptoJNI.DeviceInfo_compute(devSalt, devId);
    return (cPtr == 0) ? null : new DeviceInfo(cPtr, true);
  }

  public byte[] getSrvCommId() {
    return SelrofenCryptoJNI.DeviceInfo_getSrvCommId(swigCPtr, this);
  }

  public byte[] getMsgProtoId() {
    return SelrofenCryptoJNI.DeviceInfo_getMsgProtoId(swigCPtr, this);
  }

}
