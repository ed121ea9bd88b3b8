/*
 * Sealed base type for ATO send statuses, giving a closed set.
 */
package com.selrofen.enterprise.newonboarding

sealed class OnboardingATOSendStatus
