/*
 * Deletes every file with an .apk extension, matched case-insensitively, under the app's external
 * files, cache and media directories. It runs only when the device finishes booting, and
 * production builds skip all of it.
 */
package com.selrofen.enterprise.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import timber.log.Timber

/**
 * Deletes leftover downloaded APK files on boot in non-production builds
 */
class HockeyAppCleanupTask : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Checked first, so production builds neither log nor delete anything.
        if (BuildUtils.isProductionVariant())
            return

        Timber.d("Received broadcast: ${intent.action}")
        // Any other action is only logged.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            cleanupDownloadedAPKs(context.applicationContext)
        }
    }

    /**
     * Deletes any leftover apk files
     */
    private fun cleanupDownloadedAPKs(context: Context) {
        Timber.d("Cleaning up leftover apk files")
        // The platform reports unavailable storage volumes as null entries in these arrays, so
        // those are dropped before scanning.
        val dirs = context.getExternalFilesDirs(null).filterNotNull() +
            context.externalCacheDirs.filterNotNull() +
            context.externalMediaDirs.filterNotNull()
        for (dir in dirs) {
            Timber.d("Scanning ${dir.absoluteFile} for cached APKs")
            // walkTopDown also descends into subdirectories, so nested APKs are removed too.
            for (file in dir.walkTopDown().filter { it.extension.equals("apk", true) }) {
                Timber.w("Deleting cached APK: ${file.absolutePath}")
                file.delete()
            }
        }
    }
}
