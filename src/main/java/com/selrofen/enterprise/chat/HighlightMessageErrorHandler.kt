package com.selrofen.enterprise.chat

import timber.log.Timber

/**
 * Timber error handler used while highlighting a message
 */
internal val highlightMessageErrorHandler: (Throwable) -> Unit = Timber.Forest::e
