/*
 * Sign-in screen where the user types a company ID, reporting to a host that implements Callback.
 * Arguments from create() fill the welcome subheader and prefill the input. Each edit clears the
 * error and runs validateCompanyID, which toggles a checkmark and the submit button. Submitting
 * happens on a button tap, on the keyboard Done action while submit is enabled, or once
 * automatically when a prefilled ID arrives on first creation. The toolbar help item opens
 * CompanyIDHelpDialog.
 */
package com.selrofen.enterprise.registration.refactor.ui.sso

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.customviews.SelrofenTextButton
import com.selrofen.enterprise.util.KTextWatcher
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange
import com.selrofen.enterprise.views.SecureTextInputLayout

class CompanyIDInputFragment : BaseFragment() {

    /**
     * The host context only receives these calls if it implements this interface, as checked in
     * onAttach.
     */
    interface Callback {
        fun onSubmitCompanyIDClicked(companyID: String)
        fun onUseInviteCodeClicked()
    }

    companion object {
        private const val EXTRA_USERNAME = "username"
        private const val EXTRA_COMPANYID = "companyID"

        /**
         * An empty companyID leaves the field blank and skips auto-submit. A non-empty one such as
         * "acme" is submitted as soon as the view is first created.
         */
        fun create(username: String, companyID: String = ""): CompanyIDInputFragment {
            return CompanyIDInputFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_USERNAME, username)
                    putString(EXTRA_COMPANYID, companyID)
                }
            }
        }
    }

    /**
     * Stays null unless onAttach finds a Callback host, and the ?. calls then turn the button taps
     * into no-ops.
     */
    private var callback: Callback? = null

    /**
     * Checkmark shown when the input company ID is a valid format.
     */
    private val validCheckmark: Drawable by lazy {
        // Built on first use from context!!, so validation must run while the fragment is
        // attached.
        ViewUtil.getDrawable(context!!, R.drawable.ic_check_mark, R.color.registration_color_accent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the help item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sso_company_id_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The result is nullable, so the title and Up arrow are set only when an action bar is
        // returned.
        setActivityToolbar(requireView().findViewById<Toolbar>(R.id.toolbar))?.apply{
            title = getString(R.string.registration_title_sign_in)
            setHomeButtonEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        // Show the name in the UI.
        requireView().findViewById<TextView>(R.id.subheader).text = getString(R.string.registration_title_welcome_user,
                arguments?.getString(EXTRA_USERNAME, ""))

        // The prefill is set before the watcher is added, so it does not trigger validation by
        // itself.
        requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).setText(arguments?.getString(EXTRA_COMPANYID) ?: "")

        requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).addTextChangedListener(KTextWatcher().apply {
            afterTextChanged {
                // Clearing first removes a shown error as soon as the user edits the ID.
                clearError()
                validateCompanyID(it!!.toString())
            }
        })

        // Done is consumed (true) only when submit is enabled. On an empty field it returns false
        // and falls back to the keyboard's default handling.
        requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    if (requireView().findViewById<Button>(R.id.submitButton).isEnabled) {
                        requireView().findViewById<Button>(R.id.submitButton).performClick()
                        return@setOnEditorActionListener true
                    }
                }
            }
            return@setOnEditorActionListener false
        }

        requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).hideKeyboardOnFocusChange()

        // Sends the raw field text with no trimming, because validation only rejects an empty
        // string.
        requireView().findViewById<Button>(R.id.submitButton).setOnClickListener {
            dismissKeyboard()
            callback?.onSubmitCompanyIDClicked(requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).text.toString())
        }
        requireView().findViewById<SelrofenTextButton>(R.id.useInviteCodeButton).setOnClickListener {
            callback?.onUseInviteCodeClicked()
        }
        // The button is hidden here, so its listener only matters if the visibility is changed
        // elsewhere.
        requireView().findViewById<SelrofenTextButton>(R.id.useInviteCodeButton).visibility = View.GONE

        // Attempt to auto submit a prefilled company ID on the first initialization of the fragment.
        if (savedInstanceState == null &&
                requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).text?.isNotEmpty() == true) {
            // savedInstanceState == null stops a resubmit after restore. Validation is called
            // directly because the watcher missed the prefill.
            validateCompanyID(requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).text.toString())

            if (requireView().findViewById<Button>(R.id.submitButton).isEnabled) {
                // performClick runs the submit listener, which hides the keyboard and passes the
                // ID to the callback.
                requireView().findViewById<Button>(R.id.submitButton).performClick()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_registration_help_companyid, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.help_companyID) {
            // Using childFragmentManager ties the dialog to this fragment.
            CompanyIDHelpDialog.create().show(childFragmentManager, null)
            return true
        }
        // Other items, such as Up, return false and are left to other handlers.
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is Callback) {
            callback = context
        }
    }

    /**
     * The error is set on the surrounding layout, and requireView requires the view to exist when
     * this is called.
     */
    override fun showError(errorMessage: String) {
        requireView().findViewById<SecureTextInputLayout>(R.id.companyIDInputLayout).error = errorMessage
    }

    override fun clearError() {
        requireView().findViewById<SecureTextInputLayout>(R.id.companyIDInputLayout).error = null
    }

    /**
     * Checks the company ID entry and enables the submitButton
     */
    private fun validateCompanyID(companyID: String) {
        // Only emptiness is checked. "a" shows the checkmark and enables submit, while "" removes
        // all compound drawables and disables it.
        var isValid = false
        if (companyID.isNotEmpty()) {
            isValid = true

            requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).setCompoundDrawablesWithIntrinsicBounds(null, null, validCheckmark, null)
        } else if (!isValid) {
            requireView().findViewById<AppCompatEditText>(R.id.companyIDInput).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        requireView().findViewById<Button>(R.id.submitButton).isEnabled = isValid
    }
}
