/*
 * Passes each ProvisionUserService event from legacy user provisioning straight to the activity's
 * legacy provisioning handler, so the activity sees the event itself.
 */
package com.selrofen.enterprise.registration

import com.lanbetro.networking.requests.ProvisionUserService

internal class ProvisionUserLegacyResponseHandler(private val activity: RegistrationActivity) :
    (ProvisionUserService.Event) -> Unit {

    override fun invoke(status: ProvisionUserService.Event) {
        activity.handleProvisionUserLegacyResponse(status)
    }
}
