/*
 * Marks the email check as done but unverified, using the error_generic string from the
 * Application context as its message.
 */
package com.selrofen.enterprise.newonboarding

import android.app.Application
import com.selrofen.enterprise.R

internal class CheckEmailStatusContextErrorUpdate(
    private val context: Application
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(state: NewOnboardingState) = state.copy(
        checkEmailStatus = CheckEmailStatusDone(
            isEmailVerified = false,
            errorMessage = context.getString(R.string.error_generic)
        )
    )
}
