/*
 * Relays each OIDCResult it receives to the activity's handleSSOResult without changing it.
 */
package com.selrofen.enterprise.registration

import com.selrofen.registration.oidc.OIDCResult

class SsoResultHandler(private val activity: AuthenticationActivity) : (OIDCResult) -> Unit {
    override fun invoke(result: OIDCResult) {
        activity.handleSSOResult(result)
    }
}
