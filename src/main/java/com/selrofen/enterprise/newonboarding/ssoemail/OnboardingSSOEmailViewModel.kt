/*
 * Runs the SSO email step of onboarding: it keeps the typed email, an inline error message and a
 * loading flag, and reacts to the account and SSO status held in the shared onboarding state.
 * Typing resets the form to idle, and Continue shows loading and asks the parent to check the
 * account status. Status changes come back through onParentViewStateChange. A fetched account
 * becomes either an error, a move to the company screen or an SSO authentication request, and a
 * finished authentication becomes a navigation. Handlers for final outcomes emit clear actions for
 * the status they consume.
 */
package com.selrofen.enterprise.newonboarding.ssoemail

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.AccountStatusFailed
import com.selrofen.enterprise.newonboarding.AccountStatusFetched
import com.selrofen.enterprise.newonboarding.AccountStatusLoading
import com.selrofen.enterprise.newonboarding.ActionAuthenticateSSOUser
import com.selrofen.enterprise.newonboarding.ActionCheckAccountStatus
import com.selrofen.enterprise.newonboarding.ActionClearAccountStatus
import com.selrofen.enterprise.newonboarding.ActionClearSSOStatus
import com.selrofen.enterprise.newonboarding.ActionStartSSOSession
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NavigateToMRK
import com.selrofen.enterprise.newonboarding.NavigateToSSOCompany
import com.selrofen.enterprise.newonboarding.NavigateToScanQRCode
import com.selrofen.enterprise.newonboarding.NewOnboardingState
import com.selrofen.enterprise.newonboarding.SSOInfo
import com.selrofen.enterprise.newonboarding.SSOStatusAuthorized
import com.selrofen.enterprise.newonboarding.SSOStatusAuthorizing
import com.selrofen.enterprise.newonboarding.SSOStatusFailed
import com.selrofen.networking.model.UserState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import timber.log.Timber

class OnboardingSSOEmailViewModel @JvmOverloads constructor(app: Application, bgDispatcher: CoroutineDispatcher = Dispatchers.IO) :
    BaseNewOnboardingViewModel<OnboardingSSOEmailState>(
        app,
        OnboardingSSOEmailState(),
        bgDispatcher
    ) {

    companion object {
        const val EMAIL_ARG = "EmailArg"
    }

    override fun onInitialize(bundle: Bundle?) {
        super.onInitialize(bundle)
        // A missing bundle or a missing key starts the form with an empty email.
        val emailArg = bundle?.getString(EMAIL_ARG) ?: ""
        viewModelScope.launch {
            emitNewEvent(ActionClearAccountStatus())
            // Builds a fresh state instead of copying, so any earlier error or loading flag is
            // dropped.
            updateState { OnboardingSSOEmailState(email = emailArg) }
        }
    }

    fun onEmailTextChange(email: String) {
        viewModelScope.launch {
            emitNewEvent(ActionClearAccountStatus())
            onIdleState(email)
        }
    }

    fun onContinueClicked(email: String) {
        viewModelScope.launch {
            // Loading is set before the check is dispatched, so the form shows progress while the
            // parent works.
            onLoadingState(email)
            emitNewEvent(ActionCheckAccountStatus(email, true))
        }
    }

    private suspend fun onIdleState(email: String) {
        updateState {
            it.copy(
                email = email,
                emailError = null,
                loading = false
            )
        }
    }

    private suspend fun onLoadingState(email: String) {
        updateState { it.copy(email = email, emailError = null, loading = true) }
    }

    /**
     * Leaves the email untouched, so the user still sees what they typed next to the error.
     */
    private suspend fun onErrorState(errorMessage: String) {
        updateState { it.copy(emailError = errorMessage, loading = false) }
    }

    private suspend fun onAccountStatusFetched(
        data: AccountStatusFetched
    ) {
        Timber.d("Account Status was received successfully")
        val app = getApplication<Application>()
        emitNewEvent(ActionClearAccountStatus())
        val eventKey = app.getString(
            R.string.countly_aws_onboarding_sso_user_clicks_continue_on_the_sso_page
        )
        SelrofenAnalytics.logEvent(eventKey, getUserTypeInfo())

        // A registered email account ends the flow here with an inline error, before any SSO
        // session is started.
        if (data.userState == UserState.REGISTERED_EMAIL) {
            Timber.e("Email is already register to an Email account")
            onErrorState(app.getString(R.string.newonboarding_sso_email_error_email_register))
            return
        }

        emitNewEvent(ActionStartSSOSession(data.email, data.companyId, data.userState))

        // An empty companyId also counts as a new user. For example, an existing user state with
        // companyId "" still goes to the company screen rather than to authentication.
        if (data.userState == UserState.NOT_REGISTERED || data.companyId.isEmpty()) {
            Timber.d("New SSO user")
            onIdleState(data.email)
            emitNewEvent(NavigateToSSOCompany(data.email, data.companyId))
        } else {
            Timber.d("Existing SSO User")
            emitNewEvent(ActionAuthenticateSSOUser(data.email, data.companyId, data.userState))
        }
    }

    private suspend fun onAccountStatusFailed(failStatus: AccountStatusFailed) {
        Timber.e("Email enter failed to validate")
        emitNewEvent(ActionClearAccountStatus())
        onErrorState(failStatus.errorMessage)
    }

    private suspend fun onSSOAuthenticated(
        emailSent: Boolean,
        ssoInfo: SSOInfo,
    ) {
        Timber.d("SSO authenticated. Email confirm sent: $emailSent")
        emitNewEvent(ActionClearSSOStatus())

        // Recovery data on the SSO info leads straight to the QR scan screen. Without it, the
        // outcome depends first on emailSent and then on showRecoveryKey. Only the branches that
        // navigate reach the idle reset at the end.
        if (ssoInfo.recoveryData == null) {
            if (emailSent) {
                onErrorState("Verify Email Flow not implemented yet")
                return
            } else if (ssoInfo.showRecoveryKey) {
                emitNewEvent(NavigateToMRK(ssoInfo.masterRecoveryKey, ssoInfo.isGuest))
            } else {
                onErrorState("New SSO User flow not implemented yet")
                return
            }
        } else {
            emitNewEvent(NavigateToScanQRCode(ssoInfo.email))
        }
        onIdleState(ssoInfo.email)
    }

    private suspend fun onSSOAuthenticationFailed(errorMessage: String) {
        emitNewEvent(ActionClearAccountStatus())
        emitNewEvent(ActionClearSSOStatus())
        onErrorState(errorMessage)
    }

    /**
     * Gives the pair of the two statuses this screen reacts to, taken from the parent state.
     */
    override fun reduceParentState(state: NewOnboardingState): Any =
        state.accountStatus to state.ssoStatus

    override suspend fun onParentViewStateChange(state: NewOnboardingState) {
        val ssoStatus = state.ssoStatus
        val accountStatus = state.accountStatus

        // SSO status is checked before account status. Account status is acted on only when the
        // SSO status matches none of the three SSO cases. For example, SSO Authorizing together
        // with account Fetched only sets loading.
        when {
            ssoStatus is SSOStatusAuthorizing -> onLoadingState(ssoStatus.email)
            // Expects state.info to hold an SSOInfo whenever the SSO status is authorized.
            ssoStatus is SSOStatusAuthorized -> onSSOAuthenticated(ssoStatus.confirmEmailSent, state.info as SSOInfo)
            ssoStatus is SSOStatusFailed -> onSSOAuthenticationFailed(ssoStatus.errorMessage)
            accountStatus is AccountStatusLoading -> onLoadingState(accountStatus.email)
            accountStatus is AccountStatusFetched -> onAccountStatusFetched(accountStatus)
            accountStatus is AccountStatusFailed -> onAccountStatusFailed(accountStatus)
        }
    }
}
