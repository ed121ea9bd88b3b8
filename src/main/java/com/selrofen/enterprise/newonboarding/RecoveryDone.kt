/*
 * Recovery result: resetAccount must be given, while passwordChange and errorMessage default.
 */
package com.selrofen.enterprise.newonboarding

class RecoveryDone(
    val resetAccount: Boolean, val passwordChange: Boolean = false, val errorMessage: String? = null
) : OnboardingRecoveryStatus()
