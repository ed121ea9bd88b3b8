/*
 * Reads the key from its arguments, shows it, and copies it to the clipboard as plain text
 * labelled with the app name when the save button is tapped. The next button's enabled state
 * follows the saved check box: it starts from the box's current state and the listener keeps it in
 * step with later changes. Next hands over to the host context's Callback; a parent fragment is
 * not looked up.
 */
package com.selrofen.enterprise.registration.refactor.ui.sso

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment

/**
 * Shows the new master recovery key. Next stays disabled until the user confirms the key is
 * saved; it then hands over to the host.
 */
class ExportMasterKeyFragment : BaseFragment() {

    interface Callback {
        fun onExportRecoveryKeyContinueClicked()
    }

    companion object {
        private const val EXTRA_RECOVERY_KEY = "recoveryKey"

        fun create(recoveryKey: String): ExportMasterKeyFragment = ExportMasterKeyFragment().apply {
            arguments = Bundle().apply { putString(EXTRA_RECOVERY_KEY, recoveryKey) }
        }
    }

    private var callback: Callback? = null

    /**
     * Read from the arguments on each access; without arguments it is an empty string.
     */
    private val recoveryKey: String
        get() = arguments?.getString(EXTRA_RECOVERY_KEY) ?: ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? Callback
    }

    override fun onDetach() {
        callback = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_export_recovery_key, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.recoveryKeyText).text = recoveryKey
        val nextButton = view.findViewById<Button>(R.id.nextButton)
        val savedCheckbox = view.findViewById<CheckBox>(R.id.savedMRKCheckbox)
        // Starts from the box's current state; the listener below covers every later change,
        // including state restored after this method.
        nextButton.isEnabled = savedCheckbox.isChecked
        savedCheckbox.setOnCheckedChangeListener { _, isChecked -> nextButton.isEnabled = isChecked }
        view.findViewById<Button>(R.id.saveButton).setOnClickListener {
            // The whole key is placed on the clipboard as one plain-text item, replacing whatever
            // was there.
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), recoveryKey))
            showToast(getString(R.string.toast_recovery_key_copied))
        }
        nextButton.setOnClickListener {
            // Does nothing when the host does not implement Callback.
            callback?.onExportRecoveryKeyContinueClicked()
        }
    }
}
