/*
 * Wraps a view model as a (Throwable) -> Unit that hands each error to its
 * handleNewDeviceDataError; a receiver of any other type makes the cast throw.
 */
package com.selrofen.enterprise.newonboarding


// Bound reference to NewOnboardingViewModel::handleNewDeviceDataError
internal class HandleNewDeviceDataErrorRef(private val receiver: Any) : (Throwable) -> Unit {
    override fun invoke(error: Throwable): Unit {
        (this.receiver as NewOnboardingViewModel).handleNewDeviceDataError(error)
    }
}
