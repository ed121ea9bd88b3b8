/*
 * Holds the email from the launch arguments and lets the user either open recovery-code entry or
 * confirm a master key reset, tracking progress in MRKOrResetState. Button handlers update that
 * state and emit navigation or action events. The parent onboarding state's recoveryStatus is
 * watched, cleared after each RecoveryDone, and mapped to a password-change dialog, navigation
 * with the master recovery key, the dashboard, or an error.
 */
package com.selrofen.enterprise.newonboarding.resetmrk

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.selrofen.enterprise.App
import com.selrofen.enterprise.newonboarding.ActionClearAccountStatus
import com.selrofen.enterprise.newonboarding.ActionClearRecoveryStatus
import com.selrofen.enterprise.newonboarding.ActionResetMasterKey
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NavigateBack
import com.selrofen.enterprise.newonboarding.NavigateToDashboard
import com.selrofen.enterprise.newonboarding.NavigateToMRK
import com.selrofen.enterprise.newonboarding.NavigateToRecoverCode
import com.selrofen.enterprise.newonboarding.NewOnboardingState
import com.selrofen.enterprise.newonboarding.RecoveryDone
import com.selrofen.enterprise.newonboarding.SSOInfo
import com.selrofen.enterprise.util.AppResetReason
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class ContinueWithoutTransferringViewModel @JvmOverloads constructor(
    app: Application,
    bgDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseNewOnboardingViewModel<MRKOrResetState>(app, MRKOrResetState(), bgDispatcher) {

    companion object {
        /**
         * Bundle key under which onInitialize reads the email.
         */
        const val EMAIL_ARG = "email_arg"
    }

    override fun onInitialize(args: Bundle?) {
        super.onInitialize(args)
        // A missing bundle or key yields an empty email, and onEnterMRKButtonClicked then does
        // nothing.
        val email = args?.getString(EMAIL_ARG) ?: ""
        viewModelScope.launch {
            updateState { it.copy(email = email) }
        }
    }

    /**
     * Projects the parent state down to its recoveryStatus alone.
     */
    override fun reduceParentState(
        state: NewOnboardingState
    ): Any? = state.recoveryStatus

    override suspend fun onParentViewStateChange(
        state: NewOnboardingState
    ) {
        // Only RecoveryDone is acted on; any other status is ignored.
        when (val recoveryStatus = state.recoveryStatus) {
            is RecoveryDone -> {
                // reset the status
                emitNewEvent(ActionClearRecoveryStatus())
                // A null or blank errorMessage counts as success.
                when {
                    recoveryStatus.errorMessage.isNullOrBlank() -> {
                        // passwordChange is checked before resetAccount, so if both are true only
                        // the dialog is shown and no navigation happens.
                        when {
                            recoveryStatus.passwordChange -> {
                                Timber.d("Account password was changed")
                                updateState {
                                    it.copy(
                                        resetting = false,
                                        showPasswordChangeDialog = true,
                                        error = null
                                    )
                                }
                            }
                            recoveryStatus.resetAccount -> {
                                Timber.d("Account was successfully reset")
                                onIdle()

                                // The master recovery key and guest flag for the next screen come
                                // from the parent's info.
                                val ssoInfo = state.info as SSOInfo
                                emitNewEvent(
                                    NavigateToMRK(
                                        ssoInfo.masterRecoveryKey,
                                        ssoInfo.isGuest
                                    )
                                )
                            }
                            else -> {
                                Timber.d("Account was successfully recovered")
                                onIdle()
                                emitNewEvent(NavigateToDashboard())
                            }
                        }
                    }
                    else -> {
                        // The non-null assertion holds because this branch runs only when
                        // errorMessage is neither null nor blank.
                        onError(recoveryStatus.errorMessage!!)
                    }
                }
            }
            else -> {}
        }
    }

    // region Event Listeners
    fun onEnterMRKButtonClicked() {
        viewModelScope.launch {
            val email = currentState.email
            // A blank email leaves no address to recover with, so no navigation events go out.
            if (email.isBlank()) {
                return@launch
            }
            // This screen is popped first, then the recover-code screen is opened with the email.
            emitNewEvent(NavigateBack())
            emitNewEvent(NavigateToRecoverCode(email))
        }
    }

    fun onResetButtonClicked() {
        // Ignores repeat taps while the dialog is already showing; the check reads state before
        // the coroutine starts.
        if (currentState.showResetAccountDialog) {
            return
        }
        viewModelScope.launch {
            updateState { it.copy(showResetAccountDialog = true) }
        }
    }

    fun onResetAccountDialogConfirmed(reset: Boolean) {
        viewModelScope.launch {
            // resetting mirrors the choice, so a cancel just closes the dialog. Only a confirm
            // emits ActionResetMasterKey, and resetting then stays true until a RecoveryDone
            // arrives.
            updateState { it.copy(resetting = reset, showResetAccountDialog = false) }
            if (reset) {
                emitNewEvent(ActionResetMasterKey())
            }
        }
    }

    override fun onBackPressed() {
        viewModelScope.launch {
            // Account status is cleared before leaving the screen.
            emitNewEvent(ActionClearAccountStatus())
            emitNewEvent(NavigateBack())
        }
    }

    fun onPasswordChangeDialogConfirmed() {
        // Reset app and re-login
        getApplication<App>().apply {
            // The reset is asked not to restart, and restartApp follows with the stored email.
            resetApp(AppResetReason.SERVER_RESET, restart = false)
            restartApp(email = currentState.email)
        }
    }

    // endregion

    private suspend fun onIdle() {
        // Ends the in-progress state and drops any earlier error, used on both successful
        // navigations.
        updateState { it.copy(resetting = false, error = null) }
    }

    private suspend fun onError(errorMessage: String) {
        // Also clears resetting, so the screen leaves its busy state when it shows the message.
        updateState { it.copy(resetting = false, error = errorMessage) }
    }
}
