/*
 * Backs the password-creation screen of onboarding: it reads the email, password rules and
 * forgot-password mode from the launch bundle into state, and tracks typed text and error fields.
 * On continue it checks the password against those rules and, if they pass, logs an analytics
 * event and emits a registration action. The registration result arrives through the parent
 * onboarding state, and that handler picks a navigation event or an error state. Every change goes
 * through updateState inside viewModelScope coroutines, so handlers read currentState as it was
 * left by earlier updates.
 */
package com.selrofen.enterprise.newonboarding.createpassword

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.viewModelScope

import com.lanbetro.SelrofenCore
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.ActionClearRegisterStatus
import com.selrofen.enterprise.newonboarding.ActionRegisterNewUserLegacy
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NavigateBack
import com.selrofen.enterprise.newonboarding.NavigateToATO
import com.selrofen.enterprise.newonboarding.NavigateToDashboard
import com.selrofen.enterprise.newonboarding.NavigateToJoinNetwork
import com.selrofen.enterprise.newonboarding.NavigateToWelcome
import com.selrofen.enterprise.newonboarding.NewOnboardingState
import com.selrofen.enterprise.newonboarding.RegisterUserDone
import com.selrofen.registration.model.PasswordRequirements

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * bgDispatcher defaults to Dispatchers.IO and is passed to the base class along with a default
 * OnboardingCreatePasswordState.
 */
class OnboardingCreatePasswordViewModel @JvmOverloads constructor(
    app: Application,
    bgDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseNewOnboardingViewModel<OnboardingCreatePasswordState>(app, OnboardingCreatePasswordState(), bgDispatcher) {

    /**
     * Bundle keys that the launching screen must use for the values read in onInitialize.
     */
    companion object {
        const val EMAIL_ARG = "EmailArg"
        const val PASSWORD_REQUIREMENTS = "PasswordRequirements"
        const val IS_FORGOT_PASSWORD_ARG = "IsForgotPasswordArg"
    }

    override fun onInitialize(bundle: Bundle?) {
        super.onInitialize(bundle)

        // A null bundle or a missing key leaves the email empty, with default password rules and
        // forgot-password mode off.
        val passedInUsername = bundle?.getString(EMAIL_ARG) ?: ""
        val requirements: PasswordRequirements = bundle?.getParcelable(PASSWORD_REQUIREMENTS) ?: PasswordRequirements()
        val isForgotPasswordMode = bundle?.getBoolean(IS_FORGOT_PASSWORD_ARG) ?: false

        // Builds a fresh state rather than copying, so any earlier field values are replaced by
        // defaults apart from these three.
        viewModelScope.launch {
            updateState {
                OnboardingCreatePasswordState(
                    email = passedInUsername,
                    passwordRequirements = requirements,
                    isForgotPasswordMode = isForgotPasswordMode
                )
            }
        }
    }

    /**
     * Takes in a password and updates the password view state accordingly.
     *
     * @param password password string
     */
    fun onPasswordTextChange(password: String) {
        viewModelScope.launch {
            onUpdatePasswordState(password)
        }
    }

    /**
     * Takes in confirm password and updates the confirm password view state accordingly.
     *
     * @param confirmPassword confirmPassword string
     */
    fun onPasswordConfirmTextChange(confirmPassword: String) {
        viewModelScope.launch {
            onUpdateConfirmPasswordState(confirmPassword)
        }
    }

    /**
     * Takes password and confirm password, if conditions met then requests
     * user registration, otherwise update error state
     *
     * @param password password string
     * @param confirmPassword confirmPassword string
     */
    fun onContinueClicked(password: String, confirmPassword: String) {
        // Validation and the resulting action run in one coroutine, after loading is set and every
        // error and network error is cleared.
        viewModelScope.launch {
            onLoadingState()
            val app = getApplication<Application>()

            // Rules come from state, so they are whatever onInitialize stored, or the defaults if
            // no bundle was given.
            val requirements = currentState.passwordRequirements
            var passwordError: String? = null
            var passwordConfirmError: String? = null

            var uppercaseCount = 0
            var lowercaseCount = 0
            var numberCount = 0
            var symbolsCount = 0

            if (password.isNotEmpty()) {
                // Each character lands in at most one bucket, tested in this order. Whitespace
                // counts in none, and any other non-letter, non-digit character counts as a
                // symbol, so "Ab1!" gives 1, 1, 1, 1.
                password.forEach { char ->
                    when {
                        char.isUpperCase() -> uppercaseCount++
                        char.isLowerCase() -> lowercaseCount++
                        char.isDigit() -> numberCount++
                        !char.isWhitespace() -> symbolsCount++
                    }
                }
            }

            // Checks stop at the first failing rule, so only one message is shown. Example:
            // minLength 8, uppercase 1 and "abcdefg1" passes the length check but fails uppercase,
            // giving the uppercase message.
            if (password.isEmpty() || password.length < requirements.minLength) {
                passwordError = app.getString(
                    R.string.newonboarding_create_password_minimal_character_error,
                    requirements.minLength
                )
            } else if (requirements.uppercase > 0 && uppercaseCount < requirements.uppercase) {
                passwordError = app.getString(
                    R.string.password_requirements_uppercase,
                    requirements.uppercase
                )
            } else if (requirements.lowercase > 0 && lowercaseCount < requirements.lowercase) {
                passwordError = app.getString(
                    R.string.password_requirements_lowercase,
                    requirements.lowercase
                )
            } else if (requirements.numbers > 0 && numberCount < requirements.numbers) {
                passwordError = app.getString(
                    R.string.password_requirements_numbers,
                    requirements.numbers
                )
            } else if (requirements.symbols > 0 && symbolsCount < requirements.symbols) {
                passwordError = app.getString(
                    R.string.password_requirements_symbols,
                    requirements.symbols
                )
            } else if (confirmPassword.isEmpty() || confirmPassword != password) {
                // The confirm field is compared only once the password meets every rule, and an
                // empty confirm value counts as a mismatch.
                passwordConfirmError = app.getString(R.string.newonboarding_create_password_mismatch_error)
            }

            // Both errors must be null or blank before registration is requested. Loading stays
            // true here until the parent reports a result.
            if (passwordError.isNullOrBlank() && passwordConfirmError.isNullOrBlank()) {
                val eventName = app.getString(R.string.countly_aws_onboarding_nonsso_user_create_password_cta)
                SelrofenAnalytics.logEvent(eventName)
                // Only the password and mode go into the action, and the email is not part of it.
                emitNewEvent(
                    ActionRegisterNewUserLegacy(
                        password,
                        currentState.isForgotPasswordMode
                    )
                )
            } else {
                // On failure loading is cleared and only the failing field's message is set. The
                // other field stays null from onLoadingState.
                updateState {
                    it.copy(
                        passwordError = passwordError,
                        passwordConfirmError = passwordConfirmError,
                        loading = false
                    )
                }
            }
        }
    }

    /**
     * Updates the password view state.
     *
     * @param password password string
     */
    private suspend fun onUpdatePasswordState(password: String) {
        // Typing in the password field clears its error but leaves any confirm error in place.
        updateState {
            it.copy(password = password, passwordError = null, loading = false)
        }
    }

    /**
     * Updates the confirm password view state.
     *
     * @param confirmPassword confirm password string
     */
    private suspend fun onUpdateConfirmPasswordState(confirmPassword: String) {
        updateState {
            // Typing clears the confirm error and loading flag, but any password error is kept.
            it.copy(confirmPassword = confirmPassword, passwordConfirmError = null, loading = false)
        }
    }


    /**
     * Updates the idle view state.
     */
    private suspend fun onIdleState() =
        updateState {
            // Resets all three error fields and loading, but leaves the entered text and dialog
            // flags unchanged.
            it.copy(
                passwordError = null,
                passwordConfirmError = null,
                networkError = null,
                loading = false
            )
        }

    /**
     * Updates the loading view state.
     */
    private suspend fun onLoadingState() =
        updateState {
            // Clears every error before a new attempt so old messages are not shown while loading.
            it.copy(
                passwordError = null,
                passwordConfirmError = null,
                networkError = null,
                loading = true
            )
        }

    /**
     * Updates the error view state
     */
    private suspend fun onErrorState(errorMessage: String) =
        updateState {
            // Puts a registration error message under the password field and clears the other
            // error fields.
            it.copy(
                passwordError = errorMessage,
                passwordConfirmError = null,
                networkError = null,
                loading = false
            )
        }

    /**
     * Points SelrofenCore at a fixed server URL, then navigates back to the welcome screen.
     */
    fun resetRegistration() {
        viewModelScope.launch {
            SelrofenCore.updateServerUrl("https://gateway.example")
            emitNewEvent(NavigateBack(NavigateToWelcome()))
        }
    }

    fun enablePasswordToggle() {
        viewModelScope.launch {
            updateState {
                // Flips the flag on each call, so two calls restore the previous value.
                it.copy(isEndIconPressed = !it.isEndIconPressed)
            }
        }
    }

    /**
     * Selects registerUserStatus as the part of the parent onboarding state that this model reads.
     */
    override fun reduceParentState(state: NewOnboardingState): Any? = state.registerUserStatus
    override suspend fun onParentViewStateChange(state: NewOnboardingState) {
        // Only a RegisterUserDone status is handled. For it a clear-status action is emitted
        // before the result is processed.
        when (state.registerUserStatus) {
            is RegisterUserDone -> {
                emitNewEvent(ActionClearRegisterStatus())
            }
            else -> {
                // Any other status, null included, is logged and ignored with no state change.
                Timber.d("Ignoring registerUserStatus: ${state.registerUserStatus}")
                return
            }
        }

        // Reaching here means the status is RegisterUserDone, so its fields can be read below.
        val app = getApplication<Application>()
        val loginMethodEventName = app.getString(R.string.countly_aws_onboarding_user_hits_sign_in_after_entering_work_email_on_the_main_landing_page)
        SelrofenAnalytics.logEvent(loginMethodEventName, getUserTypeInfo())

        val event = state.registerUserStatus
        // Branches are checked in order and the first match wins. A pending invite needs both
        // network ID and network to be present, or the later branches are tried.
        if (event.networkInvitePending && event.currentNetworkID != null && event.currentNetwork != null) {
            emitNewEvent(
                NavigateToJoinNetwork(
                    currentState.email,
                    event.currentNetworkID,
                    event.currentNetwork,
                    event.showDashboardFlow
                )
            )
        } else if (event.showAtoFlow) {
            // Email and password are read from state and passed with false to the ATO navigation
            // after the state is reset to idle.
            val email = currentState.email
            val password = currentState.password
            onIdleState()
            emitNewEvent(NavigateToATO(email, password, false))
        } else if (event.showRegisteredOtherNetworkDialog) {
            // Shows the network error and sets the dialog flag from the event, which is true here.
            // Loading is cleared and the other error fields are left as they were.
            updateState {
                it.copy(
                    loading = false,
                    networkError = event.errorMessage,
                    showRegisteredOtherNetworkDialog = event.showRegisteredOtherNetworkDialog
                )
            }
        } else if (event.registrationTimedOut) {
            // Handled the same way as the dialog case, but sets the timeout flag.
            updateState {
                it.copy(
                    loading = false,
                    networkError = event.errorMessage,
                    registrationTimedOut = event.registrationTimedOut
                )
            }
        } else if (event.errorMessage != null) {
            // A message with no special flag is shown as a password error.
            onErrorState(event.errorMessage)
        } else {
            // No flags and no error means success: the state goes idle and the app navigates to
            // the dashboard.
            onIdleState()
            emitNewEvent(NavigateToDashboard())
        }
    }
}
