package com.selrofen.enterprise.util.helpers

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lanbetro.helpers.SharedPreferencesHelper

/**
 * Runtime permission checks and requests. Remembers which permissions were asked for, so that a
 * permission denied with "don't ask again" can be told apart from one never asked.
 */
object PermissionManager {

    private const val PREFS_NAME = "permissions"

    @JvmStatic
    fun hasPermission(context: Context?, permission: String): Boolean = context != null &&
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Asks for the permissions that are not granted yet; the answer arrives in the fragment's
     * onRequestPermissionsResult with [requestCode].
     */
    @JvmStatic
    fun requestPermissions(fragment: Fragment, requestCode: Int, vararg permissions: String) {
        val context = fragment.requireContext()
        markRequested(context, *permissions)
        fragment.requestPermissions(permissions.filterNot { hasPermission(context, it) }.toTypedArray().ifEmpty { arrayOf(*permissions) }, requestCode)
    }

    /**
     * Asks for the permissions from an activity; the answer arrives in its
     * onRequestPermissionsResult with [requestCode].
     */
    @JvmStatic
    fun requestPermissions(activity: Activity, requestCode: Int, vararg permissions: String) {
        markRequested(activity, *permissions)
        ActivityCompat.requestPermissions(activity, arrayOf(*permissions), requestCode)
    }

    /**
     * True when the permission is denied, was asked for before and the system will not show its
     * dialog again (no rationale wanted), so only the app settings can grant it.
     */
    @JvmStatic
    fun isPermanentlyDeclined(activity: Activity?, permission: String): Boolean {
        if (activity == null || hasPermission(activity, permission)) {
            return false
        }
        val requested = SharedPreferencesHelper.getSharedPreferences(activity, PREFS_NAME).getBoolean(permission, false)
        return requested && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    private fun markRequested(context: Context, vararg permissions: String) {
        val editor = SharedPreferencesHelper.getSharedPreferences(context, PREFS_NAME).edit()
        permissions.forEach { editor.putBoolean(it, true) }
        editor.apply()
    }
}
