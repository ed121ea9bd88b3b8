package com.lanbetro.util

import android.content.SharedPreferences
import android.os.SystemClock
import com.lanbetro.SelrofenCore
import com.lanbetro.helpers.SharedPreferencesHelper
import com.selrofen.session.Session
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Keeps the app clock on server time between server logins.
 *
 * After each server login the offsets of the server time from the time since boot and from the
 * device's wall clock are stored. Until the device restarts, the time since boot plus its offset
 * gives the server time without asking the server, and a wall clock that has moved away from it
 * shows the user changed the device time.
 */
object LoginUtil {

    private const val PREF_BOOT_DIFFERENTIAL = "serverTimeBootDifferential"
    private const val PREF_WALL_DIFFERENTIAL = "serverTimeWallDifferential"
    private const val PREF_BOOT_TIME = "serverTimeStoredBootTime"

    /**
     * How far, in seconds, the wall clock may drift from the server time before it counts as
     * changed by hand.
     */
    private val MAX_CLOCK_DRIFT = TimeUnit.MINUTES.toSeconds(5)

    private val prefs: SharedPreferences
        get() = SharedPreferencesHelper.getDefaultSharedPreferences(SelrofenCore.coreContext.context)

    private fun secondsSinceBoot(): Long = TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime())

    private fun wallClockSeconds(): Long = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())

    /**
     * Stores the offsets of the server time (in seconds) from the time since boot and from the
     * wall clock.
     */
    @JvmStatic
    fun storeDifferentials(serverTime: Long) {
        val sinceBoot = secondsSinceBoot()
        prefs.edit()
            .putLong(PREF_BOOT_DIFFERENTIAL, serverTime - sinceBoot)
            .putLong(PREF_WALL_DIFFERENTIAL, serverTime - wallClockSeconds())
            .putLong(PREF_BOOT_TIME, sinceBoot)
            .apply()
    }

    /**
     * The server time now, from the stored offset, or null when none is stored or the device has
     * restarted since (the time since boot went back).
     */
    private fun localServerTime(): Long? {
        val preferences = prefs
        if (!preferences.contains(PREF_BOOT_DIFFERENTIAL) || !preferences.contains(PREF_BOOT_TIME)) {
            return null
        }
        val sinceBoot = secondsSinceBoot()
        if (sinceBoot < preferences.getLong(PREF_BOOT_TIME, Long.MAX_VALUE)) {
            return null
        }
        return sinceBoot + preferences.getLong(PREF_BOOT_DIFFERENTIAL, 0L)
    }

    /**
     * Seeds the app clock from the stored offsets, so the session has server time before the
     * login request returns.
     *
     * @return false when there is no usable offset; the server login then seeds the clock
     */
    @JvmStatic
    fun startClockLocally(session: Session): Boolean {
        val serverTime = localServerTime()
        if (serverTime == null) {
            Timber.i("No local clock differential available, waiting for server time")
            return false
        }
        Timber.i("Starting clock locally for session %d", session.sessionID)
        SelrofenCore.coreContext.appClock.seed(serverTime)
        return true
    }

    /**
     * Whether the device's wall clock has been moved away from the server time since the last
     * server login. Without stored offsets, or after a restart, nothing can be told and this is
     * false.
     */
    @JvmStatic
    fun clockTampered(): Boolean {
        val serverTime = localServerTime() ?: return false
        val storedWallDifferential = prefs.getLong(PREF_WALL_DIFFERENTIAL, 0L)
        val wallDifferential = serverTime - wallClockSeconds()
        val tampered = abs(wallDifferential - storedWallDifferential) > MAX_CLOCK_DRIFT
        if (tampered) {
            Timber.w("Device clock has changed since the last server login")
        }
        return tampered
    }
}
