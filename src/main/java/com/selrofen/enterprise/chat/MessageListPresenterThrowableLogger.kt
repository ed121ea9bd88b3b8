/*
 * Error callback that logs each Throwable it receives at error level through Timber.
 */
package com.selrofen.enterprise.chat

import timber.log.Timber

internal class MessageListPresenterThrowableLogger(private val receiver: Timber.Forest) : (Throwable) -> Unit {
  override fun invoke(error: Throwable) = receiver.e(error)
}
