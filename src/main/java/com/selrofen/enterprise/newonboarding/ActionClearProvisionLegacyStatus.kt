/*
 * Onboarding action event with no data, named for clearing the legacy provision status.
 */
package com.selrofen.enterprise.newonboarding

class ActionClearProvisionLegacyStatus : NewOnboardingActionEvent()
