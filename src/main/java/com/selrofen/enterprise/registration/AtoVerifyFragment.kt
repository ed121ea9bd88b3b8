/*
 * Shows a screen where the user types a verification code and passes the submit, resend and
 * verify-by-email taps to the host activity through Callback. create stores the username, password
 * and single-device flag in the arguments. onViewCreated reads the flag to choose the text, and
 * the submit handler reads the password to send with the typed code. showDefaultUI and
 * showVerifyByEmailUI switch between two modes by changing the texts, the resend button's listener
 * and whether the email button is visible, and verifyByEmailMode records the current mode. Both
 * touch synthetic views, so they work only once the view exists.
 */
package com.selrofen.enterprise.registration

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.util.KTextWatcher
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.ViewUtil
import kotlinx.android.synthetic.main.fragment_registration_verify_device.*
import kotlinx.android.synthetic.main.layout_toolbar_registration.toolbar

/**
 * Fragment is used to provide user the ability to verify their account in case of ATO.
 */
class AtoVerifyFragment : BaseFragment() {

    /**
     * Set only in onAttach, and only when the host implements Callback; if it stays null, every
     * button tap does nothing.
     */
    private var callback: Callback? = null

    /**
     * Built on first use through requireContext(), so it needs an attached fragment. It is then
     * reused on every keystroke instead of loading the drawable again.
     */
    private val validCheckmark: Drawable by lazy {
        ViewUtil.getDrawable(requireContext(), R.drawable.ic_check_mark, R.color.registration_color_accent)
    }

    /**
     * Changed only by showDefaultUI and showVerifyByEmailUI; the first view setup shows the
     * default texts, which match false.
     */
    private var verifyByEmailMode = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_registration_verify_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActivityToolbar(toolbar)?.run {
            title = getString(R.string.registration_title_verify_device)
            setHomeButtonEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        header.text = getString(R.string.registration_title_check_app,
                getString(R.string.selrofen_app_name))

        // Missing arguments or a false flag fall through to the multiple-device text; create(...,
        // singleDevice = true) selects the single-device text.
        if (arguments != null && requireArguments().getBoolean(EXTRA_SINGLE_DEVICE)) {
            verifyDevicesText.text = getString(R.string.registration_ato_verify_text_single, getString(R.string.selrofen_app_name))
        } else {
            verifyDevicesText.text = getString(R.string.registration_ato_verify_text_multiple,
                    getString(R.string.selrofen_app_name))
        }

        val watcher = KTextWatcher()
        // Any edit first removes an error shown by showError, then checks the new text again, so a
        // rejected code's message goes away as soon as the user types.
        watcher.afterTextChanged {
            clearError()
            validateVerificationCode(it!!.toString())
        }
        verificationCodeInput.addTextChangedListener(watcher)
        // The Done key submits only while the button is enabled, that is, while the code is not
        // empty. Returning true consumes the action, and false leaves it to the default handling.
        verificationCodeInput.setOnEditorActionListener(
                TextView.OnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE &&
                            submitButton.isEnabled) {
                        submitButton.performClick() // submit form
                        return@OnEditorActionListener true
                    }
                    false
                }
        )

        submitButton.setOnClickListener {
            dismissKeyboard()
            // The password comes from the arguments with !!. create always stores one, defaulting
            // to "", so a fragment built without create would throw here.
            callback?.onSubmitVerificationCodeClicked(
                    arguments?.getString(EXTRA_PASSWORD)!!,
                    verificationCodeInput.text.toString()
            )
        }

        resendCodeButton.setOnClickListener {
            callback?.onResendCodeClicked()
        }
        verifyUsingEmailButton.setOnClickListener {
            callback?.onVerifyUsingEmailClicked()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement Callback is accepted silently and leaves callback null.
        if (context is Callback) {
            callback = context
        }
    }

    override fun showError(errorMessage: String) {
        // Shown under the code field; clearError sets it back to null to remove it.
        verificationCodeInputLayout.error = errorMessage
    }

    override fun clearError() {
        verificationCodeInputLayout.error = null
    }

    /**
     * The only rule is that the code is not empty: "0" shows the checkmark and enables submit,
     * while "" removes the end drawable (0 means no drawable) and disables submit.
     */
    private fun validateVerificationCode(verificationCode: String) {
        val valid = verificationCode.isNotEmpty()
        if (valid) {
            verificationCodeInput.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    validCheckmark, null)
        } else if (!valid) {
            verificationCodeInput.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
        }
        // enable or disable button
        submitButton.isEnabled = valid
    }

    /**
     * Methods for activities to implement to provide interactivity to the fragment.
     */
    interface Callback {
        /**
         * Submit button pressed for the ATO verification.
         */
        fun onSubmitVerificationCodeClicked(password: String, atoCode: String)

        /**
         * Resend Code button is pressed.
         */
        fun onResendCodeClicked()

        /**
         * Verify using Email button is pressed.
         */
        fun onVerifyUsingEmailClicked()
    }

    /**
     * Lets the host check which mode is on screen, for example before deciding how to handle a
     * later event.
     */
    fun isVerifyByEmailMode(): Boolean {
        return verifyByEmailMode
    }

    /**
     * Restores the default verification texts and the resend code listener.
     */
    fun showDefaultUI() {
        verifyByEmailMode = false
        header.text = getString(R.string.registration_title_check_app,
                getString(R.string.selrofen_app_name))

        if (arguments != null && requireArguments().getBoolean(EXTRA_SINGLE_DEVICE)) {
            verifyDevicesText.text = getString(R.string.registration_ato_verify_text_single, getString(R.string.selrofen_app_name))
        } else {
            verifyDevicesText.text = getString(R.string.registration_ato_verify_text_multiple,
                    getString(R.string.selrofen_app_name))
        }
        resendCodeButton.text = getString(R.string.registration_button_resend_code)
        // Setting the listener again replaces the one installed by showVerifyByEmailUI, so resend
        // once more calls onResendCodeClicked.
        resendCodeButton.setOnClickListener {
            callback?.onResendCodeClicked()
        }
        // Shown again because email mode hides it.
        verifyUsingEmailButton.setVisible(true)

    }

    /**
     * Switches the texts and the resend listener to email verification.
     */
    fun showVerifyByEmailUI() {
        verifyByEmailMode = true
        header.text = getString(R.string.registration_title_verify_using_email)
        // The username is read with ?. so missing arguments pass null into the format.
        verifyDevicesText.text = getString(R.string.registration_ato_verify_email,
                arguments?.getString(EXTRA_USERNAME))
        resendCodeButton.text = getString(R.string.registration_button_resend_email)
        // In email mode the resend button asks for the email again, which does the same thing as
        // the hidden email button.
        resendCodeButton.setOnClickListener {
            callback?.onVerifyUsingEmailClicked()
        }
        verifyUsingEmailButton.setVisible(false)
    }

    companion object {

        // Key to grab the username from the arguments for this class.
        private const val EXTRA_USERNAME = "username"
        // Key to grab the password from the arguments for this class.
        private const val EXTRA_PASSWORD = "password"

        /**
         * Key for the boolean read by onViewCreated and showDefaultUI to choose single or multiple
         * device text.
         */
        private const val EXTRA_SINGLE_DEVICE = "singleDevice"
        /**
         * Creates a new instance of this fragment.
         * @param username is the account's username to verify
         * @param password is the account's password to verify
         * @param singleDevice to determine if it is meant to show single device verification code or not
         */
        fun create(username: String, password: String = "", singleDevice: Boolean): AtoVerifyFragment {
            val fragment = AtoVerifyFragment()
            val bundle = Bundle()
            bundle.run {
                putString(EXTRA_USERNAME, username)
                putString(EXTRA_PASSWORD, password)
                putBoolean(EXTRA_SINGLE_DEVICE, singleDevice)
            }
            // Stored as fragment arguments, so the values are still there when Android recreates
            // the fragment.
            fragment.arguments = bundle
            return fragment
        }
    }
}
