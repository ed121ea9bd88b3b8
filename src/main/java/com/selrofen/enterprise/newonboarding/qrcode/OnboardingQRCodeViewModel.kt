/*
 * Runs the QR-code step of onboarding. It stores the email passed in the arguments and turns user
 * actions (back, resend, no other device, size change) into events for the parent onboarding flow.
 * It also reacts to changes in the parent's qrStatus. A code from QRWaiting becomes qrCodeKey, and
 * with the measured view size it is drawn into a bitmap on the background dispatcher. No image is
 * made until both a positive size and a non-blank key are known, so size and key updates may
 * arrive in either order.
 */
package com.selrofen.enterprise.newonboarding.qrcode

import com.selrofen.enterprise.App
import android.app.Application
import android.graphics.Bitmap
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.ActionClearAccountStatus
import com.selrofen.enterprise.newonboarding.ActionStartQRListening
import com.selrofen.enterprise.newonboarding.ActionStopQRListening
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NavigateBack
import com.selrofen.enterprise.newonboarding.NavigateToContinueWithoutTransferring
import com.selrofen.enterprise.newonboarding.NavigateToSyncing
import com.selrofen.enterprise.newonboarding.NewOnboardingState
import com.selrofen.enterprise.newonboarding.QRDone
import com.selrofen.enterprise.newonboarding.QRFetchingData
import com.selrofen.enterprise.newonboarding.QRLoading
import com.selrofen.enterprise.newonboarding.QRVerify
import com.selrofen.enterprise.newonboarding.QRWaiting
import com.selrofen.enterprise.util.StringUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class OnboardingQRCodeViewModel @JvmOverloads constructor(
    app: Application,
    bgDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : BaseNewOnboardingViewModel<OnboardingQRCodeState>(app, OnboardingQRCodeState(), bgDispatcher) {

    /**
     * Declared as a var so another generator can be assigned in its place. The default returns
     * null without calling StringUtils when the size is zero or negative or the code is empty.
     */
    var imageGenerator: QRCodeGenerator = QRCodeGenerator { size, code, qrColor, bgColor ->
        if (size > 0 && code.isNotEmpty()) {
            StringUtils.generateQRCode(code, size, qrColor, bgColor)
        } else {
            null
        }
    }

    override fun onInitialize(bundle: Bundle?) {
        super.onInitialize(bundle)
        // A missing bundle and a missing key both give an empty email, which later makes
        // onNoOtherDeviceClicked do nothing.
        val email = bundle?.getString(EMAIL_ARG) ?: ""
        viewModelScope.launch {
            updateState {
                it.copy(
                    email = email
                )
            }
        }
    }

    override fun onEverythingAttached() {
        viewModelScope.launch {
            // The first start passes restart = false; only onResendConfirmed asks for restart =
            // true.
            emitNewEvent(ActionStartQRListening(restart = false))
        }
    }

    override fun onBackPressed() {
        viewModelScope.launch {
            // The three events are emitted in order within one coroutine: stop listening, clear
            // account status, then navigate back.
            emitNewEvent(ActionStopQRListening())
            emitNewEvent(ActionClearAccountStatus())
            emitNewEvent(NavigateBack())
        }
    }

    fun onResendClicked() {
        viewModelScope.launch {
            updateState {
                it.copy(
                    showResendDialog = true,
                )
            }
        }
    }

    fun onResendConfirmed() {
        viewModelScope.launch {
            updateState {
                it.copy(
                    showResendDialog = false,
                )
            }
            // The dialog is hidden in state before the restart is requested.
            emitNewEvent(ActionStartQRListening(restart = true))
        }
    }

    fun onResendCancelled() {
        viewModelScope.launch {
            updateState {
                it.copy(
                    showResendDialog = false,
                )
            }
        }
    }

    fun onNoOtherDeviceClicked() {
        viewModelScope.launch {
            val email = currentState.email
            // With a blank email the method returns before stopping listening or navigating, so
            // nothing happens.
            if (email.isBlank()) return@launch

            emitNewEvent(ActionStopQRListening())
            emitNewEvent(NavigateToContinueWithoutTransferring(email = email))

            // Clearing the key to null means a later code equal to the old one still passes the
            // equality check in onUpdateQRCodeKey and is drawn again.
            updateState {
                it.copy(
                    qrCodeImage = null,
                    qrCodeKey = null,
                )
            }
        }
    }

    /**
     * Triggers the sync screen
     */
    fun navigateToSyncScreen() {
        viewModelScope.launch {
            emitNewEvent(NavigateToSyncing())
        }
    }

    fun onUpdateQRCodeSize(newSize: Int) {
        viewModelScope.launch {
            // A snapshot is taken before the update, and its key is used for drawing. For example,
            // a change from size 0 to 600 clears the image, stores 600 and draws with the stored
            // key; if that key is still null, nothing is drawn.
            val state = currentState
            // An unchanged size returns early, so repeated reports of the same size do not redraw
            // the image.
            if (newSize == state.qrCodeSize) return@launch
            updateState {
                it.copy(
                    qrCodeImage = null,
                    qrCodeSize = newSize,
                )
            }
            generateQRCodeImage(newSize, state.qrCodeKey)
        }
    }

    /**
     * Updates the qr code key and regenerates the qr code image.
     */
    private fun onUpdateQRCodeKey(newKey: String) {
        viewModelScope.launch {
            val state = currentState
            // A duplicate key is skipped. QRLoading passes "", which stores an empty key and
            // clears the image, so nothing shows until a QRWaiting code arrives.
            if (newKey == state.qrCodeKey) return@launch
            updateState {
                it.copy(
                    qrCodeImage = null,
                    qrCodeKey = newKey,
                    showVerificationUI = false,
                )
            }
            generateQRCodeImage(state.qrCodeSize, newKey)
        }
    }

    private suspend fun generateQRCodeImage(size: Int, code: String?) =
        withContext(backgroundDispatcher) {
            // Both guards leave state untouched, so the image stays null as the caller set it.
            if (size <= 0) return@withContext
            if (code.isNullOrBlank()) return@withContext

            // The colours are read from the app's resources on every call.
            val color = getApplication<App>().getColor(R.color.primary_1).toInt()
            val bgColor = getApplication<App>().getColor(R.color.primary_2).toInt()
            Timber.d("Generating QR Code Image with size: $size")

            // An exception from the generator is logged and treated like a null result, so a
            // failure leaves state unchanged.
            val qrString: Bitmap? = try {
                imageGenerator.generateImage(size, code, color, bgColor)
            } catch (err: Exception) {
                Timber.e(err, "Failed to generate qr image")
                null
            }

            qrString?.let {
                Timber.d("Successfully made qr image with size: $size")
                // Size and key are written together with the bitmap, so state records which inputs
                // produced the image.
                updateState {
                    it.copy(
                        qrCodeImage = qrString,
                        qrCodeSize = size,
                        qrCodeKey = code,
                    )
                }
            }
        }

    /**
     * Only qrStatus is selected from the parent state for this screen.
     */
    override fun reduceParentState(state: NewOnboardingState): Any = state.qrStatus

    override suspend fun onParentViewStateChange(state: NewOnboardingState) {
        Timber.d("New Parent QR status: ${state.qrStatus::class.java.simpleName}")
        // Any other status type falls to the else branch and is only logged.
        when (state.qrStatus) {
            is QRLoading -> {
                // Reset the qr code key (which will clear and reset the qr code image too)
                onUpdateQRCodeKey("")
            }

            is QRWaiting -> {
                // Update the qr code key to the new state's `qrstatus.code`
                onUpdateQRCodeKey(state.qrStatus.code)
            }

            is QRFetchingData -> {
                updateState {
                    it.copy(
                        showVerificationUI = false,
                    )
                }
            }

            is QRVerify -> {
                updateState {
                    it.copy(
                        showVerificationUI = true,
                        verificationFingerprint = state.qrStatus.fingerprint,
                    )
                }
            }

            is QRDone -> {
                // A QRDone that carries an error message still hides verification but leaves
                // startedSyncing false.
                updateState {
                    it.copy(
                        showVerificationUI = false,
                        // the keys came and this device signs in with them: the syncing screen shows it
                        startedSyncing = state.qrStatus.errorMessage == null,
                    )
                }
            }

            else -> {
                Timber.d("Ignoring qrStatus: ${state.qrStatus}")
            }
        }
    }

    companion object {
        const val EMAIL_ARG = "email_arg"

        /**
         * A fun interface, so a lambda can implement it, as the default imageGenerator does.
         */
        fun interface QRCodeGenerator {
            fun generateImage(size: Int, code: String, qrColor: Int, bgColor: Int): Bitmap?
        }
    }
}
