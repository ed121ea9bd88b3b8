/*
 * Sealed base type for check-email statuses, giving a closed set.
 */
package com.selrofen.enterprise.newonboarding

sealed class OnboardingCheckEmailStatus
