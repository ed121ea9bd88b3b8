/*
 * Shows the sign-in entry screen: an email field, separate email and SSO continue buttons, version
 * text, and an optional account-termination success alert. Each edit clears the field error and
 * revalidates the text. Both buttons are enabled, and a checkmark is shown, only when the text is
 * a well-formed address. A button tap logs an analytics event, then passes the lowercased field
 * text and an SSO flag to the host through Callback. Arguments written by create() prefill the
 * username and request the alert.
 */
package com.selrofen.enterprise.registration.refactor.ui.pro

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.customviews.CenteredTitleToolbar
import com.selrofen.enterprise.util.KTextWatcher
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.views.SecureTextInputLayout

class ProLaunchFragmentV2 : BaseFragment() {
    /**
     * Lazy, so context!! is evaluated on the first valid email, after the fragment is attached,
     * not at construction.
     */
    private val validCheckmark: Drawable by lazy {
        ViewUtil.getDrawable(
            context!!,
            R.drawable.ic_check_mark,
            R.color.registration_color_accent
        )
    }

    /**
     * Stays null when the host does not implement Callback. Button taps then only hide the
     * keyboard and log the event.
     */
    private var callback: Callback? = null

    companion object {
        private const val EXTRA_USERNAME = "username"

        private const val SHOW_TERMINATION_DIALOG = "SHOW_TERMINATION_DIALOG"

        /**
         * Both values go into arguments so they survive fragment recreation. A null username
         * leaves the field as inflated, because the getString(...)?.let below skips it.
         */
        fun create(username: String? = null, showTerminationDialog: Boolean = false): ProLaunchFragmentV2 {
            return ProLaunchFragmentV2().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_USERNAME, username)
                    putBoolean(SHOW_TERMINATION_DIALOG, showTerminationDialog)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pro_launch_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActivityToolbar(requireView().findViewById<CenteredTitleToolbar>(R.id.toolbar))?.title = getString(R.string.registration_title_welcome)

        requireView().findViewById<TextView>(R.id.welcomeText).text =
            getString(R.string.dashboard_welcome_to_selrofen, getString(R.string.app_name))
        // Assigning a new array replaces any filters set on the field before.
        requireView().findViewById<AppCompatEditText>(R.id.emailInput).filters = arrayOf(SelrofenEnterpriseUtil.getNoSpacesInputFilter())

        requireView().findViewById<AppCompatEditText>(R.id.emailInput).apply {
            val watcher = KTextWatcher()
            // Runs after every edit. Because the watcher is attached before the prefill at 152,
            // that setText is validated here too.
            watcher.afterTextChanged {
                clearError()
                validateEmail(it!!.toString())
            }

            addTextChangedListener(watcher)
            hideKeyboardOnFocusChange()
        }

        requireView().findViewById<Button>(R.id.emailLoginButton).apply {
            setOnClickListener {
                dismissKeyboard()
                val eventName = getString(R.string.countly_registration_v2_continue_with_email)
                SelrofenAnalytics.logEvent(eventName)
                // Sends the field's current text, lowercased with Kotlin's locale-invariant
                // lowercase(), with sso = false.
                callback?.onSignInClicked(requireView().findViewById<AppCompatEditText>(R.id.emailInput).text.toString().lowercase(), false)
            }
        }
        requireView().findViewById<Button>(R.id.ssoLoginButton).apply {
            setOnClickListener {
                dismissKeyboard()
                val eventName = getString(R.string.countly_registration_v2_new_sso)
                SelrofenAnalytics.logEvent(eventName)
                // Same path as the email button, but with sso = true.
                callback?.onSignInClicked(requireView().findViewById<AppCompatEditText>(R.id.emailInput).text.toString().lowercase(), true)
            }
        }

        requireView().findViewById<TextView>(R.id.versionText).text = SelrofenEnterpriseUtil.getVersionAndCode(context)

        arguments?.getString(EXTRA_USERNAME)?.let { requireView().findViewById<AppCompatEditText>(R.id.emailInput).setText(it) }

        // Show username validity state
        if (savedInstanceState == null && requireView().findViewById<AppCompatEditText>(R.id.emailInput).text?.isEmpty() == false) {
            // Only on first creation with a non-empty field. An empty field is left unvalidated
            // here, so no checkmark is set.
            validateEmail(requireView().findViewById<AppCompatEditText>(R.id.emailInput).text.toString())
        }

        // isTablet comes from BaseFragment. On tablets the icon is hidden and the root background
        // is cleared.
        if (isTablet) {
            requireView().findViewById<ImageView>(R.id.icon).setVisible(false)
            requireView().findViewById<ConstraintLayout>(R.id.root).background = null
        }

        // Missing arguments or a missing key both yield false.
        val showTerminationDialog = arguments?.getBoolean(SHOW_TERMINATION_DIALOG) == true

        // The flag stays in arguments, so each onViewCreated of this instance shows the alert
        // again.
        if (showTerminationDialog) {
            val dialogTitle = getString(R.string.close_account_account_termination_success_dialog_title)
            val dialogContentMsg = getString(R.string.close_account_account_termination_success_dialog_message)
            showAccountTerminationDialog(dialogTitle, dialogContentMsg)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity is the only source of the callback here. It is assigned only if it
        // implements Callback.
        if (context is Callback) {
            callback = context
        }
    }

    override fun showError(errorMessage: String) {
        // Errors appear on the wrapping input layout. clearError runs on every edit, so an error
        // shown here lasts only until the user types again.
        requireView().findViewById<SecureTextInputLayout>(R.id.emailInputLayout).error = errorMessage
    }

    override fun clearError() {
        requireView().findViewById<SecureTextInputLayout>(R.id.emailInputLayout).error = null
    }

    private fun validateEmail(email: String) {
        val validEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches()

        with(requireView()) {
            if (validEmail) {
                findViewById<AppCompatEditText>(R.id.emailInput).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    validCheckmark,
                    null
                )
            } else {
                // The int overload with all zeros removes all four compound drawables, including
                // the checkmark.
                findViewById<AppCompatEditText>(R.id.emailInput).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            // Both buttons share the same gate, so neither is enabled for an invalid address.
            findViewById<Button>(R.id.emailLoginButton).isEnabled = validEmail
            findViewById<Button>(R.id.ssoLoginButton).isEnabled = validEmail
        }
    }

    private fun showAccountTerminationDialog(dialogTitle: String, dialogMessage: String) {
        // With no activity attached, no alert is shown. When called on the main thread,
        // runOnUiThread runs the block at once.
        activity?.runOnUiThread {
            showAlert(
                dialogTitle,
                dialogMessage,
                true,
                getString(R.string.dialog_button_ok),
                { dialogInterface, _ -> dialogInterface.dismiss() }
            )
        }
    }

    /**
     * Implemented by the host activity. It receives the lowercased field text and whether the SSO
     * button was tapped.
     */
    interface Callback {
        fun onSignInClicked(email: String, sso: Boolean)
    }
}
