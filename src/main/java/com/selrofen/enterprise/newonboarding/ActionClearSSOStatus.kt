/*
 * Onboarding action event with no data, named for clearing the SSO status.
 */
package com.selrofen.enterprise.newonboarding

class ActionClearSSOStatus : NewOnboardingActionEvent()
