/*
 * Logs a throwable at error level by delegating to Timber's e function.
 */
package com.selrofen.enterprise.dashboard

import timber.log.Timber

private class ContactsErrorLogger(logger: Timber.Forest) : (Throwable) -> Unit by (logger::e)
