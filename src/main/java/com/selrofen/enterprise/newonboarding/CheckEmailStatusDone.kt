/*
 * Final check-email result: a verification flag plus an optional transaction ID, invite code or
 * error.
 */
package com.selrofen.enterprise.newonboarding

class CheckEmailStatusDone(
    val isEmailVerified: Boolean = false,
    val transactionId: String? = null,
    val inviteCode: String? = null,
    val errorMessage: String? = null
) : OnboardingCheckEmailStatus()
