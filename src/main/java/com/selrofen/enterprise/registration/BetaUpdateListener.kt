/*
 * Reacts to a beta update check: if updates are available it shows a dialog with the download URL,
 * otherwise it only logs that there are none.
 */
package com.selrofen.enterprise.registration

import com.selrofen.enterprise.util.SelrofenUtil

import timber.log.Timber

internal class BetaUpdateListener(private val activity: RegistrationActivity) :
    (Boolean, String) -> Unit {
    override fun invoke(updatesAvailable: Boolean, downloadUrl: String) {
        if (updatesAvailable) {
            SelrofenUtil.showBetaUpdateAvailableDialog(activity, downloadUrl)
        } else {
            Timber.i("No updates are available")
        }
    }
}
