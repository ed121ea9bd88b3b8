package com.selrofen.jni;

/**
 * Native set-up of the crypto library; SelrofenSDK.initialize calls this once both libraries are
 * loaded, passing the ProductType id.
 */
public class SelrofenJNIWrapper {
  public static native void initialize(int productType);
}
