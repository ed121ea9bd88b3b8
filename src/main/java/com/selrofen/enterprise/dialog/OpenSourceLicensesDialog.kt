/*
 * Builds an alert around an inflated layout whose text view holds the licenses string, with a
 * title and an OK button that dismisses it.
 */
package com.selrofen.enterprise.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.selrofen.enterprise.R

/**
 * Lists the open source software the app is built with and its licenses.
 */
class OpenSourceLicensesDialog : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): OpenSourceLicensesDialog = OpenSourceLicensesDialog()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with no parent, because the AlertDialog attaches it through setView.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_open_source, null, false)
        view.findViewById<TextView>(R.id.textView).setText(R.string.open_source_licenses_text)
        // 24dp in pixels, e.g. at density 2.0 this is 48px on the sides, 24px on top and 0 at the
        // bottom.
        val padding = (24 * resources.displayMetrics.density).toInt()
        view.setPadding(padding, padding / 2, padding, 0)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.open_source_licenses_title)
            .setView(view)
            .setPositiveButton(R.string.dialog_button_ok) { dialog, _ -> dialog.dismiss() }
            .create()
    }
}
