package com.selrofen.sdk

import com.selrofen.jni.SelrofenJNIWrapper

object SelrofenSDK {
  @JvmStatic
  fun initialize(product: SelrofenProduct) {
    try {
      // Loaded before SelrofenCrypto so it is in place if that library depends on it.
      System.loadLibrary("awslc")
    } catch (e: UnsatisfiedLinkError) {
      // awslc is optional; a missing library is ignored
    }
    System.loadLibrary("SelrofenCrypto")
    // Must run after both libraries load, since the wrapper calls native code.
    SelrofenJNIWrapper.initialize(product.type.id)
  }
}
