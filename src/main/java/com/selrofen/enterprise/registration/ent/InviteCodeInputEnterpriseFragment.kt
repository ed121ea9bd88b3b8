/*
 * Collects an email and an invite code, enables submit only while the email passes validateEmail
 * and the trimmed code is not empty, and sends both as an on-prem provisioning step through the
 * base class's registration. The arguments fill the fields only when the fragment is first
 * created. The server's answer comes back through handleProvisionUserLegacyResponse, which either
 * routes to the step the response names or shows an error below the form.
 */
package com.selrofen.enterprise.registration.ent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.lanbetro.SelrofenCore
import com.lanbetro.networking.requests.ProvisionUserService
import com.lanbetro.registration.ProvisionUserDetails
import com.selrofen.enterprise.R
import com.selrofen.enterprise.registration.BaseRegistrationFragment
import com.selrofen.enterprise.util.hide
import com.selrofen.enterprise.util.show

/**
 * Enterprise networks that verify email addresses provision a user from the email and the invite
 * code sent to it. Both fields may come filled from the config.
 */
class InviteCodeInputEnterpriseFragment : BaseRegistrationFragment() {

    companion object {
        /**
         * Keys of the arguments Bundle; create writes them and onViewCreated reads them back.
         */
        private const val EXTRA_USERNAME = "inviteUsername"
        private const val EXTRA_INVITE_CODE = "inviteCode"

        /**
         * Either value may be empty; an empty code just leaves submit disabled until the user
         * types one.
         */
        fun create(inviteUsername: String, inviteCode: String): InviteCodeInputEnterpriseFragment {
            return InviteCodeInputEnterpriseFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_USERNAME, inviteUsername)
                    putString(EXTRA_INVITE_CODE, inviteCode)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_registration_enterprise_invite_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val usernameInput = view.findViewById<EditText>(R.id.inviteUsernameInput)
        val codeInput = view.findViewById<EditText>(R.id.inviteCodeInput)
        // Only on first creation: after recreation the EditTexts restore what the user typed, and
        // the arguments would overwrite it.
        if (savedInstanceState == null) {
            usernameInput.setText(arguments?.getString(EXTRA_USERNAME) ?: "")
            codeInput.setText(arguments?.getString(EXTRA_INVITE_CODE) ?: "")
        }
        usernameInput.doAfterTextChanged { validateInputs() }
        codeInput.doAfterTextChanged { validateInputs() }
        view.findViewById<Button>(R.id.submitButton).setOnClickListener { submit() }
        view.findViewById<View>(R.id.inviteCodeHelpButton)?.setOnClickListener {
            showAlert(
                getString(R.string.newonboarding_invite_code_title),
                getString(R.string.newonboarding_invite_code_description, usernameInput.text.toString()),
                true,
                getString(R.string.dialog_button_ok)
            )
        }
        // The text listeners were added after setText, so they did not run for the prefilled
        // values; this sets the button state for them.
        validateInputs()
    }

    private fun validateInputs() {
        val view = view ?: return
        val username = view.findViewById<EditText>(R.id.inviteUsernameInput).text.toString().trim()
        val code = view.findViewById<EditText>(R.id.inviteCodeInput).text.toString().trim()
        // For example, a valid email with a code of only spaces trims to an empty code and keeps
        // the button disabled.
        view.findViewById<Button>(R.id.submitButton).isEnabled = validateEmail(username) && code.isNotEmpty()
    }

    private fun submit() {
        val view = view ?: return
        dismissKeyboard()
        // Hides any error from an earlier attempt before the new request goes out.
        view.findViewById<TextView>(R.id.errorText)?.hide()
        // Lowercased, so the username and the email get the same lowercase value; the code is only
        // trimmed and keeps its case.
        val username = view.findViewById<EditText>(R.id.inviteUsernameInput).text.toString().trim().lowercase()
        val code = view.findViewById<EditText>(R.id.inviteCodeInput).text.toString().trim()
        // The typed email is used as both the username and the email of the request.
        val details = ProvisionUserDetails.Builder()
            .setCurrentStep(ProvisionUserDetails.PROVISION_STEP_ON_PREM)
            .setUsername(username)
            .setEmail(username)
            .setInviteCode(code)
            .setRegistrationToken(SelrofenCore.getDeviceConfig().registrationToken)
            .build()
        // No result is returned here; it arrives later in handleProvisionUserLegacyResponse.
        registration.provisionUserLegacy(details)
    }

    override fun handleProvisionUserLegacyResponse(event: ProvisionUserService.Event) {
        // The base class handles the event first; this override then adds the routing or the
        // error.
        super.handleProvisionUserLegacyResponse(event)
        if (event.success) {
            // next_step is passed on as is, including null when the response is missing.
            routeToNextProvisionStep(event.response?.next_step)
        } else {
            // The error is shown only while the view exists; the text is always the invalid-code
            // message, whatever the failure was.
            view?.findViewById<TextView>(R.id.errorText)?.apply {
                text = getString(R.string.newonboarding_generic_error_invite_code_invalid)
                show()
            }
        }
    }
}
