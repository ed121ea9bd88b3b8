/*
 * Action to start an email session for an email and its user state.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.networking.model.UserState

class ActionStartEmailSession(
    val email: String,
    val userState: UserState
) : NewOnboardingActionEvent()
