package com.selrofen.enterprise.newonboarding

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to NewOnboardingViewModel::handleNewDeviceDataError
internal class NewOnboardingViewModelStartQRListening13(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    com.selrofen.enterprise.newonboarding.NewOnboardingViewModel::class.java,
    "handleNewDeviceDataError",
    "handleNewDeviceDataError(Ljava/lang/Throwable;)V",
    0
), (Throwable) -> Unit {
    /**
     * Adapts the view model's error handler to a plain (Throwable) -> Unit so it can be passed as
     * a callback; the receiver must be a NewOnboardingViewModel.
     */
    override fun invoke(p1: Throwable): Unit {
        (this.receiver as NewOnboardingViewModel).handleNewDeviceDataError(p1)
    }
}
