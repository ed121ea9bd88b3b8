/*
 * Legacy new-user registration action with a password and a forgot-password flag.
 */
package com.selrofen.enterprise.newonboarding

class ActionRegisterNewUserLegacy(val password: String, val isForgotPassword: Boolean) : NewOnboardingActionEvent()
