/*
 * Shows the single sign-on migration explanation and passes the continue click to a listener. The
 * listener is looked up on attach, first in the parent fragment and then in the host activity. It
 * is dropped on detach so the dialog holds no reference to a host it has left.
 */
package com.selrofen.enterprise.registration.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.selrofen.enterprise.R

/**
 * Explains that the account moves to single sign-on. Continue is handed to the host, which
 * dismisses the dialog and goes on with the login.
 */
class SSOMigrationExplanationDialog : BaseRegistrationDialog() {

    interface Listener {
        fun onSSOMigrationExplanationContinueClicked(ssoMigrationExplanationDialog: SSOMigrationExplanationDialog)
    }

    companion object {
        fun newInstance(): SSOMigrationExplanationDialog = SSOMigrationExplanationDialog()
    }

    private var listener: Listener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If neither the parent fragment nor the activity implements Listener, listener stays null
        // and continue only dismisses the dialog.
        listener = (parentFragment as? Listener) ?: (context as? Listener)
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun initializeUI(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        val view = layoutInflater.inflate(R.layout.fragment_registration_sso_migration_explanation, parent, false)
        view.findViewById<TextView>(R.id.titleText)?.text = getString(R.string.registration_title_sso_migration)
        view.findViewById<Button>(R.id.continueButton).setOnClickListener {
            // A listener call returns Unit, which is not null, so dismiss runs only when there is
            // no listener; a listener must dismiss the dialog itself.
            listener?.onSSOMigrationExplanationContinueClicked(this) ?: dismiss()
        }
        return view
    }
}
