/*
 * Treats text entered in a dialog as a URI and starts a view activity for it in a new task. If
 * parsing or launching throws, for example when no app handles the URI, the exception message is
 * shown as a toast on the dashboard activity, with a fixed fallback text when the message is null.
 */
package com.selrofen.enterprise.dashboard

import android.content.Intent
import android.net.Uri

import com.selrofen.enterprise.base.BaseView
import com.selrofen.enterprise.dialog.TextInputDialogFragment

class OpenUriCallback(private val fragment: TextInputDialogFragment, private val activity: DashboardListActivity) : TextInputDialogFragment.Callback {
    override fun onTextEntered(text: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(text)
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
            fragment.startActivity(intent)
        } catch (e: Exception) {
            (activity as BaseView).showToast(e.message ?: "Invalid URI")
        }
    }
}
