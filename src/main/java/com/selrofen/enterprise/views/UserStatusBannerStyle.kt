/*
 * Large banner about the user's status. Its primary button opens UserStatusManagementActivity, and
 * its secondary button is labelled with the cancel text.
 */
package com.selrofen.enterprise.views

import android.content.Context
import android.content.Intent
import com.selrofen.enterprise.R
import com.selrofen.enterprise.status.UserStatusManagementActivity

class UserStatusBannerStyle(
        private val context: Context
) : BannerStyle.Large() {
    override fun hasPrimaryButton(): Boolean {
        return true
    }

    override val primaryButtonText: String get() {
        return context.getString(R.string.button_manage)
    }

    override val primaryButtonAction: () -> Unit get() {
        return {
            // The management screen is started from the banner's context with no extras.
            context.startActivity(Intent(context, UserStatusManagementActivity::class.java))
        }
    }

    /**
     * The secondary action is not overridden here, so it keeps whatever BannerStyle.Large defines.
     */
    override fun hasSecondaryButton(): Boolean {
        return true
    }

    override val secondaryButtonText: String get() {
        return context.getString(R.string.dialog_button_cancel)
    }

    override val title: String get() {
        return context.getString(R.string.header_user_status_banner)
    }

    override val message: String get() {
        return context.getString(R.string.msg_user_status_banner)
    }

}
