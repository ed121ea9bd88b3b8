/*
 * Error callback that passes any Throwable to the given Timber forest at error level.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import timber.log.Timber

class LinkPreviewLoadErrorLogger(private val receiver: Timber.Forest) : (Throwable) -> Unit {

    override fun invoke(err: Throwable) = receiver.e(err)
}
