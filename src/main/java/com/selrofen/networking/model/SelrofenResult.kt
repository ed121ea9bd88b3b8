package com.selrofen.networking.model

/**
 * A generic interface representing various response state.
 */
sealed class SelrofenResult<out T> {

  /**
   * @param errorCode An optional error code for the higher layers to process. Certain failures will not have a code.
   */
  data class Error(val exception: Throwable, val errorCode: Int = NO_ERROR_CODE) : SelrofenResult<Nothing>() {
    companion object {
      /**
       * Zero means the failure carries no code for higher layers.
       */
      const val NO_ERROR_CODE = 0
    }
  }

  data class Success<out T>(val value: T) : SelrofenResult<T>()

  /**
   * Returns null for any Error, so the exception and code are dropped.
   */
  fun getOrNull(): T? = (this as? Success)?.value
}
