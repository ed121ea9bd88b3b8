/*
 * Data-free idle state among the recovery statuses.
 */
package com.selrofen.enterprise.newonboarding

class RecoveryIdle : OnboardingRecoveryStatus()
