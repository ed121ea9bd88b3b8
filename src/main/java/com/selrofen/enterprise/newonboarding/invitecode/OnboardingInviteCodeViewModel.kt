/*
 * Drives the invite-code step of onboarding. It keeps the email, the typed code, the error text
 * and a loading flag in its state. On verify it may first switch the server to the invite code's
 * region, then emits ActionProvisionLegacy so the parent runs provisioning. The parent reports
 * back through provisionLegacyStatus, which onParentViewStateChange consumes to show an error or
 * move to password creation. onInitialize must run first, because provisioning reads the email it
 * stores.
 */
package com.selrofen.enterprise.newonboarding.invitecode

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.lanbetro.SelrofenCore
import com.lanbetro.registration.ProvisionUserDetails
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.ActionClearAccountStatus
import com.selrofen.enterprise.newonboarding.ActionClearProvisionLegacyStatus
import com.selrofen.enterprise.newonboarding.ActionProvisionLegacy
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.EmailInfo
import com.selrofen.enterprise.newonboarding.NavigateBack
import com.selrofen.enterprise.newonboarding.NavigateToCreatePassword
import com.selrofen.enterprise.newonboarding.NavigateToWelcome
import com.selrofen.enterprise.newonboarding.NewOnboardingState
import com.selrofen.enterprise.newonboarding.ProvisionLegacyStatusDone
import com.selrofen.enterprise.util.BuildConfigUtils
import com.selrofen.enterprise.util.SelrofenUtil
import com.selrofen.networking.SelrofenHttpException
import com.selrofen.registration.model.ProvisionUserResponse
import com.selrofen.util.logNetworkError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class OnboardingInviteCodeViewModel @JvmOverloads constructor(
    app: Application,
    bgDispatcher: CoroutineDispatcher = Dispatchers.IO
): BaseNewOnboardingViewModel<OnboardingInviteCodeState>(
    app, OnboardingInviteCodeState(), bgDispatcher
) {
    override fun onInitialize(arguments: Bundle?) {
        super.onInitialize(arguments)
        // A null bundle or a missing argument gives an empty email, which later becomes both the
        // email and the username in the provisioning details.
        val email = arguments?.getString(EMAIL_ARG) ?: ""
        viewModelScope.launch {
            updateState {
                // Builds a fresh state instead of copying, so any earlier key, error or loading
                // flag is dropped.
                OnboardingInviteCodeState(email)
            }
        }
    }

    fun resetRegistration() {
        viewModelScope.launch {
            // Points the core back at the fixed default server first, undoing any regional URL set
            // by initializeMultiRegion, then clears the account status and navigates back to the
            // welcome screen.
            SelrofenCore.updateServerUrl("https://gw-pro-prod.example")
            emitNewEvent(ActionClearAccountStatus())
            emitNewEvent(NavigateBack(NavigateToWelcome()))
        }
    }

    fun onVerifyCodeChange(key: String) {
        viewModelScope.launch {
            // Editing the code clears the old error, so a stale message never sits under a changed
            // code.
            updateState {
                it.copy(
                    key = key,
                    keyError = null
                )
            }
        }
    }

    fun onVerifyCodeClicked(key: String) {
        // loading stays true from the update below until onIdle, onError or an error branch of
        // initializeMultiRegion sets it false, so repeated taps during that time are ignored.
        if (currentState.loading) {
            return
        }
        // Only the analytics events depend on a non-empty key; an empty key still goes on to
        // provisioning.
        if (key.isNotEmpty()) {
            val selrofenAnalyticsManualInvite = getApplication<Application>().getString(
                R.string.countly_pro_invite_code_manually_entered
            )
            SelrofenAnalytics.logEvent(selrofenAnalyticsManualInvite)
            val selrofenAnalyticsJoinNetwork = getApplication<Application>().getString(
                R.string.countly_registration_v2_joining_network
            )
            SelrofenAnalytics.logEvent(selrofenAnalyticsJoinNetwork)
        }
        viewModelScope.launch {
            updateState {
                it.copy(
                    key = key,
                    keyError = null,
                    showErrorAsDialog = false,
                    loading = true
                )
            }
            if (BuildConfigUtils.isMultiRegionEnabled()) {
                if (!initializeMultiRegion(key)) {
                    Timber.e("Could not initialize multi region")
                    return@launch
                }
            }
            // The email comes from state, which onInitialize filled from the arguments.
            startInviteCodeProvision(currentState.email, key)
        }
    }

    /**
     * Used only on the success path, right before navigating to password creation.
     */
    private suspend fun onIdle() {
        updateState {
            it.copy(
                keyError = null,
                showErrorAsDialog = false,
                loading = false
            )
        }
    }

    /**
     * showErrorAsDialog picks between a dialog and an inline message under the code field.
     */
    private suspend fun onError(showErrorAsDialog: Boolean, errorMessage: String) {
        updateState {
            it.copy(
                keyError = errorMessage,
                showErrorAsDialog = showErrorAsDialog,
                loading = false
            )
        }
    }

    private suspend fun startInviteCodeProvision(email: String, inviteCode: String) {
        // The email is also used as the username.
        val details = ProvisionUserDetails.Builder()
            .setCurrentStep(ProvisionUserDetails.PROVISION_STEP_INVITE)
            .setInviteCode(inviteCode)
            .setEmail(email)
            .setUsername(email)
            .build()

        // Provisioning itself is not done here; its outcome comes back through
        // onParentViewStateChange.
        emitNewEvent(ActionProvisionLegacy(details))
    }

    private suspend fun onProvisionLegacyEmailVerified(
        emailInfo: EmailInfo,
        provisionUserDetails: ProvisionUserDetails,
        provisionUserResponse: ProvisionUserResponse
    ) {
        // With null, provisioning is finished. The email-confirm and phone steps count as 2FA, and
        // any other step is unsupported. Every non-null step shows a dialog error and files a bug
        // report.
        when (provisionUserResponse.next_step) {
            ProvisionUserDetails.PROVISION_STEP_EMAIL_CONFIRM, ProvisionUserDetails.PROVISION_STEP_PHONE, ProvisionUserDetails.PROVISION_STEP_PHONE_CONFIRM -> {
                onError(true, "2FA is not supported on mobile!")
                SelrofenBugReporter.report(RuntimeException("Server return 2FA[next_step = ${provisionUserResponse.next_step}] after calling it with ${provisionUserDetails.currentStep}"))
            }
            null -> {
                // Only the exact value 1 blocks the flow; any other value proceeds to password
                // creation.
                if (provisionUserResponse.need_migration == 1) {
                    onError(true, "Unsupported provisioning step: SSO Migration")
                    SelrofenBugReporter.report(RuntimeException("Server return need_migration after calling it with ${provisionUserDetails.currentStep}"))
                } else {
                    onIdle()
                    emitNewEvent(
                        NavigateToCreatePassword(
                            emailInfo.email,
                            false,
                            emailInfo.passwordRequirements
                        )
                    )
                }
            }
            else -> {
                onError(true, "Unsupported provisioning step: ${provisionUserResponse.next_step}")
                SelrofenBugReporter.report(RuntimeException("Server return an unsupported step [next_step = ${provisionUserResponse.next_step}] after calling it with ${provisionUserDetails.currentStep}"))
            }
        }
    }

    override fun reduceParentState(state: NewOnboardingState): List<Any?>? {
        // provisionLegacyStatus is the only parent value this screen selects.
        return listOf(state.provisionLegacyStatus)
    }

    override suspend fun onParentViewStateChange(state: NewOnboardingState) {
        // Statuses that are not Done are ignored, including the cleared status that the next line
        // requests.
        if (state.provisionLegacyStatus !is ProvisionLegacyStatusDone) {
            return
        }
        // The Done status is cleared before it is handled, so this handler consumes it.
        emitNewEvent(ActionClearProvisionLegacyStatus())
        val errorMessage = state.provisionLegacyStatus.errorMessage
        if (!errorMessage.isNullOrEmpty()) {
            // The status's resetRegistration flag decides whether the error shows as a dialog
            // (true) or inline (false).
            onError(state.provisionLegacyStatus.resetRegistration, errorMessage)
            return
        }

        // With no error message, a Done status must carry both result and response, and state.info
        // must be an EmailInfo; otherwise the assertions or the cast throw.
        onProvisionLegacyEmailVerified(
            state.info as EmailInfo,
            state.provisionLegacyStatus.result!!,
            state.provisionLegacyStatus.response!!
        )
    }

    /**
     * Returns false to stop provisioning after the error state is set. True means go on: also when
     * the invite code has no region code.
     */
    private suspend fun initializeMultiRegion(inviteCode: String): Boolean {
        if (!BuildConfigUtils.isMultiRegionEnabled()) {
            return false
        }

        val app = getApplication<App>()
        // An invite code without a parseable region code keeps the current server URL and lets
        // provisioning continue.
        val regionCode = SelrofenUtil.parseRegionCodeFromInviteCode(inviteCode) ?: return true

        Timber.i("Attempting to update region for $regionCode")
        return try {
            // blockingGet blocks the calling thread, so it runs on the background dispatcher.
            val regionCodeUrlResponse = withContext(backgroundDispatcher) {
                app.selrofenContext.networkClient.selrofenRestAPI
                    .getRegionCodeURL(regionCode).blockingGet()
            }
            // A blank URL stops provisioning with an inline multi-region error. showErrorAsDialog
            // keeps the false set in onVerifyCodeClicked.
            if (regionCodeUrlResponse.url.isBlank()) {
                updateState {
                    it.copy(
                        keyError = app.getString(R.string.multi_region_server_error),
                        loading = false
                    )
                }
                return false
            }

            Timber.d("Updating regional server url to ${regionCodeUrlResponse.url}")
            // updateServerUrl reports success as a Boolean; on false, the unknown API error is
            // shown inline.
            if (SelrofenCore.updateServerUrl(regionCodeUrlResponse.url)) {
                true
            } else {
                updateState {
                    it.copy(
                        keyError = app.getString(R.string.api_error_unknown),
                        loading = false
                    )
                }
                false
            }
        } catch (e: Exception) {
            // Any error stops provisioning. A 404 or a failure without an HTTP status shows the
            // network error inline, and any other HTTP code shows the multi-region error as a
            // dialog.
            logNetworkError(e)
            // The HTTP status is read from the exception's cause, not from e itself. A
            // SelrofenHttpException thrown directly, with no such cause, takes the network-error
            // branch. For example, a cause with httpCode 500 gives the multi-region error as a
            // dialog, while 404 gives the network error inline.
            val originalCause = e.cause
            if (originalCause is SelrofenHttpException) {
                Timber.e("Server returned http error ${originalCause.httpCode}")
                updateState {
                    it.copy(
                        keyError = if (originalCause.httpCode == 404) {
                            app.getString(R.string.api_error_network)
                        } else {
                            app.getString(R.string.multi_region_server_error)
                        },
                        showErrorAsDialog = originalCause.httpCode != 404,
                        loading = false
                    )
                }
                false
            } else {
                updateState {
                    it.copy(
                        keyError = app.getString(R.string.api_error_network),
                        loading = false
                    )
                }
                false
            }
        }
    }

    companion object {
        /**
         * Bundle key under which onInitialize looks up the user's email.
         */
        const val EMAIL_ARG = "EmailArg"
    }
}
