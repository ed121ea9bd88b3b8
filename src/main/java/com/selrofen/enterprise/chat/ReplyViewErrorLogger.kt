/*
 * Logs any error it receives through Timber at error level and does nothing else.
 */
package com.selrofen.enterprise.chat

import timber.log.Timber

class ReplyViewErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
    }
}
