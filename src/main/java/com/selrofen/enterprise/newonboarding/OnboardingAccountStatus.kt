/*
 * Sealed base type for account statuses, giving a closed set.
 */
package com.selrofen.enterprise.newonboarding

sealed class OnboardingAccountStatus
