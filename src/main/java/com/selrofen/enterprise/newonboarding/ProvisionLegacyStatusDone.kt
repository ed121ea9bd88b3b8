/*
 * Final legacy provisioning status; every field is optional, so callers set only the details,
 * response, reset flag or error that apply.
 */
package com.selrofen.enterprise.newonboarding

import com.lanbetro.registration.ProvisionUserDetails
import com.selrofen.registration.model.ProvisionUserResponse

class ProvisionLegacyStatusDone(
    val result: ProvisionUserDetails? = null,
    val response: ProvisionUserResponse? = null,
    val resetRegistration: Boolean = false,
    val errorMessage: String? = null
) : OnboardingProvisionLegacyStatus()
