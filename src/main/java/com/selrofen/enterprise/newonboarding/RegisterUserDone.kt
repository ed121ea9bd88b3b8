/*
 * Final registration status bundling flags for follow-up dialogs and flows with error and network
 * details.
 */
package com.selrofen.enterprise.newonboarding

/**
 * Every field has a default, so callers set only what applies; the attempt counts default to -1,
 * not zero.
 */
class RegisterUserDone(
    val loginFailed: Boolean = false,
    val passwordChange: Boolean = false,
    val errorMessage: String? = null,
    val registrationTimedOut: Boolean = false,
    val showRegisteredOtherNetworkDialog: Boolean = false,
    val showMaxPasswordAttemptsReachedDialog: Boolean = false,
    val showSuspendAttemptsRemainingAndResetAttemptsRemainingDialog: Boolean = false,
    val showInvalidAttemptsBeforeLockoutDialog: Boolean = false,
    val showInvalidAttemptsBeforeResetDialog: Boolean = false,
    val networkInvitePending: Boolean = false,
    val showDashboardFlow: Boolean = false,
    val currentNetworkID: String? = null,
    val currentNetwork: String? = null,
    val showAtoFlow: Boolean = false,
    val lockoutAttempts: Int = -1,
    val retryAttempts: Int = -1
) : OnboardingRegisterUserStatus()
