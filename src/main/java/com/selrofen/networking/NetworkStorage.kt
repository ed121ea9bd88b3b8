/*
 * Implements ProxyStorage on a SharedPreferences file obtained through SharedPreferencesHelper.
 * Each write commits before it returns.
 */
package com.selrofen.networking

import android.content.Context
import android.content.SharedPreferences
import com.lanbetro.helpers.SharedPreferencesHelper

class NetworkStorage(context: Context) : ProxyStorage {

    companion object {
        private const val PREFS_FILE = "woa.selrofen"
    }

    private val prefs: SharedPreferences = SharedPreferencesHelper.getSharedPreferences(context, PREFS_FILE)

    override fun getLong(key: String, defaultValue: Long): Long {
        return prefs.getLong(key, defaultValue)
    }

    /**
     * Returns defaultValue, which may be null, when the key is absent.
     */
    override fun getString(key: String, defaultValue: String?): String? {
        return prefs.getString(key, defaultValue)
    }

    /**
     * commit() blocks the calling thread until the write reaches disk.
     */
    override fun set(key: String, value: Long) {
        prefs.edit().putLong(key, value).commit()
    }

    override fun set(key: String, value: String) {
        prefs.edit().putString(key, value).commit()
    }
}
