/*
 * Reducer applied after a successful legacy provisioning response. For the invite and
 * forgot-password steps it merges email, invite code, transaction id, phone number and password
 * requirements into EmailInfo, preferring request or response values and falling back to what the
 * old EmailInfo held. It then records the response as the done status.
 */
package com.selrofen.enterprise.newonboarding

import com.lanbetro.networking.requests.ProvisionUserService
import com.lanbetro.registration.ProvisionUserDetails

internal class ProvisionLegacySuccessState(
    private val response: ProvisionUserService.Event,
    private val details: ProvisionUserDetails
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(oldState: NewOnboardingState): NewOnboardingState {
        val oldInfo = oldState.info
        // The step is read from the response details, not from the request details given to the
        // constructor; any other step leaves info as it was.
        val newInfo = when (response.details.currentStep) {
            ProvisionUserDetails.PROVISION_STEP_INVITE, ProvisionUserDetails.PROVISION_STEP_FORGOT_PASSWORD_EMAIL -> {
                // If the old info is not EmailInfo, a default EmailInfo becomes the base, so
                // earlier non-email info is dropped.
                val emailInfo = oldInfo as? EmailInfo ?: EmailInfo()
                // A non-empty email wins, then a non-empty username, else the stored email; for
                // example, email "" with username "bob" gives "bob".
                val username = when {
                    !details.email.isNullOrEmpty() -> details.email
                    !details.username.isNullOrEmpty() -> details.username
                    else -> emailInfo.email
                }

                // These fallbacks apply only on null, so an empty string from the request or
                // response replaces the stored value.
                val inviteCode = details.inviteCode
                    ?: emailInfo.inviteCode
                val transactionId = response.response.transaction_id
                    ?: emailInfo.transactionId
                val phoneNumber = response.response.cell
                    ?: emailInfo.phoneNumber
                val passwordRequirements = response.passwordRequirements
                    ?: emailInfo.passwordRequirements

                emailInfo.copy(
                    email = username,
                    inviteCode = inviteCode,
                    transactionId = transactionId,
                    phoneNumber = phoneNumber,
                    passwordRequirements = passwordRequirements
                )
            }
            // The confirm step refreshes only the username and password requirements; invite code,
            // transaction id and phone number stay as stored.
            ProvisionUserDetails.PROVISION_STEP_FORGOT_PASSWORD_EMAIL_CONFIRM -> {
                val emailInfo = oldInfo as? EmailInfo ?: EmailInfo()
                val username = when {
                    !details.email.isNullOrEmpty() -> details.email
                    !details.username.isNullOrEmpty() -> details.username
                    else -> emailInfo.email
                }

                val passwordRequirements = response.passwordRequirements
                    ?: emailInfo.passwordRequirements

                emailInfo.copy(
                    email = username,
                    passwordRequirements = passwordRequirements
                )
            }
            else -> oldInfo
        }
        // The done status stores the response's own details rather than the constructor's details.
        return oldState.copy(
            info = newInfo,
            provisionLegacyStatus = ProvisionLegacyStatusDone(
                result = response.details,
                response = response.response
            )
        )
    }
}
