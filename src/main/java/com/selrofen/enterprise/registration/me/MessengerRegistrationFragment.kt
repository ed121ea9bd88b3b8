/*
 * Runs the messenger sign-up form, where a user picks a username and enters and confirms a
 * password. Each text change calls validateInputs, which sets the field errors, shows the check
 * marks and enables the create button. It also starts an asynchronous username lookup once the
 * username field loses focus. Lookup results are kept per lowercased username in usernameState, so
 * each name is looked up once. A failed registration reported through showError can mark the
 * submitted name TAKEN.
 */
package com.selrofen.enterprise.registration.me

import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.lanbetro.registration.RegistrationDetails
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.registration.BaseRegistrationFragment
import com.selrofen.enterprise.util.KTextWatcher
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange
import com.selrofen.networking.model.CheckAccountResponse
import com.selrofen.networking.model.UserState
import com.selrofen.util.logNetworkError
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.android.synthetic.main.fragment_registration_messenger_register.*
import timber.log.Timber

class MessengerRegistrationFragment : BaseRegistrationFragment() {
    /**
     * Maps a lowercased username to its last known state. clearUsernameChecking runs before every
     * CHECKING write, so at most one entry is CHECKING at a time.
     */
    private val usernameState = ConcurrentHashMap<String, UsernameState>()

    /**
     * The pending lookup subscription; kept so a newer check, a submit or onPause can dispose it.
     */
    private var usernameJob: Disposable? = null

    enum class UsernameState {
        CHECKING,
        TAKEN,
        AVAILABLE;
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_registration_messenger_register, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        usernameInput.filters =
            arrayOf(
                SelrofenEnterpriseUtil.getNoSpacesInputFilter(),
                InputFilter.LengthFilter(15)
            )
        usernameInput.addTextChangedListener(KTextWatcher().apply { afterTextChanged { validateInputs() } })
        choosePasswordInput.addTextChangedListener(KTextWatcher().apply { afterTextChanged { validateInputs() } })
        confirmPasswordInput.addTextChangedListener(KTextWatcher().apply { afterTextChanged { validateInputs() } })

        // Lets Done on the confirm field submit only when the button is enabled; returning true
        // consumes the action, and false leaves the default handling.
        val actionListenerCB: (v: TextView?, actionId: Int, event: KeyEvent?) -> Boolean = { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE && createAccountButton.isEnabled) {
                createAccountButton.performClick()
                true
            } else {
                false
            }
        }
        confirmPasswordInput.setOnEditorActionListener(actionListenerCB)

        createAccountButton.setOnClickListener { handleCreateAccountClicked() }

        hideKeyboardOnFocusChange(
            usernameInput,
            choosePasswordInput,
            confirmPasswordInput
        )
    }

    /**
     * Returns the username waiting on a lookup or on a registration attempt, or null if there is
     * none.
     */
    private fun getCurrentlyChecking(): String? {
        return usernameState.entries.firstOrNull { it.value == UsernameState.CHECKING }?.key
    }

    /**
     * When the message equals the apicode_6 string, the error is taken as a rejection of the
     * pending username. That name is marked TAKEN, the pending state is cleared, and the form is
     * revalidated, so the username field shows the taken error and the generic error text stays
     * blank.
     */
    override fun showError(errorMessage: String) {
        if (errorMessage == getString(R.string.apicode_6)) {
            getCurrentlyChecking()?.let { username ->
                usernameState[username] = UsernameState.TAKEN
            }
            clearUsernameChecking()

            validateInputs()

            errorText.text = null
        } else {
            errorText.text = errorMessage
            errorText.requestFocus()
            errorText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }

    override fun clearError() {
        errorText.text = null
    }

    /**
     * Rebuilds every field's error and check mark from scratch and sets the button's enabled
     * state. It runs after each edit, after each lookup result and on resume.
     */
    private fun validateInputs() {
        clearError()

        var validAll = true

        // Lowercased with a fixed locale, so "Alice" and "alice" share one map entry and one
        // lookup.
        val usernameText = usernameInput.text.toString().lowercase(Locale.ENGLISH)
        val isUsernameValid = validateUsername(usernameText)
        val isUsernameFocused = usernameInput.isFocused
        val isExisting = usernameState[usernameText] == UsernameState.TAKEN
        val isCheckingUsername = getCurrentlyChecking()

        // A lookup starts only after the user leaves the field. For example, typing "bob1" and
        // moving to the password field calls checkUsernameExist("bob1"). Refocusing the field
        // while a different name is pending cancels that check, so no stale result arrives
        // mid-edit.
        if (!isUsernameFocused && isUsernameValid && !usernameState.containsKey(usernameText) && isCheckingUsername != usernameText) {
            checkUsernameExist(usernameText)
        } else if (isUsernameFocused && isCheckingUsername != usernameText && isCheckingUsername != null) {
            clearUsernameChecking()
        }

        // A name that passes validateUsername but is not yet confirmed (CHECKING or not looked up)
        // still counts as valid here. Only a TAKEN result blocks the button.
        if (!isUsernameValid || isExisting) {
            validAll = false
            usernameInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            // Errors are checked in order: empty shows none, then taken, then a first character
            // that is not a letter, then too short, and finally special characters as the
            // fallback.
            usernameLayout.error = when {
                usernameText.isEmpty() -> null
                isExisting -> getString(R.string.registration_error_username_taken)
                !usernameText.first().isLetter() -> getString(R.string.registration_error_username_bad_prefix)
                usernameText.length < minimalUsernameLength ->
                    getString(R.string.registration_error_username_length_too_short, minimalUsernameLength)
                else -> getString(R.string.registration_error_username_has_special_characters)
            }
        } else {
            usernameInput.setCompoundDrawablesWithIntrinsicBounds(null, null, validCheckmark, null)
            usernameLayout.error = null
        }

        val choosePasswordText = choosePasswordInput.text.toString()
        val isPasswordValid = validatePassword(choosePasswordText, true)
        val isPasswordFocused = choosePasswordInput.isFocused

        if (!isPasswordValid) {
            validAll = false
            choosePasswordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            // The too-short message appears only once the field loses focus. While it has focus,
            // any existing error stays unchanged, so it does not flicker while the user types.
            choosePasswordLayout.error = when {
                choosePasswordText.isNotEmpty() && !isPasswordFocused -> getString(
                    R.string.registration_error_password_length_too_short,
                    8
                )
                choosePasswordText.isNotEmpty() -> choosePasswordLayout.error
                else -> null
            }
        } else {
            choosePasswordInput.setCompoundDrawablesWithIntrinsicBounds(null, null, validCheckmark, null)
            choosePasswordLayout.error = null
        }

        val confirmPasswordText = confirmPasswordInput.text.toString()
        // The confirm field is valid only if the first password is valid and both texts are
        // exactly equal.
        val isValidConfirmPassword =
            isPasswordValid && validatePassword(confirmPasswordText) && choosePasswordText == confirmPasswordText
        if (!isValidConfirmPassword) {
            validAll = false
            confirmPasswordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            confirmPasswordLayout.error =
                when {
                    confirmPasswordText.isNotEmpty() ->
                        getString(R.string.registration_error_confirm_password_does_not_match)
                    else -> null
                }
        } else {
            confirmPasswordInput.setCompoundDrawablesWithIntrinsicBounds(null, null, validCheckmark, null)
            confirmPasswordLayout.error = null
        }

        createAccountButton.isEnabled = validAll
    }

    /**
     * Submitting cancels any lookup, then marks the submitted name CHECKING. If registration later
     * fails with the apicode_6 message, showError can find that name through getCurrentlyChecking
     * and mark it TAKEN.
     */
    private fun handleCreateAccountClicked() {
        Timber.i("Create account button clicked")

        clearUsernameChecking()

        // Clear any previous errors
        clearError()

        // Build registration details and pass to registration subscriber
        val details = RegistrationDetails.Builder()
            .setNewUser(true)
            .setUsername(usernameInput.text.toString().lowercase(Locale.ENGLISH))
            .setPassword(choosePasswordInput.text.toString())
            .useDebugTag(false)
            .build()

        val username = details.username
        usernameState[username] = UsernameState.CHECKING

        registration.registerUserLegacy(details)
    }

    /**
     * Removes every CHECKING entry through the iterator, so settled AVAILABLE and TAKEN results
     * are kept. It then disposes the pending lookup, so its callbacks no longer fire.
     */
    private fun clearUsernameChecking() {
        with(usernameState.entries.iterator()) {
            while (hasNext()) {
                if (next().value == UsernameState.CHECKING) {
                    remove()
                }
            }
        }

        usernameJob?.let { job ->
            if (!job.isDisposed) {
                Timber.i("Canceling previous username check request")
                job.dispose()
            }
        }

        usernameJob = null
    }

    /**
     * Cancels any earlier lookup first, so only one is in flight. If no hash can be generated, it
     * returns before marking anything, and the name stays unchecked.
     */
    private fun checkUsernameExist(username: String) {
        clearUsernameChecking()

        Timber.i("Checking if username exists")

        val hashedUsername =
            App.appContext.cipher.generateUsernameHash(username) ?: return

        usernameState[username] = UsernameState.CHECKING

        // The lookup runs on the IO scheduler, and its results are delivered on the main thread,
        // where the views are updated.
        val jobSingle =
            registration.registrationManager.checkUserStatus(hashedUsername)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { checkAcctStateResponse ->
                        onCheckAccountSuccess(
                            username,
                            checkAcctStateResponse
                        )
                    },
                    { throwable -> onCheckAccountError(username, throwable) }
                )

        // Also handed to activeUIBag, so the subscription is tracked together with the other UI
        // work in the base class.
        activeUIBag.add(jobSingle)
        usernameJob = jobSingle
    }

    private fun onCheckAccountSuccess(username: String, checkAcctResponse: CheckAccountResponse) {
        clearUsernameChecking()
        Timber.i("Got username exist response: ${checkAcctResponse.userState != UserState.NOT_REGISTERED}")

        // Only NOT_REGISTERED counts as available; any other user state marks the name TAKEN.
        usernameState[username] = when (checkAcctResponse.userState) {
            UserState.NOT_REGISTERED -> UsernameState.AVAILABLE
            else -> UsernameState.TAKEN
        }

        validateInputs()
    }

    /**
     * A failed lookup marks the name AVAILABLE, so the button can still enable. A taken name is
     * then caught by the registration error in showError.
     */
    private fun onCheckAccountError(username: String, throwable: Throwable) {
        Timber.e("Error occurred while checking if a username exists")
        logNetworkError(throwable)

        clearUsernameChecking()
        usernameState[username] = UsernameState.AVAILABLE

        validateInputs()
    }

    /**
     * Drops a pending lookup while paused, leaving that name unchecked. onResume revalidates,
     * which starts the lookup again if the username field is not focused.
     */
    override fun onPause() {
        super.onPause()
        clearUsernameChecking()
    }

    override fun onResume() {
        super.onResume()
        validateInputs()
    }
}
