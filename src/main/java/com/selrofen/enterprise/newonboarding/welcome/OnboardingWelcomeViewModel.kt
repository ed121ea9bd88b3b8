/*
 * Drives the onboarding welcome screen. User actions (typing an email, signing in, choosing SSO,
 * guest or licensed signup) update an OnboardingWelcomeState and emit action or navigation events
 * through the base view model. Sign-in does not resolve the account here: it emits
 * ActionCheckAccountStatus, and the outcome comes back through onParentViewStateChange. That
 * method reads the parent's SSO and account statuses and dispatches to private handlers. Those
 * handlers clear the status they consumed, then navigate or set the loading and error fields.
 */
package com.selrofen.enterprise.newonboarding.welcome

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.lanbetro.SelrofenCore
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.AccountStatusFailed
import com.selrofen.enterprise.newonboarding.AccountStatusFetched
import com.selrofen.enterprise.newonboarding.AccountStatusLoading
import com.selrofen.enterprise.newonboarding.ActionAuthenticateSSOSignup
import com.selrofen.enterprise.newonboarding.ActionAuthenticateSSOUser
import com.selrofen.enterprise.newonboarding.ActionCheckAccountStatus
import com.selrofen.enterprise.newonboarding.ActionClearAccountStatus
import com.selrofen.enterprise.newonboarding.ActionClearSSOStatus
import com.selrofen.enterprise.newonboarding.ActionStartEmailSession
import com.selrofen.enterprise.newonboarding.ActionStartSSOSession
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NavigateToCheckEmail
import com.selrofen.enterprise.newonboarding.NavigateToExistingEmail
import com.selrofen.enterprise.newonboarding.NavigateToGuestUserInfo
import com.selrofen.enterprise.newonboarding.NavigateToMRK
import com.selrofen.enterprise.newonboarding.NavigateToSSOCompany
import com.selrofen.enterprise.newonboarding.NavigateToSSOEmail
import com.selrofen.enterprise.newonboarding.NavigateToScanQRCode
import com.selrofen.enterprise.newonboarding.NavigateToSite
import com.selrofen.enterprise.newonboarding.NewOnboardingState
import com.selrofen.enterprise.newonboarding.SSOInfo
import com.selrofen.enterprise.newonboarding.SSOStatusAuthorized
import com.selrofen.enterprise.newonboarding.SSOStatusAuthorizing
import com.selrofen.enterprise.newonboarding.SSOStatusFailed
import com.selrofen.networking.model.UserState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class OnboardingWelcomeViewModel @JvmOverloads constructor(
    app: Application,
    bgDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseNewOnboardingViewModel<OnboardingWelcomeState>(app, OnboardingWelcomeState(), bgDispatcher) {

    /**
     * Bundle keys read in onInitialize. GUEST_NETWORK_COMPANY_ID is sent as the company id when
     * guest signup starts automatically.
     */
    companion object {
        const val EMAIL_ARG = "EmailArg"
        const val SHOW_TERMINATION_ARG = "ShowTerminationDialogArg"
        const val GUEST_NETWORK_COMPANY_ID = "guestnetwork"
    }

    /**
     * A missing bundle or key yields an empty email and no termination dialog. The state is
     * rebuilt from scratch rather than copied, so every other field returns to its default.
     */
    override fun onInitialize(args: Bundle?) {
        super.onInitialize(args)
        val email = args?.getString(EMAIL_ARG) ?: ""
        val showTermination = args?.getBoolean(SHOW_TERMINATION_ARG) ?: false
        viewModelScope.launch {
            emitNewEvent(ActionClearAccountStatus())
            updateState { OnboardingWelcomeState(email = email, showTerminationDialog = showTermination) }
        }
    }

    /**
     * Called per text change. It drops any fetched account status and returns to idle: the typed
     * email is kept, while the error, the loading flag and the sign-up sheet are cleared.
     */
    fun onEmailTextChange(email: String) {
        viewModelScope.launch {
            emitNewEvent(ActionClearAccountStatus())
            onIdleState(email)
        }
    }

    /**
     * A null email is passed on as an empty string, so the SSO email screen always receives a
     * non-null value.
     */
    fun onContinueSSOClicked(currentEnterEmail: String? = null) {
        viewModelScope.launch {
            // Point Selrofen Core at the onboarding server before starting the SSO flow
            SelrofenCore.updateServerUrl("https://gateway.onboarding.example")
            emitNewEvent(ActionClearAccountStatus())
            emitNewEvent(NavigateToSSOEmail(currentEnterEmail ?: ""))
            SelrofenAnalytics.logEvent(getApplication<Application>().getString(
                    R.string.countly_aws_onboarding_sso_user_clicks_continue_with_sso_button_on_the_landing_page), getUserTypeInfo())
        }
    }

    /**
     * showSignUpBottomSheet works as a one-shot flag. It is set here, and onSignUpBottomSheetShown
     * resets it once the UI has reacted.
     */
    fun onSignUpClicked() {
        viewModelScope.launch {
            SelrofenAnalytics.logEvent(getApplication<App>().getString(R.string.countly_guest_sign_up_clicked))
            updateState { it.copy(showSignUpBottomSheet = true) }
        }
    }

    fun onSignUpBottomSheetShown() {
        viewModelScope.launch {
            updateState { it.copy(showSignUpBottomSheet = false) }
        }
    }

    /**
     * Loading is set with the entered email before the check is requested. The result arrives
     * later as an AccountStatusLoading, Fetched or Failed parent state.
     */
    fun onSignInClicked(email: String) {
        viewModelScope.launch {
            // Point Selrofen Core at the onboarding server before checking the account status
            SelrofenCore.updateServerUrl("https://gateway.onboarding.example")
            onLoadingState(email)
            emitNewEvent(ActionClearAccountStatus())
            emitNewEvent(ActionCheckAccountStatus(email, false))
        }
    }

    /**
     * Same one-shot reset as the sign-up sheet, so the termination dialog passed in through the
     * arguments is shown only once.
     */
    fun onTerminationDialogShown() {
        viewModelScope.launch {
            updateState { it.copy(showTerminationDialog = false) }
        }
    }

    /**
     * With no argument the current email is kept. For example, onSSOAuthenticated calls this
     * without an email, so the field still shows what the user typed.
     */
    private suspend fun onIdleState(email: String? = null) {
        updateState { it.copy(email = email ?: it.email, emailError = null, loading = false, showSignUpBottomSheet = false) }
    }

    /**
     * Only the error and loading fields change; the email the user entered stays in place.
     */
    private suspend fun onErrorState(error: String) {
        updateState { it.copy(emailError = error, loading = false) }
    }

    private suspend fun onLoadingState(email: String) {
        updateState { it.copy(email = email, loading = true) }
    }

    /**
     * The branches are checked in priority order: recovery data, then a sent confirmation email,
     * then the recovery key. If recoveryData is non-null and emailConfirmSent is true, only the QR
     * scan screen opens. When none apply, the state shows an error and loading stops.
     */
    private suspend fun onSSOAuthenticated(emailConfirmSent: Boolean, info: SSOInfo) {
        Timber.d("SSO authenticated. Email confirm sent: $emailConfirmSent")
        emitNewEvent(ActionClearSSOStatus())
        if (info.recoveryData != null) {
            emitNewEvent(NavigateToScanQRCode(info.email))
            onIdleState()
        } else if (emailConfirmSent) {
            emitNewEvent(NavigateToCheckEmail(info.email, true, false, "", info.companyId, info.transactionId))
            onIdleState()
        } else if(info.showRecoveryKey) {
            emitNewEvent(NavigateToMRK(info.masterRecoveryKey, info.isGuest))
            onIdleState()
        } else {
            onErrorState("New SSO User flow not implemented yet")
        }
    }

    /**
     * Both parent statuses are cleared before the error is shown.
     */
    private suspend fun onSSOAuthenticationFailed(error: String) {
        emitNewEvent(ActionClearAccountStatus())
        emitNewEvent(ActionClearSSOStatus())
        onErrorState(error)
    }

    /**
     * The when takes the first matching branch, so order matters. A NOT_REGISTERED user with
     * showGuestSignup starts guest signup whether or not they were invited. The not-invited error
     * applies only when showGuestSignup is false. A userState matching no branch changes nothing
     * beyond the clear and the analytics event.
     */
    private suspend fun onAccountStatusFetched(data: AccountStatusFetched) {
        // Parent view model emitted event for us, we should dismiss it.
        Timber.d("Account Status was received successfully")
        emitNewEvent(ActionClearAccountStatus())
        SelrofenAnalytics.logEvent(getApplication<Application>().getString(
            R.string.countly_aws_onboarding_user_hits_sign_in_after_entering_work_email_on_the_main_landing_page), getUserTypeInfo())
        val resources = getApplication<Application>()
        when {
            data.userState == UserState.REGISTERED_SSO -> {
                Timber.i("Email is register to SSO account")
                emitNewEvent(ActionStartSSOSession(data.email, data.companyId, data.userState))
                // With a known company the SSO user is authenticated directly. With a blank
                // company id the state goes idle and the user is sent to pick a company.
                if (data.companyId.isNotBlank()) {
                    Timber.d("Existing SSO User")
                    emitNewEvent(ActionAuthenticateSSOUser(data.email, data.companyId, data.userState))
                } else {
                    Timber.d("Unknown SSO User company ID")
                    onIdleState(email = data.email)
                    emitNewEvent(NavigateToSSOCompany(data.email, data.companyId))
                }
            }
            data.userState == UserState.NOT_REGISTERED && data.showGuestSignup -> {
                // We're going to simulate a click on the "Create Guest Account" button
                Timber.i("Simulating create guest account click")
                emitNewEvent(ActionClearAccountStatus())
                emitNewEvent(ActionAuthenticateSSOSignup(GUEST_NETWORK_COMPANY_ID, true))
            }
            data.userState == UserState.NOT_REGISTERED && !data.isUserInvited -> {
                Timber.e("Email is not registered and not invited")
                updateState {
                    it.copy(email = data.email, emailError = resources.getString(R.string.newonboarding_generic_error_email_notinvited),
                        loading = false)
                }
            }
            // Registered email users get an email session and move to the existing-email screen.
            // This state does not touch loading here.
            data.userState == UserState.REGISTERED_EMAIL -> {
                Timber.i("Email is register")
                emitNewEvent(ActionStartEmailSession(data.email, data.userState))
                emitNewEvent(NavigateToExistingEmail(data.email))
            }
            data.userState == UserState.NOT_REGISTERED && data.isUserInvited -> {
                Timber.i("Email is not register but has been invited")
                emitNewEvent(ActionStartEmailSession(data.email, data.userState))
                emitNewEvent(NavigateToCheckEmail(data.email, false, false))
            }
        }
    }

    /**
     * All failure details are copied into the state, so the UI can choose between an inline error
     * and a dialog and tell server errors apart.
     */
    private suspend fun onAccountStatusFailed(fail: AccountStatusFailed) {
        Timber.e("Email enter failed to validate")
        emitNewEvent(ActionClearAccountStatus())
        updateState {
            it.copy(
                email = fail.email, emailError = fail.errorMessage, showErrorAsDialog = fail.showErrorAsDialog,
                isServerError = fail.isServerError, loading = false
            )
        }
    }

    /**
     * Returns only the account and SSO statuses, the two fields onParentViewStateChange branches
     * on.
     */
    override fun reduceParentState(parentState: NewOnboardingState): Any = Pair(parentState.accountStatus, parentState.ssoStatus)
    /**
     * SSO statuses are tested before account statuses. If both are set, only the SSO branch runs;
     * the account status is handled on a later change.
     */
    override suspend fun onParentViewStateChange(parentState: NewOnboardingState) {
        // Handle Parent request for SSO status changes
        when {
            parentState.ssoStatus is SSOStatusAuthorizing -> onLoadingState(parentState.ssoStatus.email)
            parentState.ssoStatus is SSOStatusAuthorized -> onSSOAuthenticated(parentState.ssoStatus.confirmEmailSent, parentState.info as SSOInfo)
            parentState.ssoStatus is SSOStatusFailed -> onSSOAuthenticationFailed(parentState.ssoStatus.errorMessage)
            parentState.accountStatus is AccountStatusLoading -> onLoadingState(parentState.accountStatus.email)
            parentState.accountStatus is AccountStatusFetched -> onAccountStatusFetched(parentState.accountStatus)
            parentState.accountStatus is AccountStatusFailed -> onAccountStatusFailed(parentState.accountStatus)
            else -> {
                Timber.d("Ignoring Parent View State Change")
            }
        }
    }

    /**
     * Loading is shown and the sign-up sheet hidden before navigating to the guest info screen.
     */
    fun onCreateGuestAccountClicked() {
        viewModelScope.launch {
            SelrofenAnalytics.logEvent(getApplication<App>().getString(R.string.countly_create_guest_account_clicked))
            updateState { it.copy(emailError = null, loading = true, showSignUpBottomSheet = false) }
            emitNewEvent(NavigateToGuestUserInfo())
        }
    }

    /**
     * The target URL comes from a string resource and is opened through a NavigateToSite event.
     * This state is not changed.
     */
    fun onCreateLicenseAccountClicked() {
        viewModelScope.launch {
            SelrofenAnalytics.logEvent(getApplication<App>().getString(R.string.countly_create_org_account_clicked))
            val url = getApplication<Application>().getString(R.string.aws_selrofen_get_started_url)
            emitNewEvent(NavigateToSite(url))
        }
    }
}
