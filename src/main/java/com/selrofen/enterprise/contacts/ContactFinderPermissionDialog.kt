package com.selrofen.enterprise.contacts

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.selrofen.enterprise.R
import com.selrofen.enterprise.databinding.DialogContactFinderPermissionBinding

/**
 * Explains the contact finder (matching the phone book against the directory) before the system
 * asks for the contacts permission. Continuing tells the [Callback] (the parent fragment, else the
 * activity), which then requests the permission; cancelling only closes the dialog.
 */
class ContactFinderPermissionDialog : DialogFragment() {

    interface Callback {
        fun onEnableContactFinderClicked()
    }

    companion object {
        @JvmStatic
        fun create() = ContactFinderPermissionDialog()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = DialogContactFinderPermissionBinding.inflate(layoutInflater)
        binding.text.setText(R.string.contact_finder_privacy)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.contacts_enable_contact_finder)
            .setView(binding.root)
            .setPositiveButton(R.string.dialog_button_continue) { dialog, _ ->
                dialog.dismiss()
                callback()?.onEnableContactFinderClicked()
            }
            .setNegativeButton(R.string.dialog_button_cancel) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    private fun callback(): Callback? = (parentFragment as? Callback) ?: (activity as? Callback)
}
