/*
 * Runs the forgot-password screen: it takes the email from the start bundle and, when reset is
 * clicked, marks itself loading and emits a provision action for the parent to carry out. The
 * outcome comes back as parent state changes to provisionLegacyStatus, which become idle, loading,
 * error or navigation to the check-email screen. onInitialize must run first, or the reset request
 * goes out with an empty email.
 */
package com.selrofen.enterprise.newonboarding.forgotpassword

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.lanbetro.registration.ProvisionUserDetails
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.ActionClearProvisionLegacyStatus
import com.selrofen.enterprise.newonboarding.ActionProvisionLegacy
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NavigateToCheckEmail
import com.selrofen.enterprise.newonboarding.NewOnboardingState
import com.selrofen.enterprise.newonboarding.ProvisionLegacyStatusDone
import com.selrofen.enterprise.newonboarding.ProvisionLegacyStatusIdle
import com.selrofen.enterprise.newonboarding.ProvisionLegacyStatusLoading
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OnboardingForgotPasswordViewModel @JvmOverloads constructor(app: Application, bgDispatcher: CoroutineDispatcher = Dispatchers.IO) :
    BaseNewOnboardingViewModel<OnboardingForgotPasswordState>(app, OnboardingForgotPasswordState(), bgDispatcher) {

    companion object {
        const val EMAIL_ARG = "EmailArg"
    }

    override fun onInitialize(bundle: Bundle?) {
        super.onInitialize(bundle)
        // A missing bundle or argument leaves the email empty, and it is sent unchanged when reset
        // is clicked.
        val emailArg = bundle?.getString(EMAIL_ARG) ?: ""

        viewModelScope.launch {
            // This builds a fresh state instead of copying, so every field except email goes back
            // to its constructor default.
            updateState { OnboardingForgotPasswordState(email = emailArg) }
        }
    }

    fun onResetPasswordClicked() {
        viewModelScope.launch {
            onLoadingState()
            // The email is read from the current state at click time.
            val details = ProvisionUserDetails.Builder().setCurrentStep(ProvisionUserDetails.PROVISION_STEP_FORGOT_PASSWORD_EMAIL).setEmail(currentState.email).build()
            // The request is not performed here; its result comes back through
            // onParentViewStateChange.
            emitNewEvent(ActionProvisionLegacy(details))
        }
    }

    private suspend fun onIdleState() {
        updateState { it.copy(emailError = null, loading = false) }
    }

    private suspend fun onLoadingState() {
        updateState { it.copy(loading = true) }
    }

    private suspend fun onErrorState(errorMessage: String) {
        updateState { it.copy(emailError = errorMessage, loading = false) }
    }

    // region provision legacy

    private suspend fun onProvisionLegacyCompleted(transactionId: String?) {
        // Loading ends before navigating, so the screen does not stay busy when the user returns.
        updateState { it.copy(loading = false) }

        emitNewEvent(
            NavigateToCheckEmail(
                email = currentState.email,
                isForgotPassword = true,
                transactionId = transactionId.orEmpty()
            )
        )
    }

    // endregion

    // region base

    override fun reduceParentState(state: NewOnboardingState): Any? =
        state.provisionLegacyStatus

    override suspend fun onParentViewStateChange(state: NewOnboardingState) {
        when (val provisionLegacyState = state.provisionLegacyStatus) {
            is ProvisionLegacyStatusIdle -> {
                onIdleState()
            }
            is ProvisionLegacyStatusLoading -> {
                onLoadingState()
            }
            is ProvisionLegacyStatusDone -> {
                // emit clear status event
                emitNewEvent(ActionClearProvisionLegacyStatus())

                // The finished status is cleared before it is handled, so the parent holds no
                // completed result. A response with no error and a null or empty transaction_id
                // still counts as a failure and shows the generic error message.
                when {
                    provisionLegacyState.errorMessage == null -> {
                        val resultApiCode = provisionLegacyState.response?.transaction_id
                        if (resultApiCode.isNullOrEmpty()) {
                            val errorString = getApplication<Application>().getString(R.string.error_generic)
                            onErrorState(errorString)
                        } else {
                            onProvisionLegacyCompleted(resultApiCode)
                        }
                    }
                    else -> {
                        // The parent's message appears as the email error, and loading is switched
                        // off.
                        onErrorState(provisionLegacyState.errorMessage)
                    }
                }
            }
        }
    }

    // endregion
}
