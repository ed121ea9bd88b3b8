/*
 * Moves the state into SSO authorization. ssoStatus keeps the email, company id, user state and
 * signup flag for use after the browser step. A navigation event carrying the authentication
 * intent, the available browsers and the auth data is queued for the activity.
 */
package com.selrofen.enterprise.newonboarding

import android.content.Intent
import com.selrofen.networking.model.UserState
import com.selrofen.registration.SSOAuthorizationResponse

internal class AuthenticateSSOUserSuccessUpdate(
    private val email: String,
    private val companyId: String,
    private val userState: UserState,
    private val signupMode: Boolean,
    private val authenticationIntent: Intent,
    private val response: SSOAuthorizationResponse
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(state: NewOnboardingState) = state.copy(
        ssoStatus = SSOStatusAuthorizing(
            email = email,
            companyId = companyId,
            userState = userState,
            signupMode = signupMode
        ),
        activityEvents = state.activityEvents + NavigateToSSOAuthentication(
            authorizationIntent = authenticationIntent,
            browserInfo = response.availableBrowsers,
            authData = response.authData
        )
    )
}
