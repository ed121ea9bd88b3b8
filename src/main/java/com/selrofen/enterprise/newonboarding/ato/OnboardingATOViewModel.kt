/*
 * Runs the verification-code step of onboarding. It loads email, password and mode from the launch
 * bundle into OnboardingATOState. User actions update that state and send events upward: register
 * with a code, or send a code by email or device. Results come back as parent NewOnboardingState
 * statuses, which are cleared, then mapped to idle, error, dialog, timeout or dashboard
 * navigation. The loading, switchingMode and resendingCode flags act as a busy lock, so each tap
 * handler ignores input until a status result clears them.
 */
package com.selrofen.enterprise.newonboarding.ato

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.lanbetro.SelrofenCore
import com.selrofen.enterprise.newonboarding.ATOSendDone
import com.selrofen.enterprise.newonboarding.ActionClearATOSendStatus
import com.selrofen.enterprise.newonboarding.ActionClearRegisterStatus
import com.selrofen.enterprise.newonboarding.ActionRegisterAtoUserLegacy
import com.selrofen.enterprise.newonboarding.ActionSendATOCode
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NavigateBack
import com.selrofen.enterprise.newonboarding.NavigateToDashboard
import com.selrofen.enterprise.newonboarding.NavigateToWelcome
import com.selrofen.enterprise.newonboarding.NewOnboardingState
import com.selrofen.enterprise.newonboarding.RegisterUserDone
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OnboardingATOViewModel @JvmOverloads constructor(
    app: Application,
    bgDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : BaseNewOnboardingViewModel<OnboardingATOState>(
    app,
    OnboardingATOState(),
    bgDispatcher
) {
    /**
     * Bundle keys that onInitialize reads, so whoever builds the bundle must use the same
     * constants.
     */
    companion object {
        const val EMAIL_ARG = "EmailArg"
        const val PASSWORD_ARG = "PasswordArg"
        const val IS_EMAIL_MODE_ARG = "EmailModeArg"
    }

    override fun onInitialize(bundle: Bundle?) {
        super.onInitialize(bundle)
        // A null bundle or a missing key gives an empty string, or false for the mode flag.
        val email = bundle?.getString(EMAIL_ARG) ?: ""
        val password = bundle?.getString(PASSWORD_ARG) ?: ""
        val isEmailMode = bundle?.getBoolean(IS_EMAIL_MODE_ARG) ?: false

        viewModelScope.launch {
            updateState {
                // The state is replaced with a fresh object rather than copied, so every other
                // field goes back to its default.
                OnboardingATOState(
                    email = email,
                    password = password,
                    isEmailMode = isEmailMode
                )
            }
        }
    }

    fun resetRegistration() {
        viewModelScope.launch {
            // The server URL is reset first, and the back navigation to the welcome screen is
            // emitted only after it, in the same coroutine.
            SelrofenCore.updateServerUrl("https://gw-prod.example")
            emitNewEvent(NavigateBack(NavigateToWelcome()))
        }
    }

    fun onVerifyCodeChange(key: String) {
        viewModelScope.launch {
            updateState {
                // Editing the code clears any earlier key error, so a stale message does not stay
                // next to new input.
                it.copy(key = key, keyError = null)
            }
        }
    }

    fun onVerifyCodeClicked(key: String) {
        val state = currentState
        // The busy check reads the state before the coroutine runs, so at most one request starts
        // per idle period.
        if (state.loading || state.switchingMode || state.resendingCode) {
            return
        }
        viewModelScope.launch {
            updateState {
                it.copy(
                    key = key,
                    keyError = null,
                    loading = true,
                    resendingCode = false,
                    switchingMode = false
                )
            }
            // The state is read again after the update so the event carries the email and password
            // stored by onInitialize.
            val updated = currentState
            // loading stays true until a RegisterUserDone status reaches onParentViewStateChange.
            emitNewEvent(ActionRegisterAtoUserLegacy(updated.email, updated.password, key))
        }
    }

    fun onResendCodeClicked() {
        val state = currentState
        if (state.loading || state.switchingMode || state.resendingCode) {
            return
        }
        viewModelScope.launch {
            updateState {
                it.copy(
                    keyError = null,
                    networkError = null,
                    loading = false,
                    switchingMode = false,
                    resendingCode = true,
                    sentInitialCode = true
                )
            }
            // Resend the challenge for the mode that is currently shown.
            val isEmailMode = currentState.isEmailMode
            // The second flag is true here, unlike the mode switches below, which send false as
            // the second flag.
            emitNewEvent(ActionSendATOCode(isEmailMode, true))
        }
    }

    fun onSwitchToEmailModeClicked() {
        val state = currentState
        if (state.loading || state.switchingMode || state.resendingCode) {
            return
        }
        viewModelScope.launch {
            updateState {
                it.copy(
                    isEmailMode = true,
                    loading = false,
                    resendingCode = false,
                    switchingMode = true
                )
            }
            // switchingMode stays true until ATOSendDone arrives and onIdle or onError clears it.
            emitNewEvent(ActionSendATOCode(true, false))
        }
    }

    fun onSwitchToDeviceModeClicked() {
        val state = currentState
        if (state.loading || state.switchingMode || state.resendingCode) {
            return
        }
        viewModelScope.launch {
            // Only the mode and switchingMode change here; the busy check above saw loading and
            // resendingCode as false.
            updateState { it.copy(isEmailMode = false, switchingMode = true) }
            emitNewEvent(ActionSendATOCode(false, false))
        }
    }

    /**
     * Clears every busy, dialog and error flag, which returns the screen to accepting input.
     */
    private suspend fun onIdle() {
        updateState {
            it.copy(
                resendingCode = false,
                loading = false,
                registrationTimedOut = false,
                showRegisteredOtherNetworkDialog = false,
                keyError = null,
                networkError = null,
                switchingMode = false
            )
        }
    }

    /**
     * Same reset as onIdle, except the message is shown as a key error.
     */
    private suspend fun onError(errorMessage: String) {
        updateState {
            it.copy(
                resendingCode = false,
                loading = false,
                registrationTimedOut = false,
                showRegisteredOtherNetworkDialog = false,
                keyError = errorMessage,
                networkError = null,
                switchingMode = false
            )
        }
    }

    /**
     * Only these two parent statuses affect this screen, so they are combined into one value.
     */
    override fun reduceParentState(state: NewOnboardingState): Any = listOf(state.registerUserStatus, state.atoSendStatus)

    override suspend fun onParentViewStateChange(state: NewOnboardingState) {
        // The send status is handled first, and the return means a register result in the same
        // state is not handled in this call.
        if (state.atoSendStatus is ATOSendDone) {
            // Clear the status in the parent view model.
            emitNewEvent(ActionClearATOSendStatus())

            // A null or empty message counts as success, for example "" leads to onIdle.
            val errorMessage = state.atoSendStatus.errorMessage
            if (errorMessage.isNullOrEmpty()) {
                onIdle()
            } else {
                onError(errorMessage)
            }
            return
        }

        if (state.registerUserStatus is RegisterUserDone) {
            // Clear the status in the parent view model.
            emitNewEvent(ActionClearRegisterStatus())

            // The other-network dialog takes precedence over timeout and plain errors, and its
            // message goes to networkError rather than keyError.
            if (state.registerUserStatus.showRegisteredOtherNetworkDialog) {
                updateState {
                    it.copy(
                        loading = false,
                        resendingCode = false,
                        showRegisteredOtherNetworkDialog = true,
                        keyError = null,
                        networkError = state.registerUserStatus.errorMessage,
                        switchingMode = false
                    )
                }
                return
            }

            // A timeout sets registrationTimedOut and shows the message as a network error.
            if (state.registerUserStatus.registrationTimedOut) {
                updateState {
                    it.copy(
                        loading = false,
                        resendingCode = false,
                        registrationTimedOut = true,
                        keyError = null,
                        networkError = state.registerUserStatus.errorMessage,
                        switchingMode = false
                    )
                }
            } else {
                // Normal failures are also shown in the `errorMessage` field:
                val errorMessage = state.registerUserStatus.errorMessage
                // A non-empty message stays on this screen as a key error; null or "" is treated
                // as success.
                if (!errorMessage.isNullOrEmpty()) {
                    onError(errorMessage)
                } else {
                    onIdle()
                    // Navigation happens only after onIdle clears loading, so the screen is not
                    // left busy.
                    emitNewEvent(NavigateToDashboard())
                }
            }
        }
    }
}
