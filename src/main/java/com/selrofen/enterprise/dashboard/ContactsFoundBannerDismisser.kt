/*
 * Decides whether a banner may be dismissed: it returns true, with an info log, only for the
 * contacts-found style, and false for every other style.
 */
package com.selrofen.enterprise.dashboard

import com.selrofen.enterprise.views.BannerStyle
import com.selrofen.enterprise.views.ContactsFoundBannerStyle

import timber.log.Timber

internal object ContactsFoundBannerDismisser : (BannerStyle) -> Boolean {
    override fun invoke(bannerStyle: BannerStyle): Boolean {
        if (bannerStyle is ContactsFoundBannerStyle) {
            Timber.i("Dismissing contact found banner")
            return true
        }
        return false
    }
}
