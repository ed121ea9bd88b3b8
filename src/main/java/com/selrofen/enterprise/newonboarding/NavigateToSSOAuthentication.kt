/*
 * SSO navigation event bundling an Android Intent, a list of BrowserInfo and the SSOAuthData; all
 * three are vals, so they cannot be reassigned.
 */
package com.selrofen.enterprise.newonboarding

import android.content.Intent

import com.selrofen.registration.BrowserInfo
import com.selrofen.registration.oidc.SSOAuthData

class NavigateToSSOAuthentication(
    val authorizationIntent: Intent,
    val browserInfo: List<BrowserInfo>,
    val authData: SSOAuthData
) : NewOnboardingNavigationEvent()
