/*
 * Wraps an SSO JSON payload and reads the authorization endpoint from configuration.discoveryDoc
 * and the top-level redirectUri on demand. The init block runs both reads, so a payload without
 * them fails at construction instead of at first use.
 */
package com.selrofen.registration.oidc

import org.json.JSONObject

class SSOAuthData(jsonString: String) {

    companion object {
        private const val FIELD_CONFIGURATION = "configuration"
        private const val FIELD_DISCOVERY_DOC = "discoveryDoc"
        private const val FIELD_AUTHORIZATION_ENDPOINT = "authorization_endpoint"
        private const val FIELD_REDIRECT_URI = "redirectUri"
    }

    private val json = JSONObject(jsonString)

    // Fail construction early if the required fields are absent
    init {
        domain()
        redirectUri()
    }

    private fun configuration(): JSONObject? {
        return json.getJSONObject(FIELD_CONFIGURATION)
    }

    private fun discoveryDoc(): JSONObject? {
        return configuration()?.getJSONObject(FIELD_DISCOVERY_DOC)
    }

    /**
     * Returns the whole authorization_endpoint value. For example,
     * {"configuration":{"discoveryDoc":{"authorization_endpoint":"x"}}} yields "x".
     */
    fun domain(): String {
        return discoveryDoc()?.getString(FIELD_AUTHORIZATION_ENDPOINT)
            ?: throw SSOAuthDataException("Missing authorization_endpoint")
    }

    fun redirectUri(): String {
        return json.getString(FIELD_REDIRECT_URI) ?: throw SSOAuthDataException("Missing redirectUri")
    }
}
