/*
 * Holds the state of an onboarding email check, including mode, checked email, error flags,
 * loading, invite code and ids; defaults describe a fresh start with no errors.
 */
package com.selrofen.enterprise.newonboarding.checkemail

/**
 * Only mode is a var and can be reassigned in place; every other field changes through copy().
 */
data class OnboardingCheckEmailState(
    var mode: MODE = MODE.EMAIL_VERIFY_MODE,
    val checkedEmail: String = "",
    val checkEmailError: String? = null,
    val resetRegistrationOnError: Boolean = false,
    val showPasswordChangeError: Boolean = false,
    val showErrorAsDialog: Boolean = false,
    val isServerError: Boolean = false,
    val loading: Boolean = false,
    val checkInviteCode: String? = null,
    val companyId: String = "",
    val transactionIds: List<String> = listOf(),
    val checkingEmailIsVerified: Boolean = false
)
