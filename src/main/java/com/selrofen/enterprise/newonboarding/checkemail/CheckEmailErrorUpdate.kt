/*
 * Stores the given error message, stops loading and marks the error for dialog display; the caller
 * decides whether registration resets on this error.
 */
package com.selrofen.enterprise.newonboarding.checkemail

internal class CheckEmailErrorUpdate(private val errorMessage: String, private val resetRegistration: Boolean) : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState =
        currentState.copy(
            checkEmailError = errorMessage,
            resetRegistrationOnError = resetRegistration,
            loading = false,
            showErrorAsDialog = true
        )
}
