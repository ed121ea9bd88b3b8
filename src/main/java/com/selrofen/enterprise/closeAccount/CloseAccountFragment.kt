/*
 * Confirms closing the account with the user's password and then reacts to the server's result.
 * Clicking the close button checks the password locally. On a match it sends a registration
 * request flagged to terminate the account; otherwise it marks the password field with an error,
 * which clears on the next edit. The reasons for leaving arrive as a string list in the arguments
 * and are read only after termination succeeds. The fragment subscribes itself through App between
 * onStart and onStop to receive RegistrationService events.
 */
package com.selrofen.enterprise.closeAccount

import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.BulletSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.lanbetro.networking.requests.RegistrationService
import com.lanbetro.registration.RegistrationDetails
import com.lanbetro.selrofen.SelrofenAPICode
import com.lanbetro.selrofen.SelrofenSession
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.customviews.SelrofenTextButton
import com.selrofen.enterprise.util.AppResetReason
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.enterprise.views.SecureTextInputLayout
import com.selrofen.session.PasswordAuth
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class CloseAccountFragment : BaseFragment() {

    companion object {
        /**
         * Argument key for the reasons list. newInstance writes it, and onTerminateAccountEvent
         * reads it back, using an empty list when it is absent.
         */
        private const val EXTRA_REASONS_TO_LEAVE = "reasonsUserSelectedToTerminateAccount"

        @JvmStatic
        fun newInstance(reasonsToLeave: ArrayList<String>) = CloseAccountFragment().apply {
            arguments = Bundle().apply { putStringArrayList(EXTRA_REASONS_TO_LEAVE, reasonsToLeave) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_close_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val deleteInfo = requireView().findViewById<TextView>(R.id.deleteAccountInfoText)
        // Each of the three info texts is shown as one bulleted paragraph through setText.
        setText(deleteInfo, R.string.close_account_show_delete_account_information_text)

        val deleteMessageHistory = requireView().findViewById<TextView>(R.id.deleteMessageHistoryText)
        setText(deleteMessageHistory, R.string.close_account_show_delete_message_history_text)

        val deleteNetworkHistory = requireView().findViewById<TextView>(R.id.deleteNetworkHistoryText)
        setText(deleteNetworkHistory, R.string.close_account_show_remove_from_network_text)

        requireView().findViewById<AppCompatEditText>(R.id.passwordInput).apply {
            this.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // Any edit hides a previous wrong-password error. The layout is looked up again on
                // every change.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    requireView().findViewById<SecureTextInputLayout>(R.id.passwordLayout).isErrorEnabled = false
                }
            })
        }

        requireView().findViewById<Button>(R.id.closeAccountButton)
            .setOnClickListener {
                val password = requireView().findViewById<AppCompatEditText>(R.id.passwordInput).text.toString()
                // The password is checked locally before any request. On a mismatch nothing is
                // sent.
                val authenticationSucceeded: Boolean = App.appContext.sessionManager.authenticateUserLocal(PasswordAuth(password))
                if (authenticationSucceeded) {
                    // The username is null when there is no active session and is passed to the
                    // builder as is.
                    val username = SelrofenSession.getActiveSession()?.username
                    // authentication succeeded, terminate the account.
                    val registrationDetails = RegistrationDetails.Builder()
                        .setUsername(username)
                        .setPassword(password)
                        .setSync(true)
                        .setTerminateAccount(true)
                        .useDebugTag(false)
                        .build()
                    // The outcome is handled in onTerminateAccountEvent, which acts only on events
                    // whose details carry the terminate flag set above.
                    RegistrationService.registerUser(context, registrationDetails)
                } else {
                    //authentication failed
                    requireView().findViewById<SecureTextInputLayout>(R.id.passwordLayout).isErrorEnabled = true
                    requireView().findViewById<SecureTextInputLayout>(R.id.passwordLayout)
                        .error = getText(R.string.close_account_show_enter_password_error_message)
                }
            }
        // Cancel finishes the whole host activity, not just this fragment.
        requireView().findViewById<SelrofenTextButton>(R.id.cancelButton).setOnClickListener {
            // Close flow
            requireActivity().finish()
        }

        // Hides the keypad when focus leaves the password input
        hideKeyboardOnFocusChange(requireView().findViewById(R.id.passwordInput))
    }

    /**
     * Replaces the view's text with the string resource, wrapped in one bullet span coloured by
     * the theme attribute primary_1.
     */
    private fun setText(deleteInfo: TextView, deleteInfoStringResource: Int) {
        val deleteInfoText = SpannableStringBuilder()

        val accentColor = ViewUtil.getAttributeColor(requireContext(), R.attr.primary_1)
        // The first BulletSpan argument is the gap width. SPAN_EXCLUSIVE_EXCLUSIVE stops the span
        // from growing when text is inserted at its edges.
        deleteInfoText.append(resources.getString(deleteInfoStringResource), BulletSpan(11, accentColor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        deleteInfo.text = deleteInfoText
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unsubscribe in onStop, so events are received only while the fragment is
        // started.
        App.subscribe(this)
    }

    override fun onStop() {
        super.onStop()
        App.unsubscribe(this)
    }

    @Subscribe
    fun onTerminateAccountEvent(event: RegistrationService.Event) {
        // must check this is to terminate the account.
        if (event.details.isTerminateAccount) {
            // The UI work is posted through runOnUiThread, so it runs on the main thread whichever
            // thread delivers the event.
            runOnUiThread {
                dismissProgressDialog()
                // On success the reasons are logged first, then the app is reset as an end-user
                // action with USER_TERMINATED_ACCOUNT.
                if (event.success) {
                    // Get the list of reasons the user selected, to log them once the account has been terminated.
                    val reasonsUserSelectedToTerminateAccount = arguments?.getStringArrayList(EXTRA_REASONS_TO_LEAVE) ?: listOf()

                    // log each reason for leaving
                    if (reasonsUserSelectedToTerminateAccount.isNotEmpty()) {
                        // Each reason string is used directly as the analytics event name.
                        reasonsUserSelectedToTerminateAccount.forEach { reason ->
                            SelrofenAnalytics.logEvent(reason)
                        }
                    }

                    (requireContext().applicationContext as App)
                        .resetApp(
                            AppResetReason.USER_TERMINATED_ACCOUNT,
                            isEndUserTriggered = true
                        )
                } else {
                    // API codes 69 and 68 get a dedicated title and the API code's own message
                    if (event.apiCode?.value == SelrofenAPICode.TERMINATE_REJECTED_BILLING || event.apiCode?.value == SelrofenAPICode.TERMINATE_REJECTED_SINGLE_ADMIN) {
                        showTerminationErrorDialog(getString(R.string.close_account_account_termination_fail_dialog_title),
                            event.apiCode.toString(context))
                        // Logs both the numeric code and its string form.
                        Timber.d("TerminateAccountEvent:${event.apiCode.value}:apiCode to string ${event.apiCode.toString(context)}")
                    } else {
                        // any other server error should pass the error message to the user
                        showTerminationErrorDialog(getString(R.string.dialog_title_error), event.errorMessage)
                    }
                }
            }
        }
    }

    private fun showTerminationErrorDialog(dialogTitle: String, dialogMessage: String) {
        // The alert has a single OK button whose handler only dismisses the dialog.
        showAlert(dialogTitle, dialogMessage, true, getString(R.string.dialog_button_ok), { dialog, _ -> dialog.dismiss() })
    }
}
