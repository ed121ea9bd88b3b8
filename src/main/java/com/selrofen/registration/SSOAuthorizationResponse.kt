/*
 * Result of starting SSO authorization: the Intent to launch, the browsers offered, and the SSO
 * auth data.
 */
package com.selrofen.registration

import android.content.Intent

import com.selrofen.registration.oidc.SSOAuthData

data  class SSOAuthorizationResponse(
        val authorizationIntent: Intent,
        val availableBrowsers: List<BrowserInfo>,
        val authData: SSOAuthData
)
