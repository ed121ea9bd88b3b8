package com.selrofen.enterprise.newonboarding.welcome

/**
 * State of the welcome screen: the email typed, its error (inline, or as a dialog for server
 * errors), loading while the account status is checked, and which dialog or sheet is up.
 */
data class OnboardingWelcomeState(
    val email: String = "",
    val emailError: String? = null,
    val showErrorAsDialog: Boolean = false,
    val isServerError: Boolean = false,
    val loading: Boolean = false,
    val showTerminationDialog: Boolean = false,
    val showSignUpBottomSheet: Boolean = false
)
