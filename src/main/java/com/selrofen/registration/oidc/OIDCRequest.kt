/*
 * Bundles the parameters for one OIDC login passed to OIDCProvider.login. Issuer, client ID,
 * network ID and app redirect URI are required, and every other field defaults to null.
 */
package com.selrofen.registration.oidc

data class OIDCRequest(val issuer: String,
                       val clientID: String,
                       val networkID: String,
                       val appRedirectURI: String,
                       val webRedirectURI: String? = null,
                       val clientSecret: String? = null,
                       val scopes: String? = null,
                       val usernameField: String? = null,
                       val extraAuthParams: Map<String, String>? = null,
                       val loginHint: String? = null)
