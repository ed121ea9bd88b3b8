/*
 * Declares an OIDC login flow whose outcomes arrive as OIDCResult values through the Observable
 * from subscribe, not as return values.
 */
package com.selrofen.registration.oidc

import android.content.Intent

import io.reactivex.rxjava3.core.Observable

interface OIDCProvider {
    fun subscribe(): Observable<OIDCResult>
    fun login(oidcRequest: OIDCRequest)
    fun retrieveNetworkConfiguration(networkID: String, appRedirectUri: String, loginHint: String? = null)
    fun processLoginResults(data: Intent)
}
