/*
 * A LinearLayoutManager that catches exceptions thrown while laying out children and logs them
 * with Timber rather than letting them propagate. When a preference enables it and the context is
 * a BaseActivity, it also shows the stack trace in a crash dialog. The preference is read once at
 * construction, so changing it affects only managers created later.
 */
package com.selrofen.enterprise.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.dialog.CrashAlertDialogFragment
import com.selrofen.enterprise.settings.PreferenceUtil

import timber.log.Timber

open class SuppressedLinearLayoutManager : LinearLayoutManager {

    constructor(context: Context) : super(context) {
        this.context = context
        init()
    }

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(
        context,
        orientation,
        reverseLayout
    ) {
        this.context = context
        init()
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attr,
        defStyleAttr,
        defStyleRes
    ) {
        this.context = context
        init()
    }

    /**
     * Has no initializer, so each constructor body assigns it before calling init, which reads it.
     */
    private var context: Context
    private var enableErrorDetection = false

    private fun init() {
        enableErrorDetection =
            PreferenceUtil.enableListErrorDetection(context)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            Timber.e(e)
            if (enableErrorDetection) {
                (context as? BaseActivity)?.let {
                    val supportFragmentManager = it.supportFragmentManager
                    (supportFragmentManager.findFragmentByTag(
                        "CrashAlertDialogFragment"
                    ) as? CrashAlertDialogFragment)?.dismiss()
                    CrashAlertDialogFragment.newInstance(Log.getStackTraceString(e))
                        .show(supportFragmentManager, "CrashAlertDialogFragment")
                }
            }
        }
    }
}
