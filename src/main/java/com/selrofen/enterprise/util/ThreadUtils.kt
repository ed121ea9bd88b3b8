/*
 * Main-thread helpers: runOnUiThread runs the action at once when already on the main looper and
 * otherwise posts it, while runDelayedOnUiThread always posts it with a delay.
 */
package com.selrofen.enterprise.util

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment

fun Fragment.runOnUiThread(action: () -> Unit) = requireActivity().runOnUiThread(action)

fun runOnUiThread(action: () -> Unit) {
    if (isMainLooperAlive()) {
        action.invoke()
    } else {
        Handler(Looper.getMainLooper()).post(action)
    }
}

fun runDelayedOnUiThread(delayMillis: Long, action: () -> Unit) = Handler(Looper.getMainLooper()).postDelayed(action, delayMillis)

private fun isMainLooperAlive(): Boolean = Looper.myLooper() == Looper.getMainLooper()
