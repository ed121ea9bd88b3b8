/*
 * Lets the activity receive failures from listening for new device data through a plain
 * (Throwable) -> Unit callback.
 */
package com.selrofen.enterprise.registration

internal class BeginListeningForNewDeviceDataErrorHandler(private val activity: RegistrationActivity) :
    (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.onListenForNewDeviceDataError(error)
    }
}
