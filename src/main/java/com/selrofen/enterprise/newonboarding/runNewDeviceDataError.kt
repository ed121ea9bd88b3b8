/*
 * Handles a failure from the new-device data listener. It logs the error, turns it into a user
 * message and stops QR listening with a finished status that carries that message.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.enterprise.R
import com.selrofen.util.logNetworkError
import timber.log.Timber

///////////////////////////////////////////////////////////////////////////
// QR GENERATION
///////////////////////////////////////////////////////////////////////////

internal suspend fun NewOnboardingViewModel.runNewDeviceDataError(error: Throwable) {
    Timber.e("Error occurred while listening for new device data: ${error.message}")
    error.logNetworkError()
    // The wrapped cause is used when there is one, otherwise the error itself.
    val message = getExceptionErrorMessage(error.cause ?: error, true, R.string.event_string_network_error_occurred)
    stopQRListening(QRDone(message))
}
