/*
 * Turns the result of an SSO sign-in activity into either a failed SSO status with a user-facing
 * message or a call to provision the SSO user on the onboarding view model. It acts only while the
 * model's SSO status is authorizing, and takes the entered email, signup flag, user state and
 * company id from that status. It submits the intent to the SSO manager, checks the returned
 * username against the email, initializes registration with the chosen email, then builds SSOInfo
 * with the tokens and a new recovery key.
 */
package com.selrofen.enterprise.newonboarding

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.lanbetro.SelrofenCore
import com.lanbetro.config.UsernameMode
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.util.logNetworkError
import timber.log.Timber

class ProcessSsoAuthenticationResult(
    private val resultCode: Int,
    private val model: NewOnboardingViewModel,
    private val data: Intent
) {

    /**
     * Each failure path clears info and sets a failed SSO status, then returns; only the
     * non-authorizing case exits without changing state.
     */
    suspend fun process() {
        Timber.i("Processing the SSO Authentication result: Canceled = ${resultCode == Activity.RESULT_CANCELED}")

        // Any status other than authorizing means there is no pending sign-in to match, so the
        // result is only logged.
        val ssoInfo = when (val status = model.currentState.ssoStatus) {
            is SSOStatusAuthorizing -> status
            else -> {
                Timber.e("Got Authentication result but sso status is not in Authorizing mode")
                return
            }
        }

        // Cancellation is handled before submitting, so the SSO manager never receives a canceled
        // result.
        if (resultCode == Activity.RESULT_CANCELED) {
            val ssoCanceledErrorMessage = model.getApplication<App>().getString(R.string.newonboarding_generic_error_sso_canceled)
            model.updateState(SsoCanceledStateUpdate(SSOStatusFailed(ssoCanceledErrorMessage)))
            return
        }

        try {
            // blockingGet waits for the single result on the current thread and rethrows its
            // error, which the catch below reports.
            val result = model.ssoManager.submitAuthenticationResult(data).blockingGet()
            val app = model.getApplication<Application>()

            // logic for determining which email to submit from each flow
            // login flow keeps the email that was entered
            // signup flow falls back to the username from the response if no email was entered

            var ssoEmail = ssoInfo.email

            // An empty username skips this check and keeps the entered email.
            if (result.username.isNotEmpty()) {
                // if signup and no email was entered
                // copy the username to the email
                if (ssoInfo.email.isBlank() && ssoInfo.signupMode) {
                    ssoEmail = result.username
                }

                // if username is not blank then we must make sure the user name is allowed to be used here.
                val forceEmailValidation = SelrofenCore.isEnterprise()
                        && SelrofenCore.getDeviceConfig().usernameMode == UsernameMode.USERNAME

                val usernameFailed = if (!forceEmailValidation && ssoEmail.contains("@")) {
                    !result.username.equals(ssoEmail, true)
                } else {
                    !result.username.substringBefore("@").equals(ssoEmail, true)
                }
                if (usernameFailed) {
                    // This tests the entered email rather than ssoEmail, so a blank signup email
                    // shows the name without its domain.
                    val displayName = if (!forceEmailValidation && ssoInfo.email.contains("@")) {
                        result.username
                    } else {
                        result.username.substringBefore("@")
                    }

                    val errorMessage = app.getString(
                        R.string.error_sso_email_not_provisioned,
                        displayName,
                        app.getString(R.string.app_name),
                        ssoInfo.email
                    )
                    model.updateState(SsoEmailNotProvisionedStateUpdate(errorMessage))
                    return
                }
            }

            // Reached with a blank email when the username was empty, so there is nothing to
            // register with.
            if (ssoEmail.isBlank()) {
                val errorMessage = app.getString(R.string.error_generic)
                model.updateState(SsoGenericErrorStateUpdate(errorMessage))
                return
            }


            // The recovery key is generated only after initialize returns true; missing refresh or
            // id tokens become empty strings.
            if (model.registrationManager.initialize(ssoEmail)) {
                val info = SSOInfo(
                    email = ssoEmail,
                    userState = ssoInfo.userState,
                    companyId = ssoInfo.companyId,
                    accessToken = result.accessToken,
                    refreshToken = result.refreshToken ?: "",
                    idToken = result.idToken ?: "",
                    masterRecoveryKey = model.registrationManager.generateRecoveryKey()
                )

                model.provisionSSOUser(info)
            } else {
                val errorMessage = app.getString(R.string.api_registration_context_not_initialized)
                model.updateState(SsoContextNotInitializedStateUpdate(errorMessage))
            }
        } catch (ex: Exception) {
            // Any exception here, including one from initialize or provisioning, becomes a failed
            // status built from it.
            Timber.e("Error occurred while processing authentication sso")
            ex.logNetworkError()
            model.updateState(SsoExceptionStateUpdate(model, ex))
        }
    }
}
