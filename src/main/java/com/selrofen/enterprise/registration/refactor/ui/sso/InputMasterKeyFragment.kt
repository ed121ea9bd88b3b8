/*
 * Enables recover only while the field holds non-blank text, strips dashes, spaces and newlines
 * from what was typed, and passes the result to the host's Callback. Scan and reset are plain
 * hand-offs to the same callback; reset comes only after the user confirms it in an alert. The
 * callback is the host context when it implements Callback, and it is cleared on detach.
 */
package com.selrofen.enterprise.registration.refactor.ui.sso

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment

/**
 * The user types the master recovery key to add this device, or switches to scanning it. Without
 * a key the account can only be reset, after a confirmation.
 */
class InputMasterKeyFragment : BaseFragment() {

    interface Callback {
        fun onSubmitMasterRecoveryKey(recoveryKey: String)
        fun onScanRecoveryKeyClicked()
        fun onResetAccountClicked()
    }

    companion object {
        fun create(): InputMasterKeyFragment = InputMasterKeyFragment()
    }

    private var callback: Callback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? Callback
    }

    override fun onDetach() {
        callback = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sso_input_mrk, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val input = view.findViewById<EditText>(R.id.mrkInput)
        val recoverButton = view.findViewById<Button>(R.id.recoverButton)
        // Covers text already in the field when the view is created; the listener handles each
        // later edit.
        recoverButton.isEnabled = !input.text.isNullOrBlank()
        // A field holding only spaces or newlines counts as blank and keeps the button disabled.
        input.doAfterTextChanged { recoverButton.isEnabled = !it.isNullOrBlank() }
        recoverButton.setOnClickListener {
            dismissKeyboard()
            // Keys are shown in groups; separators and spaces are not part of the key.
            val key = input.text.toString().replace("-", "").replace(" ", "").replace("\n", "")
            // For example "AB12-CD34 EF56" is sent as "AB12CD34EF56"; other characters such as
            // tabs, and the letters' case, are passed on unchanged.
            callback?.onSubmitMasterRecoveryKey(key)
        }
        view.findViewById<View>(R.id.scanButton).setOnClickListener {
            callback?.onScanRecoveryKeyClicked()
        }
        view.findViewById<View>(R.id.noRecoveryKeyButton).setOnClickListener {
            // One listener serves both alert buttons: each dismisses the alert, and only the
            // positive button goes on to reset the account.
            val listener = DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                if (which == DialogInterface.BUTTON_POSITIVE) callback?.onResetAccountClicked()
            }
            showAlert(
                getString(R.string.button_reset_account),
                getString(R.string.dialog_message_reset_account_no_recovery_key, getString(R.string.app_name)),
                true,
                getString(R.string.dialog_button_reset), listener,
                getString(R.string.dialog_button_cancel), listener
            )
        }
    }
}
