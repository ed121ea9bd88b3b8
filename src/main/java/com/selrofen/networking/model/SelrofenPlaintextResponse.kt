package com.selrofen.networking.model

/**
 * the plaintext response from a Selrofen service call
 */
sealed class SelrofenPlaintextResponse : SelrofenResponse() {
  /**
   * Always an empty array here, since no constructor or setter assigns it.
   */
  val data: ByteArray = byteArrayOf()
}
