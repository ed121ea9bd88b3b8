/*
 * Base for preference screens, with helpers that act on the hosting activity: marking the toolbar
 * title as an accessibility heading, starting an activity, showing and dismissing a progress
 * dialog, recreating the activity and restarting the app.
 */
package com.selrofen.enterprise.settings

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper

import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceFragmentCompat

import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.base.ValidSessionActivity
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.runOnUiThread

import timber.log.Timber

abstract class BaseSettingsFragment : PreferenceFragmentCompat() {

    override fun onStart() {
        super.onStart()

        activity?.let {
            // This hard cast throws if the host is not a BaseActivity. The progress helpers below
            // use as? instead and do nothing in that case.
            it as BaseActivity
            ViewUtil.addTitleAccessibilityHeading(it.findViewById<Toolbar>(R.id.toolbar))
        }
    }

    protected fun start(activityClass: Class<out Activity>) {
        startActivity(Intent(requireContext(), activityClass))
    }

    protected fun showProgress(message: String? = null) {
        (activity as? BaseActivity)?.showProgressDialog(message)
    }

    protected fun dismissProgress() {
        (activity as? BaseActivity)?.dismissProgressDialog()
    }

    protected fun recreateActivity() {
        runOnUiThread {
            Timber.d("Recreating settings activity")
            // The flag is set before recreate() so that it is already in place when the recreated
            // activity starts.
            ValidSessionActivity.bypassReauthentication = true
            activity?.recreate()
        }
    }

    /**
     * Nothing happens if the fragment has no context when the 250 ms delay ends, or if the
     * application context is not an App.
     */
    protected fun restartApp() {
        // Restart the app after a short delay on the main thread
        Handler(Looper.getMainLooper()).postDelayed({
            (context?.applicationContext as? App)?.restartApp()
        }, 250)
    }
}
