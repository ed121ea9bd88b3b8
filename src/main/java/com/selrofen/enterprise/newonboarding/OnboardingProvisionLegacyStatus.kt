/*
 * Sealed base type for legacy provisioning statuses, giving a closed set.
 */
package com.selrofen.enterprise.newonboarding

sealed class OnboardingProvisionLegacyStatus
