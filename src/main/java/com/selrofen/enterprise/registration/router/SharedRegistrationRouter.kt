/*
 * Declares shared navigation calls; routeToLogin defaults to non-SSO login.
 */
package com.selrofen.enterprise.registration.router

interface SharedRegistrationRouter {

    fun reset()

    fun routeToLogin(useSSO: Boolean = false)

    fun routeToAccountResetConfirmation()

    val isTablet: Boolean
}
