/*
 * Final password step of the close-account flow: it shows three bulleted notes on what closing
 * removes, then checks the typed password against the current session locally before asking the
 * host to close a non-SSO account. The host is captured in onAttach as CloseAccountHelper and is
 * the only receiver of the close request. A wrong password sets an error on the password layout,
 * and any later edit clears it. Cancel finishes the whole activity instead of stepping back.
 */
package com.selrofen.enterprise.closeAccount

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.BulletSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText

import com.google.android.material.button.MaterialButton
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.customviews.SelrofenTextButton
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange
import com.selrofen.enterprise.views.SecureTextInputLayout
import com.selrofen.session.PasswordAuth

import kotlin.jvm.JvmStatic

class CloseAccountPasswordFragment : BaseFragment() {

    /**
     * Set only in onAttach when the host implements CloseAccountHelper; if the host does not, it
     * stays null and the ?. calls below are skipped.
     */
    private var closeAccountHelper: CloseAccountHelper? = null

    companion object {
        @JvmStatic
        fun newInstance() = CloseAccountPasswordFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_close_account, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CloseAccountHelper) {
            closeAccountHelper = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().apply {
            updateText(
                findViewById(R.id.deleteAccountInfoText),
                R.string.close_account_show_delete_account_information_text
            )
            updateText(
                findViewById(R.id.deleteMessageHistoryText),
                R.string.close_account_show_delete_message_history_text
            )
            updateText(
                findViewById(R.id.deleteNetworkHistoryText),
                R.string.close_account_show_remove_from_network_text
            )
            findViewById<AppCompatEditText>(R.id.passwordInput).apply {
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {}
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    // Clears the wrong-password error as soon as the field changes, so a stale
                    // message never sits next to a new attempt.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        requireView().findViewById<SecureTextInputLayout>(R.id.passwordLayout).error = null
                    }
                })
            }
            findViewById<MaterialButton>(R.id.closeAccountButton).setOnClickListener {
                // Read when the button is clicked, not when the view is created, so it always
                // holds the current field contents.
                val password = findViewById<AppCompatEditText>(R.id.passwordInput).text.toString()
                App.appContext.sessionManager.apply {
                    // Checks the password locally first, so the helper only receives a password
                    // that the session manager accepted.
                    if (authenticateUserLocal(PasswordAuth(password))) {
                        closeAccountHelper?.closeNonSSOAccount(password)
                    } else {
                        findViewById<SecureTextInputLayout>(R.id.passwordLayout).error =
                            getText(R.string.close_account_show_enter_password_error_message)
                    }
                }
            }
            findViewById<SelrofenTextButton>(R.id.cancelButton).setOnClickListener {
                // Cancel ends the activity, which leaves the whole flow rather than returning to
                // the previous fragment.
                requireActivity().finish()
            }
            this@CloseAccountPasswordFragment.hideKeyboardOnFocusChange(
                findViewById<AppCompatEditText>(R.id.passwordInput)
            )
        }
    }

    /**
     * Replaces the view's text with the string resource wrapped in one BulletSpan over its full
     * length, with an 11-pixel gap and the theme's primary_1 colour. SPAN_EXCLUSIVE_EXCLUSIVE
     * keeps the span from spreading to text inserted at either end.
     */
    private fun updateText(textView: TextView, @StringRes deleteInfoStringResource: Int) {
        textView.text = SpannableStringBuilder()
            .append(
                getString(deleteInfoStringResource),BulletSpan(
                    11,
                    ViewUtil.getAttributeColor(requireContext(), R.attr.primary_1)),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

}
