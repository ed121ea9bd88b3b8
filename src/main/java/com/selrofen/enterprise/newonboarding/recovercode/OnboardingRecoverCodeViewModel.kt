/*
 * Drives the onboarding screen where a user enters a recovery code or chooses to reset the
 * account. Button handlers update this screen's state and emit events for the parent onboarding
 * flow to act on. The parent's result comes back through recoveryStatus. When it becomes
 * RecoveryDone, it is cleared and turned into an error, a password-change prompt, navigation to
 * the master recovery key screen, or navigation to the dashboard. The loading, resetting and
 * showResetAccountDialog flags block overlapping actions until a result arrives.
 */
package com.selrofen.enterprise.newonboarding.recovercode

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.selrofen.enterprise.App
import com.selrofen.enterprise.newonboarding.ActionClearRecoveryStatus
import com.selrofen.enterprise.newonboarding.ActionProcessMasterKey
import com.selrofen.enterprise.newonboarding.ActionResetMasterKey
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NavigateToDashboard
import com.selrofen.enterprise.newonboarding.NavigateToMRK
import com.selrofen.enterprise.newonboarding.NewOnboardingState
import com.selrofen.enterprise.newonboarding.RecoveryDone
import com.selrofen.enterprise.newonboarding.SSOInfo
import com.selrofen.enterprise.util.AppResetReason
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class OnboardingRecoverCodeViewModel @JvmOverloads constructor(
    app: Application,
    bgDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : BaseNewOnboardingViewModel<OnboardingRecoverCodeState>(
    app,
    OnboardingRecoverCodeState(),
    bgDispatcher
) {
    companion object {
        const val EMAIL_ARG = "email_arg"
    }

    override fun onInitialize(arg: Bundle?) {
        super.onInitialize(arg)
        // A missing bundle or missing key leaves the email empty.
        val email = arg?.getString(EMAIL_ARG) ?: ""
        viewModelScope.launch {
            updateState {
                it.copy(
                    email = email,
                )
            }
        }
    }

    /**
     * Picks recoveryStatus as the part of the parent state this view model reacts to.
     */
    override fun reduceParentState(state: NewOnboardingState): Any? {
        return state.recoveryStatus
    }

    override suspend fun onParentViewStateChange(state: NewOnboardingState) {
        // Only a RecoveryDone status is handled; a null or other status returns with no change.
        val recoveryStatus = state.recoveryStatus as? RecoveryDone ?: return
        // Emitted before any branch, so every handled result is cleared, including the error case.
        emitNewEvent(ActionClearRecoveryStatus())
        // A null or blank message falls through to the success branches; for example, "  " is not
        // shown as an error.
        recoveryStatus.errorMessage?.let {
            if (it.isNotBlank()) {
                onError(it)
                return
            }
        }

        // Checked before resetAccount, so a status with both flags shows the password-change error
        // and never navigates.
        if (recoveryStatus.passwordChange) {
            Timber.d("Account password was changed!")
            updateState {
                it.copy(
                    error = null,
                    loading = false,
                    resetting = false,
                    showPasswordChangeError = true,
                )
            }
            return
        }

        if (recoveryStatus.resetAccount) {
            Timber.d("Account was successfully reset!")
            onIdle()
            // Assumes the parent info is SSOInfo once a reset finishes; any other type makes this
            // cast throw.
            val info = state.info as SSOInfo
            emitNewEvent(NavigateToMRK(info.masterRecoveryKey, info.isGuest))
            return
        }

        Timber.d("Account was successfully recover!")
        onIdle()
        emitNewEvent(NavigateToDashboard())
    }

    /**
     * When Recover code button clicked
     */
    fun onRecoverClicked(key: String) {
        // Recover clicks are ignored while an account reset is in progress.
        if (currentState.resetting) {
            return
        }
        viewModelScope.launch {
            updateState {
                it.copy(
                    key = key,
                    error = null,
                    loading = true,
                )
            }
            // The key and loading flag are stored before the event is emitted, so the screen shows
            // progress while the parent processes the key.
            emitNewEvent(ActionProcessMasterKey(key))
        }
    }

    /**
     * When Reset account button clicked
     */
    fun onResetAccountClicked() {
        val values = currentState
        if (values.loading || values.showResetAccountDialog) {
            // One event is still running, ignoring
            return
        }
        // The dialog flag stays set until onResetAccountDialogShown clears it, which blocks
        // repeated reset clicks.
        viewModelScope.launch {
            updateState {
                it.copy(
                    showResetAccountDialog = true,
                )
            }
        }
    }

    /**
     * Receives the user's dialog choice. With true, it clears the entered key, marks the screen as
     * resetting and asks the parent to reset. With false, it only hides the dialog and keeps the
     * key.
     */
    fun onResetAccountDialogShown(reset: Boolean) {
        viewModelScope.launch {
            updateState {
                it.copy(
                    key = if (reset) "" else it.key,
                    resetting = reset,
                    showResetAccountDialog = false,
                )
            }
            if (reset) {
                emitNewEvent(ActionResetMasterKey())
            }
        }
    }

    /**
     * Both onIdle and onError clear loading and resetting, so the buttons unlock after any result.
     */
    private suspend fun onIdle() {
        updateState {
            it.copy(
                error = null,
                loading = false,
                resetting = false
            )
        }
    }

    private suspend fun onError(errorMessage: String) {
        updateState {
            it.copy(
                error = errorMessage,
                loading = false,
                resetting = false
            )
        }
    }

    /**
     * Resets the app with the SERVER_RESET reason, then logs out, in that order.
     */
    fun onPasswordChangeErrorShown() {
        getApplication<App>().resetApp(resetReason = AppResetReason.SERVER_RESET)
        SelrofenEnterpriseUtil.logout(getApplication<App>())
    }
}
