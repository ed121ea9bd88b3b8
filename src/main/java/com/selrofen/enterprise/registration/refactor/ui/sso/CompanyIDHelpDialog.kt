/*
 * Help dialog opened from the company ID screen's help menu item. create() returns a new instance,
 * and initializeUI builds the view from the help layout, wiring its dismiss button to close the
 * dialog.
 */
package com.selrofen.enterprise.registration.refactor.ui.sso

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.selrofen.enterprise.R
import com.selrofen.enterprise.registration.dialog.BaseRegistrationDialog

class CompanyIDHelpDialog : BaseRegistrationDialog() {

    companion object {
        fun create(): CompanyIDHelpDialog {
            return CompanyIDHelpDialog()
        }
    }

    override fun initializeUI(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        // Inflating with attachToRoot false means parent only supplies layout params, and the view
        // comes back unattached.
        val companyIdHelpView = layoutInflater.inflate(R.layout.dialog_sso_help, parent, false)
        companyIdHelpView.findViewById<Button>(R.id.dismissButton).setOnClickListener {
            dismiss()
        }
        return companyIdHelpView
    }
}
