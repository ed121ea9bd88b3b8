/*
 * Onboarding action event with no data, named for clearing the ATO send status.
 */
package com.selrofen.enterprise.newonboarding

class ActionClearATOSendStatus : NewOnboardingActionEvent()
