/*
 * Wraps the view model's handleNewDeviceDataEvent as a (ReceiveDeviceDataEvent) -> Unit value,
 * forwarding each event unchanged.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.networking.requests.ReceiveDeviceDataEvent

class HandleNewDeviceDataEventRef(
    private val receiver: NewOnboardingViewModel
) : (ReceiveDeviceDataEvent) -> Unit {
    override fun invoke(event: ReceiveDeviceDataEvent) = receiver.handleNewDeviceDataEvent(event)
}
