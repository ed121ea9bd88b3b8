/*
 * Shows a full-screen notice through showDialog, which packs the username flag into the fragment
 * arguments. onViewCreated reads the flag back to pick one of two messages. onStart stretches the
 * window to fill the screen. The notice cannot be cancelled by back or outside taps, and its
 * Continue button dismisses it.
 */
package com.selrofen.enterprise.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.selrofen.enterprise.R

/**
 * Full-screen notice that the network turned compliance mode on; when the user's name is not valid
 * under compliance, the notice says so. Continue closes it.
 */
class ComplianceTurnedOnDialog : DialogFragment() {

    companion object {
        private const val TAG = "ComplianceTurnedOnDialog"
        private const val EXTRA_USERNAME_INVALID = "username_invalid"

        /**
         * Also returns without showing once state is saved, because a fragment commit at that
         * point throws.
         */
        fun showDialog(fragmentManager: FragmentManager, usernameInvalid: Boolean) {
            // One notice at a time: a second event while it shows changes nothing.
            if (fragmentManager.findFragmentByTag(TAG) != null || fragmentManager.isStateSaved) return
            // The flag travels in arguments so it survives the fragment being recreated.
            ComplianceTurnedOnDialog().apply {
                arguments = Bundle().apply { putBoolean(EXTRA_USERNAME_INVALID, usernameInvalid) }
            }.show(fragmentManager, TAG)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE drops the title bar; theme 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0)
        // Back presses and outside taps cannot dismiss it, so the Continue button's dismiss is the
        // way out.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_compliance_turned_on, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments fall back to false, which shows the plain message.
        val usernameInvalid = arguments?.getBoolean(EXTRA_USERNAME_INVALID, false) ?: false
        view.findViewById<TextView>(R.id.complianceTurnedOnText).setText(
            if (usernameInvalid) R.string.compliance_turned_on_username_invalid else R.string.compliance_turned_on_message
        )
        view.findViewById<Button>(R.id.continueButton).apply {
            setText(R.string.dialog_button_continue)
            setOnClickListener { dismiss() }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, once the dialog window exists, to make it match the full screen in both
        // directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
