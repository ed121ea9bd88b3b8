/*
 * Builds the handler that a location request uses for each event it delivers. A location update is
 * sent through the presenter. A missing permission triggers a permission request, with an extra
 * dialog first when the permission was permanently declined. A toggled location shows a dialog or
 * an error, depending on the flag captured when the handler was built.
 */
package com.selrofen.enterprise.chat

import com.selrofen.enterprise.location.LocationEvent
import com.selrofen.enterprise.location.LocationPermissionNeeded
import com.selrofen.enterprise.location.LocationToggled
import com.selrofen.enterprise.location.LocationUpdate
import com.selrofen.enterprise.util.helpers.PermissionManager

/**
 * `showSettingsPrompt` is fixed when the lambda is created and is only consulted for
 * `LocationToggled` events.
 */
internal fun ConversationFragment.onLocationResponse(showSettingsPrompt: Boolean): (LocationEvent) -> Unit = { event ->
    when (event) {
        is LocationUpdate -> {
            convoPresenter.sendLocation(event.location)
        }
        is LocationPermissionNeeded -> {
            val missingPermissions = event.missingPermissions

            // A single permanently declined permission is enough to show the dialog. The
            // permission request below still runs in either case.
            if (missingPermissions.any { PermissionManager.isPermanentlyDeclined(activity, it) }) {
                displayLocationPermissionMissingDialog()
            }

            // The location request code identifies this request when the permission result arrives.
            requestPermissions(missingPermissions.toTypedArray(), ConversationFragment.REQUEST_LOCATION_PERMISSION)
        }
        is LocationToggled -> {
            // When the flag is true, the settings dialog is shown. When it is false, only the
            // generic location error is displayed.
            if (showSettingsPrompt) {
                displayLocationDisabledDialog()
            } else {
                displayLocationError()
            }
        }
    }
}
