/*
 * Data-free idle state among the legacy provisioning statuses.
 */
package com.selrofen.enterprise.newonboarding

class ProvisionLegacyStatusIdle : OnboardingProvisionLegacyStatus()
