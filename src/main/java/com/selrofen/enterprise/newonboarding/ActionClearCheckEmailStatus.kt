/*
 * Onboarding action event with no data, named for clearing the email check status.
 */
package com.selrofen.enterprise.newonboarding

class ActionClearCheckEmailStatus : NewOnboardingActionEvent()
