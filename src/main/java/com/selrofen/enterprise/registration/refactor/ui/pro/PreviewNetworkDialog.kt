/*
 * Shows a dismissable dialog whose message, built from the app name and a feedback address, has
 * its email addresses made tappable. Tapping a linked address opens an app chooser with a message
 * pre-filled with the feedback address and a subject. The dismiss button closes the dialog.
 */
package com.selrofen.enterprise.registration.refactor.ui.pro

import android.content.Intent
import android.net.Uri
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.registration.dialog.BaseRegistrationDialog
import me.saket.bettermovementmethod.BetterLinkMovementMethod

class PreviewNetworkDialog : BaseRegistrationDialog() {
    companion object {
        fun create() = PreviewNetworkDialog()
    }

    override fun initializeUI(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        val view = layoutInflater.inflate(R.layout.dialog_preview_network, parent, false)

        val appName = getString(R.string.app_name)

        val feedbackEmail = getString(R.string.aws_selrofen_feedback_email)
        val subject = getString(R.string.aws_selrofen_email_subject, appName)
        // The address is formatted into the message text so that the linkify call below can find
        // it and turn it into a link.
        val message = getString(R.string.preview_explanation, appName, feedbackEmail)

        view.findViewById<TextView>(R.id.contentMessage).text = message

        // The listener ignores which address was tapped and always writes to the configured
        // feedback address. Returning true marks the click as handled, so the default link
        // handling does not also run.
        BetterLinkMovementMethod.linkify(Linkify.EMAIL_ADDRESSES, view.findViewById<TextView>(R.id.contentMessage)).also { linkifiedView ->
            linkifiedView.setOnLinkClickListener { _, _ ->
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:")
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(feedbackEmail))
                    putExtra(Intent.EXTRA_SUBJECT, subject)
                    // NEW_TASK lets the mail app start in its own task rather than inside this
                    // app's task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

                startActivity(Intent.createChooser(intent, subject))
                true
            }
        }

        view.findViewById<Button>(R.id.dismissButton).setOnClickListener {
            dismiss()
        }

        return view
    }
}
