/*
 * Action to send an ATO code, with flags for email mode and for generating a new code.
 */
package com.selrofen.enterprise.newonboarding

class ActionSendATOCode(
    val emailMode: Boolean,
    val generateNewCode: Boolean
) : NewOnboardingActionEvent()
