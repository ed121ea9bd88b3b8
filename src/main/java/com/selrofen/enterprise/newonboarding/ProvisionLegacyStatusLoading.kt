/*
 * Data-free loading state among the legacy provisioning statuses.
 */
package com.selrofen.enterprise.newonboarding

class ProvisionLegacyStatusLoading : OnboardingProvisionLegacyStatus()
