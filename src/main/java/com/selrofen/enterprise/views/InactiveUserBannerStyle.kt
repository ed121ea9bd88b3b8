package com.selrofen.enterprise.views

import android.content.Context
import com.selrofen.enterprise.R

/**
 * Large banner for a 1:1 chat whose other user is inactive (has not opened the app for a long
 * time); it has no action and goes when the user is active again.
 */
class InactiveUserBannerStyle(private val context: Context) : BannerStyle.Large() {
    override val title: String
        get() = context.getString(R.string.user_management_header_inactive_users)

    override val message: String
        get() = context.getString(R.string.user_management_subtitle_inactive_users_non_moderator,
            context.getString(R.string.app_name))
}
