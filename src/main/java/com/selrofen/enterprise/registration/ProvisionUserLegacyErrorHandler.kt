/*
 * Routes failures of legacy user provisioning to the activity's shared handleError.
 */
package com.selrofen.enterprise.registration

internal class ProvisionUserLegacyErrorHandler(private val activity: RegistrationActivity) :
    (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.handleError(error)
    }
}
