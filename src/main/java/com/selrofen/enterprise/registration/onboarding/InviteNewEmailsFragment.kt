/*
 * Builds a growing list of email rows. It starts with one row and appends another each time every
 * row holds a valid address, until MAX_NUM_INVITES rows exist; at that point it shows a notice.
 * The invite button is enabled only while at least one valid address is entered. A click gathers
 * the distinct valid addresses from the list container and passes them to the callback, which is
 * the host when it implements InviteContactsCallback. emailInputs and reachedMaxInputs mirror the
 * container and are reset only when the container is empty.
 */
package com.selrofen.enterprise.registration.onboarding

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import com.google.android.material.textfield.TextInputLayout
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.registration.onboarding.InviteNewUsersActivity.Companion.MAX_NUM_INVITES
import com.selrofen.enterprise.util.KTextWatcher
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.views.SecureTextInputLayout

import timber.log.Timber

class InviteNewEmailsFragment : BaseFragment() {

    /**
     * Set only in onAttach, and only when the host implements InviteContactsCallback; if it stays
     * null, invite clicks send nothing.
     */
    private var callback: InviteContactsCallback? = null

    /**
     * Holds the rows' EditTexts in the order they were added. Its size numbers the hints and is
     * compared with MAX_NUM_INVITES.
     */
    private val emailInputs = ArrayList<EditText>()

    /**
     * Once true, addEmailInputIfNeeded returns at once, so the max-invites notice is shown once
     * per reset.
     */
    private var reachedMaxInputs:Boolean = false

    /**
     * Lazy because requireContext needs an attached fragment; one tinted drawable is shared by
     * every valid row.
     */
    private val validCheckmark by lazy {
        ViewUtil.getDrawable(requireContext(), R.drawable.ic_check_mark, R.color.registration_color_accent)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_invite_new_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.inviteButton).setOnClickListener {
            Timber.i("Selected emails: ${getEnteredEmails().count()}")

            callback?.onContactsSelected(getEnteredEmails())
        }

        requireView().findViewById<LinearLayout>(R.id.emailInputList).also { emailInputList ->
            if (emailInputList.childCount == 0) {
                // A freshly inflated list has no rows, so the cached row state is cleared to match
                // before the first row is added.
                emailInputs.clear()
                reachedMaxInputs = false
                addEmailInputIfNeeded()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InviteContactsCallback) {
            callback = context
        }
    }

    override fun onStart() {
        super.onStart()

        val actionBar = (activity as ValidSessionActivity).supportActionBar
        actionBar?.setHomeAsUpIndicator(ViewUtil.getAttributeResID(requireContext(), R.attr.homeAsUpIndicator))
        actionBar?.setTitle(getString(R.string.activity_title_invite_by_email))

        // Brings the button's enabled state in line with whatever text the rows already hold.
        refreshInviteButton()
    }

    override fun onStop() {
        super.onStop()
        dismissKeyboard()
    }

    private fun addEmailInputIfNeeded() {

        if(reachedMaxInputs) {
            return
        }
        // If any of the fields are not valid return since we dont need anymore
        emailInputs.forEach {
            val email = it.text?.toString() ?: ""

            val isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches()
            if (!isValid) return
        }

        //check if we have reach the limit
        if(  emailInputs.size == MAX_NUM_INVITES){
            reachedMaxInputs = true
            showAlert(getString(R.string.dialog_title_notice), getString(R.string.dialog_message_max_invites_reached, MAX_NUM_INVITES))

            return
        }

        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.layout_invite_by_email, requireView().findViewById(R.id.emailInputList), false)

        // Set hint to include number of email fields
        if (emailInputs.isNotEmpty()) {
            val textLayout = view.findViewById<SecureTextInputLayout>(R.id.emailInputLayout)
            val hintText = textLayout.hint
            textLayout.hint = "$hintText ${emailInputs.size + 1}"
        }

        view.findViewById<EditText>(R.id.emailInput).apply {
            addTextChangedListener(KTextWatcher().apply {
                // Runs after each edit. Valid text shows the checkmark and may append a row; any
                // other text clears the icons.
                afterTextChanged {
                    val email = it?.toString() ?: ""
                    val isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches()
                    if (isValid) {
                        view.findViewById<EditText>(R.id.emailInput)
                            .setCompoundDrawablesWithIntrinsicBounds(null, null, validCheckmark, null)

                        // Add another input field if valid
                        addEmailInputIfNeeded()
                    } else if (!isValid) {
                        view.findViewById<EditText>(R.id.emailInput).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }

                    refreshInviteButton()
                }
            })
        }

        requireView().findViewById<LinearLayout>(R.id.emailInputList).addView(view)

        // The new row is still empty, so the validity loop above blocks further rows until it is
        // filled.
        emailInputs.add(view.findViewById(R.id.emailInput))
    }


    private fun addEmail(emails: ArrayList<String>, view: EditText) {
        val email = view.text.toString()
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emails.add(email)
        }
    }

    private fun getEnteredEmails(): List<String> {
        val emails = ArrayList<String>()

        val inputLayout = requireView().findViewById<LinearLayout>(R.id.emailInputList)
        with(ViewUtil) { inputLayout.children() }.forEach {
            if (it is TextInputLayout) {
                // The !! throws if a TextInputLayout has no EditText.
                val view = (it).editText!!
                addEmail(emails, view)
            } else if (it is EditText) {
                addEmail(emails, it)
            }
        }

        return emails.distinct()
    }

    private fun refreshInviteButton() {
        requireView().findViewById<Button>(R.id.inviteButton).apply {
            isEnabled = getEnteredEmails().isNotEmpty()
        }
    }

}
