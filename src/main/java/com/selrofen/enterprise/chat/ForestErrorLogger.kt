/*
 * Logs a throwable at error level via target cast to Timber.Forest; any other type throws.
 */
package com.selrofen.enterprise.chat

import timber.log.Timber

internal class ForestErrorLogger(
    private val target: Any
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = (target as Timber.Forest).e(throwable)
}
