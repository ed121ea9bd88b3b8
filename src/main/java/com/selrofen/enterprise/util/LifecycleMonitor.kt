/*
 * Activity lifecycle callbacks that expose background state, a resettable was-background query,
 * and a Flowable of updates.
 */
package com.selrofen.enterprise.util

import android.app.Application
import io.reactivex.rxjava3.core.Flowable

interface LifecycleMonitor : Application.ActivityLifecycleCallbacks {
    val isBackground: Boolean

    fun wasBackground(reset: Boolean = false): Boolean

    val updates: Flowable<Boolean>
}
