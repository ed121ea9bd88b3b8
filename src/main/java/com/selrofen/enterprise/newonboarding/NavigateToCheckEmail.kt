/*
 * Navigation event to the check-email step; every field has an empty or false default.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToCheckEmail(
    val email: String = "",
    val isSSO: Boolean = false,
    val isForgotPassword: Boolean = false,
    val inviteCode: String = "",
    val companyId: String = "",
    val transactionId: String = ""
) : NewOnboardingNavigationEvent()
