/*
 * Supplies the app clock, read from the app context on every call.
 */
package com.selrofen.enterprise.dashboard

import com.selrofen.enterprise.App
import com.selrofen.util.SelrofenAppClock

private object AppClockProvider : () -> SelrofenAppClock {
    override fun invoke() = App.getAppContext().appClock
}
