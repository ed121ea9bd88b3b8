/*
 * Runs one legacy provisioning step as a suspend extension on the onboarding view model and
 * reports progress only through updateState reducers. It first marks the step as running, rejects
 * a blank invite code without any network call, and resets the app before a forgot-password email
 * request. It then waits for the registration manager's result. Success, an unsuccessful response,
 * a blank invite and a thrown exception each end in their own reducer.
 */
package com.selrofen.enterprise.newonboarding

import com.lanbetro.registration.ProvisionUserDetails
import com.lanbetro.selrofen.SelrofenAPICode
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.AppResetReason
import com.selrofen.util.logNetworkError
import timber.log.Timber

internal suspend fun NewOnboardingViewModel.runProvisionLegacy(details: ProvisionUserDetails) {
    Timber.i("Running Provision Legacy: ${details.currentStep}")

    // The state is set to running before any check, so even the blank-invite path passes through
    // it.
    updateState(ProvisionLegacyRunningState)

    try {
        // Check for a blank invite code
        if (details.currentStep == ProvisionUserDetails.PROVISION_STEP_INVITE) {
            val inviteCode = details.inviteCode
            // Both null and empty are rejected; a code made only of spaces is not, because only
            // isNullOrEmpty is checked.
            if (inviteCode.isNullOrEmpty()) {
                val error = application.getString(R.string.newonboarding_generic_error_invite_code_blank)
                updateState(ProvisionLegacyInviteBlankState(details, error))
                return
            }
        }

        // Reset the app if needed
        if (details.currentStep == ProvisionUserDetails.PROVISION_STEP_FORGOT_PASSWORD_EMAIL) {
            // The reset runs before the request, so it happens even if provisioning then fails; a
            // failed cast or reset ends in the catch below.
            val app = application as App
            app.resetApp(AppResetReason.FORGOT_PASSWORD)
        }

        // blockingGet waits on the calling thread for the single result; anything it throws is
        // handled by the catch below.
        val response = registrationManager.provisionLegacy(details).blockingGet()

        if (response.success) {
            Timber.i("Provision legacy success: ${details.currentStep}")
            updateState(ProvisionLegacySuccessState(response, details))
            return
        }

        Timber.e("Provision legacy failed!")

        // This is true only for the registration-timed-out or username-taken codes; a null apiCode
        // gives false.
        val invalidEmail = response.apiCode?.value == SelrofenAPICode.REGISTRATION_TIMED_OUT || response.apiCode?.value == SelrofenAPICode.USERNAME_TAKEN
        val rawErrorResponse: String? = response.rawResponse

        // The first matching case wins: the invite step always gets the invalid-invite text, even
        // when an API code or a raw response is present. Otherwise the API code's text is used,
        // then a non-empty raw response, then the generic error.
        val errorMessage: String = when {
            details.currentStep == ProvisionUserDetails.PROVISION_STEP_INVITE -> {
                application.getString(R.string.newonboarding_generic_error_invite_code_invalid)
            }
            response.apiCode != null -> {
                response.apiCode.toString(application)
            }
            !rawErrorResponse.isNullOrEmpty() -> {
                rawErrorResponse
            }
            else -> {
                application.getString(R.string.error_generic)
            }
        }

        updateState(
            ProvisionLegacyFailedState(
                response = response,
                details = details,
                invalidEmail = invalidEmail,
                errorMessage = errorMessage
            )
        )
    } catch (e: java.lang.Exception) {
        // Every Exception from the steps above is logged here and handed to
        // ProvisionLegacyErrorState, which builds the message shown to the user.
        Timber.e("Error occurred while running provision legacy")
        e.logNetworkError()
        updateState(
            ProvisionLegacyErrorState(
                model = this,
                ex = e,
                details = details
            )
        )
    }
}
