/*
 * Legacy ATO registration action holding an email, a password and an ATO string.
 */
package com.selrofen.enterprise.newonboarding

class ActionRegisterAtoUserLegacy(
    val email: String,
    val password: String,
    val ato: String
) : NewOnboardingActionEvent()
