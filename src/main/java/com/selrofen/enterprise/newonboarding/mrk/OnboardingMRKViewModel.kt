package com.selrofen.enterprise.newonboarding.mrk

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle

import androidx.lifecycle.viewModelScope

import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.ActionClearRegisterStatus
import com.selrofen.enterprise.newonboarding.ActionRegisterUser
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NavigateToDashboard
import com.selrofen.enterprise.newonboarding.NewOnboardingState
import com.selrofen.enterprise.newonboarding.RegisterUserDone
import com.selrofen.enterprise.newonboarding.RegisterUserLoading
import com.selrofen.enterprise.util.AppResetReason
import com.selrofen.enterprise.util.StringUtils
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

internal class OnboardingMRKViewModel @JvmOverloads constructor(
    app: Application,
    bgDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseNewOnboardingViewModel<OnboardingMRKState>(app, OnboardingMRKState(loading = true), bgDispatcher) {

    override fun onInitialize(args: Bundle?) {
        super.onInitialize(args)
        // A missing bundle or key shows the literal "UNKNOWN" instead of an empty code, so
        // onCodeLongClicked still copies it.
        val codeArg = args?.getString(CODE_ARG) ?: "UNKNOWN"
        // getBoolean already returns false for a missing key; the elvis only covers a null bundle.
        val guestArg = args?.getBoolean(GUEST_ARG) ?: false

        viewModelScope.launch {
            // Replaces the whole state; fields other than code and isGuest go back to their defaults
            updateState {
                // Building a fresh state drops the initial loading = true, so the screen leaves
                // its loading state once the code arrives.
                OnboardingMRKState(
                    code = StringUtils.formatAsRecoveryKey(codeArg, areHyphensIncluded = false),
                    isGuest = guestArg
                )
            }
        }
    }

    /**
     * Only changes to registerUserStatus reach onParentViewStateChange, so other parent state
     * changes do not re-run the register handling.
     */
    override fun reduceParentState(state: NewOnboardingState): Any? = state.registerUserStatus

    override suspend fun onParentViewStateChange(state: NewOnboardingState) {
        when (val registerStatus = state.registerUserStatus) {
            is RegisterUserLoading -> {
                onLoading()
            }
            is RegisterUserDone -> {
                // The status is cleared before branching so the same RegisterUserDone is not
                // handled again on a later parent state change; onError and onRegisterSuccess emit
                // the clear a second time.
                emitNewEvent(ActionClearRegisterStatus())
                if (registerStatus.errorMessage.isNullOrEmpty()) {
                    onRegisterSuccess(registerStatus)
                } else {
                    onError(registerStatus.errorMessage)
                }
            }
            else -> {
                Timber.d("Ignoring registerStatus: $registerStatus")
            }
        }
    }

    /**
     * When the checkbox gets checked, mark agreed field as false so the error text goes away
     */
    fun onCheckboxCheckChanged(isChecked: Boolean) {
        viewModelScope.launch {
            if (isChecked) {
                updateState { it.copy(showCheckboxRequiredError = false) }
            }
        }
    }

    /**
     * When the continue button is clicked, if the checkbox hasn't been checked set the agreed state
     * field to true in order to display the error text. Otherwise, continue authentication.
     */
    fun onContinueClicked(agreed: Boolean) {
        viewModelScope.launch {
            when (agreed) {
                // Here agreed = true in the state means "show the error text", the opposite of the
                // checkbox value passed in.
                false -> updateState { it.copy(showCheckboxRequiredError = true) }
                else -> {
                    // Read from currentState inside the coroutine, so it reflects any state update
                    // queued before this click.
                    if (currentState.isGuest) {
                        SelrofenAnalytics.logEvent(getApplication<App>().getString(R.string.countly_guest_first_login))
                    }
                    // Loading is set before the register event so the button cannot be pressed
                    // again while the request starts; it also clears agreed and downloadRequested.
                    onLoading()
                    emitNewEvent(ActionRegisterUser(currentState.isGuest))
                }
            }
        }
    }

    /**
     * User long clicked the MRK text, if there's a mrk to log report back true and copy to clip board
     */
    fun onCodeLongClicked(): Boolean {
        val mrk = currentState.code

        // Returning false lets the long click fall through to default handling when there is no
        // code to copy.
        if (mrk.isBlank()) {
            return false
        } else {
            val clipboardManager = getApplication<Application>().getSystemService(ClipboardManager::class.java)
            // The label is null because only the key text matters on the clipboard.
            val clipData = ClipData.newPlainText(null, mrk)
            clipboardManager.setPrimaryClip(clipData)
            return true
        }
    }

    /**
     * User has initiated a download of the MRK
     */
    fun onDownloadClicked() {
        viewModelScope.launch {
            // loading stays true until onDownloadMRKShown confirms the UI has handled the request.
            updateState { it.copy(showDownloadMRKDialog = true, loading = true) }
        }
    }

    /**
     * The share MRK call has been delivered to the UI layer
     */
    fun onDownloadMRKShown() {
        viewModelScope.launch {
            //The request to download the MRK has been delivered
            updateState { it.copy(showDownloadMRKDialog = false, loading = false) }
        }
    }

    /**
     * The password change error dialog has acknowledge by the user. So reset the service and
     * show login flow fragment again.
     */
    fun onPasswordChangeErrorShown() {
        // Reset the app first, then log out
        val app = getApplication<App>()
        // The reset runs before logout, as the existing comment requires.
        app.resetApp(AppResetReason.SERVER_RESET)

        SelrofenEnterpriseUtil.logout(getApplication())
    }

    /**
     * The register fail error message has been displayed to the user, so clear it from the state
     */
    fun onRegisterFailErrorShown() {
        viewModelScope.launch {
            updateState { it.copy(registrationFailError = null) }
        }
    }

    private suspend fun onIdle() {
        updateState { it.copy(loading = false) }
    }

    suspend fun onLoading() {
        updateState {
            it.copy(
                showDownloadMRKDialog = false,
                showCheckboxRequiredError = false,
                loading = true
            )
        }
    }

    private suspend fun onError(errorMessage: String) {
        emitNewEvent(ActionClearRegisterStatus())
        updateState {
            it.copy(
                registrationFailError = errorMessage,
                loading = false
            )
        }
    }

    private suspend fun onRegisterSuccess(registerStatus: RegisterUserDone) {
        emitNewEvent(ActionClearRegisterStatus())
        // A required password change stays on this screen with passwordChanged set, so the UI can
        // show its error dialog; navigation only happens otherwise.
        if (registerStatus.passwordChange) {
            updateState {
                it.copy(
                    showPasswordChangeError = true,
                    loading = false
                )
            }
        } else {
            // Loading is cleared before navigating so the screen does not stay in loading if it is
            // shown again.
            onIdle()
            emitNewEvent(NavigateToDashboard())
            SelrofenAnalytics.logEvent(
                getApplication<Application>().resources.getString(R.string.countly_aws_onboarding_sso_user_clicks_next_button_on_the_mrk_screen),
                getUserTypeInfo()
            )
        }
    }

    companion object {
        const val CODE_ARG: String = "CODE_ARG"
        const val GUEST_ARG: String = "GUEST_ARG"
    }
}
