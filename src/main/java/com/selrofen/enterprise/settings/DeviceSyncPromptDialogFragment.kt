/*
 * Shows a dialog asking whether the user signed in on a new device, using arguments packed by
 * newInstance. Either button finishes a hosting DeviceSyncActivity and dismisses the dialog. Only
 * approve reads the arguments back and starts a new DeviceSyncActivity with the content-sync flag
 * and device key.
 */
package com.selrofen.enterprise.settings

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.selrofen.enterprise.R
import com.selrofen.enterprise.settings.sync.DeviceSyncActivity

class DeviceSyncPromptDialogFragment : DialogFragment() {

    companion object {
        private const val EXTRA_SUPPORTS_CONTENT_SYNC = "enableContentSync"
        private const val EXTRA_NEW_DEVICE_KEY = "newDeviceKey"

        @JvmStatic
        fun newInstance(
            supportsContentSync: Boolean = false,
            newDeviceKey: String? = null
        ): DeviceSyncPromptDialogFragment {
            // Both values go into the fragment arguments, so they survive recreation. A null key
            // is stored as null and read back as null by the listener.
            return DeviceSyncPromptDialogFragment().apply {
                arguments = bundleOf(
                    EXTRA_SUPPORTS_CONTENT_SYNC to supportsContentSync,
                    EXTRA_NEW_DEVICE_KEY to newDeviceKey
                )
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.dialog_title_did_you_sign_in))
            .setMessage(getString(R.string.dialog_message_device_sync_prompt, getString(R.string.app_name)))
            .setPositiveButton(getString(R.string.dialog_button_approve), onClickListener)
            .setNegativeButton(getString(R.string.dialog_button_deny), onClickListener)
            .create()
    }

    /**
     * This property is set during construction, before onCreateDialog can run, so the builder gets
     * a non-null listener.
     */
    private val onClickListener: DialogInterface.OnClickListener = DialogInterface.OnClickListener { _, which ->
        (activity as? DeviceSyncActivity)?.finish()

        if (which == AlertDialog.BUTTON_POSITIVE) {
            // Falls back to false when the arguments or the key are missing.
            val enableContentSync = arguments?.getBoolean(EXTRA_SUPPORTS_CONTENT_SYNC) ?: false
            val newDeviceKey = arguments?.getString(EXTRA_NEW_DEVICE_KEY)
            startActivity(DeviceSyncActivity.intent(requireContext(), enableContentSync, newDeviceKey))
        }

        dismiss()
    }
}
