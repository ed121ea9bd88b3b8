/*
 * Dialog on BaseRegistrationDialog that shows the master key explanation layout. create() returns
 * a new instance, and initializeUI inflates the layout unattached and makes its dismiss button
 * close the dialog.
 */
package com.selrofen.enterprise.registration.refactor.ui.sso

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.selrofen.enterprise.R
import com.selrofen.enterprise.registration.dialog.BaseRegistrationDialog

class MasterKeyExplanationDialog : BaseRegistrationDialog() {
    companion object {
        fun create(): MasterKeyExplanationDialog {
            return MasterKeyExplanationDialog()
        }
    }

    override fun initializeUI(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        val masterKeyExplanationView = layoutInflater.inflate(R.layout.dialog_master_key_explanation, parent, false)
        masterKeyExplanationView.findViewById<Button>(R.id.dismissButton).setOnClickListener {
            dismiss()
        }
        return masterKeyExplanationView
    }
}
