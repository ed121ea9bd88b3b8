/*
 * Drives the onboarding syncing screen by turning the parent onboarding state's sync status into
 * this screen's own state and one-off events. The base class passes parent state through
 * reduceParentState and onParentViewStateChange. Loading statuses become a localized progress
 * message. SyncDone emits an action to clear the sync status, sets the error and password-change
 * dialog flags, and marks syncing finished. After an error dialog is shown, the screen calls back
 * to reset the app through a replaceable listener; otherwise navigateToDashboard emits navigation.
 */
package com.selrofen.enterprise.newonboarding.syncing

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.ActionClearSyncStatus
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NavigateToDashboard
import com.selrofen.enterprise.newonboarding.NewOnboardingState
import com.selrofen.enterprise.newonboarding.OnboardingSyncStatus
import com.selrofen.enterprise.newonboarding.SyncAccountLogin
import com.selrofen.enterprise.newonboarding.SyncDeviceBackup
import com.selrofen.enterprise.newonboarding.SyncDone
import com.selrofen.enterprise.newonboarding.SyncRegisteringDevice
import com.selrofen.enterprise.util.AppResetReason
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class OnboardingSyncingViewModel @JvmOverloads constructor(
    app: Application,
    bgDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseNewOnboardingViewModel<OnboardingSyncingState>(
    app,
    OnboardingSyncingState(),
    bgDispatcher
) {

    /**
     * The default resets the App first and then logs it out. Because the property is mutable,
     * another implementation can be assigned.
     */
    var resetListener: ResetListener = object : ResetListener {
        override fun resetApp(reason: AppResetReason) {
            getApplication<App>().apply {
                resetApp(reason)
                SelrofenEnterpriseUtil.logout(this)
            }
        }
    }

    fun onSyncingErrorShown() {
        resetListener.resetApp(AppResetReason.MESSAGE_SYNC_CANCELED)
    }

    fun onPasswordChangeErrorShown() {
        resetListener.resetApp(AppResetReason.SERVER_RESET)
    }

    /**
     * Clears finishedSyncing before emitting the navigation event, so the state no longer reports
     * a finished sync once navigation is requested.
     */
    fun navigateToDashboard() {
        viewModelScope.launch {
            updateState { state ->
                state.copy(finishedSyncing = false)
            }
            emitNewEvent(NavigateToDashboard())
        }
    }

    private fun getStatusMessage(syncStatus: OnboardingSyncStatus): String {
        val messageResourceId = when (syncStatus) {
            is SyncRegisteringDevice -> R.string.dialog_message_registering_user
            is SyncDeviceBackup -> R.string.dialog_message_syncing_backup
            is SyncAccountLogin -> R.string.dialog_message_logging_in
            else -> null
        }
        // Statuses with no matching message resource give an empty string rather than null.
        return messageResourceId?.let { getApplication<Application>().getString(it) } ?: ""
    }

    /**
     * Each call launches its own coroutine, so the message update runs after this method returns.
     */
    private fun onLoading(syncStatus: OnboardingSyncStatus) {
        viewModelScope.launch {
            val message = getStatusMessage(syncStatus)
            updateState { state ->
                state.copy(syncUpdateMessage = message)
            }
        }
    }

    /**
     * Only the parent's syncStatus is picked out of the parent state.
     */
    override fun reduceParentState(state: NewOnboardingState): OnboardingSyncStatus =
        state.syncStatus

    override suspend fun onParentViewStateChange(state: NewOnboardingState) {
        Timber.d("New Parent Sync State: ${state.syncStatus}")
        when (state.syncStatus) {
            is SyncDone -> {
                // The clear action is emitted before the dialog flags are written into state.
                emitNewEvent(ActionClearSyncStatus())
                updateState {
                    val needsPasswordReset = state.syncStatus.passwordChange
                    // A null or empty errorMessage counts as no error: "" gives false, and any
                    // non-empty text gives true. Both dialog flags can be true at once.
                    val syncError = state.syncStatus.errorMessage.isNullOrEmpty().not()
                    it.copy(
                        showPasswordChangeErrorDialog = needsPasswordReset,
                        showSyncErrorDialog = syncError,
                        finishedSyncing = true
                    )
                }
            }
            is SyncRegisteringDevice, is SyncDeviceBackup, is SyncAccountLogin -> onLoading(state.syncStatus)
            else -> Timber.d("Ignoring syncStatus: ${state.syncStatus}")
        }
    }

    /**
     * Called with the reason for the reset once an error dialog has been shown.
     */
    interface ResetListener {
        fun resetApp(reason: AppResetReason)
    }
}
