/*
 * A process-wide crash handler that logs an uncaught throwable and saves a fixed header plus its
 * stack trace to crashes/exception.log under the app's files directory. It then passes the crash
 * to the previous default handler, or prints it to standard error when there was none. Each crash
 * replaces the file left by the previous one. getExceptionFile builds the same path for other
 * callers and creates the folder if needed.
 */
package com.selrofen.enterprise.util

import android.app.Application
import android.content.Context
import android.util.Log
import java.io.File
import timber.log.Timber

@Suppress("DEPRECATION")
class UncaughtCrashHandler(
    private val context: Application,
    private val defaultCrashHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread, e: Throwable) {
        Timber.e("Uncaught Exception: " + e.message)
        Timber.e(e)
        // The file is written before chaining, since the default handler can end the process.
        writeStacktrace(e, getExceptionFile(context))

        if (defaultCrashHandler != null) {
            defaultCrashHandler.uncaughtException(t, e)
        } else {
            e.printStackTrace(System.err)
        }
    }

    private fun writeStacktrace(e: Throwable, file: File) {
        try {
            val appInfo = buildString {
                append("Package name: com.selrofen.pro")
                appendln()
                append("App version: 60460721")
                appendln()
                appendln()
            }.toByteArray()

            val stacktrace = Log.getStackTraceString(e).toByteArray()
            // Deleting first means the log holds only the latest crash; write errors are printed
            // and do not stop the hand-off to the default handler.
            file.delete()
            file.createNewFile()

            file.outputStream().use { stream ->
                stream.write(appInfo)
                stream.write(stacktrace)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        private const val CRASH_FOLDER = "crashes"

        private const val CRASH_FILE = "exception.log"

        @JvmStatic
        fun getExceptionFile(context: Context): File {
            val crashDir = File(context.filesDir, CRASH_FOLDER)
            crashDir.mkdirs()
            return File(crashDir, CRASH_FILE)
        }
    }
}
