/*
 * Grid layout manager that catches any exception thrown while laying out children and logs it
 * through Timber, so layout continues instead of crashing. When error detection is on, it also
 * shows the stack trace in a crash dialog.
 */
package com.selrofen.enterprise.views

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.dialog.CrashAlertDialogFragment
import timber.log.Timber

class SuppressedGridLayoutManager(
        private val context: Context,
        columnWidth: Int,
        private val enableErrorDetection: Boolean
) : AutoFitGridLayoutManager(context, columnWidth) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            Timber.e(e)

            // With detection off, or with a context that is not a BaseActivity, the exception is
            // only logged.
            if (enableErrorDetection) {
                // Any crash dialog already shown under this tag is dismissed first, so a new
                // failure replaces it with one holding the newest trace.
                if (context is BaseActivity) {
                    (context.supportFragmentManager.findFragmentByTag("CrashAlertDialogFragment") as? CrashAlertDialogFragment)?.dismiss()
                    CrashAlertDialogFragment.newInstance(Log.getStackTraceString(e))
                            .show(context.supportFragmentManager, "CrashAlertDialogFragment")
                }
            }

        }
    }
}
