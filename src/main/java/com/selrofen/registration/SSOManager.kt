/*
 * Defines the SSO contract. authenticateUser produces the authorization Intent and related data.
 * submitAuthenticationResult turns a possibly null result Intent into login tokens. decodeJWTToken
 * is a default helper that reads a token's payload segment as JSON.
 */
package com.selrofen.registration

import android.content.Intent

import com.selrofen.utils.Base64Utils

import io.reactivex.rxjava3.core.Single

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

interface SSOManager {

    companion object {
        const val OIDC_SCOPES_DEFAULTS = "openid offline_access profile email"
        const val JWT_TOKEN_USERNAME_FIELD_DEFAULT = "email"
    }

    fun authenticateUser(request: SSOAuthorizationRequest, loginHint: String? = null): Single<SSOAuthorizationResponse>
    fun submitAuthenticationResult(result: Intent?): Single<SSOLoginResponse>

    @Throws(JSONException::class)
    fun decodeJWTToken(token: String?): JSONObject? {
        if (token == null) return null

        // The payload is the second dot-separated segment of the token
        val parts = token.split('.')
        // A token with fewer than two segments gives null rather than an exception. For example,
        // "abc" splits into one part.
        if (parts.size < 2) return null;

        // If the decoded payload is not valid JSON, JSONObject throws the declared JSONException.
        val decodedString = String(Base64Utils.fromBase64(parts[1]), Charsets.UTF_8)
        Timber.d("Decoded json: $decodedString")
        return JSONObject(decodedString)
    }

}
