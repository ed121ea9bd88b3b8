/*
 * Maps events from the new-device data stream onto qrStatus and the SSO info in the onboarding
 * state. RootKeysDataEvent stores root keys on the current SSOInfo, and FinishedSyncingEvent reads
 * them back. If no keys are there, it goes to the error handler. Otherwise it marks QR done, stops
 * listening and starts sync login. Key and finish events that arrive while info is not SSOInfo
 * change nothing.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.networking.requests.ConnectedEvent
import com.selrofen.networking.requests.FinishedSyncingEvent
import com.selrofen.networking.requests.ManualVerifyEvent
import com.selrofen.networking.requests.ReceiveDeviceDataEvent
import com.selrofen.networking.requests.RootKeysDataEvent
import com.selrofen.utils.Base32Utils
import timber.log.Timber

/**
 * This event is called when one of the events from the networking lib are emitted
 */
internal suspend fun NewOnboardingViewModel.runNewDeviceDataEvent(event: ReceiveDeviceDataEvent) {
    Timber.d("Received event from new device service: ${event.javaClass.simpleName}")
    when (event) {
        is ManualVerifyEvent -> {
            updateState { it.copy(qrStatus = QRVerify(event.fingerprint)) }
        }
        is ConnectedEvent -> {
            // The local key data is shown as Base32 text.
            updateState { it.copy(qrStatus = QRWaiting(Base32Utils.toBase32String(event.localKeyData))) }
        }
        is RootKeysDataEvent -> {
            (currentState.info as? SSOInfo)?.let { ssoInfo ->
                updateState { it.copy(info = ssoInfo.copy(rootKeys = event.rootKeys), qrStatus = QRFetchingData(event.hasContentBackup)) }
            }
        }
        is FinishedSyncingEvent -> {
            (currentState.info as? SSOInfo)?.let { ssoInfo ->
                if (ssoInfo.rootKeys == null) {
                    // Reached when syncing finishes before any RootKeysDataEvent has stored keys.
                    handleNewDeviceDataError(Exception("Missing root keys"))
                } else {
                    updateState { it.copy(qrStatus = QRDone()) }
                    stopQRListening()
                    startSyncLogin(ssoInfo.email, ssoInfo.rootKeys)
                }
            }
        }
        else -> {
            // Other events need no state change
        }
    }
}
