package com.selrofen.enterprise.views

import android.content.Context
import android.content.Intent
import com.selrofen.enterprise.R
import com.selrofen.enterprise.status.UserStatusManagementActivity

/**
 * Large banner pointing the user to status management.
 */
class UserStatusBannerStyle(
        private val context: Context
) : BannerStyle.Large() {
    override fun hasPrimaryButton(): Boolean {
        return true
    }

    override fun getPrimaryButtonText(): String {
        return context.getString(R.string.button_manage)
    }

    override fun getPrimaryButtonAction(): () -> Unit {
        return {
            context.startActivity(Intent(context, UserStatusManagementActivity::class.java))
        }
    }

    /**
     * The secondary button is shown with a cancel label but this class supplies no action for it,
     * so its behaviour comes from the base style.
     */
    override fun hasSecondaryButton(): Boolean {
        return true
    }

    override fun getSecondaryButtonText(): String {
        return context.getString(R.string.dialog_button_cancel)
    }

    override fun getTitle(): String {
        return context.getString(R.string.header_user_status_banner)
    }

    override fun getMessage(): String {
        return context.getString(R.string.msg_user_status_banner)
    }

}
