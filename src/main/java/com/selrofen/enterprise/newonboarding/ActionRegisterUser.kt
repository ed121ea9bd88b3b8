/*
 * Registration action whose firstGuestLogin flag defaults to false when not given.
 */
package com.selrofen.enterprise.newonboarding

class ActionRegisterUser(val firstGuestLogin: Boolean = false) : NewOnboardingActionEvent()
