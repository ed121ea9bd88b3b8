/*
 * Onboarding action carrying a master key string, to be processed on handling.
 */
package com.selrofen.enterprise.newonboarding

class ActionProcessMasterKey(val key: String) : NewOnboardingActionEvent()
