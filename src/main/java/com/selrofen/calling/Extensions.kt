@file:JvmName("ExtensionsKt")

package com.selrofen.calling

import android.content.Context
import android.util.SparseArray

import timber.log.Timber

/**
 * Text after the last dot of toString(); for an object whose toString is "a.b.Foo@1f" this gives
 * "Foo@1f".
 */
val Any.TAG get() = toString().substringAfterLast(".")

/**
 * Function form of [TAG], as the media classes call it.
 */
@JvmName("tagOf")
fun getTAG(obj: Any) = obj.TAG

@JvmName("tagOfReceiver")
fun Any.getTAG() = TAG

var ENABLE_EXCEPTION_LOGS = true
var VERBOSE_LOGGING = false

/**
 * Runs func and swallows any Exception, logging it only while ENABLE_EXCEPTION_LOGS is true; the
 * result is discarded.
 */
inline fun <R> suppress(func: () -> R) {
    try {
        func.invoke()
    } catch (e: Exception) {
        if (ENABLE_EXCEPTION_LOGS) Timber.e(e)
    }
}

inline val <T> SparseArray<T>.isEmpty get() = size() == 0

/**
 * Iterates by index, so func must not add or remove entries while it runs.
 */
inline fun <T> SparseArray<T>.forEach(func: (Int, T) -> Unit) {
    val size = size()
    for (i in 0 until size) {
        func.invoke(keyAt(i), valueAt(i))
    }
}

/**
 * Sanitize string stream id.
 * Drops everything up to and including the first `/` of the id;
 * a null id becomes the string "null".
 */
fun String?.sanitizeStreamID() = this?.substringAfter("/") ?: "null"

fun Context.isChromeOS() = packageManager.hasSystemFeature("org.chromium.arc.device_management")
