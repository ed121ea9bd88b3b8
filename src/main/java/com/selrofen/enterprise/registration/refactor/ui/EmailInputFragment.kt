/*
 * Collects an email address for registration or sign-in, checks it against the platform email
 * pattern and passes it to the host activity. create() packs the mode, a prefilled email and two
 * flags into the arguments, and onViewCreated reads them back to set up the toolbar, header and
 * field. A text watcher revalidates on every edit. validateEmail is the only code that enables the
 * submit button, so both the keyboard Done action and auto-submit depend on it having run first.
 */
package com.selrofen.enterprise.registration.refactor.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView

import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.customviews.CenteredTitleToolbar
import com.selrofen.enterprise.util.KTextWatcher
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange
import com.selrofen.enterprise.views.SecureTextInputLayout

import java.util.Locale

class EmailInputFragment : BaseFragment() {
    companion object {
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_EMAIL = "email"
        private const val EXTRA_IS_FORGOT_PASSWORD = "isForgotPassword"
        private const val EXTRA_AUTO_SUBMIT_EMAIL = "autoSubmitEmail"

        /**
         * Defaults give an empty email and both flags false, so with no email there is nothing to
         * validate or auto-submit when the view is created.
         */
        fun create(
            mode: Mode,
            email: String = "",
            isForgotPassword: Boolean = false,
            autoSubmitEmail: Boolean = false,
        ): EmailInputFragment {
            val fragment = EmailInputFragment()

            val args = Bundle()
            args.putSerializable(EXTRA_MODE, mode)
            args.putString(EXTRA_EMAIL, email)
            args.putBoolean(EXTRA_IS_FORGOT_PASSWORD, isForgotPassword)
            args.putBoolean(EXTRA_AUTO_SUBMIT_EMAIL, autoSubmitEmail)
            fragment.setArguments(args)

            return fragment
        }
    }

    /**
     * Selects only the header text. SIGN_IN is also the fallback when the argument is missing or
     * is not a Mode.
     */
    enum class Mode {
        CREATE_NETWORK,
        SIGN_IN,
    }

    interface Callback {
        fun onSubmitEmailClicked(email: String)
    }

    /**
     * Receives the lowercased email on submit. It stays null when the attaching context does not
     * implement Callback, and the submit click then only logs and hides the keyboard.
     */
    private var callback: Callback? = null

    /**
     * Created on first use and needs an attached context because of context!!. It is tinted with
     * the registration accent color and shown at the end of the field while the email matches.
     */
    private val validCheckmark: Drawable by lazy {
        ViewUtil.getDrawable(context!!, R.drawable.ic_check_mark, R.color.registration_color_accent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_pro_email_input, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mode: Mode = arguments?.getSerializable(EXTRA_MODE) as? Mode ?: Mode.SIGN_IN

        // region [Toolbar] Sets up the toolbar.
        setActivityToolbar(view.findViewById<CenteredTitleToolbar>(R.id.toolbar))?.apply {
            title = getString(R.string.registration_title_sign_in)

            // The up button is enabled unless the forgot-password flag is true. Missing arguments
            // give null, which is not true, so the up button is shown.
            if (arguments?.getBoolean(EXTRA_IS_FORGOT_PASSWORD) != true) {
                setHomeButtonEnabled(true)
                setDisplayShowHomeEnabled(true)
                setDisplayHomeAsUpEnabled(true)
            }
        }
        // endregion

        // region [Header] Sets the text in the header based on mode.
        view.findViewById<TextView>(R.id.header).text = when (mode) {
            Mode.CREATE_NETWORK -> getString(R.string.registration_title_claim_your_network)
             Mode.SIGN_IN -> getString(R.string.registration_title_email_for_selrofen_app, getString(R.string.app_name))
        }
        // endregion

        // region [Email] Sets the text in the [EditText] based on the arguments, then sets appropriate text field listeners.
        view.findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.emailInput).setText(arguments?.getString(EXTRA_EMAIL) ?: "")

        // Replaces any filters set in the layout with one that blocks spaces, so typed or pasted
        // spaces never reach validation.
        view.findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.emailInput).filters = arrayOf(SelrofenEnterpriseUtil.getNoSpacesInputFilter())

        view.findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.emailInput).addTextChangedListener(
            KTextWatcher().apply {
                // Clears any shown error before revalidating, so an error from a previous submit
                // disappears on the next edit.
                afterTextChanged { s ->
                    clearError()
                    validateEmail(s!!.toString())
                }
            },
        )

        view.findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.emailInput).hideKeyboardOnFocusChange()

        view.findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.emailInput).setOnEditorActionListener { _, actionId, _ ->
            when {
                // Done submits only when the button is enabled, meaning the last validation
                // passed. Returning false in every other case leaves the action to default IME
                // handling.
                actionId == EditorInfo.IME_ACTION_DONE && view.findViewById<Button>(R.id.submitButton).isEnabled -> {
                    view.findViewById<Button>(R.id.submitButton).performClick()
                    true
                }
                else -> {
                    false
                }
            }
        }
        // endregion

        // region [Submit] Handles the submit email button click.
        view.findViewById<Button>(R.id.submitButton).setOnClickListener {
            SelrofenAnalytics.logEvent(getString(R.string.countly_pro_submit_email))
            dismissKeyboard()
            callback?.onSubmitEmailClicked(view.findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.emailInput).text.toString().lowercase(Locale.ROOT))
        }
        // endregion

        // region [AutoSubmit Email] If there is an email and autoSubmitEmail is set.
        if (savedInstanceState == null) {
            if (!view.findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.emailInput).text.isNullOrEmpty()) {
                validateEmail(view.findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.emailInput).text.toString())

                if (view.findViewById<Button>(R.id.submitButton).isEnabled && arguments?.getBoolean(EXTRA_AUTO_SUBMIT_EMAIL, false) == true) {
                    view.findViewById<Button>(R.id.submitButton).performClick()
                }
            }
        }
        // endregion
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The callback is wired only if the host implements the interface; otherwise it keeps its
        // previous value.
        if (context is EmailInputFragment.Callback) {
            callback = context
        }
    }

    override fun showError(errorMessage: String) {
        // Shows the message under the field through the input layout. It requires the view to
        // exist, or view!! throws.
        view!!.findViewById<SecureTextInputLayout>(R.id.emailInputLayout).error = errorMessage
    }

    override fun clearError() {
        view!!.findViewById<SecureTextInputLayout>(R.id.emailInputLayout).error = null
    }

    /**
     * Matches the whole string against the platform pattern, then updates the end icon and the
     * button state to the result. It is called from the text watcher and from the first-creation
     * check.
     */
    private fun validateEmail(email: String) {
        val isValidEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches()

        if (isValidEmail) {
            view!!.findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.emailInput).setCompoundDrawablesWithIntrinsicBounds(null, null, validCheckmark, null)
        } else if (!isValidEmail) {
            // Passing zero resource ids removes all four compound drawables, including the
            // checkmark.
            view!!.findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.emailInput).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        // The button's enabled state always mirrors the latest validation, which is what the Done
        // action and auto-submit read.
        view!!.findViewById<Button>(R.id.submitButton).isEnabled = isValidEmail
    }
}
