/*
 * Onboarding action event with no data, named for resetting the master key.
 */
package com.selrofen.enterprise.newonboarding

class ActionResetMasterKey : NewOnboardingActionEvent()
