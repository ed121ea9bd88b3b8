/*
 * Drives the guest-user-info onboarding screen by turning a confirmation click into a guest SSO
 * signup request and reacting to the SSO status published in the parent onboarding state. A click
 * sets loading and emits events to the parent flow. The outcome comes back later through
 * onParentViewStateChange, which either navigates to the recovery-key or QR-scan step or clears
 * statuses on failure. Loading is turned off on those paths.
 */
package com.selrofen.enterprise.newonboarding.guestuserinfo

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.selrofen.enterprise.newonboarding.ActionAuthenticateSSOSignup
import com.selrofen.enterprise.newonboarding.ActionClearAccountStatus
import com.selrofen.enterprise.newonboarding.ActionClearSSOStatus
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NavigateToMRK
import com.selrofen.enterprise.newonboarding.NavigateToScanQRCode
import com.selrofen.enterprise.newonboarding.NewOnboardingState
import com.selrofen.enterprise.newonboarding.SSOInfo
import com.selrofen.enterprise.newonboarding.SSOStatusAuthorized
import com.selrofen.enterprise.newonboarding.SSOStatusAuthorizing
import com.selrofen.enterprise.newonboarding.SSOStatusFailed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class OnboardingGuestUserInfoViewModel @JvmOverloads constructor(
    app: Application,
    bgDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseNewOnboardingViewModel<OnboardingGuestUserInfoState>(
    app,
    OnboardingGuestUserInfoState(),
    bgDispatcher
) {

    /**
     * The showLogin flag is passed unchanged into the signup action. This method never sees the
     * SSO result, which arrives through onParentViewStateChange.
     */
    fun onIUnderstandClicked(showLogin: Boolean = false) {
        viewModelScope.launch {
            onLoadingState()
            //Clear account status i.e. SSOInfo
            emitNewEvent(ActionClearAccountStatus())
            emitNewEvent(ActionAuthenticateSSOSignup("guestnetwork",showLogin = showLogin))
        }
    }

    private suspend fun onLoadingState() {
        updateState { it.copy(loading = true) }
    }

    private suspend fun onIdleState() {
        updateState { it.copy(loading = false) }
    }

    /**
     * Branches on recoveryData. When it is present, the flow goes to QR scanning for that email.
     * When it is null, the flow goes to the master recovery key step only if showRecoveryKey is
     * set.
     */
    private suspend fun onSSOAuthenticated(ssoInfo: SSOInfo) {
        Timber.d("SSO authenticated")
        //SSO authentication complete, remove authentication status
        emitNewEvent(ActionClearSSOStatus())
        if (ssoInfo.recoveryData == null) {
            if (ssoInfo.showRecoveryKey) {
                emitNewEvent(NavigateToMRK(ssoInfo.masterRecoveryKey,ssoInfo.isGuest))
                onIdleState()
            }
        } else {
            emitNewEvent(NavigateToScanQRCode(ssoInfo.email))
            onIdleState()
        }
    }

    /**
     * Clears both account and SSO status so a later click starts a fresh signup, then drops the
     * loading flag.
     */
    private suspend fun onSSOAuthenticationFailed() {
        emitNewEvent(ActionClearAccountStatus())
        emitNewEvent(ActionClearSSOStatus())

        onIdleState()
    }

    /**
     * Selects ssoStatus as the only part of the parent state this screen reacts to.
     */
    override fun reduceParentState(state: NewOnboardingState): Any? {
        return state.ssoStatus
    }

    /**
     * The Authorized branch requires state.info to be an SSOInfo, because the cast throws
     * otherwise.
     */
    override suspend fun onParentViewStateChange(state: NewOnboardingState) {
        when (state.ssoStatus) {
            is SSOStatusAuthorizing -> {
                onLoadingState()
            }
            is SSOStatusAuthorized -> onSSOAuthenticated(state.info as SSOInfo)
            is SSOStatusFailed -> {
                onSSOAuthenticationFailed()
            }
            else -> {
                Timber.d("Ignoring Parent View State Change")
            }
        }
    }
}
