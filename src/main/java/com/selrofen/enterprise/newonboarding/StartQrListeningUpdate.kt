/*
 * Starts QR listening by setting QR to loading and resetting sync status to idle in one copy.
 */
package com.selrofen.enterprise.newonboarding

object StartQrListeningUpdate : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState) = it.copy(
        qrStatus = QRLoading(),
        syncStatus = SyncIdle()
    )
}
