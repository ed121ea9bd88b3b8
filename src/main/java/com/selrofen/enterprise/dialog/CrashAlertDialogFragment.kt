package com.selrofen.enterprise.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.UncaughtCrashHandler
import timber.log.Timber

/**
 * Tells the user the app crashed last time and shows the crash log: the one given to
 * [newInstance], or else the one the crash handler wrote. Closing it deletes the stored log, so it
 * shows once per crash.
 */
class CrashAlertDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val exceptionLog = arguments?.getString(ARG_EXCEPTION_LOG) ?: try {
            UncaughtCrashHandler.getExceptionFile(context).takeIf { it.exists() }?.readText()
        } catch (e: Exception) {
            Timber.e(e)
            null
        }.orEmpty()

        return AlertDialog.Builder(context)
            .setTitle(R.string.crash_dialog_title)
            .setMessage(getString(R.string.crash_dialog_message) + "\n\n" + exceptionLog)
            .setPositiveButton(R.string.dialog_button_ok) { _, _ -> deleteExceptionFile() }
            .create()
    }

    override fun onCancel(dialog: android.content.DialogInterface) {
        super.onCancel(dialog)
        deleteExceptionFile()
    }

    private fun deleteExceptionFile() {
        context?.let { UncaughtCrashHandler.getExceptionFile(it).delete() }
    }

    companion object {
        private const val ARG_EXCEPTION_LOG = "exception_log"

        @JvmStatic
        fun newInstance(exceptionLog: String): CrashAlertDialogFragment =
            CrashAlertDialogFragment().apply { arguments = bundleOf(ARG_EXCEPTION_LOG to exceptionLog) }
    }
}
