package com.selrofen.enterprise.location

import android.content.Context
import io.reactivex.rxjava3.core.Flowable

/**
 * A source of device locations.
 */
interface LocationProvider {

    fun isPermissionEnabled(context: Context): Boolean

    /**
     * Location events at most every [interval] ms and [distance] metres apart, for as long as the
     * flowable is subscribed.
     */
    fun getLocationUpdates(interval: Long, distance: Float): Flowable<LocationEvent>
}
