package com.selrofen.enterprise.views

import android.content.Context
import com.selrofen.enterprise.R

/**
 * Tells the user how many phone-book contacts were found on the network; a tap runs clickAction
 * (showing them) and closes the banner.
 */
class ContactsFoundBannerStyle(
    private val context: Context,
    private val contactCount: Int,
    private val onClick: () -> Unit
) : BannerStyle.Slim() {

    override val title: String
        get() = context.resources.getQuantityString(R.plurals.contacts_found_banner, contactCount, contactCount)

    override fun centerTitle(): Boolean = true

    override fun isClickable(): Boolean = true

    override val clickAction: () -> Unit
        get() = onClick

    override val backgroundColorRes: Int
        get() = R.attr.secondary_1

    override val titleColorRes: Int
        get() = R.attr.primary_8
}
