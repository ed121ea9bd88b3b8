/*
 * Help dialog on BaseRegistrationDialog for the register-device layout. initializeUI inflates it
 * unattached, puts the app name into one explanation message, and makes an image back button close
 * the dialog. create() just returns a new instance.
 */
package com.selrofen.enterprise.registration.refactor.ui.sso

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.registration.dialog.BaseRegistrationDialog

class RegisterDeviceHelpDialog : BaseRegistrationDialog() {

    companion object {
        fun create(): RegisterDeviceHelpDialog {
            return RegisterDeviceHelpDialog()
        }
    }

    override fun initializeUI(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        val helpView = layoutInflater.inflate(R.layout.dialog_register_device_help, parent, false)
        // This fills in the variable app name.
        helpView.findViewById<TextView>(R.id.addDeviceMessage2)
                .text = getString(R.string.registration_add_device_other_device_explanation, getString(R.string.app_name))
        helpView.findViewById<ImageButton>(R.id.backButton).setOnClickListener {
            dismiss()
        }
        return helpView
    }
}
