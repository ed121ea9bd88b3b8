package com.selrofen.enterprise.api.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.selrofen.enterprise.App
import com.selrofen.enterprise.api.connections.ApprovedAPIConnection
import com.selrofen.enterprise.api.connections.PendingAPIConnection
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection
import com.selrofen.enterprise.base.BaseFragmentStarterActivity

/**
 * Hosts the API screens: the list of paired and pending apps, the review of one app (approve,
 * deny, remove) and the success screen after pairing.
 */
class SelrofenAPIActivity : BaseFragmentStarterActivity(), APIAppsListFragment.Callback,
    APIAppReviewFragment.Callback, APIAppSuccessFragment.Callback {

    private val apiManager get() = (applicationContext as App).selrofenContext.apiManager

    /**
     * Opened from a pairing notification the review of that app is shown, otherwise the list.
     */
    override fun createFragment(extra: Bundle?): Fragment {
        val pairingApp = extra?.getString(EXTRA_PAIRING_APP)
        return if (!pairingApp.isNullOrBlank() && apiManager.connectionManager.getPendingConnection(pairingApp) != null) {
            APIAppReviewFragment.newInstance(pairingApp)
        } else {
            APIAppsListFragment.newInstance()
        }
    }

    override fun onViewConnectionClicked(app: SelrofenAPIConnection) {
        switchSubScreen(APIAppReviewFragment.newInstance(app.appInfo.packageName))
    }

    override fun onRouteToSuccessScreen(app: SelrofenAPIConnection) {
        supportFragmentManager.popBackStackImmediate()
        switchSubScreen(APIAppSuccessFragment.newInstance(app.appInfo.packageName))
    }

    override fun onApproveConnectionClicked(app: SelrofenAPIConnection) {
        if (app is PendingAPIConnection) apiManager.approveConnection(app)
    }

    override fun onDenyConnectionClicked(app: SelrofenAPIConnection) {
        if (app is PendingAPIConnection) apiManager.denyConnection(app)
    }

    override fun onRemoveConnectionClicked(app: SelrofenAPIConnection) {
        if (app is ApprovedAPIConnection) apiManager.removeConnection(app)
    }

    override fun onOpenAppClicked(app: SelrofenAPIConnection) {
        packageManager.getLaunchIntentForPackage(app.appInfo.packageName)?.let {
            startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        finish()
    }

    companion object {
        /**
         * The package name of the app whose pairing request is shown (set by the pairing
         * notification).
         */
        const val EXTRA_PAIRING_APP = "pairingApp"
    }
}
