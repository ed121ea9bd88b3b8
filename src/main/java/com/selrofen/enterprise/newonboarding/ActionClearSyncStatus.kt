/*
 * Onboarding action event with no data, named for clearing the sync status.
 */
package com.selrofen.enterprise.newonboarding

class ActionClearSyncStatus : NewOnboardingActionEvent()
