/*
 * Shows an error alert whose message comes from the SelrofenAPICode passed to newInstance. The
 * code is stored in the arguments as its int value and rebuilt in onCreateDialog.
 */
package com.selrofen.enterprise.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.lanbetro.selrofen.SelrofenAPICode
import com.selrofen.enterprise.R

/**
 * Tells the user that a background login failed, with the message of the server's API code.
 */
class LoginFailedDialogFragment : DialogFragment() {

    companion object {
        private const val EXTRA_API_CODE = "api_code"

        @JvmStatic
        fun newInstance(apiCode: SelrofenAPICode): LoginFailedDialogFragment {
            val fragment = LoginFailedDialogFragment()
            // Stored as a plain int so it survives the fragment being recreated.
            fragment.arguments = Bundle().apply { putInt(EXTRA_API_CODE, apiCode.value) }
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing key falls back to the UNKNOWN_ERROR value; toString(context) then turns the
        // code into the shown text.
        val apiCode = SelrofenAPICode(requireArguments().getInt(EXTRA_API_CODE, SelrofenAPICode.UNKNOWN_ERROR))
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.dialog_title_error)
            .setMessage(apiCode.toString(requireContext()))
            .setPositiveButton(R.string.dialog_button_ok) { dialog, _ -> dialog.dismiss() }
            .create()
    }
}
