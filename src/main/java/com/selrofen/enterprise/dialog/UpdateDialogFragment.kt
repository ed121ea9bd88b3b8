/*
 * Shows an update notice whose variant, optional or mandatory, is chosen by a boolean that
 * newInstance stores in the fragment's arguments. Building the dialog first clears both stored
 * update flags in the default shared preferences. The mandatory variant sends OK, cancel and the
 * back key through closeApp, which dismisses and logs out; the optional variant only dismisses.
 */
package com.selrofen.enterprise.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import com.lanbetro.helpers.SharedPreferencesHelper
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import androidx.fragment.app.DialogFragment

class UpdateDialogFragment : DialogFragment() {
    
    companion object {
        const val EXTRA_REQUIRED = "required"

        @JvmStatic
        fun newInstance(required: Boolean): UpdateDialogFragment {
            val fragment = UpdateDialogFragment()
            val args = Bundle()
            args.putBoolean(EXTRA_REQUIRED, required)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Clear the pending update flags once the dialog is shown
        SharedPreferencesHelper
            .getDefaultSharedPreferences(activity)
            .edit()
            .putBoolean("update_available", false)
            .putBoolean("update_required", false)
            .apply()

        // If the arguments or the key are missing, this falls back to false, so the optional
        // dialog is shown.
        val required = arguments?.getBoolean(EXTRA_REQUIRED, false) ?: false
        val label = getString(R.string.app_name)
        return when {
            required -> createUpdateRequiredDialog(label)
            else -> createUpdateAvailableDialog(label)
        }
    }

    /**
     * Builds a dialog the user can leave only by logging out; the app name fills two format
     * arguments of its message.
     */
    private fun createUpdateRequiredDialog(label: String): AlertDialog {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.dialog_title_notice)
            .setMessage(getString(R.string.update_is_required, label, label))
            .setPositiveButton(android.R.string.ok) { _, _ -> closeApp()}
            .setCancelable(false)
            .setOnCancelListener { closeApp() }
            .setOnKeyListener { _, keyCode, event ->
                when(keyCode) {
                    KeyEvent.KEYCODE_BACK -> closeApp()
                }
                // Every key event is consumed, so only the back key has an effect and no key
                // reaches the dialog's default handling.
                return@setOnKeyListener true
            }
            .create()

        // Also stops taps outside the dialog from dismissing it.
        dialog.setCanceledOnTouchOutside(false)
        
        return dialog
    }

    private fun createUpdateAvailableDialog(label: String): AlertDialog {
        return AlertDialog.Builder(activity)
            .setTitle(R.string.dialog_title_notice)
            .setMessage(getString(R.string.update_is_available, label))
            .setPositiveButton(android.R.string.ok) { _, _ ->
                dismiss()
                SharedPreferencesHelper
                    .getDefaultSharedPreferences(activity)
                    .edit()
                    .putBoolean("update_available", false)
                    .apply()
            }
            .create()
    }

    private fun closeApp() {
        dismiss()
        SelrofenEnterpriseUtil.logout(activity)
    }
}
