/*
 * Onboarding action event with no data, named for clearing the register status.
 */
package com.selrofen.enterprise.newonboarding

class ActionClearRegisterStatus : NewOnboardingActionEvent()
