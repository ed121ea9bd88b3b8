/*
 * Sealed base type for register-user statuses, giving a closed set.
 */
package com.selrofen.enterprise.newonboarding

sealed class OnboardingRegisterUserStatus
