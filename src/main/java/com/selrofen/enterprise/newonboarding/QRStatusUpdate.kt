/*
 * Reducer that copies a NewOnboardingState, replacing only qrStatus with the given status.
 */
package com.selrofen.enterprise.newonboarding

internal class QRStatusUpdate(private val qrStatus: OnboardingQRStatus) : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState): NewOnboardingState {
        return it.copy(qrStatus = qrStatus)
    }
}
