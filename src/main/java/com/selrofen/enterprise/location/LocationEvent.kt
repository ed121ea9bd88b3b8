package com.selrofen.enterprise.location

import android.location.Location
import com.google.android.gms.common.api.ResolvableApiException

/**
 * What a [LocationProvider] reports: a new location, the device location being switched on or
 * off, or missing permissions ([LocationPermissionNeeded]).
 */
sealed class LocationEvent

/**
 * A new device location.
 */
data class LocationUpdate(val location: Location) : LocationEvent()

/**
 * The device location is [enabled] or not; [settingsRequest], when set, is the system prompt that
 * lets the user switch it on.
 */
data class LocationToggled(val enabled: Boolean, val settingsRequest: ResolvableApiException? = null) : LocationEvent()
