/*
 * Wraps a native cipher descriptor held as a long pointer. Each getter reads one field of it
 * through SelrofenCryptoJNI. The two static factories hand back wrappers that do not own the
 * native memory, or null when the native call returns 0.
 */
package com.selrofen.crypto;

public class Cipher {
  /**
   * Native address; 0 means no object, and every getter passes it along with this wrapper to the
   * JNI call.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public Cipher(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public Cipher(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  /**
   * Only stored here; holding it keeps the parent object reachable for as long as this wrapper is.
   */
  private Object swigCParent;

  /**
   * Lets JNI calls accept a null wrapper by sending pointer 0.
   */
  public static long getCPtr(Cipher obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * An owning instance clears its flag and throws, leaving the pointer set. A second call then
   * finds it not owned and only zeroes the pointer. A non-owning instance just zeroes it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  /**
   * The native int becomes a CipherID, and swigToEnum throws IllegalArgumentException for a value
   * not in its table.
   */
  public CipherID getCipherId() {
    return CipherID.swigToEnum(SelrofenCryptoJNI.Cipher_cipherId_get(swigCPtr, this));
  }

  public short getKeyLen() {
    return SelrofenCryptoJNI.Cipher_keyLen_get(swigCPtr, this);
  }

  public short getIvLen() {
    return SelrofenCryptoJNI.Cipher_ivLen_get(swigCPtr, this);
  }

  public short getAuthTagLen() {
    return SelrofenCryptoJNI.Cipher_authTagLen_get(swigCPtr, this);
  }

  public boolean getIsAuthenticated() {
    return SelrofenCryptoJNI.Cipher_isAuthenticated_get(swigCPtr, this);
  }

  /**
   * Passing false means this wrapper never frees the returned descriptor.
   */
  public static Cipher aes256Gcm() {
    long cPtr = SelrofenCryptoJNI.Cipher_aes256Gcm();
    return (cPtr == 0) ? null : new Cipher(cPtr, false);
  }

  public static Cipher aes256Ctr() {
    long cPtr = SelrofenCryptoJNI.Cipher_aes256Ctr();
    return (cPtr == 0) ? null : new Cipher(cPtr, false);
  }

}
