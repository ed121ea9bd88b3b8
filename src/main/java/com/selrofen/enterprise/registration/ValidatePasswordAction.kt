/*
 * Captures the activity and registration details at construction, so a later no-argument invoke
 * calls RegistrationService.registerUser with them.
 */
package com.selrofen.enterprise.registration

import com.lanbetro.networking.requests.RegistrationService
import com.lanbetro.registration.RegistrationDetails

class ValidatePasswordAction(private val activity: AuthenticationActivity, private val details: RegistrationDetails) : () -> Unit {
    override fun invoke() {
        RegistrationService.registerUser(activity, details)
    }
}
