/*
 * Data-free processing state among the recovery statuses.
 */
package com.selrofen.enterprise.newonboarding

class RecoveryProcessing : OnboardingRecoveryStatus()
