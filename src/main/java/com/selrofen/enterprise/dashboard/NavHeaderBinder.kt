/*
 * Fills the navigation drawer header from a user: profile image, display name, alias and a network
 * line. The alias row is hidden when the alias equals the primary name. The network line prefers a
 * messenger label, then the session's network name, and falls back to the app name when that is
 * null or empty.
 */
package com.selrofen.enterprise.dashboard

import android.view.View
import android.widget.TextView
import com.lanbetro.SelrofenCore
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenUserImageView
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.getShownName

internal class NavHeaderBinder(
        private val navigationHeader: View,
        private val activity: DashboardListActivity
) : ((SelrofenUserInterface) -> Unit) {

    override fun invoke(wui: SelrofenUserInterface) {
        navigationHeader.findViewById<SelrofenUserImageView>(R.id.nav_header_profile_image).bindNavUserProfile(wui)
        // With the debug info preference on, the name comes from getShownName instead of the
        // primary name.
        navigationHeader.findViewById<TextView>(R.id.nav_header_user_name).text = if (PreferenceUtil.showCRSDebugInfo(activity)) wui.getShownName(activity) else wui.primaryName
        navigationHeader.findViewById<TextView>(R.id.nav_header_alias).text = wui.userAlias
        navigationHeader.findViewById<TextView>(R.id.nav_header_alias).visibility = if (wui.primaryName == wui.userAlias) View.GONE else View.VISIBLE
        // Requires an active session; a null session throws here after the name fields are already
        // set.
        val networkName: String? = activity.sessionManager.activeSession!!.settings.networkName
        if (SelrofenCore.isMessenger()) {
            navigationHeader.findViewById<TextView>(R.id.nav_header_company_name).text = activity.getString(R.string.nav_drawer_header_messenger_network)
        } else if (!networkName.isNullOrEmpty()) {
            navigationHeader.findViewById<TextView>(R.id.nav_header_company_name).text = networkName
        } else {
            navigationHeader.findViewById<TextView>(R.id.nav_header_company_name).text = activity.getString(R.string.app_name)
        }
    }

}
