/*
 * Sealed base type for recovery statuses, giving a closed set.
 */
package com.selrofen.enterprise.newonboarding

sealed class OnboardingRecoveryStatus
