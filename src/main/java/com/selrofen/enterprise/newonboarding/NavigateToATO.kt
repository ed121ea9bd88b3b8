/*
 * Navigation event that carries an email, a password and an email-mode flag, all required.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToATO(
    val email: String,
    val password: String,
    val isEmailMode: Boolean
) : NewOnboardingNavigationEvent()
