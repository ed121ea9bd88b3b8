/*
 * Has the same shape as the moderator banner, but with the non-moderator message and a view label.
 * The primary button still opens UserStatusManagementActivity for the group given in vgroupID.
 */
package com.selrofen.enterprise.views

import android.content.Context
import android.content.Intent
import com.selrofen.enterprise.R
import com.selrofen.enterprise.status.UserStatusManagementActivity

internal class SecurityRiskNonModeratorBannerStyle(private val context: Context, private val vgroupID: String, val isInactiveBanner: Boolean) : BannerStyle.Large() {
 override val title: String
  get() = context.getString(R.string.header_unverified_banner)
 override val message: String
  get() = context.getString(R.string.msg_unverified_nonmoderator_banner)
 override val primaryButtonText: String
  get() = context.getString(R.string.button_view)
 /**
  * Uses the same vgroupID extra key as the moderator banner, so both banners hand the status
  * screen the group id in the same way.
  */
 override val primaryButtonAction: (() -> Unit)
  get() = {
   context.startActivity(Intent(context, UserStatusManagementActivity::class.java).apply {
    putExtra("vgroupID", vgroupID)
   })
  }
 override fun hasPrimaryButton() = true
}
