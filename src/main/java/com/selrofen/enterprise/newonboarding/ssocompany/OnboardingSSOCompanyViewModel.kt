/*
 * Drives the onboarding screen where a user enters a company ID to sign in through SSO. Its state
 * holds the email, the company ID, a loading flag and an error message. On continue it shows
 * loading and, when multi-region is enabled, first sets a regional server URL based on the company
 * ID. It then emits ActionAuthenticateSSOUser to the parent flow. The parent's ssoStatus comes
 * back through onParentViewStateChange, which navigates on success or shows the error on failure.
 * Each handled status is cleared with ActionClearSSOStatus.
 */
package com.selrofen.enterprise.newonboarding.ssocompany

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.lanbetro.SelrofenCore
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.ActionAuthenticateSSOUser
import com.selrofen.enterprise.newonboarding.ActionClearAccountStatus
import com.selrofen.enterprise.newonboarding.ActionClearSSOStatus
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NavigateBack
import com.selrofen.enterprise.newonboarding.NavigateToCheckEmail
import com.selrofen.enterprise.newonboarding.NavigateToMRK
import com.selrofen.enterprise.newonboarding.NavigateToScanQRCode
import com.selrofen.enterprise.newonboarding.NavigateToWelcome
import com.selrofen.enterprise.newonboarding.NewOnboardingState
import com.selrofen.enterprise.newonboarding.SSOInfo
import com.selrofen.enterprise.newonboarding.SSOStatusAuthorized
import com.selrofen.enterprise.newonboarding.SSOStatusAuthorizing
import com.selrofen.enterprise.newonboarding.SSOStatusFailed
import com.selrofen.enterprise.util.BuildConfigUtils
import com.selrofen.enterprise.util.SelrofenUtil
import com.selrofen.networking.SelrofenHttpException
import com.selrofen.networking.model.GetRegionCodeUrlResponse
import com.selrofen.networking.model.UserState
import com.selrofen.util.logNetworkError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class OnboardingSSOCompanyViewModel @JvmOverloads constructor(
    app: Application,
    bgDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseNewOnboardingViewModel<OnboardingSSOCompanyState>(
        app,
        OnboardingSSOCompanyState(),
        bgDispatcher
    ) {
        override fun onInitialize(args: Bundle?) {
            super.onInitialize(args)
            // A missing Bundle or missing key gives an empty string, so the state starts with
            // blank fields and never null.
            val prePopulatedEmail = args?.getString(EMAIL_ARG) ?: ""
            val prePopulatedCompanyId = args?.getString(COMPANY_ID_ARG) ?: ""
            viewModelScope.launch {
                // This builds a new state instead of copying, so every other field goes back to
                // its default in OnboardingSSOCompanyState.
                updateState { OnboardingSSOCompanyState(prePopulatedEmail, prePopulatedCompanyId) }
            }
        }

        /**
         * ssoStatus is the only parent value this screen reduces the parent state to.
         */
        override fun reduceParentState(state: NewOnboardingState): Any? = state.ssoStatus

        override suspend fun onParentViewStateChange(parentState: NewOnboardingState) {
            // React to the parent's SSO status and update the display accordingly
            when (val status = parentState.ssoStatus) {
                is SSOStatusAuthorizing -> onLoadingState(status.companyId)
                is SSOStatusAuthorized -> onSSOAuthenticated(status.confirmEmailSent, parentState.info as SSOInfo)
                is SSOStatusFailed -> onSSOAuthenticationFailed(status.errorMessage)
                else -> Timber.d("Ignoring ssoStatus: $status")
            }
        }

        /**
         * User has edited the company name text field
         */
        fun onCompanyTextChange(companyId: String) {
            // The parent's SSO status is cleared before returning to idle, so a failed status from
            // an earlier attempt no longer applies once the user edits.
            viewModelScope.launch {
                // Clear out any previous error message and save company info
                emitNewEvent(ActionClearSSOStatus())
                // Idle also clears the loading flag and companyIdError, so typing removes an error
                // shown inline.
                onIdleState(companyId)
            }
        }

        /**
         * User has tapped continue button
         */
        fun onContinueClicked(companyId: String) {
            viewModelScope.launch {
                // Loading is set before the region lookup so the UI shows progress during the
                // network call. Every failing path in initializeMultiRegion turns loading off
                // again.
                onLoadingState(companyId = companyId)
                if (BuildConfigUtils.isMultiRegionEnabled()) {
                    // A false result means the attempt stops here. The ActionAuthenticateSSOUser
                    // event below is then never emitted. The email comes from the current state,
                    // which onInitialize prefilled, while companyId is the value passed in.
                    val success: Boolean = initializeMultiRegion(companyId)
                    if (!success) {
                        Timber.e("Could not initialize multi region")
                        return@launch
                    }
                }
                // Emit event to parent indicating we want to attempt to authenticate with the sso provider
                emitNewEvent(ActionAuthenticateSSOUser(currentState.email, companyId, UserState.NOT_REGISTERED))
            }
        }

        /**
         * Default state
         */
        private suspend fun onIdleState(companyId: String) {
            updateState {
                it.copy(
                    companyId = companyId,
                    loading = false,
                    companyIdError = null
                )
            }
        }

        /**
         * The parent's SSOStatusAuthorizing also reaches this method, using the company ID carried
         * in that status.
         */
        private suspend fun onLoadingState(companyId: String) {
            updateState {
                it.copy(
                    companyId = companyId,
                    loading = true,
                    companyIdError = null
                )
            }
        }

        /**
         * Move to error display state
         */
        private suspend fun onErrorState(errorMessage: String) {
            // Unlike idle and loading, this keeps the current companyId and sets only the error
            // and the loading flag.
            updateState {
                it.copy(
                    companyIdError = errorMessage,
                    loading = false
                )
            }
        }

        /**
         * SSO provider authenticated us, emit event to continue flow
         */
        private suspend fun onSSOAuthenticated(emailSent: Boolean, ssoInfo: SSOInfo) {
            Timber.d("SSO authenticated. Email confirm sent: $emailSent")
            // Clear out the SSO status
            emitNewEvent(ActionClearSSOStatus())

            ssoInfo.apply {
                // Track continue on the company id screen
                SelrofenAnalytics.logEvent(
                    getApplication<Application>().getString(R.string.countly_aws_onboarding_sso_user_clicks_continue_on_the_company_id_screen),
                    this@OnboardingSSOCompanyViewModel.getUserTypeInfo()
                )

                // The branches are checked in order: recovery data, then the email-sent flag, then
                // showRecoveryKey. For example, recoveryData present with emailSent true goes to
                // the QR scan, not to the check-email screen.
                if (recoveryData != null) {
                    // Recovery data exists, continue with the QR code scan
                    emitNewEvent(NavigateToScanQRCode(email))
                } else if (emailSent) {
                    emitNewEvent(NavigateToCheckEmail(email, true, false, companyId = companyId, transactionId = transactionId))
                } else if (showRecoveryKey) {
                    emitNewEvent(NavigateToMRK(masterRecoveryKey, isGuest))
                } else {
                    onErrorState("New SSO user flow not implemented yet")
                    // Returning here skips onIdleState, which would otherwise clear the error just
                    // set.
                    return
                }
            }
            // After any navigation the screen goes back to idle with the company ID from ssoInfo,
            // so loading is off if the user returns.
            onIdleState(ssoInfo.companyId)
        }

        /**
         * SSO provider rejected authentication attempts, emit event and update state
         */
        private suspend fun onSSOAuthenticationFailed(errorMessage: String) {
            // The failed status is cleared first, and then the message is shown inline through the
            // error state.
            emitNewEvent(ActionClearSSOStatus())
            onErrorState(errorMessage)
        }

        /**
         * Returns false when the flow must stop: the state already holds the error and loading is
         * off. Returns true once a server URL is set.
         */
        private suspend fun initializeMultiRegion(companyId: String): Boolean {
            // When multi-region is off, this returns false without changing the state.
            if (!BuildConfigUtils.isMultiRegionEnabled()) {
                return false
            }

            val app = getApplication<App>()
            val regionCode: String?
            try {
                // An IllegalArgumentException from parsing is reported as an invalid region code,
                // and the continue attempt stops.
                regionCode = SelrofenUtil.parseRegionCodeFromCompanyID(companyId)
            } catch (e: IllegalArgumentException) {
                updateState {
                    it.copy(
                        companyIdError = app.getString(R.string.multi_region_invalid_sso_region_code),
                        loading = false
                    )
                }
                return false
            }
            if (regionCode == null) {
                // A null region code means no regional lookup is needed. The default server URL is
                // set and the flow continues.
                SelrofenCore.updateServerUrl("https://server.example")
                return true
            } else {
                Timber.i("Attempting to update region for $regionCode")
            }

            try {
                // Try to get updated server URL
                val regionInfo: GetRegionCodeUrlResponse =
                    withContext(backgroundDispatcher) {
                        // blockingGet would block its thread, so it runs inside withContext on the
                        // background dispatcher. Its failures surface as exceptions caught below.
                        app
                            .selrofenContext
                            .networkClient.selrofenRestAPI.getRegionCodeURL(regionCode)
                            .blockingGet()
                    }

                // A response with a blank URL is treated as a server error.
                if (regionInfo.url.isBlank()) {
                    updateState {
                        it.copy(
                            companyIdError = app.getString(R.string.multi_region_server_error),
                            loading = false
                        )
                    }
                    return false
                }

                // Set updated server URL
                Timber.d("Updating regional server url to ${regionInfo.url}")
                // updateServerUrl returns a Boolean. False is shown as an unknown API error.
                val result = SelrofenCore.updateServerUrl(regionInfo.url)
                if (!result) {
                    updateState {
                        it.copy(
                            companyIdError = app.getString(R.string.api_error_unknown),
                            loading = false
                        )
                    }
                    return false
                }
            } catch (e: Exception) {
                logNetworkError(e)
                // Determine error message to show in UI
                val err = (e.cause as? SelrofenHttpException)
                if (err != null) {
                    Timber.e("Server returned http error ${err.httpCode}")
                    val message =
                        if (err.httpCode == 404) {
                            app.getString(R.string.api_error_network)
                        } else {
                            app.getString(R.string.multi_region_server_error)
                        }
                    updateState {
                        it.copy(
                            companyIdError = message,
                            isServerError = err.httpCode != 404,
                            loading = false,
                            showErrorAsDialog = true
                        )
                    }
                    return false
                }
                // Any other exception shows the network message and leaves showErrorAsDialog as it
                // was.
                updateState {
                    it.copy(
                        companyIdError = app.getString(R.string.api_error_network),
                        loading = false
                    )
                }
                return false
            }
            return true
        }

        fun resetRegistration() {
            // The server URL is reset to the default synchronously, before the navigation events
            // are emitted.
            SelrofenCore.updateServerUrl("https://server.example")
            viewModelScope.launch {
                // Clear out the account status
                emitNewEvent(ActionClearAccountStatus())
                // NavigateBack wraps NavigateToWelcome as its target screen.
                emitNewEvent(NavigateBack(NavigateToWelcome()))
            }
        }

        companion object {
            /**
             * onInitialize reads the prefilled email and company ID from the Bundle under these
             * keys, so callers must store strings under them.
             */
            const val EMAIL_ARG = "EmailArg"
            const val COMPANY_ID_ARG = "CompanyIdArg"
        }
    }
