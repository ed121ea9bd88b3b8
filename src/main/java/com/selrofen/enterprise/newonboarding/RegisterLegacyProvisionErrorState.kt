/*
 * Builds a reducer whose registration status is the value getProvisionLegacyError derives from the
 * provisioning response event and the email.
 */
package com.selrofen.enterprise.newonboarding

import com.lanbetro.networking.requests.RegistrationService

internal fun NewOnboardingViewModel.registerLegacyProvisionErrorState(
    response: RegistrationService.Event,
    email: String
): NewOnboardingState.() -> NewOnboardingState =
    { this.copy(registerUserStatus = getProvisionLegacyError(response, email)) }
