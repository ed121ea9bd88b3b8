/*
 * Onboarding action carrying the user details used for legacy provisioning.
 */
package com.selrofen.enterprise.newonboarding

import com.lanbetro.registration.ProvisionUserDetails

class ActionProvisionLegacy(val details: ProvisionUserDetails) : NewOnboardingActionEvent()
