/*
 * Answers device capability questions through PackageManager system features and returns false for
 * a null context. The camera checks also obey a no-camera preference. The back camera check calls
 * the any-camera check first, so turning that preference on makes both checks report false.
 */
package com.selrofen.enterprise.util

import android.content.Context
import android.content.pm.PackageManager
import com.selrofen.enterprise.settings.PreferenceUtil

object PackageManagerUtil {
    @JvmStatic
    fun checkIfCameraExists(context: Context?): Boolean {
        if (context == null || PreferenceUtil.enableNoCameraMode(context)) {
            return false
        }
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    @JvmStatic
    fun checkIfBackCameraExists(context: Context?): Boolean {
        return if (context == null || !checkIfCameraExists(context)) {
            false
        } else context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    @JvmStatic
    fun checkIfRunningOnChromium(context: Context?): Boolean {
        return if (context == null) {
            false
        } else context.packageManager.hasSystemFeature("org.chromium.arc.device_management")
    }
}
