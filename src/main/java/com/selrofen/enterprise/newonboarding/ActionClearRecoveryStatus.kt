/*
 * Onboarding action event with no data, named for clearing the recovery status.
 */
package com.selrofen.enterprise.newonboarding

class ActionClearRecoveryStatus : NewOnboardingActionEvent()
