/*
 * Onboarding action event with no data, named for clearing the account status.
 */
package com.selrofen.enterprise.newonboarding

class ActionClearAccountStatus : NewOnboardingActionEvent()
