/*
 * Runs the password step of onboarding for an email the user already has, holding an
 * OnboardingExistingEmailState that is changed through updateState and sending one-off events
 * through emitNewEvent. The email comes from the init bundle. Password edits reset the error and
 * loading flags, and Continue sets loading, then emits ActionRegisterNewDevice for the parent to
 * act on. The parent's registerUserStatus comes back through reduceParentState and
 * onParentViewStateChange, which turn a finished registration into exactly one outcome: timeout,
 * other-network dialog, an attempt-limit dialog, the ATO flow, a password error or the dashboard.
 */
package com.selrofen.enterprise.newonboarding.existingemail

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.lanbetro.SelrofenCore
import com.selrofen.enterprise.newonboarding.ActionClearRegisterStatus
import com.selrofen.enterprise.newonboarding.ActionRegisterNewDevice
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NavigateBack
import com.selrofen.enterprise.newonboarding.NavigateToATO
import com.selrofen.enterprise.newonboarding.NavigateToDashboard
import com.selrofen.enterprise.newonboarding.NavigateToForgotPassword
import com.selrofen.enterprise.newonboarding.NavigateToInvalidAttemptsBeforeLockoutDialog
import com.selrofen.enterprise.newonboarding.NavigateToInvalidAttemptsBeforeResetDialog
import com.selrofen.enterprise.newonboarding.NavigateToMaxPasswordAttemptsReachedDialog
import com.selrofen.enterprise.newonboarding.NavigateToShowResetAttemptDialogAfterShowingSuspendAttemptDialog
import com.selrofen.enterprise.newonboarding.NavigateToWelcome
import com.selrofen.enterprise.newonboarding.NewOnboardingState
import com.selrofen.enterprise.newonboarding.RegisterUserDone
import com.selrofen.enterprise.newonboarding.RegisterUserIdle
import com.selrofen.enterprise.newonboarding.RegisterUserLoading
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OnboardingExistingEmailViewModel @JvmOverloads constructor(
    app: Application,
    bgDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseNewOnboardingViewModel<OnboardingExistingEmailState>(
    app, OnboardingExistingEmailState(), bgDispatcher
) {
    override fun onInitialize(bundle: Bundle?) {
        super.onInitialize(bundle)
        // A null bundle or a missing key both give an empty email, and that empty value is then
        // sent unchanged in later events.
        val emailArg = bundle?.getString(EMAIL_ARG) ?: ""
        viewModelScope.launch {
            updateState {
                // Builds a fresh state instead of copying, so any password, error or loading value
                // already held is dropped.
                OnboardingExistingEmailState(
                    email = emailArg
                )
            }
        }
    }

    fun onPasswordTextChange(password: String) {
        viewModelScope.launch {
            // Every edit clears passwordError and loading, so an error from the last attempt
            // disappears as soon as the user types.
            onIdleState(password)
        }
    }

    fun onContinueClicked(password: String) {
        viewModelScope.launch {
            // Loading is set before the event goes out. The password sent is the argument, not the
            // one held in state, so the caller decides what is submitted.
            onLoadingState()
            emitNewEvent(
                ActionRegisterNewDevice(currentState.email, password)
            )
        }
    }

    fun onForgotPasswordClick() {
        viewModelScope.launch {
            // Uses the email from state, which is empty if the bundle had none.
            emitNewEvent(NavigateToForgotPassword(currentState.email))
        }
    }

    /**
     * A null password is stored as an empty string.
     */
    private suspend fun onIdleState(password: String?) {
        updateState {
            it.copy(
                password = password.orEmpty(),
                passwordError = null,
                loading = false
            )
        }
    }

    private suspend fun onLoadingState() {
        updateState {
            it.copy(
                loading = true
            )
        }
    }

    private suspend fun onErrorState(errorMessage: String) {
        updateState {
            it.copy(
                passwordError = errorMessage,
                loading = false
            )
        }
    }

    private suspend fun onRegisterUserCompleted() {
        // Loading is cleared before navigating, so the state does not stay loading behind the
        // dashboard.
        updateState { it.copy(loading = false) }
        emitNewEvent(NavigateToDashboard())
    }

    private suspend fun onRegistrationTimedOut(errorMessage: String) {
        updateState {
            it.copy(
                loading = false,
                registrationTimedOut = true,
                errorMessage = errorMessage
            )
        }
    }

    private suspend fun showRegisteredOtherNetworkDialog(errorMessage: String) {
        updateState {
            it.copy(
                loading = false,
                showRegisteredOtherNetworkDialog = true,
                errorMessage = errorMessage
            )
        }
    }

    private suspend fun showInvalidAttemptsBeforeLockoutDialog(
        attemptsRemaining: Int,
        errorMessage: String?
    ) {
        // The error text may be null, which clears any earlier field error while the dialog is
        // shown.
        updateState { it.copy(passwordError = errorMessage, loading = false) }
        emitNewEvent(
            NavigateToInvalidAttemptsBeforeLockoutDialog(
                attemptsRemaining
            )
        )
    }

    private suspend fun showInvalidAttemptsBeforeResetDialog(
        attemptsRemaining: Int,
        errorMessage: String?
    ) {
        updateState { it.copy(passwordError = errorMessage, loading = false) }
        emitNewEvent(NavigateToInvalidAttemptsBeforeResetDialog(attemptsRemaining))
    }

    private suspend fun showMaxPasswordAttemptsReachedDialog() {
        updateState { it.copy(loading = false) }
        emitNewEvent(NavigateToMaxPasswordAttemptsReachedDialog())
    }

    private suspend fun showBothSuspendAttemptRemainingAndResetAttemptsRemainingDialog(
        lockoutAttemptsRemaining: Int,
        retryAttemptsRemaining: Int,
        errorMessage: String?
    ) {
        // Both counts are forwarded in this order, lockout first and then retry, to the single
        // combined event.
        updateState { it.copy(passwordError = errorMessage, loading = false) }
        emitNewEvent(
            NavigateToShowResetAttemptDialogAfterShowingSuspendAttemptDialog(
                lockoutAttemptsRemaining,
                retryAttemptsRemaining
            )
        )
    }

    fun resetRegistration() {
        viewModelScope.launch {
            // Points the core at a fixed server URL before navigating, then goes back with the
            // welcome screen as the target.
            SelrofenCore.updateServerUrl("https://gateway.example")
            emitNewEvent(NavigateBack(NavigateToWelcome()))
        }
    }

    override fun reduceParentState(state: NewOnboardingState): Any? {
        // Narrows the parent state to registerUserStatus, the only part this screen reacts to in
        // onParentViewStateChange.
        return state.registerUserStatus
    }

    override suspend fun onParentViewStateChange(state: NewOnboardingState) {
        when (state.registerUserStatus) {
            is RegisterUserIdle -> {

            }
            is RegisterUserLoading -> onLoadingState()
            is RegisterUserDone -> {
                // Emitted before any branch below, so every finished registration sends it
                // whichever outcome follows.
                emitNewEvent(ActionClearRegisterStatus())
                // The order of these checks sets priority. For example, a result with both
                // registrationTimedOut and showAtoFlow true is handled only as a timeout.
                if (state.registerUserStatus.registrationTimedOut) {
                    // These two branches require errorMessage to be non-null; a null here throws a
                    // NullPointerException.
                    onRegistrationTimedOut(state.registerUserStatus.errorMessage!!)
                } else if (state.registerUserStatus.showRegisteredOtherNetworkDialog) {
                    showRegisteredOtherNetworkDialog(state.registerUserStatus.errorMessage!!)
                } else if (state.registerUserStatus.showSuspendAttemptsRemainingAndResetAttemptsRemainingDialog) {
                    showBothSuspendAttemptRemainingAndResetAttemptsRemainingDialog(
                        state.registerUserStatus.lockoutAttempts,
                        state.registerUserStatus.retryAttempts,
                        state.registerUserStatus.errorMessage
                    )
                } else if (state.registerUserStatus.showInvalidAttemptsBeforeLockoutDialog) {
                    showInvalidAttemptsBeforeLockoutDialog(
                        state.registerUserStatus.lockoutAttempts,
                        state.registerUserStatus.errorMessage
                    )
                } else if (state.registerUserStatus.showInvalidAttemptsBeforeResetDialog) {
                    showInvalidAttemptsBeforeResetDialog(
                        state.registerUserStatus.retryAttempts,
                        state.registerUserStatus.errorMessage
                    )
                } else if (state.registerUserStatus.showMaxPasswordAttemptsReachedDialog) {
                    showMaxPasswordAttemptsReachedDialog()
                } else if (state.registerUserStatus.showAtoFlow) {
                    // Reads currentState once. onIdleState then clears the error and loading flags
                    // while keeping the same password, and the ATO event carries the email and
                    // password from that snapshot.
                    currentState.let { currentState ->
                        onIdleState(currentState.password)
                        emitNewEvent(
                            NavigateToATO(
                                currentState.email,
                                currentState.password,
                                false
                            )
                        )
                    }
                } else {
                    // Fallback when no flag is set: a message is shown as the password field
                    // error, and no message counts as success.
                    if (state.registerUserStatus.errorMessage != null) {
                        onErrorState(state.registerUserStatus.errorMessage)
                    } else {
                        onRegisterUserCompleted()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Bundle key read in onInitialize for the email.
         */
        const val EMAIL_ARG = "EmailArg"
    }
}
