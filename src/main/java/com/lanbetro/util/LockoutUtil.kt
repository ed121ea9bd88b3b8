/*
 * Tracks failed login attempts in shared preferences and turns them into lockout and suspension
 * checks. Each online count lives under one shared key and under a per-user key made from a hash
 * of the email. Reads and increments use the shared count whenever it is above zero and otherwise
 * use the per-user count. A limit of zero or less means there is no limit. An offline counter is
 * kept on its own, apart from any email or limit. init must run before any other call.
 */
package com.lanbetro.util

import android.content.Context
import android.content.SharedPreferences
import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.helpers.SharedPreferencesHelper
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.sdk.SelrofenCipher
import timber.log.Timber

object LockoutUtil {

    /**
     * Being lateinit, this throws UninitializedPropertyAccessException if any method runs before
     * init sets it.
     */
    private lateinit var prefs: SharedPreferences
    /**
     * Read once, when the object is first initialized, so SelrofenCore.coreContext must be ready by
     * then.
     */
    private val cipher: SelrofenCipher = SelrofenCore.coreContext.cipher

    private const val PREF_FORCE_ACCOUNT_SUSPENSION = "forceAccountSuspensionValue"
    private const val PREF_FAILED_LOGIN_COUNT = "failedLoginCountValue"
    /**
     * This key holds the lockout limit. When it is unset, reads fall back to
     * SelrofenConfig.forceDeviceLockout.
     */
    private const val PREF_FORCE_DEVICE_LOCKOUT = "forceDeviceLockoutValue"
    private const val PREF_FAILED_OFFLINE_LOGIN_COUNT = "failedOfflineLoginCountValue"

    @JvmStatic fun init(context: Context) {
        prefs = SharedPreferencesHelper.getDefaultSharedPreferences(context)
    }

    /**
     * Check if the maximum number of failed login attempts has been reached
     *
     * @return True if the max attempts are reached and false otherwise (or if there is no maximum)
     */
    @JvmStatic fun isMaxFailedLoginAttemptsReached(userEmail: String): Boolean {
        val max = prefs.getLong(PREF_FORCE_DEVICE_LOCKOUT, SelrofenConfig.forceDeviceLockout)
        val count: Long
        if (userEmail.isBlank()) {
            SelrofenBugReporter.report(IllegalArgumentException("Current userEmail needs to be passed, this cannot be empty string."))
            count = prefs.getLong(PREF_FAILED_LOGIN_COUNT, 0)
        } else {
            // A null hash aborts the check with an Exception instead of assuming a zero count.
            val userHash = cipher.generateUsernameHash(userEmail)
                ?: throw Exception("Unable to generate username hash")
            val oldCount = prefs.getLong(PREF_FAILED_LOGIN_COUNT, 0)
            val newCount = prefs.getLong(userHash, 0)
            // A shared count of 2 with a per-user count of 5 gives 2, because the shared count
            // wins whenever it is nonzero.
            count = if (oldCount > 0) oldCount else newCount
        }

        // With max 5, a count of 5 returns true. A max of 0 returns false whatever the count.
        return max > 0 && count >= max
    }

    /**
     * @return The number of remaining failed attempts the user can perform before they're locked out, or MAX_VALUE if
     * there is no limit
     */
    @JvmStatic fun getRemainingFailedAttempts(userEmail: String): Long {
        val max = prefs.getLong(PREF_FORCE_DEVICE_LOCKOUT, SelrofenConfig.forceDeviceLockout)
        var current: Long
        if (userEmail.isBlank()) {
            SelrofenBugReporter.report(IllegalArgumentException("Current userEmail needs to be passed, this cannot be empty string."))
            current = prefs.getLong(PREF_FAILED_LOGIN_COUNT, 0)
        } else {
            val userHash = cipher.generateUsernameHash(userEmail)
                ?: throw Exception("Unable to generate username hash")
            val currentAttempts = prefs.getLong(PREF_FAILED_LOGIN_COUNT, 0)
            val userCurrentAttempts = prefs.getLong(userHash, 0)
            current = if (currentAttempts > 0) currentAttempts else userCurrentAttempts
        }
        return if (max > 0)
            // The result goes negative once the count passes the limit, so max 3 with current 5
            // gives -2.
            max - current
        else
            Long.MAX_VALUE
    }

    @JvmStatic fun incrementFailedLoginAttempt(userEmail: String) {
        val currentAttempt = prefs.getLong(PREF_FAILED_LOGIN_COUNT, 0)
        if (userEmail.isBlank()) {
            SelrofenBugReporter.report(IllegalArgumentException("Current userEmail needs to be passed, this cannot be empty string."))
            // With a blank email, only a nonzero shared count is bumped. A zero shared count
            // leaves every key unchanged.
            if (currentAttempt > 0) {
                val currentCount = currentAttempt + 1
                Timber.i("Updating failed login count to %d", (currentCount))
                // commit writes synchronously, and its boolean result is ignored.
                prefs.edit().putLong(PREF_FAILED_LOGIN_COUNT, currentCount).commit()
            }
        } else {
            val userHash = cipher.generateUsernameHash(userEmail) ?: throw Exception("Unable to generate username hash")
            val userCurrentAttempt = prefs.getLong(userHash, 0)
            // Once the shared count is nonzero, it takes every increment and the per-user key
            // stays frozen. For example, shared 0 with per-user 2 makes the per-user count 3.
            if (currentAttempt > 0) {
                val currentCount = currentAttempt + 1
                Timber.i("Updating failed login count to %d", currentCount)
                prefs.edit().putLong(PREF_FAILED_LOGIN_COUNT, currentCount).commit()
            } else {
                val userCurrentCount = userCurrentAttempt + 1
                Timber.i("Updating failed login count to %d", userCurrentCount)
                prefs.edit().putLong(userHash, userCurrentCount).commit()
            }
        }
    }

    /**
     * This uses the same count-choosing rule as getRemainingFailedAttempts but measures against
     * the suspension limit. A blank email counts only the shared key.
     */
    @JvmStatic fun getRemainingFailedAttemptsBeforeSuspension(userEmail: String): Long {
        val currentAttempt = prefs.getLong(PREF_FAILED_LOGIN_COUNT, 0)
        val max = prefs.getLong(PREF_FORCE_ACCOUNT_SUSPENSION, SelrofenConfig.forceAccountSuspension)
        var current: Long = currentAttempt
        if (userEmail.isBlank()) {
            SelrofenBugReporter.report(IllegalArgumentException("Current userEmail needs to be passed, this cannot be empty string."))
        } else {
            val userHash = cipher.generateUsernameHash(userEmail) ?: throw Exception("Unable to generate username hash")
            val userCurrentAttempt = prefs.getLong(userHash, 0)
            current = if (currentAttempt > 0) currentAttempt else userCurrentAttempt
        }
        return if (max > 0)
            max - current
        else
            Int.MAX_VALUE.toLong()
    }

    /**
     * The only throw is when hash generation returns null. In that case the shared key below is
     * not reset either.
     */
    @Throws(Exception::class)
    @JvmStatic fun clearFailedLoginAttempts(userEmail: String) {
        if (userEmail.isBlank()) {
            SelrofenBugReporter.report(IllegalArgumentException("Current userEmail needs to be passed, this cannot be empty string."))
        } else {
            val userHash = cipher.generateUsernameHash(userEmail) ?: throw Exception("Unable to generate username hash")
            Timber.i("Clearing failed login count")
            prefs.edit().putLong(userHash, 0).commit()
        }
        // The shared key is zeroed for blank and non-blank emails alike, after any per-user reset.
        prefs.edit().putLong(PREF_FAILED_LOGIN_COUNT, 0).commit()

    }

    /**
     * Increments are not checked against any limit. Callers compare getOfflineAttempts themselves.
     */
    @JvmStatic fun incrementFailedOfflineLoginAttempt() {
        val count = prefs.getLong(PREF_FAILED_OFFLINE_LOGIN_COUNT, 0)
        Timber.i("Updating failed offline login count to %d", (count + 1))
        prefs.edit().putLong(PREF_FAILED_OFFLINE_LOGIN_COUNT, count + 1).commit()
    }


    /**
     * Returns 0 if the counter was never written or was cleared.
     */
    @JvmStatic fun getOfflineAttempts(): Long {
        return prefs.getLong(PREF_FAILED_OFFLINE_LOGIN_COUNT, 0)
    }

    @JvmStatic fun clearFailedOfflineLoginAttempts() {
        Timber.i("Clearing failed offline login count")
        prefs.edit().putLong(PREF_FAILED_OFFLINE_LOGIN_COUNT, 0).commit()
    }

}
