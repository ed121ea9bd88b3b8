package com.selrofen.enterprise.logs

import android.content.Context
import android.util.Log
import com.selrofen.enterprise.settings.PreferenceUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

/**
 * Writes the app's log lines to a file a day under `filesDir/logs`, which the log management screen lists, while
 * [PreferenceUtil.enableLogs] is on; while [PreferenceUtil.emulateProdLogs] is on, only the lines a production build
 * logs (info and above).
 */
class FileLogTree(private val context: Context) : Timber.Tree() {

    override fun isLoggable(tag: String?, priority: Int): Boolean =
        PreferenceUtil.enableLogs(context) && (priority >= Log.INFO || !PreferenceUtil.emulateProdLogs(context))

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val now = Date()
        val level = "??VDIWEA".getOrElse(priority) { '?' }
        val line = "${SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now)} $level/${tag ?: "-"}: $message\n"
        synchronized(this) {
            try {
                val dir = File(context.filesDir, "logs").apply { mkdirs() }
                File(dir, "log-${SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now)}.txt").appendText(line)
            } catch (e: Exception) {
                // Nowhere to write: the line goes to the other trees only.
            }
        }
    }
}
